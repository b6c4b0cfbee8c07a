/*
 * Builds the application's shared exception logging and runtime flags. defaultExceptionHandle
 * walks an exception's cause chain, and on a concurrency failure or a deadlock message it logs a
 * full thread dump before logging the error itself. dumpThreadStack can also be called directly
 * and always logs at debug level. Two static flags are kept: a stop-timer flag read lazily from a
 * marker file and cached, and an exit flag set and read by callers.
 */
package info.torromex.uc.web.util;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.dao.ConcurrencyFailureException;

public class SystemUtil {

    /**
     * Starts false and changes only through setIsExit.
     */
    private static boolean isExit = false;
    /**
     * Stays null until the first isStopTimer call, then holds the cached answer for as long as the
     * class stays loaded.
     */
    private static Boolean isStopTimer;

    public static void defaultExceptionHandle(Throwable e, Logger log) {
        // The dump runs first, so in the log the thread stacks come before the error entry they
        // explain.
        checkDeadLock(e, log);
        log.error("", e);
    }

    private static void checkDeadLock(Throwable e, Logger log) {
        // 异常链中出现并发失败或死锁时输出线程堆栈
        for (Throwable cause = e; cause != null; cause = ExceptionUtils.getCause(cause)) {
            if (cause instanceof ConcurrencyFailureException || (cause.getMessage() != null && cause.getMessage().contains("死锁"))) {
                dumpThreadStack(log);
                // Stops at the first matching cause, so one exception produces at most one dump.
                break;
            }
        }
    }

    public static void dumpThreadStack(Logger log) {
        final String lineSeparator = System.getProperty("line.separator");
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        Runtime rt = Runtime.getRuntime();
        StringBuilder sb = new StringBuilder("dump: totalmem=").append(rt.totalMemory()).append(", freemem=")
                .append(rt.freeMemory()).append(", threadcount=").append(threadMXBean.getPeakThreadCount()).append(lineSeparator);
        // Integer.MAX_VALUE asks for every stack frame of each thread, with no truncation.
        final int depth = Integer.MAX_VALUE;
        ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), depth);
        for (int j = 0; j < threadInfos.length; j++) {
            ThreadInfo ti = threadInfos[j];
            // 线程在取信息前已结束时为 null
            if (ti == null) {
                continue;
            }
            sb.append("Thread: ").append(ti.getThreadName()).append(", State: ").append(ti.getThreadState()).append(lineSeparator);
            StackTraceElement[] st = ti.getStackTrace();
            for (int i = 0; i < st.length; i++) {
                StackTraceElement ste = st[i];
                sb.append("\tat ");
                sb.append(ste.getClassName()).append('.').append(ste.getMethodName());
                // getFileName may be null, and StringBuilder then appends the text "null".
                sb.append('(').append(ste.getFileName()).append(':').append(ste.getLineNumber()).append(")\r\n");
            }
            sb.append(lineSeparator);
        }
        // The logger is raised to DEBUG for this one call so the dump appears even when the logger
        // is set higher. The old level, which may be null and mean inherited, is put back
        // afterwards.
        Level oldLevel = log.getLevel();
        log.setLevel(Level.DEBUG);
        log.debug(sb);
        log.setLevel(oldLevel);
    }

    public static boolean isStopTimer() {
        if(isStopTimer == null){
            // The marker file is checked only once. Creating or deleting it later has no effect
            // while the cached value is held.
            File file = new File(PathUtil.getAppRootPath() + File.separator + "stop-timer");
            if(file.exists()){
                isStopTimer = true;
            }else{
                isStopTimer = false;
            }
        }
        return isStopTimer;
    }

    public static void setIsExit(boolean isExiting) {
        isExit = isExiting;
    }

    public static boolean isExit() {
        return isExit;
    }
}
