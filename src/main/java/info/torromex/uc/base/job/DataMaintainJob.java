/*
 * Runs three nightly database chores at fixed cron times. At 02:00 it makes a backup, at 03:00 it
 * creates partitions for the LOG and API_RECORD tables, and at 04:00 it removes expired backup
 * files and old partitions. The backup checks only a config switch. The other two first claim the
 * DO_PARTITION cluster task lock through TaskLockUtil with this server's bind address, and skip
 * the run when the lock is not granted. Both locked methods release the lock in finally and pass
 * whether the work finished without an exception.
 */
package info.torromex.uc.base.job;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CommonEnums;
import info.torromex.uc.web.module.system.service.MaintainDataService;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.PathUtil;
import info.torromex.uc.web.util.TaskLockUtil;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * @description 数据库相关作业任务
 */
@Service
@DisallowConcurrentExecution
public class DataMaintainJob {

    @Autowired
    private MaintainDataService maintainDataService;

    /**
     * 备份数据库数据
     * 每天凌晨2点执行
     */
    @Scheduled(cron = "0 0 2 * * ?")
    public void backupData() {
        // Defaults to true, so the backup runs unless the key is set to false; this method takes
        // no cluster lock.
        Boolean isBackUpDb = ConfigUtil.getBoolean("systemconfig.db.backup", true);
        if (isBackUpDb) {
            maintainDataService.backupData();
        }

    }

    @Scheduled(cron = "0 0 3 * * ?")
    public void checkPartitionByMonth() {
        boolean result = true;
        if (TaskLockUtil.lock(CommonEnums.CLUSTER_TASK_NAME.DO_PARTITION.name(), PathUtil.getServerBindAddress())) {
            try {
                maintainDataService.createTablePartition("LOG");
                maintainDataService.createTablePartition("API_RECORD");
                UserCenterLogger.info("Finished to do partition for log tables");
            } catch (Exception e) {
                result = false;
                UserCenterLogger.error("Failed to do partition", e);
            } finally {
                TaskLockUtil.release(CommonEnums.CLUSTER_TASK_NAME.DO_PARTITION.name(), result);
            }
        }
    }

    /**
     * 删除过期数据
     * 每天凌晨4点执行
     */
    @Scheduled(cron = "0 0 4 * * ?")
    public void deleteOldData() {
        boolean result = true;
        // Uses the same DO_PARTITION lock name as checkPartitionByMonth, so the purge and
        // partition creation share one lock entry.
        if (TaskLockUtil.lock(CommonEnums.CLUSTER_TASK_NAME.DO_PARTITION.name(), PathUtil.getServerBindAddress())) {
            try {
                maintainDataService.deleteExpireDbBackupFile();
                // Retention in months comes from config and falls back to 6 for each table when
                // its key is absent.
                maintainDataService.deleteTablePartition("LOG", ConfigUtil.getInt("delete.old.data.log.month", 6));
                maintainDataService.deleteTablePartition("API_RECORD", ConfigUtil.getInt("delete.old.data.api.record.month", 6));

                UserCenterLogger.info("删除过期数据结束");
            } catch (Exception e) {
                result = false;
                UserCenterLogger.error("删除过期数据失败", e);
            } finally {
                TaskLockUtil.release(CommonEnums.CLUSTER_TASK_NAME.DO_PARTITION.name(), result);
            }
        }
    }

}
