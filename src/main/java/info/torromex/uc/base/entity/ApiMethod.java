/*
 * Models one API method as a tree node whose apiMethods list holds its child methods.
 */
package info.torromex.uc.base.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * api方法，树形结构（根节点为“系统”）。
 */
public class ApiMethod {

	/**
	 * methodUuid 主键
	 */
	private String methodUuid;

	/**
	 * 方法code
	 */
	private String methodCode;

	/**
	 * 方法名称
	 */
	private String methodName;

	/**
	 * 方法url
	 */
	private String methodUrl;

	/**
	 * 子方法
	 */
	private List<ApiMethod> apiMethods = new ArrayList<ApiMethod>();

	public String getMethodUuid() {
		return methodUuid;
	}

	public void setMethodUuid(String methodUuid) {
		this.methodUuid = methodUuid;
	}

	public String getMethodCode() {
		return methodCode;
	}

	public void setMethodCode(String methodCode) {
		this.methodCode = methodCode;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodUrl() {
		return methodUrl;
	}

	public void setMethodUrl(String methodUrl) {
		this.methodUrl = methodUrl;
	}

	/**
	 * Returns the live list, not a copy, so adding to it changes this node's children; a leaf
	 * returns an empty list rather than null unless null was set.
	 */
	public List<ApiMethod> getApiMethods() {
		return apiMethods;
	}

	/**
	 * Replaces the list reference itself; passing null makes getApiMethods return null from then
	 * on.
	 */
	public void setApiMethods(List<ApiMethod> apiMethods) {
		this.apiMethods = apiMethods;
	}
}
