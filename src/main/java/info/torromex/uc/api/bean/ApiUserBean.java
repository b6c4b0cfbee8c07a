/*
 * Carries the five request fields for adding one user as plain mutable properties with no
 * constructor and no checks, so any field not supplied stays null.
 */
package info.torromex.uc.api.bean;

/**
 * 新增用户接口（/system/addUser）接收的参数。
 */
public class ApiUserBean {

	/**
	 * 学校标识
	 */
	private String schoolCode;

	/**
	 * 用户名
	 */
	private String userName;

	/**
	 * 密码（接口传入时为加密串）
	 */
	private String password;

	/**
	 * 手机号
	 */
	private String phone;

	/**
	 * 其他用户信息，json字符串
	 */
	private String jsonString;

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Returned exactly as set; nothing here parses the JSON, so malformed text only surfaces in
	 * whatever code reads it.
	 */
	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
}
