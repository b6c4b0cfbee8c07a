/*
 * Converts a UserGroup and its subgroups into a recursive tree of nodes, each holding an id, a
 * text, its children and a state. Which nodes are selected depends on the constructor used: a
 * match against one id, one fixed flag for the whole subtree, membership in an array of ids, or an
 * unselected leaf. Recursion follows getSubGroup, so the node tree mirrors the group hierarchy.
 */
package info.torromex.uc.web.module.bussiness.bean;

import info.torromex.uc.base.entity.UserGroup;

import java.util.ArrayList;
import java.util.List;

public class UserGroupBean {

	private String id;

	private String text;

	/**
	 * Created here so the constructors can add children straight away; setChildren replaces the
	 * whole list.
	 */
	private List<UserGroupBean> children = new ArrayList<UserGroupBean>();

	private State state;

	public UserGroupBean() {

	}

	/**
	 * Only nodes whose uuid equals selectedId are selected. For example, selectedId "b" on the
	 * tree a→b selects b alone. A null selectedId matches no node.
	 */
	public UserGroupBean(UserGroup userGroup, String selectedId) {
		setId(userGroup.getUserGroupUuid());
		setText(userGroup.getUserGroupName());
		if (userGroup.getUserGroupUuid().equals(selectedId)) {
			setState(new State(true));
		} else {
			setState(new State(false));
		}
		for (UserGroup subGroup : userGroup.getSubGroup()) {
			children.add(new UserGroupBean(subGroup, selectedId));
		}
	}

	/**
	 * Applies the same selected flag to this node and to every descendant.
	 */
	public UserGroupBean(UserGroup userGroup, boolean state) {
		setId(userGroup.getUserGroupUuid());
		setText(userGroup.getUserGroupName());
		setState(new State(state));
		for (UserGroup subGroup : userGroup.getSubGroup()) {
			children.add(new UserGroupBean(subGroup, state));
		}
	}

	/**
	 * Builds an unselected node with no children, even when the group has subgroups.
	 */
	public UserGroupBean(UserGroup userGroup) {
		setId(userGroup.getUserGroupUuid());
		setText(userGroup.getUserGroupName());
		setState(new State(false));
	}

	/**
	 * A node is selected when its uuid appears in groupUuids. A null or empty array leaves every
	 * node unselected. The same array is passed down to each subgroup.
	 */
	public UserGroupBean(UserGroup userGroup, String[] groupUuids) {
		setId(userGroup.getUserGroupUuid());
		setText(userGroup.getUserGroupName());
		boolean selected = false;
		if (null != groupUuids && groupUuids.length > 0) {
			for (String uuid : groupUuids) {
				if (uuid.equals(userGroup.getUserGroupUuid())) {
					selected = true;
					break;
				}
			}
		}
		setState(new State(selected));
		for (UserGroup subGroup : userGroup.getSubGroup()) {
			children.add(new UserGroupBean(subGroup, groupUuids));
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

	public List<UserGroupBean> getChildren() {
		return children;
	}

	public void setChildren(List<UserGroupBean> children) {
		this.children = children;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public static class State {
		/**
		 * No constructor sets opened, so every node starts expanded.
		 */
		private Boolean opened = true;
		private Boolean selected = false;

		public State(Boolean selected) {
			setSelected(selected);
		}

		public Boolean getOpened() {
			return opened;
		}

		public void setOpened(Boolean opened) {
			this.opened = opened;
		}

		public Boolean getSelected() {
			return selected;
		}

		public void setSelected(Boolean selected) {
			this.selected = selected;
		}
	}

}
