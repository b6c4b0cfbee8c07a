/*
 * Holds one school's code, name, deployment flag and root user-group tree as serializable
 * properties set one by one; nothing here checks haveManage or parses the userGroup JSON.
 */
package info.torromex.uc.api.bean;

import java.io.Serializable;

/**
 * 学校信息，缓存在 Redis（SCHOOL_schoolCode）中。
 */
public class SchoolInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 学校标识
	 */
	private String schoolCode;

	/**
	 * 学校名称
	 */
	private String schoolName;

	/**
	 * 是否部署 0：未部署；1：已部署
	 */
	private Integer haveManage;

	/**
	 * 根用户组树（json字符串）
	 */
	private String userGroup;

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * An Integer rather than int, so an unset flag reads null and unboxing it into an int throws
	 * NullPointerException.
	 */
	public Integer getHaveManage() {
		return haveManage;
	}

	public void setHaveManage(Integer haveManage) {
		this.haveManage = haveManage;
	}

	public String getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}
}
