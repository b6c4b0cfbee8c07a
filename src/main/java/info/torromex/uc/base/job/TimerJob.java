/*
 * Base for timer jobs: start() calls the subclass's doJob only while SystemUtil does not report
 * the timer as stopped, and it logs any Throwable instead of letting it escape.
 */
package info.torromex.uc.base.job;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.web.util.SystemUtil;

public abstract class TimerJob {

    public abstract String getName();

    public abstract Boolean isControllable();

    public boolean isShouldExec() {
        if (SystemUtil.isStopTimer()) {
            return false;
        } else {
            return true;
        }
    }

    public void start() {
        try {
            if(isShouldExec()){
                doJob();
            }
        } catch (Throwable t) {
            UserCenterLogger.error(t);
        }

    }

    public abstract void doJob();

}
