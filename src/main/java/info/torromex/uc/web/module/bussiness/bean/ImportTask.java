package info.torromex.uc.web.module.bussiness.bean;

import java.io.File;
import java.util.Date;

/**
 * 用户批量导入任务，由WebRuntimeData排队并依次执行
 */
public class ImportTask {

	/**
	 * 任务ID，也是导入结果的ID
	 */
	private String id;

	/**
	 * 上传的导入文件
	 */
	private File sourceFile;

	/**
	 * 提交任务的管理员用户名
	 */
	private String adminName;

	/**
	 * 提交时间
	 */
	private Date registerTime;

	/**
	 * 完成时间，未完成时为null
	 */
	private Date finishTime;

	/**
	 * 执行导入
	 */
	public void doImport() {
		// TODO issue 4: read sourceFile, add the users, write the result file and the ImportResult row
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// No getter for sourceFile: the queue is serialised with json-lib (UserController /import/queue),
	// which would walk File's getters (getAbsoluteFile returns a new File each time) without end.
	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public Date getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(Date registerTime) {
		this.registerTime = registerTime;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}
}
