/*
 * Imports users from the first sheet of an uploaded .xlsx workbook, one user per non-blank data
 * row. The workbook is then saved, with a result message on each row, as <configured file
 * path>/<id>.xlsx. doImport reads the first ten cells of each row as trimmed text and passes them
 * to importUser, which checks the labels and uniqueness through UserService and then either adds
 * the user or returns the reason for refusing it. Afterwards the upload is deleted, an
 * ImportResult keyed by the task id stores the counts and the finish time, and a manager log entry
 * is written. id, sourceFile and adminName must be set before doImport runs.
 */
package info.torromex.uc.web.module.bussiness.bean;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.UcConstantsMap;
import info.torromex.uc.base.dao.ImportResultMapper;
import info.torromex.uc.base.entity.ImportResult;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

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
		UserService userService = (UserService) SpringContextUtil.getBean("userService");
		String schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
		File resultFile = new File(ConfigUtil.getString("userCenter.file.path") + "/" + id + ".xlsx");
		int successCount = 0;
		int failCount = 0;
		XSSFWorkbook workbook = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(sourceFile);
			workbook = new XSSFWorkbook(in);
			IOUtil.closeQuietly(in);
			XSSFSheet sheet = workbook.getSheetAt(0); //只读第一个SHEET，列序同下载的模板
			Row header = sheet.getRow(0) == null ? sheet.createRow(0) : sheet.getRow(0);
			// getLastCellNum is one past the last header cell, or -1 for an empty row. A
			// ten-column template therefore puts results in column index 10, and a wider header
			// of, say, 12 cells puts them in column 12, never over one of the ten data columns.
			int resultColumn = Math.max(header.getLastCellNum(), 10);
			header.createCell(resultColumn).setCellValue("导入结果");
			DataFormatter formatter = new DataFormatter();
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				if (row == null) {
					continue;
				}
				// Only the first ten cells are read, in template order; DataFormatter gives the
				// text as shown in the sheet and an empty string for a missing cell.
				String[] values = new String[10];
				boolean blank = true;
				for (int j = 0; j < values.length; j++) {
					values[j] = formatter.formatCellValue(row.getCell(j)).trim();
					blank = blank && values[j].isEmpty();
				}
				// A row whose ten cells are all empty counts as neither success nor failure and
				// gets no result cell.
				if (blank) {
					continue;
				}
				String msg;
				try {
					// A thrown exception fails only this row; its message goes into the result
					// cell and the loop goes on.
					msg = importUser(userService, schoolCode, values);
				} catch (Exception e) {
					UserCenterLogger.error("导入第" + (i + 1) + "行用户失败", e);
					msg = "添加用户失败：" + e.getMessage();
				}
				if (msg == null) {
					successCount++;
					msg = "成功";
				} else {
					failCount++;
				}
				row.createCell(resultColumn).setCellValue(msg);
			}
			// The result workbook is written only after all rows ran; if opening, reading or
			// writing throws, the outer catch logs it and the counts reached so far are still
			// recorded below.
			out = new FileOutputStream(resultFile);
			workbook.write(out);
		} catch (Exception e) {
			UserCenterLogger.error("用户导入任务[" + id + "]失败", e);
		} finally {
			IOUtil.closeQuietly(in);
			IOUtil.closeQuietly(out);
			IOUtil.closeQuietly(workbook);
		}
		// When the upload and the result share a path, the file now holds the result, so it is
		// kept.
		if (!sourceFile.equals(resultFile)) {
			sourceFile.delete();
		}
		finishTime = new Date();
		ImportResult importResult = new ImportResult();
		importResult.setImportResultUuid(id);
		importResult.setAdminName(adminName);
		importResult.setSuccessCount(successCount);
		importResult.setFailCount(failCount);
		importResult.setFinishTime(finishTime);
		((ImportResultMapper) SpringContextUtil.getBean("importResultMapper")).insert(importResult);
		UserCenterLogger.addManagerLog(adminName, "导入用户：成功" + successCount + "条，失败" + failCount + "条");
	}

	/**
	 * 按模板一行（用户名、密码、真实姓名、手机号、邮箱、学号/工号、身份证号、用户类型、性别、用户状态）添加用户，
	 * 返回拒绝的原因，添加成功时返回null
	 */
	private String importUser(UserService userService, String schoolCode, String[] values) {
		// Checks run in this order and the first failure becomes the row's message, so a row with
		// a bad type and a taken user name reports the type.
		if (values[0].isEmpty() || values[1].isEmpty() || values[7].isEmpty()) {
			return "用户名、密码和用户类型不能为空";
		}
		Integer userType = findKey(UcConstantsMap.getUserTypeMap(), values[7]);
		if (userType == null) {
			return "用户类型错误：" + values[7];
		}
		// A blank sex stays null; 男 maps to 1 and 女 to 2, and any other text becomes -1, which is
		// rejected just below.
		Integer sex = values[8].isEmpty() ? null : "男".equals(values[8]) ? 1 : "女".equals(values[8]) ? 2 : -1;
		if (sex != null && sex == -1) {
			return "性别错误：" + values[8];
		}
		// Status labels are looked up in the student map when the type is the student type and in
		// the teacher map for every other type; a blank status stays null.
		Integer userStatus = values[9].isEmpty() ? null : findKey(User.USER_TYPE_STUDENT.equals(userType) ? UcConstantsMap.getStudentStatusMap()
				: UcConstantsMap.getTeacherStatusMap(), values[9]);
		if (!values[9].isEmpty() && userStatus == null) {
			return "用户状态错误：" + values[9];
		}
		// The user name is checked within this school, while phone, email, student/staff number
		// and identity code are checked only when given; each lookup passes 0 as its first
		// argument.
		if (null != userService.findByDidAndUserNameAndSchoolCode(0, values[0], schoolCode)) {
			return "用户名已存在";
		}
		if (StringUtil.isNotEmpty(values[3]) && null != userService.findByDidAndPhone(0, values[3])) {
			return "手机号已存在";
		}
		if (StringUtil.isNotEmpty(values[4]) && null != userService.findByDidAndEmail(0, values[4])) {
			return "邮箱已存在";
		}
		if (StringUtil.isNotEmpty(values[5]) && null != userService.findByDidAndStudentId(0, values[5])) {
			return "学号/工号已存在";
		}
		if (StringUtil.isNotEmpty(values[6]) && null != userService.findByDidAndIdentityCode(0, values[6])) {
			return "身份证号已存在";
		}
		User user = new User();
		user.setUserName(values[0]);
		user.setPassword(values[1]);
		user.setUserRealName(StringUtils.defaultIfEmpty(values[2], null));
		user.setPhone(StringUtils.defaultIfEmpty(values[3], null));
		user.setEmail(StringUtils.defaultIfEmpty(values[4], null));
		user.setStudentId(StringUtils.defaultIfEmpty(values[5], null));
		user.setIdentityCode(StringUtils.defaultIfEmpty(values[6], null));
		user.setUserType(userType);
		user.setSex(sex);
		user.setUserStatus(userStatus);
		user.setSchoolCode(schoolCode);
		userService.add(user);
		return null;
	}

	/**
	 * Turns a display label back into its key by scanning the entries; returns the first match in
	 * the map's iteration order, or null when no value equals the label.
	 */
	private static Integer findKey(Map<Integer, String> map, String label) {
		for (Map.Entry<Integer, String> entry : map.entrySet()) {
			if (entry.getValue().equals(label)) {
				return entry.getKey();
			}
		}
		return null;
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
