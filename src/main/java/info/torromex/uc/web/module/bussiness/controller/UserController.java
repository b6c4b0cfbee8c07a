/*
 * Spring MVC controller under /user that lists, creates, edits, enables, disables and deletes
 * users, checks field uniqueness, feeds the cascading college, department, profession, grade and
 * class dropdowns, and runs a spreadsheet import queue. Search results go through getJsonConfig,
 * whose processors turn stored uuids and numeric codes into display text while serialising, one
 * lookup per value. An import starts in doImport, which saves the upload and hands it to
 * WebRuntimeData; getImportTask then lists the running and queued tasks, and getImportResult and
 * deleteImportResult read or remove stored ImportResult rows. The user with did 1 is refused by
 * disableUser, deleteSingle and deleteMulti.
 */
package info.torromex.uc.web.module.bussiness.controller;

import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.SystemConstants;
import info.torromex.uc.base.constants.UcConstantsMap;
import info.torromex.uc.base.dao.AdminSchoolMapper;
import info.torromex.uc.base.dao.AdminUserGroupMapper;
import info.torromex.uc.base.dao.ImportResultMapper;
import info.torromex.uc.base.dao.OrganizationMapper;
import info.torromex.uc.base.dao.RUserOrganizationMapper;
import info.torromex.uc.base.dao.UcGradeMapper;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.ImportResult;
import info.torromex.uc.base.entity.Log;
import info.torromex.uc.base.entity.Organization;
import info.torromex.uc.base.entity.UcGrade;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.entity.UserFieldValueInfo;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.WebRuntimeData;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.bussiness.bean.AdminUserGroupBean;
import info.torromex.uc.web.module.bussiness.bean.ImportTask;
import info.torromex.uc.web.module.bussiness.bean.SearchListBean;
import info.torromex.uc.web.module.bussiness.bean.SpecialSearchBean;
import info.torromex.uc.web.module.bussiness.service.CustomFieldService;
import info.torromex.uc.web.module.bussiness.service.OrganizationService;
import info.torromex.uc.web.module.bussiness.service.UserFieldValueInfoService;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.security.bean.SessionBean;
import info.torromex.uc.web.module.system.service.SchoolService;
import info.torromex.uc.web.util.ConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/user")
public class UserController extends BaseController {
	
	@Autowired
	private UserService userService;
	
	/**
	 * Static, and fetched from SpringContextUtil when the class is initialised rather than
	 * injected, because the static getJsonConfig uses it inside its anonymous processors, where no
	 * controller instance is available.
	 */
	private static UserGroupService userGroupService = (UserGroupService)SpringContextUtil.getBean("userGroupService");
	
	@Autowired
	private SchoolService schoolService;
	
	@Autowired
	private AdminSchoolMapper adminSchoolMapper;
	
	@Autowired
	private AdminUserGroupMapper adminUserGroupMapper;
	
	@Autowired
	private ImportResultMapper importResultMapper;
	
	@Autowired
	private CustomFieldService userCustomFieldService;
	
	@Autowired
	private UserFieldValueInfoService userFieldValueInfoService;
	
	@Autowired
	private OrganizationService organizationService;
	
	/**
	 * Static for the same reason as userGroupService: the department, profession, classroom and
	 * college processors in getJsonConfig resolve names through it.
	 */
	private static OrganizationMapper organizationMapper = (OrganizationMapper) SpringContextUtil.getBean("organizationMapper");
	
	/**
	 * Static so the grade processor in getJsonConfig and the instance method getGrade can share
	 * one mapper.
	 */
	private static UcGradeMapper ucGradeMapper = (UcGradeMapper) SpringContextUtil.getBean("ucGradeMapper");
	
	@Autowired
	private RUserOrganizationMapper rUserOrganizationMapper;
	
	/**
	 * VIEW_DETAIL is shared by the add, edit and detail pages, which differ only in the readonly
	 * and action model attributes.
	 */
	private final static String VIEW_MAIN = "bussiness/user/user_main";
	
	private final static String VIEW_DETAIL = "bussiness/user/user_detail";
	
	private final static String VIEW_IMPORT = "bussiness/user/user_import";
	
	
	/**
	 * Renders only the page shell; the table data is fetched afterwards through the POST /search
	 * handler.
	 */
	@RequestMapping(value="",method=RequestMethod.GET)
	@CheckPermission("p_user_view")
	public ModelAndView initUserPage_Auth(HttpServletRequest request){
		return new ModelAndView(VIEW_MAIN);
	}
	
	@RequestMapping(value="/search",method=RequestMethod.POST)
	@ResponseBody
	@CheckPermission("p_user_view")
	public String doSearch(Pager<User> pager, HttpServletRequest request){
		// The logged-in user is kept in the session under SESSION_BEAN, the same key doImport
		// reads.
		SessionBean sessionBean = (SessionBean) request.getSession().getAttribute("SESSION_BEAN");
		long did = sessionBean.getUser().getDid();
		// The account named exactly admin gets the unfiltered page of all users.
		if(sessionBean.getUser().getUserName().equals("admin")){
			pager = userService.findPageList(pager);
			return JSONObject.fromObject(pager,getJsonConfig()).toString();
		}
		// Any other user sees only users in the organizations linked to its own did; with no
		// linked organizations the pager is returned as bound from the request, with no lookup.
		List<String> list = rUserOrganizationMapper.findOrganizationUuidByDid(did);
		if(list!=null&&list.size()>0){
			pager = userService.findPageListByOrganizationList(pager,list);
		}
		return JSONObject.fromObject(pager,getJsonConfig()).toString();
	}
	
	/**
	 * Each processor registered here replaces one User property with display text during json-lib
	 * serialisation. A null value always becomes "", and a uuid with no matching row also becomes
	 * "". Uuid-based properties cost one query per serialised user, so a page of 20 users makes up
	 * to 20 queries for each such property.
	 */
	public static JsonConfig getJsonConfig(){
		JsonConfig jsonCfg = new JsonConfig(); //配置一般性信息  
		// Passing false keeps json-lib's built-in default excludes in force instead of switching
		// them off.
		jsonCfg.setIgnoreDefaultExcludes(false); //设置默认忽略字段为false  
		jsonCfg.setExcludes(new String[] { "" }); //设置忽略的字段  
		// With LENIENT, a reference cycle in the object graph is written as an empty value instead
		// of raising an exception.
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		// Swaps the stored group uuid for the group's name; only the object form carries logic
		// here, and the array form returns null in this and every other processor in this method.
		jsonCfg.registerJsonValueProcessor(User.class,"userGroupUuid",new JsonValueProcessor() {
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					String userGroupUuid = (String)value;
					UserGroup userGroup = userGroupService.selectByPrimaryKey(userGroupUuid);
					return null == userGroup ? "" : userGroup.getUserGroupName();
				} else {
					return "";
				}
			}
		});
		// The department, profession, classroom and college properties all resolve through
		// organizationMapper, so all four kinds of uuid refer to rows of the organization table.
		jsonCfg.registerJsonValueProcessor(User.class,"deparment",new JsonValueProcessor() {
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					String deparmentUuid = (String)value;
					Organization deparment = organizationMapper.selectByPrimaryKey(deparmentUuid);
					return deparment == null ? "" : deparment.getName();
				} else {
					return "";
				}
			}
		});
		jsonCfg.registerJsonValueProcessor(User.class,"profession",new JsonValueProcessor() {
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					String professionUuid = (String)value;
					Organization profession = organizationMapper.selectByPrimaryKey(professionUuid);
					return profession == null ? "" : profession.getName();
				} else {
					return "";
				}
			}
		});
		// Grade ids are looked up in the separate grade table rather than the organization table.
		jsonCfg.registerJsonValueProcessor(User.class,"grade",new JsonValueProcessor() {
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					String gradeId = (String)value;
					UcGrade grade = ucGradeMapper.selectByPrimaryKey(gradeId);
					return grade == null ? "" : grade.getGradeName();
				} else {
					return "";
				}
			}
		});
		jsonCfg.registerJsonValueProcessor(User.class,"classroom",new JsonValueProcessor() {
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					String classId = (String)value;
					Organization classroom = organizationMapper.selectByPrimaryKey(classId);
					return classroom == null ? "" : classroom.getName();
				} else {
					return "";
				}
			}
		});
		// Codes 1, 2 and 3 become teacher, staff and student; any other integer gives "", for
		// example userType 3 is written as 学生.
		jsonCfg.registerJsonValueProcessor(User.class,"userType",new JsonValueProcessor() {
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					Integer userType = (Integer)value;
					String userTypeDesc = "";
					switch (userType) {
					case 1:
						userTypeDesc = "教师";
						break;
					case 2:
						userTypeDesc = "教工";
						break;
					case 3:
						userTypeDesc = "学生";
						break;
					default:
						break;
					}
					return userTypeDesc;
				} else {
					return "";
				}
			}
		});
		
		// Codes 1 and 2 are staff states (employed, left) and 3 and 4 are student states (at
		// school, left school); other codes give "".
		jsonCfg.registerJsonValueProcessor(User.class,"userStatus",new JsonValueProcessor() {
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					Integer userStatus = (Integer)value;
					String userStatusDesc = "";
					switch (userStatus) {
					case 1:
						userStatusDesc = "在职";
						break;
					case 2:
						userStatusDesc = "离职";
						break;
					case 3:
						userStatusDesc = "在校";
						break;
					case 4:
						userStatusDesc = "离校";
						break;
					default:
						break;
					}
					return userStatusDesc;
				} else {
					return "";
				}
			}
		});
		
		// 0 is written as disabled and 1 as enabled; any other number gives "".
		jsonCfg.registerJsonValueProcessor(User.class,"status",new JsonValueProcessor() {
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					Integer status = (Integer)value;
					String statusDesc = "";
					switch (status) {
					case 0:
						statusDesc = "禁用";
						break;
					case 1:
						statusDesc = "启用";
						break;
					default:
						statusDesc = "";
						break;
					}
					return statusDesc;
				} else {
					return "";
				}
			}
		});
		// A new formatter is created per value, so no SimpleDateFormat instance is shared between
		// requests.
		jsonCfg.registerJsonValueProcessor(User.class,"createTime",new JsonValueProcessor() { //注册日期转换器  
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					Date createTime = (Date)value;
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createTime);
				} else {
					return "";
				}
			}
		});
		
		// Same lookup as the other organization properties, with an explicit default of "" when no
		// row matches.
		jsonCfg.registerJsonValueProcessor(User.class,"college",new JsonValueProcessor() {
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					String collegeUuid = (String)value;
					Organization college = organizationMapper.selectByPrimaryKey(collegeUuid);
					String result = "";
					if(null != college) {
						result = college.getName();
					}
					return result;
				} else {
					return "";
				}
			}
		});
		return jsonCfg;
	}
	
	/**
	 * Opens the shared detail view with an empty User; because its did is null, the form posted to
	 * /merge/do takes the insert branch.
	 */
	@RequestMapping(value="/add",method=RequestMethod.GET)
	@CheckPermission("p_user_add")
	public ModelAndView toAddPage(){
		ModelAndView mav = new ModelAndView(VIEW_DETAIL);
		mav.addObject("user",new User());
		mav.addObject("readonly",false);
		mav.addObject("action","add");
		return mav;
	}
	
	/**
	 * Returns the custom field definitions for the given school as a JSON array, or [] when the
	 * service returns null or an empty list.
	 */
	@RequestMapping(value = "/getCustomField", method = RequestMethod.POST)
	@ResponseBody
	public String getCustomField(@RequestParam("schoolCode")String schoolCode){
		List<CustomField> customFieldList = new ArrayList<CustomField>();
		List<CustomField> temp = userCustomFieldService.findAllBySchoolCode(schoolCode);
		if(null != temp&& temp.size() >0){
			return JSONArray.fromObject(temp).toString();
		}else {
			return JSONArray.fromObject(customFieldList).toString();
		}
	}
	
	/**
	 * Returns the stored custom field values of one user as a JSON array, or [] when there are
	 * none.
	 */
	@RequestMapping(value = "/getUserCustomValue", method = RequestMethod.POST)
	@ResponseBody
	public String getUserCustomValue(@RequestParam("did")long did){
		List<UserFieldValueInfo> valueInfoList = new ArrayList<UserFieldValueInfo>();
		List<UserFieldValueInfo> temp = userFieldValueInfoService.findUserFieldValueInfoListByDid(did);
		if(null != temp && temp.size()>0){
			return  JSONArray.fromObject(temp).toString();
		}else {
			return  JSONArray.fromObject(valueInfoList).toString();
		}
	}


	/**
	 * Handles both insert and update: a null did on the bound User means a new user.
	 */
	@RequestMapping(value="/merge/do",method=RequestMethod.POST)
	@CheckPermission("p_user_add||p_user_edit")
	public ModelAndView addOrUpdateUser(@ModelAttribute User user,HttpServletRequest request){
		// The school code always comes from configuration; any schoolCode sent in the form is
		// overwritten.
		user.setSchoolCode(ConfigUtil.getString("public.config.system.schoolCode"));
		Map<String, String> customInfo = new HashMap<>();
		CustomField customField = null;
		Enumeration<String> e = request.getParameterNames();
		while(e.hasMoreElements()){//custom field parameters are named userCustomField_<uuid>
			String paramName = e.nextElement();
			// Only the text between the first and second underscore is taken as the field uuid, so
			// userCustomField_ab12 yields ab12.
			if(paramName.startsWith("userCustomField_")){
				String customFieldUuid = paramName.split("_")[1];
				String customFieldValue = request.getParameter(paramName);
				// Empty values are skipped, so they are neither validated nor put into the custom
				// info map.
				if(StringUtils.isNotEmpty(customFieldValue)){
					customField = userCustomFieldService.findByUuid(customFieldUuid);
					// A failed check throws UcRuntimeException here, before any insert or update,
					// so the whole save is abandoned.
					validCustomerFiledValue(customField,customFieldValue);
					// The map is keyed by the field's code, not by the uuid that came in the
					// parameter name.
					customInfo.put(customField.getFieldCode(), customFieldValue);
				}
			}
		}
		user.setCustomerInfo(customInfo);
		// The manager log entry is written only after the service call returns without throwing.
		if(null == user.getDid()){//Add New User
			userService.add(user);
			UserCenterLogger.addManagerLog("添加用户["+user.getUserName()+"]成功");
		}else{//Edit Current User
			userService.updateUser(user);
			UserCenterLogger.addManagerLog("修改用户["+user.getUserName()+"]成功");
		}
		return new ModelAndView("redirect:/user");
	}
	
	
	/**
	 * Applies two independent checks and throws UcRuntimeException on the first that fails. When
	 * validateType is 2 the value must pass StringUtil.isNum. When validateType is set and
	 * fieldType is 1 or 2, the length must lie within minValue to maxValue inclusive: with min 2
	 * and max 4, abcde (length 5) is rejected with the range [2-4] in the message, and abc passes.
	 */
	public void validCustomerFiledValue(CustomField userCustomField,String customFieldValue ){
		//校验数据类型
		if(userCustomField.getValidateType() != null && userCustomField.getValidateType() == 2 ){
			
			if( !StringUtil.isNum(customFieldValue)){
				throw new UcRuntimeException(userCustomField.getFieldName()+"输入错误，必须是数字");
			}
		}
		//校验长度
		if(userCustomField.getValidateType() != null && (userCustomField.getFieldType() == 1 || userCustomField.getFieldType() == 2)){
			
			if(customFieldValue.length() > userCustomField.getMaxValue() || customFieldValue.length() < userCustomField.getMinValue()){ //如果输入上线不一致
				throw new UcRuntimeException(userCustomField.getFieldName()+"输入错误，字符的区间是["+userCustomField.getMinValue()+"-"+userCustomField.getMaxValue()+"]位");
			}
		}
	}
	
	
	/**
	 * Each of these existence checks returns true when the service finds a user matching the given
	 * value; the did is passed through to the lookup together with it.
	 */
	@RequestMapping(value = "/checkIsExistUserName", method = RequestMethod.POST)
	@ResponseBody
	public boolean checkIsExistUserName(@RequestParam("did")long did,@RequestParam("userName")String userName,@RequestParam("schoolCode")String schoolCode){
		User user = userService.findByDidAndUserNameAndSchoolCode(did,userName,schoolCode);
		return null != user ;
	}
	
	@RequestMapping(value = "/checkIsExistPhone", method = RequestMethod.POST)
	@ResponseBody
	public boolean checkIsExistPhone(@RequestParam("did")long did, @RequestParam("phone")String phone){
		User user = userService.findByDidAndPhone(did, phone);
		return null != user;
	}
	
	@RequestMapping(value = "/checkIsExistStudentId", method = RequestMethod.POST)
	@ResponseBody
	public boolean checkIsExistStudentId(@RequestParam("did")long did, @RequestParam("studentId")String studentId){
		User user = userService.findByDidAndStudentId(did, studentId);
		return null != user;
	}
	
	@RequestMapping(value = "/checkIsExistEmail", method = RequestMethod.POST)
	@ResponseBody
	public boolean checkIsExistEmail(@RequestParam("did")long did, @RequestParam("email")String  email){
		User user = userService.findByDidAndEmail(did, email);
		return null != user;
	}
	
	@RequestMapping(value = "/checkIsExitIdentityCode", method = RequestMethod.POST)
	@ResponseBody
	public boolean checkIsExitIdentityCode(@RequestParam("did")long  did, @RequestParam("identityCode")String identityCode){
		User user = userService.findByDidAndIdentityCode(did, identityCode);
		return null != user;
	}
	
	/**
	 * ids is a comma-separated list of dids, for example 3,7. Each one is loaded to put its name
	 * in a child log entry before the bulk update, so a non-numeric id throws
	 * NumberFormatException before anything changes. The parent entry then records the count, 2 in
	 * the example.
	 */
	@RequestMapping(value = "/enable",method=RequestMethod.POST)
	@CheckPermission("p_user_open")
	@ResponseBody
	public String enableUser(String ids){
		List<String> uuidList = Arrays.asList(ids.split(","));
		List<Log> childrenLogs = new ArrayList<Log>();
		for(String uuid:uuidList){
			User user = userService.selectByPrimaryKey(Long.valueOf(uuid));
			String userName = user.getUserName();
			Log childLog = new Log();
			childLog.setMsg("启用用户[" + userName + "]成功");
			childrenLogs.add(childLog);
		}
		userService.updateUserEnable(uuidList);
		UserCenterLogger.addManagerLog("启用用户["+uuidList.size()+"条]成功",childrenLogs);
		return "{\"result\":true}";
	}
	
	@RequestMapping(value = "/disable",method=RequestMethod.POST)
	@CheckPermission("p_user_close")
	@ResponseBody
	public String disableUser(String ids){
		// The refusal compares the split strings with "1", so did 1 anywhere in the list blocks
		// the whole batch and nothing is disabled.
		List<String> uuidList = Arrays.asList(ids.split(","));
		if (uuidList.contains("1")) {
			return "{\"result\":false,\"msg\":\"超级管理员不能禁用\"}";
		}
		List<Log> childrenLogs = new ArrayList<Log>();
		for(String uuid:uuidList){
			User user = userService.selectByPrimaryKey(Long.valueOf(uuid));
			String userName = user.getUserName();
			Log childLog = new Log();
			childLog.setMsg("禁用用户[" + userName + "]成功");
			childrenLogs.add(childLog);
		}
		userService.updateUserDisable(uuidList);
		UserCenterLogger.addManagerLog("禁用用户["+uuidList.size()+"条]成功",childrenLogs);
		return "{\"result\":true}";
	}
	
	
	
	/**
	 * jsonData is a JSON object carrying did; did 1 is refused with a message before anything is
	 * loaded or deleted.
	 */
	@RequestMapping(value = "/deleteSingle", method = RequestMethod.POST)
	@ResponseBody
	@CheckPermission("p_user_delete")
	public String deleteSingle(@RequestParam("jsonData") String jsonData, HttpServletRequest request){
		JSONObject jsonObject = JSONObject.fromObject(jsonData);
		long did = Long.valueOf(jsonObject.getString("did"));
		if (did==1) {
			return "{\"result\":false,\"msg\":\"无法删除超级管理员\"}";
		}
		// The user is read before deletion so its name is still available for the log entry
		// written at the end.
		User user = userService.selectByPrimaryKey(did);
		userService.deleteByPrimaryKey(did);
		// Custom field values are removed separately after the user row; the log line is skipped
		// when no user existed for the did.
		userFieldValueInfoService.deleteUserCustomFieldValueByDid(did);
		if(user!=null)
			UserCenterLogger.addManagerLog("删除用户["+user.getUserName()+"]成功");
		return "{\"result\":true}";
	}
	
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	@ResponseBody
	@CheckPermission("p_user_delete")
	public String deleteMulti(@RequestParam("jsonData") String jsonData, HttpServletRequest request){
		// jsonData is a JSON array of objects each holding a numeric did, for example
		// [{"did":3},{"did":7}].
		JSONArray jsonArray = JSONArray.fromObject(jsonData);
		List<Long> uuids = new ArrayList<Long>();
		for (int i = 0, j = jsonArray.size(); i < j;i++) {
			long did = Long.valueOf((Integer)jsonArray.getJSONObject(i).get("did"));
			uuids.add(did);
		}
		// A batch containing did 1 is refused as a whole, before any lookup or deletion.
		if (uuids.contains(1L)) {
			return "{\"result\":false,\"msg\":\"所选用户中包含超级管理员,删除失败\"}";
		}
		List<Log> childrenLogs = new ArrayList<Log>();
		for(long uuid:uuids){
			User user = userService.selectByPrimaryKey(uuid);
			String userName = user.getUserName();
			Log childLog = new Log();
			childLog.setMsg("删除用户[" + userName + "]成功");
			childrenLogs.add(childLog);
		}
		userService.deleteByDidList(uuids);
		UserCenterLogger.addManagerLog("删除用户["+uuids.size()+"条]成功",childrenLogs);
		// The reply is the first page from a fresh Pager, serialised without getJsonConfig, so
		// uuids and codes come out as stored.
		return JSONObject.fromObject(userService.findPageList(new Pager<User>())).toString();
	}
	
	/**
	 * An action of edit opens the form editable; any other action value, not only detail, opens it
	 * read-only.
	 */
	@RequestMapping(value ="/{action}/{did}",method=RequestMethod.GET)
	@CheckPermission("p_user_edit||p_user_detail")
	public ModelAndView toEditOrDetailPage(@PathVariable("action")String action,@PathVariable("did")long did){
		User user = userService.selectByPrimaryKey(did);
		ModelAndView mav = new ModelAndView(VIEW_DETAIL);
		mav.addObject("user",user);
		if("edit".equals(action)){
			mav.addObject("readonly",false);
			mav.addObject("action","edit");
		}else{
			mav.addObject("readonly",true);
			mav.addObject("action","detail");
		}
		mav.addObject("schoolCode",user.getSchoolCode());
		mav.addObject("userGroupUuid",user.getUserGroupUuid());
		mav.addObject("userType",user.getUserType());
		mav.addObject("userStatus",user.getUserStatus());
		mav.addObject("sex",user.getSex());
		// Empty organization fields are sent as -1, the same value as the placeholder entry that
		// getCollege and the other dropdown handlers put first.
		mav.addObject("collegeUuid",StringUtils.isEmpty(user.getCollege()) ? "-1" : user.getCollege());
		mav.addObject("deparmentUuid",StringUtils.isEmpty(user.getDeparment()) ? "-1" : user.getDeparment());
		mav.addObject("professionUuid",StringUtils.isEmpty(user.getProfession()) ? "-1" : user.getProfession());
		mav.addObject("gradeUuid",StringUtils.isEmpty(user.getGrade()) ? "-1" : user.getGrade());
		mav.addObject("classroomUuid",StringUtils.isEmpty(user.getClassroom()) ? "-1" : user.getClassroom());
		// Each linked organization uuid is prefixed with a comma, so uuids a and b give ",a,b" and
		// no links give an empty string.
		StringBuffer organizations = new StringBuffer(2000);
		List<String> organizationUuidList = rUserOrganizationMapper.findOrganizationUuidByDid(did);
		if(organizationUuidList!=null&&organizationUuidList.size()>0){
			for(String organizationUuid:organizationUuidList){
				organizations.append(",").append(organizationUuid);
			}
		}
		mav.addObject("organizations",organizations.toString());
		return mav;
	}
	
	@RequestMapping(value="/import")
	@CheckPermission("p_user_import")
	public ModelAndView toImport(){
		return new ModelAndView(VIEW_IMPORT);
	}
	
	@RequestMapping(value="/downloadUserTemplate")
	public void downloadUserTemplate(HttpServletRequest request,HttpServletResponse response) throws IOException{
		userService.downloadUserTemplate(request, response);
	}
	
	@RequestMapping(value="/import/queue",method=RequestMethod.POST,produces="application/json;charset=UTF-8")
	@ResponseBody
	public String getImportTask(){
		// The reply lists the running task first, then the queued tasks in queue order; iterating
		// the LinkedBlockingQueue reads its contents without removing anything.
		LinkedBlockingQueue<ImportTask> queue = WebRuntimeData.instance.getTaskQueue();
		List<ImportTask> list = new ArrayList<ImportTask>();
		if(WebRuntimeData.instance.getRunningTask()!=null){
			list.add(WebRuntimeData.instance.getRunningTask());
		}
		for(ImportTask task:queue){
			list.add(task);
		}
		return JSONArray.fromObject(list,getImportTaskJsonConfig()).toString();
	}
	
	/**
	 * Only the two date properties of ImportTask are rewritten, both as yyyy-MM-dd HH:mm:ss or ""
	 * when null.
	 */
	private JsonConfig getImportTaskJsonConfig() {
		JsonConfig jsonCfg = new JsonConfig(); //配置一般性信息  
		jsonCfg.setIgnoreDefaultExcludes(false); //设置默认忽略字段为false  
		jsonCfg.setExcludes(new String[] { "" }); //设置忽略的字段  
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		jsonCfg.registerJsonValueProcessor(ImportTask.class,"finishTime",new JsonValueProcessor() { //注册日期转换器  
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					Date finishTime = (Date)value;
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(finishTime);
				} else {
					return "";
				}
			}
		});
		jsonCfg.registerJsonValueProcessor(ImportTask.class,"registerTime",new JsonValueProcessor() { //注册日期转换器  
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					Date registerTime = (Date)value;
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(registerTime);
				} else {
					return "";
				}
			}
		});
		return jsonCfg;
	}
	
	/**
	 * Returns null with no session or no SESSION_BEAN attribute, and a JSON error when no file or
	 * an empty file was sent.
	 */
	@RequestMapping(value="/import/do",method=RequestMethod.POST,produces="application/json;charset=UTF-8")
	@CheckPermission("p_user_import")
	@ResponseBody
	public String doImport(MultipartFile importFile,HttpSession session){
		if(session == null){
			return null;
		}
		SessionBean sessionBean = (SessionBean) session.getAttribute("SESSION_BEAN");
		if(sessionBean == null){
			return null;
		}
		String adminId = sessionBean.getUser().getUserName();
		if(importFile == null || importFile.getSize()==0){
			return "{\"result\":false, \"msg\":\"请选择导入文件\"}";
		}
		
		// The generated id names both the saved file and the import task, so later lookups by id
		// can find the file.
		String id = UUIDGenerator.getGUID();
		File importResultDir = new File(ConfigUtil.getString("userCenter.file.path"));
		if(!importResultDir.exists() || !importResultDir.isDirectory()){
			importResultDir.mkdirs();
		}
		String fileName = importFile.getOriginalFilename();
		// The suffix keeps the last dot, so users.xlsx gives .xlsx and a name with no dot gives an
		// empty suffix.
		String fileSuffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
		File localFile = new File(ConfigUtil.getString("userCenter.file.path")+"/"+id+fileSuffix);
		try {
			importFile.transferTo(localFile);
			XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(localFile));
			XSSFSheet sheet = workbook.getSheetAt(0); //只读第一个SHEET
			//校验导入数量
			int total = sheet.getLastRowNum();
			workbook.close();
			if(total > SystemConstants.MAX_IMPORT_NUM){
				return "{\"result\":false, \"msg\":\"最多只能导入10000用户\"}";
			}
		} catch (IllegalStateException | IllegalArgumentException | IOException e) {
			UserCenterLogger.error(e);
			return "{\"result\":false, \"msg\":\"导入文件读取失败\"}";
		}
		
		// The task is queued only after the row-count check passes; a false return from
		// addImportTask is reported as a full queue.
		if(WebRuntimeData.instance.addImportTask(localFile,id,adminId)){
			return "{\"result\":true}";
		}else{
			return "{\"result\":false, \"msg\":\"任务队列已满，请稍后再试\"}";
		}
		
	}
	
	@RequestMapping(value="/import/result",method=RequestMethod.POST,produces="application/json;charset=UTF-8")
	@ResponseBody
	public String getImportResult(){
		// Returns every import result row, with finishTime formatted by the config below.
		return JSONArray.fromObject(importResultMapper.findAll(),getImportReultJsonConfig()).toString();
	}
	
	private JsonConfig getImportReultJsonConfig() {
		JsonConfig jsonCfg = new JsonConfig(); //配置一般性信息  
		jsonCfg.setIgnoreDefaultExcludes(false); //设置默认忽略字段为false  
		jsonCfg.setExcludes(new String[] { "" }); //设置忽略的字段  
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		jsonCfg.registerJsonValueProcessor(ImportResult.class,"finishTime",new JsonValueProcessor() { //注册日期转换器  
			public Object processArrayValue(Object value,JsonConfig jsonConfig) {
				return null;
			}
			
			public Object processObjectValue(String key,Object value,JsonConfig jsonConfig) {
				if (null != value) {
					Date finishTime = (Date)value;
					return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(finishTime);
				} else {
					return "";
				}
			}
		});
		return jsonCfg;
	}
	
	/**
	 * The database row is deleted first; zero deleted rows means it was already gone, and then the
	 * file is left alone.
	 */
	@RequestMapping(value="/import/deleteResult",method=RequestMethod.POST,produces="application/json;charset=UTF-8")
	@ResponseBody
	public String deleteImportResult(String id){
		try {
			if(importResultMapper.deleteByPrimaryKey(id) == 0){
				return "{\"result\":false,\"msg\":\"该记录已删除\"}";
			}
			// Only a file named <id>.xlsx is removed here, although doImport saves the upload
			// under its original suffix.
			File file = new File(ConfigUtil.getString("userCenter.file.path")+"/"+id+".xlsx");
			if(file.exists() && file.isFile()){
				file.delete();
			}
			return "{\"result\":true}";
		} catch (Exception e) {
			UserCenterLogger.error(e);
			return "{\"result\":false,\"msg\":\""+e.getMessage()+"\"}";
		}
		
	}
	
	@RequestMapping(value="/downloadImportResult/{id}")
	public void downloadImportResult(@PathVariable("id")String id,HttpServletRequest request,HttpServletResponse response) throws IOException{
		userService.downloadImportResult(id, request, response);
	}
	
	@RequestMapping(value="getTotalUserCount",method=RequestMethod.POST)
	@ResponseBody
	public String getTotalUserCount(){
		// Sent as a bare number string, not as a JSON object.
		long userCount = userService.getUserCount();
		return String.valueOf(userCount);
	}
	
	@RequestMapping(value="/getCollege", method = RequestMethod.POST)
	@ResponseBody
	public String getCollege(){
		// The list always starts with the -1 placeholder, so the reply is never an empty array.
		List<SearchListBean> beanList = new ArrayList<SearchListBean>();
		beanList.add(new SearchListBean("-1", "请选择学院"));
		List<Organization> collegeList = organizationService.findCollege();
		if(null != collegeList && collegeList.size() > 0){
			for (Organization college : collegeList) {
				beanList.add(new SearchListBean(college.getUuid(), college.getName()));
			}
		}
		return JSONArray.fromObject(beanList).toString();
	}
	
	@RequestMapping(value="/getDeparment", method = RequestMethod.POST)
	@ResponseBody
	public String getDeparment(@RequestParam("collegeUuid") String collegeUuid){
		List<SearchListBean> beanList = new ArrayList<SearchListBean>();
		beanList.add(new SearchListBean("-1", "请选择系"));
		// Lists the departments under the chosen college; each level of these dropdowns passes all
		// parent uuids chosen so far.
		List<Organization> collegeList = organizationService.findDeparment(collegeUuid);
		if(null != collegeList && collegeList.size() > 0){
			for (Organization college : collegeList) {
				beanList.add(new SearchListBean(college.getUuid(), college.getName()));
			}
		}
		return JSONArray.fromObject(beanList).toString();
	}
	
	@RequestMapping(value="/getProfession", method = RequestMethod.POST)
	@ResponseBody
	public String getProfession(@RequestParam("collegeUuid")String collegeUuid, @RequestParam("deparmentUuid")String deparmentUuid){
		List<SearchListBean> beanList = new ArrayList<SearchListBean>();
		beanList.add(new SearchListBean("-1", "请选择专业"));
		// Professions are narrowed by both the chosen college and department.
		List<Organization> professionList = organizationService.findProfession(collegeUuid, deparmentUuid);
		if(null != professionList && professionList.size() > 0){
			for (Organization profession : professionList){
				beanList.add(new SearchListBean(profession.getUuid(), profession.getName()));
			}
		}
		return JSONArray.fromObject(beanList).toString();
	}
	
	@RequestMapping(value="/getGrade", method = RequestMethod.POST)
	@ResponseBody
	public String getGrade(){
		List<SearchListBean> beanList = new ArrayList<SearchListBean>();
		beanList.add(new SearchListBean("-1", "请选择年级"));
		// Grades come straight from the grade table, independent of the chosen organizations.
		List<UcGrade> list = ucGradeMapper.findAll();
		if(null != list && list.size() > 0){
			for (UcGrade grade : list){
				beanList.add(new SearchListBean(grade.getUuid(), grade.getGradeName()));
			}
		}
		return JSONArray.fromObject(beanList).toString();
	}
	
	@RequestMapping(value="/getClassroom", method = RequestMethod.POST)
	@ResponseBody
	public String getClassroom(@RequestParam("collegeUuid")String collegeUuid, @RequestParam("deparmentUuid")String deparmentUuid, @RequestParam("professionUuid")String professionUuid){
		List<SearchListBean> beanList = new ArrayList<SearchListBean>();
		beanList.add(new SearchListBean("-1", "请选择班级"));
		// Classes are narrowed by college, department and profession together.
		List<Organization> list = organizationService.findClassroom(collegeUuid, deparmentUuid, professionUuid);
		if(null != list && list.size() > 0){
			for (Organization classroom : list){
				beanList.add(new SearchListBean(classroom.getUuid(), classroom.getName()));
			}
		}
		return JSONArray.fromObject(beanList).toString();
	}
	
	@RequestMapping(value = "/getUserTypeJson", method = RequestMethod.POST)
	@ResponseBody
	public String getUserTypeJson(){
		// Entries follow the key iteration order of the map that UcConstantsMap returns, after the
		// -1 placeholder.
		Map<Integer, String> map = UcConstantsMap.getUserTypeMap();
		List<SpecialSearchBean> list = new ArrayList<SpecialSearchBean>();
		list.add(new SpecialSearchBean(-1, "请选择类型"));
		for (Integer key : map.keySet()) {
			list.add(new SpecialSearchBean(key, map.get(key)));
		}
		return JSONArray.fromObject(list).toString();
	}
	
	@RequestMapping(value = "/getUserStatusJson", method = RequestMethod.POST)
	@ResponseBody
	public String getUserStatusJson(@RequestParam("userType") Integer userType){
		List<SpecialSearchBean> list = new ArrayList<SpecialSearchBean>();
		list.add(new SpecialSearchBean(-1, "请选择状态"));
		Map<Integer, String> map = UcConstantsMap.getUserStatusMap();
		// -1 selects the full status map; teacher or staff selects the teacher map; any other
		// type, student included, selects the student map.
		if(-1 == userType){
			map = UcConstantsMap.getUserStatusMap();
		}else if (User.USER_TYPE_TEACHER.intValue() == userType || User.USER_TYPE_STAFF.intValue() == userType) {
			map = UcConstantsMap.getTeacherStatusMap();
		}else {
			map = UcConstantsMap.getStudentStatusMap();
		}
		for (Integer key : map.keySet()) {
			list.add(new SpecialSearchBean(key, map.get(key)));
		}
		return JSONArray.fromObject(list).toString();
	}
	
	@RequestMapping(value = "/getAdminUserGroup", method = RequestMethod.GET,produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String getAdminUserGroup(HttpServletRequest request) {
		String schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
		List<AdminUserGroupBean> userGroupList =  new ArrayList<AdminUserGroupBean>();
		// Every root group of the configured school is wrapped with an empty selected uuid, so no
		// group is marked as chosen.
		List<UserGroup> userGroupRootList = userGroupService.findAllParentUserGroupBySchoolCode(schoolCode);
		if(userGroupRootList!=null&&userGroupRootList.size()>0){
			for(UserGroup userGroup:userGroupRootList){
				userGroupList.add(new AdminUserGroupBean(userGroup,""));
			}
		}
		JsonConfig jsonCfg = new JsonConfig();
		// subGroup is left out of the output.
		jsonCfg.setExcludes(new String[] { "subGroup" });
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		
		// pick the root group with the most children
		int size = 0;
		AdminUserGroupBean largestRoot = null;
		// Picks the root with the most children; because the test is >=, a tie goes to the later
		// root, so sizes 3, 5, 5 pick the third.
		for(AdminUserGroupBean bean:userGroupList){
			if(bean.getChildren().size() >= size){
				size = bean.getChildren().size();
				largestRoot = bean;
			}
		}
		return JSONArray.fromObject(largestRoot,jsonCfg).toString();
	}
	
	@RequestMapping(value="/getAdminUserGroupByDid/{did}",method=RequestMethod.GET,produces="application/json;charset=UTF-8")
	@ResponseBody
	public String getAdminUserGroupById(@PathVariable("did")long did,HttpServletRequest request){
		User user = userService.selectByPrimaryKey(did);
		String userGroupUuid = null;
		if(user!=null){
			userGroupUuid = user.getUserGroupUuid();
		}else{
			return "{\"result\":false,\"resultMsg\":\"没有找到该用户信息\"}";
		}
		List<AdminUserGroupBean> userGroupList =  new ArrayList<AdminUserGroupBean>();
		UserGroup userGroup = null;
		// Only the first root group of the user's school is wrapped, carrying the user's group
		// uuid, so the loop below can only pick that one bean.
		List<UserGroup> userGroupRootList = userGroupService.findAllParentUserGroupBySchoolCode(user.getSchoolCode());
		if(userGroupRootList!=null&&userGroupRootList.size() >0){
			userGroup = userGroupRootList.get(0);
			if(userGroup!=null){
				userGroupList.add(new AdminUserGroupBean(userGroup,userGroupUuid));
			}
		}
		JsonConfig jsonCfg = new JsonConfig();
		jsonCfg.setExcludes(new String[] { "subGroup" });
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		
		int size = 0;
		AdminUserGroupBean largestRoot = null;
		for(AdminUserGroupBean bean:userGroupList){
			if(bean.getChildren().size() >= size){
				size = bean.getChildren().size();
				largestRoot = bean;
			}
		}
		return JSONArray.fromObject(largestRoot,jsonCfg).toString();
	}
	
	@RequestMapping(value="/getUserGroupByDid/{did}",method=RequestMethod.GET,produces="application/json;charset=UTF-8")
	@ResponseBody
	public String getUserGroupById(@PathVariable("did")long did,HttpServletRequest request){
		User user = userService.selectByPrimaryKey(did);
		String userGroupUuid = null;
		if(user!=null){
			userGroupUuid = user.getUserGroupUuid();
		}else{
			return "{\"result\":false,\"resultMsg\":\"没有找到该用户信息\"}";
		}
		// The uuid is concatenated as is, so a user without a group gets the text null inside the
		// quotes.
		return "{\"result\":true,\"userGroupUuid\":\""+userGroupUuid+"\"}";
	}
	
	@RequestMapping(value="/checkIsCollegeAsDeparment",method=RequestMethod.POST,produces="application/json;charset=UTF-8")
	@ResponseBody
	public String checkIsCollegeAsDeparment(@RequestParam("collegeUuid")String collegeUuid){
		boolean result = organizationService.checkIsCollegeAsDeparment(collegeUuid);
		if(result){
			return "{\"result\":true}";
		}else{
			return "{\"result\":false}";
		}
	}
	
	/**
	 * An operationType equal to ORGANIZATION_NOT_MANAGE_USER renders the unmanaged-user fragment,
	 * and any other value renders the managed one.
	 */
	@RequestMapping(value = "/findUserList")
	@ResponseBody
	public ModelAndView getUserList(int current, String uuid, int operationType,String userName,Integer userType, String phone,
			Pager pager, HttpServletRequest request) {
		 ModelAndView model =null;
		pager.setCurrent(current);
		if(operationType == User.ORGANIZATION_NOT_MANAGE_USER.intValue()){
			model = new ModelAndView("system/unManageUser_html");
		}else{
			model = new ModelAndView("system/manageUser_html");
		}
		// The service call's return value is not used; the same pager object is what goes into the
		// model.
		userService.findManageOrNotManageUserByCondition(userName,userType,phone,uuid,operationType,pager);
		model.addObject("uuid",uuid);
		model.addObject("userName",userName);
		model.addObject("userType",userType);
		model.addObject("phone",phone);
		model.addObject("pager", pager);
		return model;
	}

	/**
	 * With operationType equal to ORGANIZATION_NOT_MANAGE_USER the chosen users are added to the
	 * organization uuid, and otherwise they are removed from it.
	 */
	@RequestMapping(value = "/manageUser", method = RequestMethod.POST)
	@ResponseBody
	public String manageUser(String uuid, String[] dids, Integer selectAllPages, int operationType,String userName,String phone,Integer userType) {
		List<Long> didList = new ArrayList<Long>();
		if(operationType == User.ORGANIZATION_NOT_MANAGE_USER.intValue()){
			// When selectAllPages is 1, every user matching the same filters is taken instead of
			// the submitted dids, so selection spans all pages.
			if(selectAllPages != null && selectAllPages == 1){
			List<User> userList = userService.findAllUnManageUserByCondition(userName,phone,userType,uuid);
			if(null != userList && userList.size() > 0){
				for(User user: userList){
					didList.add(user.getDid());
				}
			}
		}else{
			for (String did : dids) {
				didList.add(Long.valueOf(did));
			}
		}
			userService.addUserToOrganization(uuid, didList);
		}else{
			if(selectAllPages != null && selectAllPages == 1){
				List<User> userList = userService.findAllManageUserByCondition(userName,phone,userType,uuid);
				if(null != userList && userList.size() > 0){
					for(User user: userList){
						didList.add(user.getDid());
					}
				}
			}else{
				for (String did : dids) {
					didList.add(Long.valueOf(did));
				}
			}
			// A removal that includes did 1 from the organization with this fixed uuid is refused
			// with resultCode 201, and nothing is removed.
			if(didList.contains(1l) && uuid.equals("11111111111111111111111111111111")){
				return "{\"resultCode\":201}";
			}
			userService.removeUserFromOrganization(uuid, didList);
		}
		return "{\"resultCode\":200}";
	}

}
