/*
 * Spring component that owns a Quartz scheduler for LdapStateCheckJob. start reads the config for
 * the configured school code; when checking is enabled, it schedules the job under fixed job and
 * trigger names with a once-a-minute cron and starts the scheduler. doStop pauses and unschedules
 * the trigger and deletes the job by those names. restart calls doStop and then start.
 */
package info.torromex.uc.ldap;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.web.util.ConfigUtil;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.stereotype.Component;

@Component
public class OpenLdapStateCheckScheduler {
    public static final String JOB_NAME = "LDAP_STATE_CHECK_JOB";

    private static final String GROUP_NAME = "LDAP_STATE_CHECK_GROUP";

    private static final String TRIGGER_NAME = "LDAP_STATE_CHECK_TRIGGER";

    private static final String TRIGGER_GROUP = "TRIGGER_GROUP";

    /**
     * Static, so every instance shares the one scheduler that the latest constructor call fetched.
     */
    private static Scheduler scheduler;

    /**
     * Quartz cron with seconds first: fires at second 0 of every minute.
     */
    private static String DEFAULT_CRONEXPRESSION = "0 */1 * * * ?";

    private LdapConfigInfo ldapConfigInfo;

    public OpenLdapStateCheckScheduler() throws SchedulerException {
        scheduler = new StdSchedulerFactory().getScheduler();
    }

    public void start() throws SchedulerException {

        try {

            String schoolCode = ConfigUtil.getString(
                    "public.config.system.schoolCode");
            ldapConfigInfo = CacheManager
                    .getLdapConfigInfoCache()
                    .find(CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG,
                            CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE,
                            schoolCode);
            if(null == ldapConfigInfo)
            {
                ldapConfigInfo = new LdapConfigInfo();
            }
            // When checking is disabled, nothing is scheduled and the scheduler is not started.
            if (ldapConfigInfo.isNeedCheckLdapState()) {
                JobDetail job = JobBuilder.newJob(LdapStateCheckJob.class)
                        .withIdentity(JOB_NAME, GROUP_NAME).build();
                CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(DEFAULT_CRONEXPRESSION);

                Trigger trigger = TriggerBuilder.newTrigger().withIdentity(TRIGGER_NAME, TRIGGER_GROUP)
                        .withSchedule(scheduleBuilder).startNow().build();
                // Quartz refuses to schedule a job whose key already exists; that exception is
                // caught and logged below.
                scheduler.scheduleJob(job, trigger);
                scheduler.start();
            }
        } catch (Exception ex) {
            UserCenterLogger.error("创建LDAP服务器状态检测调度器失败，" + ex);
        }

    }

    public void restart() throws SchedulerException {
        doStop();
        // The old job is removed first so that start can schedule a new one under the same job
        // key.
        start();
    }

    public void doStop() throws SchedulerException {
        JobKey jobKey = new JobKey(JOB_NAME, GROUP_NAME);
        TriggerKey triggerKey = new TriggerKey(TRIGGER_NAME, GROUP_NAME);
        scheduler.pauseTrigger(triggerKey);
        scheduler.unscheduleJob(triggerKey);
        // In Quartz, deleteJob also removes every trigger attached to the job.
        scheduler.deleteJob(jobKey);
    }
}
