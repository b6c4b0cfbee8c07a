/*
 * Represents one organization node in a tree: parentUuid links up to the parent and
 * childOrganizationList holds the children, the two set independently.
 */
package info.torromex.uc.base.entity;

import java.util.List;

/**
 * 组织机构，树形结构（学院、系、专业、班级）。
 */
public class Organization {

	/**
	 * uuid 主键
	 */
	private String uuid;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 父节点uuid
	 */
	private String parentUuid;

	/**
	 * 子组织机构
	 */
	private List<Organization> childOrganizationList;

	/**
	 * 前端提交的角色uuid，逗号分隔
	 */
	private String roles;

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

	public String getParentUuid() {
		return parentUuid;
	}

	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}

	/**
	 * Null until set; nothing keeps each child's parentUuid equal to this node's uuid.
	 */
	public List<Organization> getChildOrganizationList() {
		return childOrganizationList;
	}

	public void setChildOrganizationList(List<Organization> childOrganizationList) {
		this.childOrganizationList = childOrganizationList;
	}

	/**
	 * One string, e.g. "a,b" for two roles; splitting it into role uuids is left to callers.
	 */
	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}
}
