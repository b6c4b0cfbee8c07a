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

	public String getImportResultUuid() {
		return importResultUuid;
	}

	public void setImportResultUuid(String importResultUuid) {
		this.importResultUuid = importResultUuid;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}
}
