/*
 * Serves the admin pages and JSON endpoints for API permission records and the API methods linked
 * to each. List data comes from the service as a paged result, and each row's method set is
 * rebuilt through the link mapper and the method mapper, then written to JSON as one
 * semicolon-joined name string. The add and detail pages share one view and get a JSON array of
 * every parent method as choices; in edit or detail mode each choice is built with the UUIDs
 * already linked. Saving turns a comma-separated UUID list into method entities before the service
 * inserts or updates the permission.
 */
package info.torromex.uc.web.module.bussiness.controller;

import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.dao.ApiMethodMapper;
import info.torromex.uc.base.dao.RApiPermissionXMethodMapper;
import info.torromex.uc.base.entity.ApiMethod;
import info.torromex.uc.base.entity.ApiPermission;
import info.torromex.uc.base.entity.Log;
import info.torromex.uc.base.entity.RApiPermissionXMethod;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.bussiness.bean.APIMethodPageBean;
import info.torromex.uc.web.module.bussiness.bean.ApiPermissionBean;
import info.torromex.uc.web.module.bussiness.service.ApiPermissionService;
import info.torromex.uc.web.module.common.page.Pager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.DateConverter;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * API权限
 */
@Controller
@RequestMapping("/apiPermission")
public class ApiPermissionController extends BaseController {

	/**
	 * Service used for paging, lookup by UUID, insert, update and delete of permission records.
	 */
	@Autowired private ApiPermissionService apiPermissionService;
	
	/**
	 * Link-table mapper, read directly here to rebuild a permission's method set for display.
	 */
	@Autowired
	private RApiPermissionXMethodMapper rapxmMapper;

	@Autowired
	private ApiMethodMapper apiMethodMapper;
	
	private static final String VIEW_MAIN = "bussiness/apiPermission/apiPermission_main";
	private static final String VIEW_DETAIL = "bussiness/apiPermission/apiPermission_detail";

	@RequestMapping(value = "", method = RequestMethod.GET)
	@CheckPermission("p_apiPermission_view")
	public ModelAndView initApiPermission_Auth(HttpServletRequest request) {
		return new ModelAndView(VIEW_MAIN);
	}

	/**
	 * 根据查询条件，获取查询结果
	 */
	@RequestMapping(value = "/search", method = RequestMethod.POST)
	@CheckPermission("p_apiPermission_view")
	@ResponseBody
	public String doSearch(Pager pager, HttpServletRequest request) {
		return getPagedJsonData(pager);
	}

	/**
	 * json数据封装
	 */
	private String getPagedJsonData(Pager pager) {
		// The pager returned by the service carries the current page of ApiPermission rows that
		// the loop below fills in.
		pager = apiPermissionService.findPageList(pager);
		List<ApiPermission> list = pager.getRows();
		// Each row costs one link-table query plus one method lookup per link, so the query count
		// grows with page size times links.
		for(ApiPermission apiPermission : list){
			// A HashSet gives no fixed order, so the joined names can come out in any order.
			Set<ApiMethod> apiMethodSet = new HashSet<>();
			String apiPermissionUuid = apiPermission.getApiPermissionUuid();
			List<RApiPermissionXMethod> rapxmList = rapxmMapper.findByApiPermissionUuid(apiPermissionUuid);
			for(RApiPermissionXMethod rapxm : rapxmList){
				ApiMethod  apiMethod = apiMethodMapper.selectByPrimaryKey(rapxm.getMethodUuid());
				apiMethodSet.add(apiMethod);
			}
			apiPermission.setApiMethods(apiMethodSet);
		}
		
		JsonConfig jsonCfg = new JsonConfig();
		// Passing false keeps json-lib's default excluded properties out of the output.
		jsonCfg.setIgnoreDefaultExcludes(false);
		// LENIENT makes a reference cycle in the object graph be skipped instead of making
		// serialization throw.
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		// Replaces the apiMethods set of each ApiPermission with one string, so the grid gets a
		// plain text column instead of nested objects.
		jsonCfg.registerJsonValueProcessor(ApiPermission.class, "apiMethods", new JsonValueProcessor() {
			@Override
			public Object processArrayValue(Object o, JsonConfig jsonConfig) {
				return null;
			}
			@SuppressWarnings("unchecked")
			@Override
			public Object processObjectValue(String s, Object o,
					JsonConfig jsonConfig) {
				// Example: methods named getUser and listUsers build "getUser;listUsers;", and the
				// trailing semicolon is cut to give "getUser;listUsers"; a null or empty set gives
				// "".
				if(null != o){
					Set<ApiMethod> apiMethodList = (Set<ApiMethod>) o;
					StringBuilder stringBuilder = new StringBuilder();
					for(ApiMethod apiMethod : apiMethodList){
						stringBuilder.append(apiMethod.getMethodName()).append(";");
					}
					//去最后的;
					if (stringBuilder.length() > 0) {
						return stringBuilder.substring(0, stringBuilder.length()-1);
					}
				}
				return "";
			}
		});
		// The whole pager is serialized, paging fields included, with rows using the processor
		// above.
		return JSONObject.fromObject(pager, jsonCfg).toString();
	}

	/*
	 * 添加界面
	 */
	@RequestMapping(value = "/add", method = RequestMethod.GET)
	@CheckPermission("p_apiPermission_add")
	public ModelAndView toAddPage() {
		ModelAndView mav = new ModelAndView(VIEW_DETAIL);
		mav.addObject("apiPermissionBean", getApiPermissionBean(new ApiPermission()));
		mav.addObject("readonly", false);
		// true selects add mode, so every method is offered unselected and no UUID is needed.
		mav.addObject("apiMethodList", getApiMethodListTree(true, null));
		mav.addObject("action", "add");
		return mav;
	}

	private ApiPermissionBean getApiPermissionBean(ApiPermission apiPermission) {
		ApiPermissionBean apiPermissionBean = new ApiPermissionBean();
		apiPermissionBean.setApiPermission(apiPermission);
		// The method choices reach the view separately as apiMethodList, so both bean fields start
		// null.
		apiPermissionBean.setApiMethodList(null);
		apiPermissionBean.setSelectedAPImethods(null);
		return apiPermissionBean;
	}

	private String getApiMethodListTree(boolean isAdd, String uniqueId) {
		//查询所有的api接口(父类Java接口)
		List<ApiMethod> apiMethodList = apiMethodMapper.findAllParentMethod("");
		List<APIMethodPageBean> apiMethodPageBeanList = new ArrayList<APIMethodPageBean>();
		// 如果是添加
		if(isAdd){
			for(ApiMethod apiMethod : apiMethodList){
				apiMethodPageBeanList.add(new APIMethodPageBean(apiMethod, false));
			}
		}else{
			//根据id查询apiPermission
			ApiPermission apiPermission = apiPermissionService.findByUuid(uniqueId);
			// LinkedHashSet keeps the link-table order when the UUID array is filled.
			Set<ApiMethod> apiUserApiMethods = new LinkedHashSet<>();
			String apiPermissionUuid = apiPermission.getApiPermissionUuid();
			List<RApiPermissionXMethod> rapxmList = rapxmMapper.findByApiPermissionUuid(apiPermissionUuid);
			for(RApiPermissionXMethod rapxm : rapxmList){
				ApiMethod  apiMethod = apiMethodMapper.selectByPrimaryKey(rapxm.getMethodUuid());
				apiUserApiMethods.add(apiMethod);
			}
			if (null != apiUserApiMethods && apiUserApiMethods.size() > 0) {
				// The linked UUIDs are copied into an array that is handed to each choice's bean.
				String[] uuids = new String[apiUserApiMethods.size()];
				int i = 0;
				for (ApiMethod apiMethod : apiUserApiMethods) {
					uuids[i++] = apiMethod.getMethodUuid();
				}
				for (ApiMethod apiMethod : apiMethodList) {
					apiMethodPageBeanList.add(new APIMethodPageBean(apiMethod, uuids));
				}
			} else {
				// With no links, the choices are built exactly as in add mode.
				for (ApiMethod apiMethod : apiMethodList) {
					apiMethodPageBeanList.add(new APIMethodPageBean(apiMethod, false));
				}
			}
		}
		JsonConfig jsonCfg = new JsonConfig();
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		return JSONArray.fromObject(apiMethodPageBeanList,jsonCfg).toString();
	}

	/**
	 * 添加或修改API权限
	 */
	@RequestMapping(value = "/merge/do", method = RequestMethod.POST)
	@CheckPermission("p_apiPermission_add||p_apiPermission_edit")
	public ModelAndView addOrUpdateApiMethod_Auth(@ModelAttribute ApiPermissionBean apiPermissionBean, HttpServletRequest request) {
		
		ApiPermission apiPermission = apiPermissionBean.getApiPermission();
		String selectedAPImethods = apiPermissionBean.getSelectedAPImethods();
		// Example: "m1,m2" becomes ["m1","m2"]; any UUID whose lookup returns null is dropped
		// below.
		String[] methodUuids = selectedAPImethods.split(",");
		
		// A non-empty UUID in the form means edit; an empty one means add.
		if (!StringUtils.isEmpty(apiPermission.getApiPermissionUuid())) {
			//修改
			ApiPermission ap = apiPermissionService.findByUuid(apiPermission.getApiPermissionUuid());
			ConvertUtils.register(new DateConverter(null), Date.class);
			// Form values are copied onto the stored entity except createTime, so the original
			// creation time survives an edit.
			BeanUtils.copyProperties(apiPermission, ap, "createTime");
			Set<ApiMethod> apiMethods = new HashSet<>();
			if (methodUuids != null && methodUuids.length > 0) {
				ApiMethod apiMethod = null;
				for (String methodUuid : methodUuids) {
					apiMethod = apiMethodMapper.selectByPrimaryKey(methodUuid);
					if (apiMethod != null){
						apiMethods.add(apiMethod);
					}
				}
			}
			// The selection replaces the whole method set, so unticked methods are dropped from
			// the permission.
			ap.setApiMethods(apiMethods);
			apiPermissionService.update(ap);
			UserCenterLogger.addManagerLog("修改接口成功,修改后的appid[" + ap.getAppid() +"]");
		} else {
			//添加
			Set<ApiMethod> apiMethods = new HashSet<>();
			if (methodUuids != null && methodUuids.length > 0) {
				ApiMethod apiMethod = null;
				for (String methodUuid : methodUuids) {
					apiMethod = apiMethodMapper.selectByPrimaryKey(methodUuid);
					if (apiMethod != null){
						apiMethods.add(apiMethod);
					}
				}
			}
			apiPermission.setApiMethods(apiMethods);
			apiPermissionService.add(apiPermission);
			UserCenterLogger.addManagerLog("添加接口成功,appid[" + apiPermission.getAppid() + "]");
		}
		// Redirecting after the POST sends the browser back to the list page.
		return new ModelAndView("redirect:/apiPermission");
	}

	/**
	 * 判定appid是否已存在
	 */
	@RequestMapping(value = "/isExist", method = RequestMethod.POST)
	@ResponseBody
	public boolean checkIsExist(@RequestParam("apiPermissionUuid") String apiPermissionUuid, 
			@RequestParam("appid") String appid, @RequestParam("appkey") String appkey) {
		// Returns true when findByCondition finds a record for this UUID and appid.
		ApiPermission ap = apiPermissionService.findByCondition(apiPermissionUuid, appid);
		return ap != null;
	}

	/**
	 * 详细/修改界面(action/uuid)
	 */
	@RequestMapping(value = "/{action}/{uniqueId}", method = RequestMethod.GET)
	@CheckPermission("p_apiPermission_detail||p_apiPermission_edit")
	public ModelAndView initDetailPage_Auth(HttpServletRequest request, @PathVariable("action") String action, @PathVariable("uniqueId") String uniqueId) {
		ApiPermission apiPermission = apiPermissionService.findByUuid(uniqueId);
		ModelAndView mav = new ModelAndView(VIEW_DETAIL);
		mav.addObject("apiPermissionBean", getApiPermissionBean(apiPermission));
		// Only the action "detail", in any letter case, makes the form read-only; any other action
		// such as "edit" leaves it editable.
		mav.addObject("readonly", "detail".equalsIgnoreCase(action));
		mav.addObject("action", action);
		// Passing false selects edit mode, which needs the UUID to mark the linked methods.
		mav.addObject("apiMethodList", getApiMethodListTree(false, uniqueId));
		return mav;
	}

	/**
	 * 单个删除
	 */
	@RequestMapping(value = "/deleteSingle", method = RequestMethod.POST)
	@CheckPermission("p_apiPermission_delete")
	@ResponseBody
	public String deleteApiPermission_Auth(@RequestParam("jsonData") String jsonData, HttpServletRequest request) {
		JSONObject jsonObject = JSONObject.fromObject(jsonData);
		String apiPermissionUuid = jsonObject.getString("apiPermissionUuid");
		// The record is loaded before deletion so its appid is still available for the log entry.
		ApiPermission ap = apiPermissionService.findByUuid(apiPermissionUuid);
		apiPermissionService.deleteByPrimaryKey(apiPermissionUuid);
		UserCenterLogger.addManagerLog("删除接口成功,appid[" + ap.getAppid() + "]");
		return "{\"result\":true}";
	}

	/**
	 * 批量删除
	 */
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	@CheckPermission("p_apiPermission_delete")
	@ResponseBody
	public String deleteMulti_Auth(@RequestParam("jsonData") String jsonData, HttpServletRequest request) {
		JSONArray jsonArray = JSONArray.fromObject(jsonData);
		String pkId = "apiPermissionUuid";
		List<String> uuids = new ArrayList<>();
		// Example: [{"apiPermissionUuid":"a"},{"apiPermissionUuid":"b"}] yields the list [a, b].
		for (int i = 0, j = jsonArray.size(); i < j; i++) {
			uuids.add((String) jsonArray.getJSONObject(i).get(pkId));
		}
		List<Log> childrenLogs = new ArrayList<Log>();
		// Each record is read before the batch delete, giving one child log entry per UUID with
		// its appid.
		for(String uuid : uuids){
			ApiPermission ap = apiPermissionService.findByUuid(uuid);
			String appid = ap.getAppid();
			Log childLog = new Log();
			childLog.setMsg("删除接口成功,appid[" + appid + "]");
			childrenLogs.add(childLog);
		}
		apiPermissionService.deleteByUuidList(uuids);
		// One parent log entry carries the count, with the per-record entries attached as
		// children.
		UserCenterLogger.addManagerLog("删除接口[" + uuids.size() + "条]成功", childrenLogs);
		// The response is a page built from a new Pager, so the client gets the list as it stands
		// after deletion.
		return getPagedJsonData(new Pager<ApiPermission>());
	}

}
