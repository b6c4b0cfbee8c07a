/*
 * Holds one school record with a numeric id, its code, its name and its deployment flag,
 * serializable so it can be stored whole.
 */
package info.torromex.uc.base.entity;

import java.io.Serializable;

public class School implements Serializable {

	/**
	 * Fixed at 1 so stored copies stay readable after compatible edits; changing it makes older
	 * copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * schoolId 主键
	 */
	private Integer schoolId;

	/**
	 * 学校code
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
	 * Integer, so a school not yet given an id reads null.
	 */
	public Integer getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(Integer schoolId) {
		this.schoolId = schoolId;
	}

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

	public Integer getHaveManage() {
		return haveManage;
	}

	public void setHaveManage(Integer haveManage) {
		this.haveManage = haveManage;
	}
}
