/*
 * Drop-down option for a user group, keyed by the group's uuid rather than a code, with the group
 * name as display text.
 */
package info.torromex.uc.web.module.bussiness.bean;

/**
 * 用户组下拉框选项。
 */
public class UserGroupListBean {

	/**
	 * 用户组uuid
	 */
	private String uuid;

	/**
	 * 用户组名称
	 */
	private String name;

	public UserGroupListBean(String uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
