/*
 * Cluster tasks, each with a timeout in milliseconds and a display name.
 */
package info.torromex.uc.base.constants;

/**
 * 集群任务枚举
 */
public enum ClusterTask {

    /**
     * 10 × 60 × 1000 = 600,000 ms, ten minutes.
     */
    DO_PARTITION(10 * 60 * 1000L, "创建分区表");

    public long timeOutMills;
    public String taskNameView;

    ClusterTask(long timeOutMills, String taskNameView) {
        this.timeOutMills = timeOutMills;
        this.taskNameView = taskNameView;
    }
}
