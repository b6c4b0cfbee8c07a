/*
 * Runs four scheduled maintenance tasks. A heartbeat rewrites a marker file with the current time
 * every 3 seconds. A config reload runs every minute. A dead-lock scan, under a cache lock,
 * force-unlocks cluster task records whose last access is older than their task timeout, and
 * restarts partition creation when the expired task is DO_PARTITION. An hourly check runs the
 * upgrader once a day, at a random hour from 0 to 4 picked at midnight. The mapper and maintenance
 * service are static and are fetched from the Spring context when the class is initialised.
 */
package info.torromex.uc.base.job;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheLockKey;
import info.torromex.uc.base.constants.ClusterTask;
import info.torromex.uc.base.dao.SysTaskRecordMapper;
import info.torromex.uc.base.entity.SysTaskRecord;
import info.torromex.uc.base.upgrade.Upgrader;
import info.torromex.uc.base.util.CacheLock;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.web.module.system.service.MaintainDataService;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.PathUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * @description 系统运维相关作业任务
 */
@Service
@DisallowConcurrentExecution
public class SystemJob {

    /**
     * Looked up once, at class initialisation, so these beans must already be available through
     * SpringContextUtil by then.
     */
    static SysTaskRecordMapper taskMapper = (SysTaskRecordMapper) SpringContextUtil.getBean("sysTaskRecordMapper");
    static MaintainDataService maintainDataService = (MaintainDataService) SpringContextUtil.getBean("maintainDataService");
    /**
     * Only hour 0 resets this, before the comparison. Until the first midnight, hours 1 to 23
     * never match the starting 0, so no upgrade runs.
     */
    private int upgradeHour = 0;

    /**
     * 向磁盘写入当前时间，标记系统正在运行
     */
    @Scheduled(initialDelay = 60000, fixedDelay = 3000)
    public void checkSystemAlive() {
        BufferedWriter writer = null;
        try {
            // The marker file sits in the property path; the timestamp written to it lets other
            // code tell that the system is alive.
            File file = new File(PathUtil.getPropertyPath() + ".userCenter");
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {    //保证路径存在
                    // mkdir creates only the last directory level. If higher levels are missing,
                    // createNewFile throws and the catch below logs it.
                    file.getParentFile().mkdir();
                }
                if (!file.createNewFile()) {
                    UserCenterLogger.error("create .userCenter file fail!");
                    return;
                }
            }
            // FileWriter without append truncates the file, so it always holds just the latest
            // millisecond timestamp.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(System.currentTimeMillis() + "");
        } catch (IOException e) {
            UserCenterLogger.error("check system alive exception!", e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                UserCenterLogger.error("close write exception", e);
            }
        }

    }

    /**
     * 从磁盘同步配置文件信息到内存
     */
    @Scheduled(initialDelay = 60000, fixedDelay = 60000)
    public void syncConfig() {
        ConfigUtil.loadConfigure();
    }

    @Scheduled(fixedDelay = 60000)
    public void scanDeadLock() throws Exception {

        // Lock key and name are fixed, so only one scan holds the lock at a time. unlock runs in
        // finally even when the scan fails.
        CacheLock lock = new CacheLock(CacheLockKey.TaskLock, "SCAN_DEAD_LOCK");
        lock.lock();

        try {
            // Only records with status true are checked; the rest are never unlocked here.
            List<SysTaskRecord> tasks = taskMapper.findByStatus(true);
            Date now = new Date();
            if (tasks != null) {
                for (SysTaskRecord task : tasks) {
                    String taskName = task.getTaskName();
                    long latestAccessTime = task.getLatestAccessTime().getTime();
                    // A name that is not in ClusterTask is skipped, so the scan goes on with the
                    // remaining tasks.
                    ClusterTask clusterTask;
                    try {
                        clusterTask = ClusterTask.valueOf(taskName);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }

                    // Example: with timeOutMills of 600000 and a last access 11 minutes ago,
                    // 660000 > 600000, so the record is unlocked.
                    if (now.getTime() - latestAccessTime > clusterTask.timeOutMills) {
                        taskMapper.forceUnlock(taskName);
                        UserCenterLogger.warn("release [" + clusterTask.name() + "] task's timeout lock status, the host which caused this dead lock is：" + task
                            .getLatestAccessTime());

                        switch (clusterTask) {
                            case DO_PARTITION:
                                // Partition creation runs on its own thread that nobody joins. The
                                // scan and the lock release do not wait for it, and it may still
                                // be running after unlock.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        maintainDataService.createTablePartition("LOG");
                                        maintainDataService.createTablePartition("API_RECORD");
                                    }
                                }.start();

                                break;
                            default:
                                // Other task kinds are only unlocked; nothing restarts them.
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            UserCenterLogger.error("扫描死锁任务失败。", e);
        } finally {
            lock.unlock();
        }
    }


    /**
     * 自动升级系统
     */
    @Scheduled(initialDelay = 60 * 60000, fixedRate = 60 * 60000)
    public void autoUpgradeSystem() {
        // Checked on every hourly run, so a config change takes effect at the next hour.
        if (ConfigUtil.isAutoUpgradeEnable()) {
            Calendar calendar = Calendar.getInstance();
            int current = calendar.get(Calendar.HOUR_OF_DAY);
            if (current == 0) {
                // nextInt(5) gives 0 to 4. If 0 is drawn, the comparison below matches in this
                // same run and the upgrade starts at once.
                upgradeHour = new Random().nextInt(5);
                UserCenterLogger.info("reset upgrade hour[" + upgradeHour + "]");
            }
            // With one run per hour, the chosen hour normally matches once a day, as long as the
            // runs keep landing in distinct hours.
            if (current == upgradeHour) {
                UserCenterLogger.info("begin upgrade");
                Upgrader.upgrade();
            }
        } else {
            UserCenterLogger.info("skip upgrade.");
        }
    }

}
