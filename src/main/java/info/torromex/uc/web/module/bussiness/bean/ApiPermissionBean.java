/*
 * Groups one ApiPermission with a list of ApiMethod entries and a selectedAPImethods string so
 * they can be passed together; it does no checks or conversion, so each value is kept exactly as
 * set.
 */
package info.torromex.uc.web.module.bussiness.bean;

import info.torromex.uc.base.entity.ApiMethod;
import info.torromex.uc.base.entity.ApiPermission;

import java.util.List;

public class ApiPermissionBean {
	private ApiPermission apiPermission;
	private List<ApiMethod> apiMethodList;
	private String selectedAPImethods;

	public ApiPermission getApiPermission() {
		return apiPermission;
	}

	public void setApiPermission(ApiPermission apiPermission) {
		this.apiPermission = apiPermission;
	}

	public List<ApiMethod> getApiMethodList() {
		return apiMethodList;
	}

	public void setApiMethodList(List<ApiMethod> apiMethodList) {
		this.apiMethodList = apiMethodList;
	}

	public String getSelectedAPImethods() {
		return selectedAPImethods;
	}

	public void setSelectedAPImethods(String selectedAPImethods) {
		this.selectedAPImethods = selectedAPImethods;
	}
}
