/*
 * Carries the three school fields of a list response, set together through its only constructor
 * and changeable afterwards through setters.
 */
package info.torromex.uc.api.bean;

/**
 * 学校列表接口返回的单个学校。
 */
public class SchoolResponBean {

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
	 * Values are stored exactly as passed, null included; this class does not limit haveManage to
	 * 0 or 1.
	 */
	public SchoolResponBean(String schoolCode, String schoolName, Integer haveManage) {
		this.schoolCode = schoolCode;
		this.schoolName = schoolName;
		this.haveManage = haveManage;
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
