/*
 * Holds one role as its uuid and name; the lookups SmRoleMapper declares (by id, by name and by
 * user) return this type.
 */
package info.torromex.uc.base.entity;

public class SmRole {

	/**
	 * roleUuid 主键
	 */
	private String roleUuid;

	/**
	 * 角色名称
	 */
	private String roleName;

	public String getRoleUuid() {
		return roleUuid;
	}

	public void setRoleUuid(String roleUuid) {
		this.roleUuid = roleUuid;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
