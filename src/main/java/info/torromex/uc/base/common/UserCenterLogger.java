/*
 * Static logging helpers: message methods write to a Log4j logger named after the calling class,
 * and the addManagerLog and addApiLog methods record audit entries through the logService bean
 * with log type 1 or 2. Caller detection walks the current stack, so a log method must be called
 * directly by the code being logged, or through at most two other methods of this class.
 */
package info.torromex.uc.base.common;

import info.torromex.uc.base.util.DateUtil;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.web.module.system.service.LogService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

public class UserCenterLogger {
	//日志类型
	public static final Integer TOTAL_TYPE = -1;
	public static final Integer MANAGER_TYPE = 1;
	public static final Integer API_TYPE = 2;

	/**
	 * Builds a new map on each call; iteration order is -1, 1, 2.
	 */
	public static Map<Integer,String> getLogTypeMap(){
		Map<Integer,String> logTypeMap = new LinkedHashMap<>();
		logTypeMap.put(TOTAL_TYPE,"全部日志");
		logTypeMap.put(MANAGER_TYPE,"管理日志");
		logTypeMap.put(API_TYPE,"api日志");
		return logTypeMap;
	}

	private static void error(Class clazz, Throwable e) {
        LogManager.getLogger(clazz).error(e);
    }

	public static void error(Throwable e) {
		LogManager.getLogger(getTargetClazz()).error(e.getMessage(),e);
	}

	public static void error(String s) {
		LogManager.getLogger(getTargetClazz()).error(s);
	}

	public static void error(String s,Throwable e) {
		LogManager.getLogger(getTargetClazz()).error(s,e);
	}

	public static void warn(String s) {
		LogManager.getLogger(getTargetClazz()).warn(s);
	}

	private static void info(Class clazz, String s) {
        LogManager.getLogger(clazz).info(s);
    }

	public static void info(String s) {
		LogManager.getLogger(getTargetClazz()).info(s);
	}

	public static void debug(String s) {
		LogManager.getLogger(getTargetClazz()).debug(s);
	}

	//取调用方类名,跳过本类内部的调用层级
	private static String getTargetClazz() {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// Frame 0 is getStackTrace, 1 this method, 2 the public log method, so 3 is its caller; if
		// that is still this class, as when showOnConsole calls info, up to two more frames are
		// skipped.
		int idx = 3;
		String result = stackTrace[idx++].getClassName();
		if (result.equals(UserCenterLogger.class.getName())) {
			result = stackTrace[idx++].getClassName();
		}
		if (result.equals(UserCenterLogger.class.getName())) {
			result = stackTrace[idx++].getClassName();
		}
        return result;
    }

    public static void addManagerLog(String msg) {
        // The operator is the login user name from BaseController.
        addManagerLog(BaseController.getLoginUserName(), msg);
    }

    public static void addManagerLog(String operator, String msg) {
        // The service bean is looked up by name on every call.
        LogService logService = (LogService) SpringContextUtil.getBean("logService");
        logService.add(operator, MANAGER_TYPE, msg);
    }

    public static void addManagerLog(String msg,List childrenMsgs) {
        LogService logService = (LogService) SpringContextUtil.getBean("logService");
        logService.add(BaseController.getLoginUserName(), MANAGER_TYPE, msg,childrenMsgs);
    }

    public static void addApiLog(String operator, String msg) {
        LogService logService = (LogService) SpringContextUtil.getBean("logService");
        logService.add(operator, API_TYPE, msg);
    }

    public static void addApiLog(String msg) {
        // Uses the fixed operator name "第三方".
        addApiLog("第三方",msg);
    }

	public static void showOnConsole(String content) {
		info(content);
		// Written both to the logger and to standard output, prefixed with a time from DateUtil.
		System.out.println(DateUtil.getLogTime()+"  "+content);
	}
}
