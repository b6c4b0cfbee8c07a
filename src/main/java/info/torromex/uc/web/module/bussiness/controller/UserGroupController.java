/*
 * Serves the admin pages and JSON endpoints for a school's tree of user groups. The main page
 * loads a school's root groups, and the other endpoints read, add, update and delete single
 * groups, check names and build tree-table data. The tree is walked through repeated
 * userGroupService.queryChilds calls, in getAllChildList for deletion and in recurseUserGroup for
 * the tree table. Most responses are JSON strings built by hand that carry a resultCode. Each
 * successful add, update or delete writes a manager log entry, but only when the group's school
 * code matches a school.
 */
package info.torromex.uc.web.module.bussiness.controller;

import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.dao.AdminSchoolMapper;
import info.torromex.uc.base.dao.AdminUserGroupMapper;
import info.torromex.uc.base.dao.SchoolMapper;
import info.torromex.uc.base.entity.School;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.bussiness.bean.SearchListBean;
import info.torromex.uc.web.module.bussiness.bean.TreeTableBean;
import info.torromex.uc.web.module.bussiness.bean.UserGroupListBean;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.module.security.bean.SessionBean;
import info.torromex.uc.web.util.ConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/userGroup")
public class UserGroupController extends BaseController {
	@Autowired
	private UserGroupService userGroupService;
	
	@Autowired
	private AdminSchoolMapper adminSchoolMapper;
	
	@Autowired
	private AdminUserGroupMapper adminUserGroupMapper;
	
	@Autowired
	private SchoolMapper schoolMapper;
	
	@Autowired
	private UserService userService;
	
	/**
	 * View name rendered by initUserGroupPage_Auth.
	 */
	private static final String VIEW_MAIN = "bussiness/userGroup_main";
	
	/**初始化用户组页面**/
	
	@RequestMapping(value = "", method = RequestMethod.GET)
	@CheckPermission("p_user_group_view")
	public ModelAndView initUserGroupPage_Auth(HttpServletRequest request) {
		
		//从请求参数获取学校编码，为空则使用配置的默认学校编码
		String sc = request.getParameter("schoolCode");
		// The request parameter wins when it is non-empty; otherwise the school code comes from
		// the "public.config.system.schoolCode" configuration key.
		String schoolCode = "";
		if(!StringUtil.isNullString(sc)){
			schoolCode = sc;
		}else{
			schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
		}
		//初始化页面
		ModelAndView mav = new ModelAndView(VIEW_MAIN);
		
		//查询user_group数据
		List<UserGroup> userGroupRootList = userGroupService.findAllParentUserGroupBySchoolCode(schoolCode);
		// A null root list goes to the view unchanged. Each root costs one extra children query to
		// set haveSub.
		if(userGroupRootList!=null){
			//判断userGroupRootList.size()大小，设置haveSub字段
			for(UserGroup userGroup : userGroupRootList){			
				List<UserGroup> childUserGroups = userGroupService.queryChilds(userGroup);
				if(childUserGroups==null || childUserGroups.size()==0){
					userGroup.setHaveSub(false);
				}else{
					userGroup.setHaveSub(true);
				}
				
				//description超过16字符时截取前15字符并加省略号
					if(null!=userGroup.getDescription()){
						// The description is shortened only when it exceeds 16 characters. For
						// example, 20 characters become the first 15 plus "...", which is 18
						// characters. A 16-character description is kept whole.
						if(userGroup.getDescription().length()>16){
							userGroup.setDescription(userGroup.getDescription().substring(0, 15)+"...");
						}
					}
					
			}
		}

		mav.addObject("userGroupRootList", userGroupRootList);
		// An empty UserGroup is put in the model under "userGroup" next to the root list and the
		// resolved school code.
		mav.addObject("userGroup", new UserGroup());
		mav.addObject("schoolCode", schoolCode);
		return mav;
	}
	
	/**根据id查询user_group并返回给页面**/
	
	@RequestMapping(value = "/search/{id}", method = RequestMethod.POST, produces = "text/html;charset=UTF-8")
	@ResponseBody
	@CheckPermission("p_user_group_edit")
	public String searchById(@PathVariable("id") String id){
		// The group found by primary key is serialized with json-lib's JSONObject.fromObject, so
		// its bean properties become the JSON fields.
		UserGroup userGroup = userGroupService.selectByPrimaryKey(id);
		return JSONObject.fromObject(userGroup).toString();
	}
	
	/**删除用户组**/
	
	@RequestMapping(value = "/deleteUserGroup", method = RequestMethod.POST)
	@ResponseBody
	@CheckPermission("p_user_group_delete")
	public String deleteuserGroup_Auth(HttpServletRequest request , @RequestParam("userGroupUuid") String userGroupUuid) {
		StringBuilder stringBuilder = new StringBuilder();
		UserGroup userGroup = userGroupService.selectByPrimaryKey(userGroupUuid);
		//判断所属用户组是否为学校根节点，是则 返回201
		if(StringUtil.isNullString(userGroup.getFatherNodeUuid())){
			return stringBuilder.append("{\"resultCode\":201}").toString();
		}
		
		// The list holds every descendant first and the group itself last, so the user check below
		// covers the whole subtree.
		List<UserGroup> userGroupList = getAllChildList(new ArrayList<UserGroup>(), userGroup);
		userGroupList.add(userGroup);
		
		List<String> userGroupUuidList = new ArrayList<String>();
		if(null!=userGroupList && userGroupList.size()>0){
			for(UserGroup ug : userGroupList){
				userGroupUuidList.add(ug.getUserGroupUuid());
			}
			// If any user belongs to the group or to any descendant, the response is 202 and
			// nothing is deleted.
			List<User> resultList = userService.findUserByUserGroupUuidList(userGroupUuidList);
			if(null!=resultList && resultList.size()>0){
				return stringBuilder.append("{\"resultCode\":202}").toString();
			}
		}
		
		// Reached only when no user sits anywhere in the subtree. The service is passed only the
		// group itself.
		userGroupService.deleteByUuid(userGroup);
		School school = schoolMapper.findBySchoolCode(userGroup.getSchoolCode());
		if(school!=null)
			UserCenterLogger.addManagerLog("删除用户组["+userGroup.getUserGroupName()+"]成功,所属学校["+school.getSchoolName()+"]");
		// On success the response gives 200 and the deleted group's father uuid as a quoted
		// string.
		return stringBuilder.append("{\"resultCode\":200").append(",\"parentId\":").append("\""+userGroup.getFatherNodeUuid()+"\"").append("}").toString();
		
	}
	
	/**
	 * Fills the caller's list and returns that same instance. All direct children of a node are
	 * added before recursing into each one. For example, if A has children B and C and B has child
	 * D, the list becomes [B, C, D]: the first level adds B and C, recursion into B adds D, and D
	 * and C add nothing.
	 */
	private List<UserGroup> getAllChildList(List<UserGroup> list, UserGroup parentUserGroup){
		
		List<UserGroup> subGroups = userGroupService.queryChilds(parentUserGroup);
		if(null!=subGroups && !subGroups.isEmpty()){
			list.addAll(subGroups);
			for(UserGroup subUserGroup : subGroups){
				getAllChildList(list,subUserGroup);
			}
		}
		return list;
	}
	
	/**修改用户组**/
	
	@RequestMapping(value = "/update", method = RequestMethod.POST)
	@ResponseBody
	@CheckPermission("p_user_group_edit")
	public String updateUserGroup(UserGroup userGroup) {
		
		// The update runs before the response is built. parentId and id in the response come from
		// the request-bound object, not from a reload of the stored row.
		userGroupService.update(userGroup);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("{\"resultCode\":200")
		.append(",\"parentId\":").append("\""+userGroup.getFatherNodeUuid()+"\"")
		.append(",\"id\":").append("\""+userGroup.getUserGroupUuid()+"\"")
		.append("}");
		
		
		// The log line uses the school code and name as bound from the request.
		School school = schoolMapper.findBySchoolCode(userGroup.getSchoolCode());
		if(school!=null)
			UserCenterLogger.addManagerLog("修改用户组["+userGroup.getUserGroupName()+"]成功,所属学校["+school.getSchoolName()+"]");

		return stringBuilder.toString();
		
	}
	
	/**添加用户组**/
	
	@RequestMapping(value = "/add", method = RequestMethod.POST)
	@CheckPermission("p_user_group_add")
	@ResponseBody
	public String addUserGroup(UserGroup userGroup) {
		
		StringBuilder jsonBuilder = new StringBuilder();
		
		String schoolCode = userGroup.getSchoolCode();
		
		// This lists the school's existing root groups, which decides whether a new root is
		// allowed.
		List<UserGroup> list = userGroupService.findAllParentUserGroupBySchoolCode(schoolCode);
		//当为学校根节点且数据库已有根节点时
		if(StringUtil.isNullString(userGroup.getFatherNodeUuid()) && (null!=list && list.size()>0) ){
			jsonBuilder.append("{\"resultCode\":202")
			.append(",\"parentId\":").append("\""+userGroup.getFatherNodeUuid()+"\"").append("}");
		}else{
			userGroupService.add(userGroup);
			// After adding, 201 marks a newly created root and 200 marks a child group.
			if(StringUtil.isNullString(userGroup.getFatherNodeUuid())){
				jsonBuilder.append("{\"resultCode\":201")
				.append(",\"parentId\":").append("\""+userGroup.getFatherNodeUuid()+"\"").append("}");
			}else{
				jsonBuilder.append("{\"resultCode\":200")
				.append(",\"parentId\":").append("\""+userGroup.getFatherNodeUuid()+"\"").append("}");
			}
			School school = schoolMapper.findBySchoolCode(schoolCode);
			if(school!=null)
				UserCenterLogger.addManagerLog("添加用户组["+userGroup.getUserGroupName()+"]成功,所属学校["+school.getSchoolName()+"]");
		}
		return jsonBuilder.toString();
	
	}
	
	/**验证用户组名是否唯一**/
	@RequestMapping("/check")
	@ResponseBody
	public String check(@RequestParam("userGroupName")String userGroupName,@RequestParam("userGroupUuid")String userGroupUuid,@RequestParam("schoolCode")String schoolCode){
		
		
		// A null lookup gives result 0 and any match gives result 1; the name, uuid and school
		// code are all passed to the service.
		if(userGroupService.findByNameAndUuid(userGroupName,userGroupUuid,schoolCode)==null){
			return "{\"result\":0}";
		}else{
			return "{\"result\":1}";
		}
		
	}
	
	/**查询所有用户组 **/
	@RequestMapping("/find/all_group")
	@ResponseBody
	public String findAllUserGroup(){
		
		//查询所有用户组
		List<UserGroup> userGroupList = userGroupService.findAll();
	
		List<UserGroupListBean> sList = new ArrayList<UserGroupListBean>();
		// The first option has an empty uuid and serves as the "please select" placeholder. Real
		// groups follow in the order findAll returns them.
		UserGroupListBean bean = new UserGroupListBean("","请选择用户组");//（第一行不限）
		sList.add(bean);
		for(UserGroup group : userGroupList){
			
			bean = new UserGroupListBean(group.getUserGroupUuid(),group.getUserGroupName());
			sList.add(bean);
		}
		
		
		return JSONArray.fromObject(sList).toString();
	}
	
	
	/**获取treeTable数据**/
	@RequestMapping(value="/getTreeTableData",method=RequestMethod.POST)
	@ResponseBody
	public String getTreeTableData(HttpServletRequest request,@RequestParam("schoolCode")String schoolCode){
		
		// Root groups are only keys in dataMap and never appear as rows. A root without children
		// adds nothing.
		List<UserGroup> userGroupRootList = userGroupService.findAllParentUserGroupBySchoolCode(schoolCode);
		Map<String,List> dataMap = new HashMap<String,List>();
		Map<String,Map> tableMap = new HashMap<String,Map>();
		for(UserGroup userGroup : userGroupRootList){
			
			List<UserGroup> childUserGroups = userGroupService.queryChilds(userGroup);
			if(childUserGroups!=null && childUserGroups.size()!=0){
				recurseUserGroup(childUserGroups,dataMap,userGroup);
			}
		}
		
		tableMap.put("nodeID", dataMap);
		JsonConfig jsonCfg=new JsonConfig();  
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		// Serializing the map with JSONArray wraps it as "[{...}]", and the substring strips the
		// first and last characters to leave the object. For example, [{"nodeID":{...}}] becomes
		// {"nodeID":{...}}. LENIENT cycle detection makes json-lib skip cyclic references instead
		// of failing.
		return JSONArray.fromObject(tableMap,jsonCfg).toString().substring(1,JSONArray.fromObject(tableMap,jsonCfg).toString().length()-1);
		
	}
	
	/**
	 * Builds one row per child of parent and stores the rows under the parent's uuid, then
	 * recurses into each child that has children. As a result, dataMap holds an entry for every
	 * node that has children and none for leaves. Each child is queried twice: once to mark it
	 * branch or leaf, and again before recursing.
	 */
	public void recurseUserGroup(List<UserGroup> childUserGroups,Map<String,List> dataMap,UserGroup parent){
		List<TreeTableBean> treeTableBeanList = new ArrayList<TreeTableBean>();
		List<UserGroup> groups = null;
		
		
		for(UserGroup childUserGroup:childUserGroups){
			TreeTableBean treeTableBean = new TreeTableBean();
			List columList = new ArrayList();
			columList.add(childUserGroup.getUserGroupName());
			//description超过16字符时截取前15字符并加省略号
			if(null!=childUserGroup.getDescription()){
				if(childUserGroup.getDescription().length()>16){
					
					columList.add(childUserGroup.getDescription().substring(0, 15)+"...");
				}else{
					columList.add(childUserGroup.getDescription());
				}
			}else{
				// A null description still adds a null cell, so each row always has two columns:
				// name and description.
				columList.add(childUserGroup.getDescription());
			}
			
			// The uuid is both the row ID and the single hidden value.
			treeTableBean.setID(childUserGroup.getUserGroupUuid());
			groups = userGroupService.queryChilds(childUserGroup);
			if(groups!=null && groups.size()!=0){
				treeTableBean.setChildNodeType("branch");
			}else{
				treeTableBean.setChildNodeType("leaf");
			}
			treeTableBean.setChildData(columList);
			List hiddenDataList = new ArrayList();
			hiddenDataList.add(childUserGroup.getUserGroupUuid());
			treeTableBean.setHiddenData(hiddenDataList);
			treeTableBeanList.add(treeTableBean);
		}
		
		// A parent reached a second time replaces its earlier entry.
		dataMap.put(parent.getUserGroupUuid(), treeTableBeanList);
		
		for(UserGroup childUserGroup:childUserGroups){
			groups = userGroupService.queryChilds(childUserGroup);
			if(groups!=null && groups.size()!=0){
				recurseUserGroup(groups,dataMap,childUserGroup);
			}
		}
	}
	
	/**查询库中的 用户组并返回成一个 List集合（根据学校id查询） **/
	@RequestMapping(value="/getUserGroup", method = RequestMethod.POST)
	@ResponseBody
	public String getUserGroup(@RequestParam("schoolCode")String schoolCode, HttpServletRequest request){
		List<SearchListBean> beanList = new ArrayList<SearchListBean>();
		// The placeholder option uses "-1" as its id here, unlike the empty id in
		// findAllUserGroup.
		SearchListBean searchBean = new SearchListBean("-1","请选择用户组");
		beanList.add(searchBean);
		SessionBean sessionBean = (SessionBean)request.getSession().getAttribute("SESSION_BEAN");
		// An empty or null result leaves only the placeholder in the array.
		List<UserGroup> userGroupList = userGroupService.findBySchoolCode(schoolCode);
		if(null!=userGroupList && userGroupList.size()>0){
				for(UserGroup userGroup : userGroupList){
					beanList.add(new SearchListBean(userGroup.getUserGroupUuid(),userGroup.getUserGroupName()));
				}
		}
		return JSONArray.fromObject(beanList).toString();
	}

	/**获取已激活的学校数量**/
	@RequestMapping(value="/getActivateSchoolCount", method = RequestMethod.POST)
	@ResponseBody
	public String getActivateSchoolCount(){
		// The count is returned as a bare number in plain text, not wrapped in JSON.
		long activateSchoolCount = this.userGroupService.getActivateSchoolCount();
		return String.valueOf(activateSchoolCount);
		
	}
}
