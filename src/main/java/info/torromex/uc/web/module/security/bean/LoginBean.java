/*
 * Form-binding bean for the login page holding the login name, password and verification code as
 * plain strings, with no checks of its own.
 */
package info.torromex.uc.web.module.security.bean;

/**
 * 登录表单。
 */
public class LoginBean {

	/**
	 * 登录名
	 */
	private String loginName;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 验证码
	 */
	private String validCode;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}
}
