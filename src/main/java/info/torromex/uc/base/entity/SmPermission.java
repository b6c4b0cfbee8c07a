/*
 * Represents one permission with a code, a display name and child permissions, so a whole
 * permission tree can hang from one root node.
 */
package info.torromex.uc.base.entity;

import java.util.List;

/**
 * 权限，树形结构。
 */
public class SmPermission {

	/**
	 * permissionUuid 主键
	 */
	private String permissionUuid;

	/**
	 * 权限code
	 */
	private String permissionCode;

	/**
	 * 权限名称
	 */
	private String permissionName;

	/**
	 * 子权限
	 */
	private List<SmPermission> childPermissionList;

	public String getPermissionUuid() {
		return permissionUuid;
	}

	public void setPermissionUuid(String permissionUuid) {
		this.permissionUuid = permissionUuid;
	}

	public String getPermissionCode() {
		return permissionCode;
	}

	public void setPermissionCode(String permissionCode) {
		this.permissionCode = permissionCode;
	}

	public String getPermissionName() {
		return permissionName;
	}

	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	/**
	 * Null until set, unlike ApiMethod's ready-made empty list, so code walking the tree must
	 * check for null before looping.
	 */
	public List<SmPermission> getChildPermissionList() {
		return childPermissionList;
	}

	public void setChildPermissionList(List<SmPermission> childPermissionList) {
		this.childPermissionList = childPermissionList;
	}
}
