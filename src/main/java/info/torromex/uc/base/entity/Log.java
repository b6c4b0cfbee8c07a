/*
 * Describes one log entry that may point to a parent entry through parentUuid, serializable so a
 * whole list can be held in a session.
 */
package info.torromex.uc.base.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 日志，haveSubLog 为 1 的是父日志，子日志的 parentUuid 指向它。
 * 导出时整页放入 session，故可序列化。
 */
public class Log implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * logUuid 主键
	 */
	private String logUuid;

	/**
	 * 父日志uuid
	 */
	private String parentUuid;

	/**
	 * 是否有子日志 0：无；1：有
	 */
	private Integer haveSubLog;

	/**
	 * 日志类型
	 */
	private Integer logType;

	/**
	 * 操作人
	 */
	private String operator;

	/**
	 * 日志内容
	 */
	private String msg;

	/**
	 * createTime
	 */
	private Date createTime;

	public String getLogUuid() {
		return logUuid;
	}

	public void setLogUuid(String logUuid) {
		this.logUuid = logUuid;
	}

	/**
	 * Nothing here checks that the parent exists or has haveSubLog set to 1; whoever writes the
	 * entries keeps the two consistent.
	 */
	public String getParentUuid() {
		return parentUuid;
	}

	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}

	/**
	 * An Integer, so an unset flag is null, which is neither 0 nor 1 and must be handled apart
	 * from both.
	 */
	public Integer getHaveSubLog() {
		return haveSubLog;
	}

	public void setHaveSubLog(Integer haveSubLog) {
		this.haveSubLog = haveSubLog;
	}

	public Integer getLogType() {
		return logType;
	}

	public void setLogType(Integer logType) {
		this.logType = logType;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * The getter returns the held Date itself, so changing that object changes this entry's time.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
