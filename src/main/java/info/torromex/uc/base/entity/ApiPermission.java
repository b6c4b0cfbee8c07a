/*
 * Ties one appid and its appkey to the set of API methods that appid may call, with a creation
 * time.
 */
package info.torromex.uc.base.entity;

import java.util.Date;
import java.util.Set;

public class ApiPermission {

	/**
	 * apiPermissionUuid 主键
	 */
	private String apiPermissionUuid;

	/**
	 * appid
	 */
	private String appid;

	/**
	 * appkey
	 */
	private String appkey;

	/**
	 * createTime
	 */
	private Date createTime;

	/**
	 * 可调用的api方法
	 */
	private Set<ApiMethod> apiMethods;

	public String getApiPermissionUuid() {
		return apiPermissionUuid;
	}

	public void setApiPermissionUuid(String apiPermissionUuid) {
		this.apiPermissionUuid = apiPermissionUuid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Null until set. ApiMethod does not override equals or hashCode, so this set compares by
	 * object identity, and two ApiMethod objects with the same methodUuid are both kept.
	 */
	public Set<ApiMethod> getApiMethods() {
		return apiMethods;
	}

	public void setApiMethods(Set<ApiMethod> apiMethods) {
		this.apiMethods = apiMethods;
	}
}
