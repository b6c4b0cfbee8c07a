/*
 * Wraps a UserGroup tree in a parallel tree of beans. Each node keeps its group as item, and its
 * sub list holds one bean per child group, built recursively by the constructor.
 */
package info.torromex.uc.api.bean;

import info.torromex.uc.base.entity.UserGroup;

import java.util.ArrayList;
import java.util.List;

public class UserGroupApiBean {

	private UserGroup item;
	
	/**
	 * Starts as an empty list, so a leaf node serialises with an empty sub list rather than null.
	 */
	private List<UserGroupApiBean> sub=new ArrayList<UserGroupApiBean>();

	public UserGroup getItem() {
		return item;
	}

	public void setItem(UserGroup item) {
		this.item = item;
	}

	public List<UserGroupApiBean> getSub() {
		return sub;
	}

	public void setSub(List<UserGroupApiBean> sub) {
		this.sub = sub;
	}

	/**
	 * Recurses once per descendant, so the depth of the call stack equals the depth of the group
	 * tree. A null userGroup throws NullPointerException at getSubGroup.
	 */
	public UserGroupApiBean(UserGroup userGroup) {
		setItem(userGroup);
		List<UserGroup> subGroupList = userGroup.getSubGroup();
		if (null != subGroupList && subGroupList.size() > 0)
			for (UserGroup subGroup : subGroupList) {
				this.sub.add(new UserGroupApiBean(subGroup));
			}
	}

}
