/*
 * Every 30 minutes, starting 30 minutes after startup, runs the software authorisation check. It
 * creates a fresh DogDecryptAuthData and calls its run method directly on the scheduler thread,
 * logging before and after.
 */
package info.torromex.uc.base.job;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.web.module.security.softdog.DogDecryptAuthData;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@DisallowConcurrentExecution
public class SoftDogJob {
    // 每隔30分钟执行
    @Scheduled(initialDelay = 1800000, fixedDelay = 1800000)
    public void checkAuthInfo() {
        UserCenterLogger.info("软件授权检测启动......");
        DogDecryptAuthData dog = new DogDecryptAuthData();
        dog.run();
        UserCenterLogger.info("软件授权检测完成......");
    }
}
