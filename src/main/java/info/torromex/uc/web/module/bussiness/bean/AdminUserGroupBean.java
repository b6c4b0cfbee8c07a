/*
 * Turns a UserGroup hierarchy into a tree of id, text, checked flag and children. The constructors
 * differ in how checked is set: by exact match with one selected uuid, by one flag for the whole
 * subtree, by membership in a uuid array, or left unchecked with no children; all but the last
 * recurse through getSubGroup.
 */
package info.torromex.uc.web.module.bussiness.bean;

import info.torromex.uc.base.entity.UserGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员和部门关联<br>
 * 无论选中顶层还是其他节点，均向下展开整个树
 * 
 */
public class AdminUserGroupBean {
	private String id;
	private String text;
	private List<AdminUserGroupBean> children = new ArrayList<AdminUserGroupBean>();
	private boolean checked;

	public AdminUserGroupBean() {
	}

	public AdminUserGroupBean(UserGroup userGroup, String selectedId) {
		setId(userGroup.getUserGroupUuid());
		setText(userGroup.getUserGroupName());

		// Only the node whose uuid equals selectedId is checked; its descendants stay unchecked.
		if (userGroup.getUserGroupUuid().equals(selectedId)) {
			checked = true;
		} else {
			checked = false;
		}

		for (UserGroup subGroup : userGroup.getSubGroup()) {
			children.add(new AdminUserGroupBean(subGroup, selectedId));
		}
	}

	public AdminUserGroupBean(UserGroup userGroup, boolean state) {
		setId(userGroup.getUserGroupUuid());
		setText(userGroup.getUserGroupName());
		checked = state;

		for (UserGroup subGroup : userGroup.getSubGroup()) {
			children.add(new AdminUserGroupBean(subGroup, state));
		}
	}

	/**
	 * Builds a single node: children stays empty even when the group has subgroups.
	 */
	public AdminUserGroupBean(UserGroup userGroup) {
		setId(userGroup.getUserGroupUuid());
		setText(userGroup.getUserGroupName());
		checked = false;
	}

	public AdminUserGroupBean(UserGroup userGroup, String[] groupUuids) {
		setId(userGroup.getUserGroupUuid());
		setText(userGroup.getUserGroupName());
		boolean selected = false;
		// A null or empty array leaves every node unchecked; elements must be non-null, since
		// equals is called on each.
		if (groupUuids != null && groupUuids.length > 0) {
			for (String uuid : groupUuids) {
				if (uuid.equals(userGroup.getUserGroupUuid())) {
					selected = true;
					break;
				}
			}
		}
		checked = selected;
		for (UserGroup subGroup : userGroup.getSubGroup()) {
			children.add(new AdminUserGroupBean(subGroup, groupUuids));
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<AdminUserGroupBean> getChildren() {
		return children;
	}

	public void setChildren(List<AdminUserGroupBean> children) {
		this.children = children;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
