/*
 * Keeps process-wide web runtime state in one enum instance: a bounded import-task queue drained
 * by a single background thread, the task being imported, and the server MAC. addImportTask
 * enqueues; the thread takes tasks one at a time, runs doImport and clears the running slot.
 * serverMac is set only after init is called.
 */
package info.torromex.uc.web;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.dao.ImportResultMapper;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.web.module.bussiness.bean.ImportTask;

import java.io.File;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import org.hyperic.sigar.NetFlags;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.Sigar;

/**
 * 保存WEB运行时产生的数据<br>
 * 如：当前正在执行的导入任务、任务队列，服务器MAC地址等
 * 
 */
public enum WebRuntimeData {

	/**
	 * Its constructor runs on first use, so the Spring context must already hold
	 * importResultMapper by then.
	 */
	instance;

	/**
	 * 批量导入结果Mapper
	 */
	private ImportResultMapper importResultMapper;
	/**
	 * 任务队列
	 */
	private LinkedBlockingQueue<ImportTask> importTaskQueue;

	/**
	 * 正在执行的任务
	 */
	private ImportTask runningImportTask;

	/**
	 * 导入任务执行器
	 */
	private ImportTaskExecutor taskExecutor;

	/**
	 * 服务器MAC地址
	 */
	private String serverMac;

	private WebRuntimeData() {
		importResultMapper = (ImportResultMapper) SpringContextUtil
				.getBean("importResultMapper");

		// Holds up to 10 pending tasks; the running task has already been taken out of the queue.
		importTaskQueue = new LinkedBlockingQueue<ImportTask>(10);
		taskExecutor = this.new ImportTaskExecutor();
		taskExecutor.start();
	}

	public void init() {
		initServerMac();
	}

	/**
	 * 查找第一个非回环、MAC有效且标志位为2115的网卡，记录其MAC地址
	 */
	private void initServerMac() {
		try {
			Sigar sigar = new Sigar();
			String[] ifaces = sigar.getNetInterfaceList();
			NetInterfaceConfig cfg = null;
			for (int i = 0; i < ifaces.length; i++) {
				cfg = sigar.getNetInterfaceConfig(ifaces[i]);
				if ("127.0.0.1".equals(cfg.getAddress())
						|| (cfg.getFlags() & NetFlags.IFF_LOOPBACK) != 0
						|| "00:00:00:00:00:00".equals(cfg
								.getHwaddr())
						|| cfg.getFlags() != 2115) {
					continue;
				}
				serverMac = cfg.getHwaddr();
				break;
			}

			UserCenterLogger.info("服务器MAC[" + serverMac + "]");
		} catch (Exception e) {
			UserCenterLogger.error("初始化服务器MAC地址错误。", e);
		}
	}

	public String getServerMac() {
		return serverMac;
	}

	public void setServerMac(String serverMac) {
		this.serverMac = serverMac;
	}

	/**
	 * 获取任务队列
	 */
	public LinkedBlockingQueue<ImportTask> getTaskQueue() {
		return importTaskQueue;
	}

	/**
	 * 获取当前正在执行的任务
	 */
	public ImportTask getRunningTask() {
		return runningImportTask;
	}

	/**
	 * 添加导入任务，队列已满时返回false
	 */
	public boolean addImportTask(File file, String id, String adminName) {
		ImportTask task = new ImportTask();
		task.setSourceFile(file);
		task.setId(id);
		task.setAdminName(adminName);
		task.setRegisterTime(new Date());

		boolean overQueue = importTaskQueue.size() >= 10;
		if (overQueue) {
			return false;
		} else {
			return importTaskQueue.offer(task);
		}
	}

	/**
	 * 导入任务执行器
	 */
	public class ImportTaskExecutor extends Thread {

		private boolean running = true;

		@Override
		public void run() {
			while (running) {
				try {
					// Blocks until a task is queued.
					runningImportTask = importTaskQueue.take();
					if (runningImportTask != null) {
						runningImportTask.doImport();
						// Skipped if doImport throws, so the field then keeps the failed task
						// until the next take returns.
						runningImportTask = null;
					}
				} catch (Exception e) {
					UserCenterLogger.error(e);
				}
			}
		}

		public void shutdown() {
			// Checked only between tasks, so a thread blocked in take stops only after one more
			// task arrives.
			running = false;
		}
	}

}
