/*
 * Groups small enums for log types, queue names and cluster tasks, each exposing its value as a
 * public field.
 */
package info.torromex.uc.base.constants;

public class CommonEnums {
    public enum LOG_TYPE {
        SYSTEM(1), OPERATE(2);

        public int v;

        LOG_TYPE(int v) {
            this.v = v;
        }
    }

    // 队列名字
    public enum QUEUE_NAME {
        // 更新最新使用时间
        SECRET_KEY_UPDATE_LATEST_USE("updateLatestUse");

        public String v;

        private QUEUE_NAME(String v) {
            this.v = v;
        }
    }

    public enum CLUSTER_TASK_NAME {
        /**
         * 2 × 60 × 60 × 1000 = 7,200,000 ms, two hours, whereas ClusterTask.DO_PARTITION carries
         * ten minutes.
         */
        DO_PARTITION(2 * 60 * 60 * 1000L, "分区");

        public long timeOutMills;
        public String taskNameView;

        CLUSTER_TASK_NAME(long timeOutMills, String taskNameView) {
            this.timeOutMills = timeOutMills;
            this.taskNameView = taskNameView;
        }
    }
}
