/*
 * Links one organization to one role by their uuids, as a row with its own uuid and creation and
 * update times.
 */
package info.torromex.uc.base.entity;

import java.util.Date;

/**
 * 组织机构与角色的关系。
 */
public class ROrganizationRole {

	/**
	 * uuid 主键
	 */
	private String uuid;

	/**
	 * 组织机构uuid
	 */
	private String organizationUuid;

	/**
	 * 角色uuid
	 */
	private String roleUuid;

	/**
	 * createTime
	 */
	private Date createTime;

	/**
	 * updateTime
	 */
	private Date updateTime;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * This class holds no uniqueness rule for the organization and role pair, and without an
	 * equals override two objects with the same pair are still unequal.
	 */
	public String getOrganizationUuid() {
		return organizationUuid;
	}

	public void setOrganizationUuid(String organizationUuid) {
		this.organizationUuid = organizationUuid;
	}

	public String getRoleUuid() {
		return roleUuid;
	}

	public void setRoleUuid(String roleUuid) {
		this.roleUuid = roleUuid;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
