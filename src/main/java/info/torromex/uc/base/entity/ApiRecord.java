/*
 * Records an API method name with a creation time under its own uuid.
 */
package info.torromex.uc.base.entity;

import java.util.Date;

public class ApiRecord {

	private String apiRecordUuid;
	
	private String apiMethodName;
	
	private Date createTime;

	public String getApiRecordUuid() {
		return apiRecordUuid;
	}

	public void setApiRecordUuid(String apiRecordUuid) {
		this.apiRecordUuid = apiRecordUuid;
	}

	public String getApiMethodName() {
		return apiMethodName;
	}

	public void setApiMethodName(String apiMethodName) {
		this.apiMethodName = apiMethodName;
	}

	/**
	 * Returns the stored Date itself, so mutating it alters this record.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	
	
}
