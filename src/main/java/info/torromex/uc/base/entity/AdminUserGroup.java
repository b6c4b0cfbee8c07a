/*
 * Links an adminUuid to a userGroupUuid, with adminUserGroupUuid identifying the link itself; all
 * three string fields stay null until set.
 */
package info.torromex.uc.base.entity;

public class AdminUserGroup {

	private String adminUserGroupUuid;
	
	private String userGroupUuid;
	
	private String adminUuid;

	public String getAdminUserGroupUuid() {
		return adminUserGroupUuid;
	}

	public void setAdminUserGroupUuid(String adminUserGroupUuid) {
		this.adminUserGroupUuid = adminUserGroupUuid;
	}

	public String getUserGroupUuid() {
		return userGroupUuid;
	}

	public void setUserGroupUuid(String userGroupUuid) {
		this.userGroupUuid = userGroupUuid;
	}

	public String getAdminUuid() {
		return adminUuid;
	}

	public void setAdminUuid(String adminUuid) {
		this.adminUuid = adminUuid;
	}
	
}
