/*
 * Wraps the task-record mapper as a cluster lock for scheduled tasks. Each lock method asks the
 * mapper for a start update and reports success when at least one row changed, and release writes
 * the end state and result.
 */
package info.torromex.uc.web.util;

import info.torromex.uc.base.constants.CommonEnums;
import info.torromex.uc.base.dao.SysTaskRecordMapper;
import info.torromex.uc.base.entity.SysTaskRecord;
import info.torromex.uc.base.util.SpringContextUtil;

import java.util.Date;

public class TaskLockUtil {

    static SysTaskRecordMapper taskMapper;

    static {
        // The mapper is fetched when the class loads, so the Spring context must be ready before
        // first use.
        taskMapper = (SysTaskRecordMapper) SpringContextUtil.getBean("sysTaskRecordMapper");
    }

    public static boolean lock(String taskName, String hostIp) {
        // Uses a fixed margin of 10 seconds.
        return taskMapper.updateToStart(taskName, hostIp, 10L) > 0;
    }

    public static boolean lock(String taskName, String hostIp, int marginSec) {
        return taskMapper.updateToStart(taskName, hostIp, marginSec) > 0;
    }

    public static boolean lockForUnfixed(String taskName, String hostIp, long fixedDelaySeconds) {
        return taskMapper.updateToStartForUnfixed(taskName, hostIp, fixedDelaySeconds) > 0;
    }

    public static void release(String taskName, boolean result) {
        taskMapper.updateToEnd(taskName, result);
    }

    /**
     * The record is looked up by the enum constant's name. When no record exists, null is
     * returned.
     */
    public static Date findLastExecuteTime(CommonEnums.CLUSTER_TASK_NAME task) {
        SysTaskRecord record =  taskMapper.findPreResult(task.name());
        if (record == null){
            return null;
        }
        return record.getLatestAccessTime();

    }

}
