/*
 * Holds the state of a named task: whether it is running, when and from which IP it was last
 * accessed, its last result, and a previous record time.
 */
package info.torromex.uc.base.entity;

import java.util.Date;

public class SysTaskRecord {

	private String taskName;

	/**
	 * The flags are boxed Booleans, so an unset record returns null rather than false, and
	 * unboxing that into a boolean throws NullPointerException.
	 */
	private Boolean taskRunning;
	
	private Date latestAccessTime;
	
	private String latestAccessIp;
	
	private Boolean latestResult;
	
	private Date preRecordTime;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public Boolean getTaskRunning() {
		return taskRunning;
	}

	public void setTaskRunning(Boolean taskRunning) {
		this.taskRunning = taskRunning;
	}

	public Date getLatestAccessTime() {
		return latestAccessTime;
	}

	public void setLatestAccessTime(Date latestAccessTime) {
		this.latestAccessTime = latestAccessTime;
	}

	public String getLatestAccessIp() {
		return latestAccessIp;
	}

	public void setLatestAccessIp(String latestAccessIp) {
		this.latestAccessIp = latestAccessIp;
	}

	public Boolean getLatestResult() {
		return latestResult;
	}

	public void setLatestResult(Boolean latestResult) {
		this.latestResult = latestResult;
	}

	public Date getPreRecordTime() {
		return preRecordTime;
	}

	public void setPreRecordTime(Date preRecordTime) {
		this.preRecordTime = preRecordTime;
	}
	
}
