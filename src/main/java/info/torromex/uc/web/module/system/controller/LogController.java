/*
 * Serves the log viewing pages: the main log page, a paged JSON search, a child-log fragment, a
 * detail page and a two-step Excel export. Searches and exports go through LogService.findPageList
 * with a Pager, and search results are turned into JSON whose type codes and timestamps become
 * readable text. Export needs two calls in order: the POST runs the query and stores the rows in
 * the HTTP session under "EXPORT_DATA_SESSION_KEY", and the later GET takes those rows out of the
 * session and writes the workbook.
 */
package info.torromex.uc.web.module.system.controller;

import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.SystemConstants;
import info.torromex.uc.base.entity.Log;
import info.torromex.uc.base.util.DateUtil;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.system.bean.LogBean;
import info.torromex.uc.web.module.system.service.LogService;
import info.torromex.uc.web.util.ExcelUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

@Controller
@RequestMapping("/log")
public class LogController extends BaseController{

  @Autowired
  private LogService logService;
  private static final String VIEW_MAIN = "system/log/log_main";
  private static final String ATTR_DEFAULT_TIME_FROM = "defaultTimeFrom";
  private static final String ATTR_DEFAULT_TIME_TO = "defaultTimeTo";
  
  /**
   * Spring runs this before every handler in this controller and puts the result in the model as
   * "logTypes": each entry of the log type map becomes {"text": name, "value": code}, in the map's
   * own iteration order.
   */
  @ModelAttribute("logTypes")
  public String logTypes(){
    JSONArray jsonArray = new JSONArray();
    Map<Integer, String> logType = UserCenterLogger.getLogTypeMap();
    for (Map.Entry<Integer, String> entry : logType.entrySet()) {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("text", entry.getValue());
      jsonObject.put("value", entry.getKey());
      jsonArray.add(jsonObject);
    }
    return jsonArray.toString();
  }
  
  
  @RequestMapping(value = "", method = RequestMethod.GET)
  @CheckPermission("p_log_view")
  public ModelAndView initLogPage_Auth(){
    // The page opens with a default time range from the start to the end of the current day, as
    // strings built by StringUtil.
    return new ModelAndView(VIEW_MAIN)
            .addObject(ATTR_DEFAULT_TIME_FROM, StringUtil.getTodayStartDate())
            .addObject(ATTR_DEFAULT_TIME_TO, StringUtil.getTodayEndDate());
  }
  
  
  @RequestMapping(value = "/search", method = RequestMethod.POST)
  @ResponseBody
  @CheckPermission("p_log_view")
  public String doSearch(Pager pager){
    return getPagedJsonData(pager);
  }

  /**
   * 构造日志列表数据
   * @param pager
   * @return String
   */
  private String getPagedJsonData(Pager pager) {
    // The service fills the page's rows and total, and its returned pager replaces the argument
    // for the rest of the method.
    pager = logService.findPageList(pager);
    JsonConfig jsonCfg = new JsonConfig();
    // Keeps json-lib's default property exclusions, and LENIENT cycle detection lets object cycles
    // pass without aborting serialization.
    jsonCfg.setIgnoreDefaultExcludes(false);
    jsonCfg.setExcludes(new String[] {""});
    jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
    // A non-null createTime is rendered as "yyyy-MM-dd HH:mm:ss" text, and a null one as an empty
    // string.
    jsonCfg.registerJsonValueProcessor(Log.class, "createTime",
        new JsonValueProcessor() {
          public Object processArrayValue(Object value, JsonConfig jsonConfig) {
            return null;
          }

          public Object processObjectValue(String key, Object value,
              JsonConfig jsonConfig) {
            if (null != value) {
              Date createTime = (Date) value;
              return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(createTime);
            }
            return "";
          }
        });
    // The numeric logType is replaced by its name from the log type map; a code the map lacks
    // gives null, and a null code gives an empty string.
    jsonCfg.registerJsonValueProcessor(Log.class, "logType",
        new JsonValueProcessor() {
          public Object processArrayValue(Object value, JsonConfig jsonConfig) {
            return null;
          }

          public Object processObjectValue(String key, Object value,
              JsonConfig jsonConfig) {
            if (null != value) {
              Integer logType = (Integer) value;
              return UserCenterLogger.getLogTypeMap().get(logType);
            }
            return "";
          }
        });
    List<Log> list = pager.getRows();
    JSONArray jsonArray = new JSONArray();
    for(Log log : list){
      // The two value processors take effect here, as each Log is converted with jsonCfg.
      JSONObject jsonObject = JSONObject.fromObject(log, jsonCfg);
      String content;
      // 生成查看子日志链接
      if(log.getHaveSubLog() == 1){
        content = "<a class='sublogyes_tab_btn' href=\"javascript:gotoLogDetail('"+log.getLogUuid()+"')\" title='详细' ></a>";
      }else{
        content = "<a class='sublogno_tab_btn' title='详细' ></a>";
      }
     
      // The numeric haveSubLog flag is overwritten by anchor markup: only the value 1 gets a link
      // that calls gotoLogDetail with the log's UUID, and any other value gets an inert button.
      jsonObject.put("haveSubLog", content);
      jsonArray.add(jsonObject);
    }
    // The rows are swapped for the already-converted JSON objects, so the last serialization emits
    // them as they are and adds the pager's other properties.
    pager.setRows(jsonArray);
    return JSONObject.fromObject(pager, jsonCfg).toString();
  }
  
  @RequestMapping(value = "/search_childlog/list/{pLogId}", method = RequestMethod.POST)
  @CheckPermission("p_log_view")
  @ResponseBody
  public ModelAndView doSearchChildLogs(HttpServletRequest request, @PathVariable String pLogId) {
    // For each child of the given parent log, builds a LogBean holding the log type's name, the
    // creation time formatted as "yyyy-MM-dd HH:mm:ss" and the raw Log, for the child_log view.
    List<Log> childLogList = logService.findChildren(pLogId);
    List<LogBean> logbeanlist = new ArrayList<LogBean>();
    for (int i = 0; i < childLogList.size(); i++) {
      Log log = childLogList.get(i);
      LogBean logbean = new LogBean();
      Integer logType = log.getLogType();
      String datestr = DateUtil.dateToStr(log.getCreateTime(),
          "yyyy-MM-dd HH:mm:ss");
      logbean.setLogType(UserCenterLogger.getLogTypeMap().get(logType));
      logbean.setCreateTime(datestr);
      logbean.setLog(log);
      logbeanlist.add(logbean);
    }
    ModelAndView mav = new ModelAndView("system/log/child_log");
    mav.addObject("childlogbeans", logbeanlist);
    return mav;
  }
  
  @RequestMapping(value = "/{action}/{uniqueId}", method = RequestMethod.GET)
  @CheckPermission("p_log_detail")
  public ModelAndView initDetailPage_Auth(HttpServletRequest request,
                 @PathVariable("action") String action,
                 @PathVariable("uniqueId") String uniqueId) {
    LogBean logBean = new LogBean();
    // The log is looked up by the UUID taken from the last path segment, and its type name and
    // creation time in DateUtil.DEFAULT_PATTERN are stored beside it in the bean.
    Log log = logService.findByUuid(uniqueId);
    logBean.setLog(log);
    String typeStr = UserCenterLogger.getLogTypeMap().get(log.getLogType());
    logBean.setLogType(typeStr);
    logBean.setCreateTime(DateUtil.dateToStr(log.getCreateTime(), DateUtil.DEFAULT_PATTERN));
    ModelAndView mav = new ModelAndView("system/log/log_detail");
    mav.addObject("logBean", logBean);
    return mav;
  }
  
  /**
   * 导出Excel页面
   */
  @RequestMapping(value = "/export", method = RequestMethod.GET)
  @CheckPermission("p_log_export")
  public void export_Auth(HttpServletResponse response, HttpServletRequest request){
    // Reads the rows left by the POST export and removes them at once, so each preparation serves
    // one download.
    List<Log> logList = (List<Log>) request.getSession().getAttribute("EXPORT_DATA_SESSION_KEY");
    request.getSession().removeAttribute("EXPORT_DATA_SESSION_KEY");
    ExcelUtil excelUtil = new ExcelUtil();
    excelUtil.exportExcel("日志导出数据", logList, response, request);
  }

  /**
   * 异步导出excel
   *
   * @param pager
   */
  @RequestMapping(value = "/export", method = RequestMethod.POST)
  @CheckPermission("p_log_export")
  @ResponseBody
  public String export_Auth(HttpServletResponse response,
                            HttpServletRequest request, @RequestBody Pager pager) {
    JSONObject result = new JSONObject();
    // The result starts as failure with the "no data" message, and only a successful query within
    // the limit turns it to status "0".
    result.put("status", "-1");
    result.put("msg", "无导出数据");
    try {
      String searchItems = pager.getSearch();
      // The search string arrives HTML-escaped and is unescaped before querying.
      pager.setSearch(HtmlUtils.htmlUnescape(searchItems));
      // The page size is raised to the export limit, so one page can hold every exportable row.
      pager.setLimit(SystemConstants.MAX_EXPORT_NUM);
      pager = logService.findPageList(pager);
      if(pager.getTotal() > 0){
        // When the total is above MAX_EXPORT_NUM the status stays "-1" and only the message
        // changes to the limit notice; a total of zero keeps the "no data" message.
        if (pager.getTotal() > SystemConstants.MAX_EXPORT_NUM) {
          result.put("msg", "最多只能导出10000条数据");
        } else {
          pager = logService.findPageList(pager);
          result.put("status", "0");
          // The rows stored here are what the GET export later reads and writes to Excel.
          request.getSession().setAttribute("EXPORT_DATA_SESSION_KEY", pager.getRows());
        }
      }
    } catch (Exception e) {
      // Any exception during the query reports status "-1" with an export error message instead of
      // propagating.
      result.put("status", "-1");
      result.put("msg", "导出错误");
    }


    return result.toString();
  }

}
