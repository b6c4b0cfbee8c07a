/*
 * Serves the school pages: a paged school search, several lists of schools as code and name pairs
 * for choosers, and batch marking of schools as deployed or undeployed. Search results go through
 * a JsonConfig that turns the numeric haveManage flag into a label. The chooser endpoints differ
 * in where the schools come from: all schools, the single school whose code is in the
 * "public.config.system.schoolCode" setting, or the schools assigned to the signed-in user. Batch
 * updates record one manager log with a child log per school.
 */
package info.torromex.uc.web.module.system.controller;

import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.dao.AdminSchoolMapper;
import info.torromex.uc.base.entity.AdminSchool;
import info.torromex.uc.base.entity.Log;
import info.torromex.uc.base.entity.School;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.bussiness.bean.SearchListBean;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.security.bean.SessionBean;
import info.torromex.uc.web.module.system.service.SchoolService;
import info.torromex.uc.web.util.ConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/school")
public class SchoolController extends BaseController{

  @Autowired
  private SchoolService schoolService;
  
  @Autowired
  private AdminSchoolMapper adminSchoolMapper;
  
  private static final String VIEW_MAIN = "bussiness/school_main";
  
  @RequestMapping(value = "", method = RequestMethod.GET)
  @CheckPermission("p_school_view")
  public ModelAndView initUserPage_Auth(HttpServletRequest request){
    return new ModelAndView(VIEW_MAIN);
  }
  
  @RequestMapping(value = "/search", method = RequestMethod.POST)
  @ResponseBody
  @CheckPermission("p_school_view")
  public String doSearch(Pager<School> pager){
    // The service fills the requested page of schools, and the pager is serialized with
    // getJsonConfig so haveManage is shown as a label.
    pager = schoolService.findPageList(pager);
    return JSONObject.fromObject(pager, getJsonConfig()).toString();
  }
  
  /**
   * Builds the serialization settings for school pages: json-lib's default exclusions stay, cycles
   * are tolerated, and haveManage 0 maps to the "未部署" (undeployed) label, 1 to "已部署" (deployed),
   * any other value to "未知" (unknown) and null to an empty string.
   */
  private JsonConfig getJsonConfig(){
    JsonConfig jsonCfg = new JsonConfig();
    jsonCfg.setIgnoreDefaultExcludes(false);
    jsonCfg.setExcludes(new String[] { "" });
    jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
    
    jsonCfg.registerJsonValueProcessor(School.class, "haveManage", new JsonValueProcessor() {
      public Object processArrayValue(Object value, JsonConfig jsonConfig) {
        return null;
      }

      public Object processObjectValue(String key, Object value,
          JsonConfig jsonConfig) {
        if (null != value) {
          Integer haveManage = (Integer) value;
          String haveManageDesc = "";
          switch(haveManage){
            case 0: haveManageDesc = "未部署";break;
            case 1: haveManageDesc = "已部署";break;
            default: haveManageDesc = "未知";
          }
          return haveManageDesc;
        }
        return "";
      }
    });
    return jsonCfg;
  }
  
  @RequestMapping(value = "/getSchoolJson",method = RequestMethod.POST)
  @ResponseBody
  public String getSchoolJson(){
    // Every school becomes a SearchListBean built from its code and name, and the list is returned
    // as a JSON array.
    List<SearchListBean> beanList = new ArrayList<SearchListBean>(); 
    List<School> schoolList = schoolService.findAll();
    for(School school:schoolList){
      beanList.add(new SearchListBean(school.getSchoolCode(),school.getSchoolName()));
    }
    return JSONArray.fromObject(beanList).toString();
  }
  
  @RequestMapping(value = "/getSchoolManageSchoolJson",method = RequestMethod.POST)
  @ResponseBody
  public String getSchoolManageSchoolJson(){
    List<SearchListBean> beanList = new ArrayList<SearchListBean>(); 
    // Returns a one-entry array holding the school whose code is set under
    // "public.config.system.schoolCode".
    School school = schoolService.findBySchoolCode(ConfigUtil.getString("public.config.system.schoolCode"));
    beanList.add(new SearchListBean(school.getSchoolCode(),school.getSchoolName()));
    return JSONArray.fromObject(beanList).toString();
  }
  
  @RequestMapping(value = "/getAdminControlSchool",method = RequestMethod.POST)
  @ResponseBody
  public String getAdminSchoolJson(HttpServletRequest request){
    SessionBean sessionBean = (SessionBean) request.getSession().getAttribute("SESSION_BEAN");
    List<SearchListBean> beanList = new ArrayList<SearchListBean>(); 
    // A user with the "p_no_limit_school" permission gets every school; anyone else gets only the
    // schools linked to their user name through AdminSchool records.
    if(sessionBean.getPermissionList().contains("p_no_limit_school")){
      List<School> schoolList = schoolService.findAll();
      for(School school:schoolList){
        beanList.add(new SearchListBean(school.getSchoolCode(),school.getSchoolName()));
      }
    } else{
      List<AdminSchool> list = adminSchoolMapper.findByAdminId(sessionBean.getUser().getUserName());
      // A null or empty assignment list leaves the array empty, so the reply is "[]".
      if(null != list && list.size() >0){
        for(AdminSchool adminSchool : list){
          String schoolCode = adminSchool.getSchoolCode();
          // Each assigned school code is resolved to its School record, one lookup per assignment.
          School school = schoolService.findBySchoolCode(schoolCode);
          beanList.add(new SearchListBean(school.getSchoolCode(),school.getSchoolName()));
        }
      }
    }
    
    return JSONArray.fromObject(beanList).toString();
  }

  @RequestMapping(value = "/getSchoolData",method = RequestMethod.POST)
  @ResponseBody
  public String getSchoolData(HttpServletRequest request,
      @RequestParam("page") String page){
    
    List<SearchListBean> beanList = new ArrayList<SearchListBean>(); 
    // Gives the same one-entry array as getSchoolManageSchoolJson, for the configured school code.
    School school = schoolService.findBySchoolCode(ConfigUtil.getString("public.config.system.schoolCode"));
    beanList.add(new SearchListBean(school.getSchoolCode(),school.getSchoolName()));
    return JSONArray.fromObject(beanList).toString();
  }
  
  @RequestMapping(value = "/setDeployBatchSchool", method = RequestMethod.POST)
  @CheckPermission("p_school_edit")
  @ResponseBody
  public String setDeployBatchSchool(String ids) {
    // ids is a comma-separated list of numeric school keys; for "3,7", two child logs are built
    // and the parent log reports 2 records.
    List<String> uuidList = Arrays.asList(ids.split(","));
    List<Log> childrenLogs = new ArrayList<Log>();
    for (String uuid : uuidList) {
      // Each id is parsed with Integer.valueOf, so a non-numeric id throws before the batch update
      // runs.
      School school = schoolService.selectByPrimaryKey(Integer.valueOf(uuid));
      String schoolName = school.getSchoolName();
      Log childLog = new Log();
      childLog.setMsg("[" + schoolName+"]成功设置为已部署学校");
      childrenLogs.add(childLog);
    }
    // The schools' names are read before the batch update, and the manager log with its child
    // entries is written only after the update returns.
    schoolService.setDeployBatchSchool(uuidList);
    UserCenterLogger.addManagerLog("设置已部署学校["+uuidList.size()+"条]成功",
        childrenLogs);
    return "{\"result\":true}";
  }
  
  @RequestMapping(value = "/setUndeployBatchSchool", method = RequestMethod.POST)
  @CheckPermission("p_school_edit")
  @ResponseBody
  public String setUndeployBatchSchool(String ids) {
    // Mirrors setDeployBatchSchool for the undeployed state: names are read and child logs built
    // first, then the batch update, then one manager log carrying the count.
    List<String> uuidList = Arrays.asList(ids.split(","));
    List<Log> childrenLogs = new ArrayList<Log>();
    for (String uuid : uuidList) {
      School school = schoolService.selectByPrimaryKey(Integer.valueOf(uuid));
      String schoolName = school.getSchoolName();
      Log childLog = new Log();
      childLog.setMsg("[" + schoolName+"]成功设置为未部署学校");
      childrenLogs.add(childLog);
    }
    schoolService.setUndeployBatchSchool(uuidList);
    UserCenterLogger.addManagerLog("设置未部署学校["+uuidList.size()+"条]成功", childrenLogs);
    return "{\"result\":true}";
  }
  
}
