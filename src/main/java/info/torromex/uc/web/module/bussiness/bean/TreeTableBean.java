/*
 * Holds one tree-table row: its ID, the type of its child nodes, and two lists of child and hidden
 * data.
 */
package info.torromex.uc.web.module.bussiness.bean;

import java.io.Serializable;
import java.util.List;

public class TreeTableBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ID;
	private String childNodeType;
	/**
	 * childData and hiddenData are raw List types, so the compiler does not check element types
	 * and readers must cast each element.
	 */
	private List childData;
	private List hiddenData;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getChildNodeType() {
		return childNodeType;
	}

	public void setChildNodeType(String childNodeType) {
		this.childNodeType = childNodeType;
	}

	public List getChildData() {
		return childData;
	}

	public void setChildData(List childData) {
		this.childData = childData;
	}

	public List getHiddenData() {
		return hiddenData;
	}

	public void setHiddenData(List hiddenData) {
		this.hiddenData = hiddenData;
	}
}
