/*
 * View bean that pairs a Log entity with its type name and its creation time already turned into
 * display text, so pages render it without any further lookup or formatting.
 */
package info.torromex.uc.web.module.system.bean;

import info.torromex.uc.base.entity.Log;

/**
 * 日志页面显示用：日志及其类型名称、格式化后的时间。
 */
public class LogBean {

	/**
	 * 日志
	 */
	private Log log;

	/**
	 * 日志类型名称
	 */
	private String logType;

	/**
	 * 创建时间 yyyy-MM-dd HH:mm:ss
	 */
	private String createTime;

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
