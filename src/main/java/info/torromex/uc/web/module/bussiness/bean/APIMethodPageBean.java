/*
 * Turns an ApiMethod hierarchy into a tree of id, text, children and open/selected state for a
 * tree widget. Each constructor recurses through getApiMethods, so building the root builds the
 * whole subtree; they differ only in how a node's selected flag is chosen: from one selected id,
 * from one flag for every node, or from membership in a uuid array. A node named 系统 follows its
 * own rule, comparing its direct children with the cached CacheMap.apiMethodMap.
 */
package info.torromex.uc.web.module.bussiness.bean;

import info.torromex.uc.base.cache.CacheMap;
import info.torromex.uc.base.entity.ApiMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APIMethod树结构生成<br>
 * 无论选中顶层还是其他节点，均向下展开整个树
 * 
 */
public class APIMethodPageBean {
	private String id;
	private String text;
	private List<APIMethodPageBean> children = new ArrayList<APIMethodPageBean>();
	private State state;

	public APIMethodPageBean() {
	}

	public APIMethodPageBean(ApiMethod apiMethod, String selectedId) {
		setId(apiMethod.getMethodUuid());
		setText(apiMethod.getMethodName());

		boolean isAllInclude = true;

		// The uuid index of cached methods is rebuilt for every node, because each recursive call
		// runs this loop again.
		Map<String, ApiMethod> apiMethodUuidMap = new HashMap<String, ApiMethod>();
		for (String key : CacheMap.apiMethodMap.keySet()) {
			apiMethodUuidMap.put(CacheMap.apiMethodMap.get(key).getMethodUuid(),
					CacheMap.apiMethodMap.get(key));
		}

		for (ApiMethod subMethod : apiMethod.getApiMethods()) {
			if (!apiMethodUuidMap.containsKey(subMethod.getMethodUuid())) {
				isAllInclude = false;
			}
			children.add(new APIMethodPageBean(subMethod, selectedId));
		}

		// The 系统 node is selected only if it is the selected id, every direct child is cached, and
		// its child count equals the cache size: with three children all cached and a cache of
		// three it is selected, with a cache of four it is not. A match never selects descendants.
		if (apiMethod.getMethodUuid().equals(selectedId)) {
			if (apiMethod.getMethodName().equals("系统")) {
				if (isAllInclude && children.size() == apiMethodUuidMap.size()) {
					setState(new State(true));
				} else {
					setState(new State(false));
				}
			} else {
				setState(new State(true));
			}

		} else {
			setState(new State(false));
		}
	}

	/**
	 * Gives every node in the subtree the same selected value.
	 */
	public APIMethodPageBean(ApiMethod apiMethod, boolean state) {
		setId(apiMethod.getMethodUuid());
		setText(apiMethod.getMethodName());
		setState(new State(state));

		for (ApiMethod subMethod : apiMethod.getApiMethods()) {
			children.add(new APIMethodPageBean(subMethod, state));
		}
	}
	public APIMethodPageBean(ApiMethod apiMethod,String[] groupUuids) {
		setId(apiMethod.getMethodUuid());
		setText(apiMethod.getMethodName());

		boolean isAllInclude = true;

		Map<String, ApiMethod> apiMethodUuidMap = new HashMap<String, ApiMethod>();
		for (String key : CacheMap.apiMethodMap.keySet()) {
			apiMethodUuidMap.put(CacheMap.apiMethodMap.get(key).getMethodUuid(),
					CacheMap.apiMethodMap.get(key));
		}

		for (ApiMethod subMethod : apiMethod.getApiMethods()) {
			if (!apiMethodUuidMap.containsKey(subMethod.getMethodUuid())) {
				isAllInclude = false;
			}
			children.add(new APIMethodPageBean(subMethod,groupUuids));
		}

		boolean selected = false;
		if (apiMethod.getMethodName().equals("系统")) {
			if (isAllInclude && children.size() == apiMethodUuidMap.size()) {
				selected = true;
			}
		} else {
			// A null or empty groupUuids selects nothing; elements must be non-null, since equals
			// is called on each.
			if(groupUuids!=null&&groupUuids.length>0){
				for(String uuid:groupUuids){
					if(uuid.equals(apiMethod.getMethodUuid())){
						selected = true;
						break;
					}
				}
			}
		}
		setState(new State(selected));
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

	public List<APIMethodPageBean> getChildren() {
		return children;
	}

	public void setChildren(List<APIMethodPageBean> children) {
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
		 * opened starts true and no constructor changes it, so every node is shown expanded.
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
