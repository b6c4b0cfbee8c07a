/*
 * Starts the user center by loading configuration and then running the startup sequence on a
 * separate thread; stopping asks that thread to shut down only if one was started.
 */
package info.torromex.uc.web.start;

import info.torromex.uc.web.util.ConfigUtil;

import org.apache.log4j.Logger;

public class SystemStart {
	private static Logger logger = Logger.getLogger(SystemStart.class);
	private SystemStartThread systemStartThread;
	public void starSystem() {
		logger.info("启动用戶中心"); 
		ConfigUtil.loadConfigure();
		logger.info("加载配置文件完成！");
		systemStartThread = new SystemStartThread();
		systemStartThread.start();
	}

	public void stopSystem() {
		if (systemStartThread != null) {
			systemStartThread.shutDown();
			logger.error("系统关闭清理工作");
		}
	}
}
