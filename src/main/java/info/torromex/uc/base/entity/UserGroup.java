/*
 * Serializable bean for one node of a user-group tree. Each group points to its parent through
 * fatherNodeUuid, and subGroup holds its child nodes, so a tree is built by adding each group to
 * the subGroup of the group whose userGroupUuid equals its fatherNodeUuid. subGroup starts as an
 * empty ArrayList, so getSubGroup returns null only after setSubGroup(null). haveSub is a separate
 * stored flag: nothing here derives it from subGroup, so it must be set whenever children are
 * attached.
 */
package info.torromex.uc.base.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户组，树形结构（fatherNodeUuid 为空的是根用户组）。
 */
public class UserGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * userGroupUuid 主键
	 */
	private String userGroupUuid;

	/**
	 * 用户组名称
	 */
	private String userGroupName;

	/**
	 * 父用户组uuid
	 */
	private String fatherNodeUuid;

	/**
	 * 学校code
	 */
	private String schoolCode;

	/**
	 * 描述
	 */
	private String description;

	/**
	 * createTime
	 */
	private Date createTime;

	/**
	 * updateTime
	 */
	private Date updateTime;

	/**
	 * 子用户组
	 */
	private List<UserGroup> subGroup = new ArrayList<UserGroup>();

	/**
	 * 前端显示，是否有子用户组
	 */
	private boolean haveSub;

	public String getUserGroupUuid() {
		return userGroupUuid;
	}

	public void setUserGroupUuid(String userGroupUuid) {
		this.userGroupUuid = userGroupUuid;
	}

	public String getUserGroupName() {
		return userGroupName;
	}

	public void setUserGroupName(String userGroupName) {
		this.userGroupName = userGroupName;
	}

	public String getFatherNodeUuid() {
		return fatherNodeUuid;
	}

	public void setFatherNodeUuid(String fatherNodeUuid) {
		this.fatherNodeUuid = fatherNodeUuid;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	/**
	 * Returns the held list itself, not a copy, so adding to the result changes this group's
	 * children directly.
	 */
	public List<UserGroup> getSubGroup() {
		return subGroup;
	}

	/**
	 * Replaces the list reference. Passing null makes later getSubGroup calls return null instead
	 * of an empty list.
	 */
	public void setSubGroup(List<UserGroup> subGroup) {
		this.subGroup = subGroup;
	}

	/**
	 * Reads only the stored flag. It stays false until setHaveSub(true), even when subGroup has
	 * entries.
	 */
	public boolean getHaveSub() {
		return haveSub;
	}

	public void setHaveSub(boolean haveSub) {
		this.haveSub = haveSub;
	}
}
