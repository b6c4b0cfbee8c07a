/*
 * Serializable record of a logged-in user kept in the session: the user entity, role names and
 * permission codes, plus the login host and login time as text. Serializing it with a non-null
 * user requires the User class to be serializable as well. roleNameList and permissionList are
 * Sets, so duplicate entries collapse into one.
 */
package info.torromex.uc.web.module.security.bean;

import info.torromex.uc.base.entity.User;

import java.io.Serializable;
import java.util.Set;

/**
 * 登录后存于 session（SESSION_BEAN）中的信息。
 */
public class SessionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 登录的用户（密码已清空）
	 */
	private User user;

	/**
	 * 角色名称
	 */
	private Set<String> roleNameList;

	/**
	 * 权限code
	 */
	private Set<String> permissionList;

	/**
	 * 登录ip
	 */
	private String host;

	/**
	 * 登录时间
	 */
	private String loginTime;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Set<String> getRoleNameList() {
		return roleNameList;
	}

	public void setRoleNameList(Set<String> roleNameList) {
		this.roleNameList = roleNameList;
	}

	public Set<String> getPermissionList() {
		return permissionList;
	}

	public void setPermissionList(Set<String> permissionList) {
		this.permissionList = permissionList;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
}
