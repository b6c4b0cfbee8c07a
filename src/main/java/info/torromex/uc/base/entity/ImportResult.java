/*
 * Records the outcome of one user import: who submitted it, when it finished and how many rows
 * were added and how many rejected.
 */
package info.torromex.uc.base.entity;

import java.util.Date;

/**
 * 用户导入结果，importResultUuid 即导入任务的id，结果文件为 <userCenter.file.path>/<id>.xlsx。
 */
public class ImportResult {

	/**
	 * importResultUuid 主键
	 */
	private String importResultUuid;

	/**
	 * 完成时间
	 */
	private Date finishTime;

	/**
	 * 提交导入的管理员用户名
	 */
	private String adminName;

	/**
	 * 添加成功的行数
	 */
	private Integer successCount;

	/**
	 * 被拒绝的行数（原因写在结果文件的“导入结果”列）
	 */
	private Integer failCount;

	public String getImportResultUuid() {
		return importResultUuid;
	}

	public void setImportResultUuid(String importResultUuid) {
		this.importResultUuid = importResultUuid;
	}

	/**
	 * Null until set; the getter returns the held Date itself, so changing it changes the recorded
	 * finish time.
	 */
	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	/**
	 * Integer, so an unset count reads null and unboxing it for arithmetic throws
	 * NullPointerException.
	 */
	public Integer getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(Integer successCount) {
		this.successCount = successCount;
	}

	/**
	 * Kept separately from successCount; this class does not check their sum against the rows in
	 * the result file.
	 */
	public Integer getFailCount() {
		return failCount;
	}

	public void setFailCount(Integer failCount) {
		this.failCount = failCount;
	}
}
