/*
 * Serves the admin home page and the JSON behind its dashboard: today's API call count, a per-day
 * series for the last 30 days, three ranking lists chosen by a period type, the first system
 * version record, the configured school, and a paged school list. Each JSON endpoint asks a
 * service for data and serializes the result with json-lib. getDateList builds the 30 date strings
 * that getTotalApiRecord turns into one count query per day. The school search uses getJsonConfig,
 * which replaces each User's schoolCode with that school's name during serialization.
 */
package info.torromex.uc.web.module.security.controller;

import info.torromex.uc.base.entity.School;
import info.torromex.uc.base.entity.SystemVersion;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.util.DateUtil;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.bussiness.bean.SearchListBean;
import info.torromex.uc.web.module.bussiness.bean.TopBean;
import info.torromex.uc.web.module.bussiness.service.ApiRecordService;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.security.service.SystemVersionService;
import info.torromex.uc.web.module.system.service.SchoolService;
import info.torromex.uc.web.util.ConfigUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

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

/**
 * 主页面控制器
 * 
 */
@Controller
@RequestMapping(value = "/home")
public class HomePageController {

	@Autowired
	private ApiRecordService apiRecordService;

	@Autowired
	private SystemVersionService systemVersionService;
	
	@Autowired
	private SchoolService schoolService;

	/**
	 * View name used by init for the home page.
	 */
	private static final String VIEW_MAIN = "main";

	/**
	 * View for the school list, shared by the LDAP and custom-field entry points through the
	 * pathType flags.
	 */
	private static final String VIEW_SCHOOL_LIST = "system/school_list";

	/**
	 * 主页面初始化
	 * @return
	 */
	@RequestMapping("")
	public ModelAndView init(HttpSession session) {
		return new ModelAndView(VIEW_MAIN);
	}

	/**
	 * 获取今日所有api调用次数
	 * 
	 * @return
	 */
	@RequestMapping(value = "/getTotalTodayApiRecordCount", method = RequestMethod.POST)
	@ResponseBody
	public String getTotalTodayApiRecordCount() {
		// Today's window runs from the day's start to its end, both formatted to the second, so
		// the same service count method can serve any time range.
		String todayStartTime = DateUtil.dateToStr(
				DateUtil.getDayStart(new Date()), "yyyy-MM-dd HH:mm:ss");
		String todayEndTime = DateUtil.dateToStr(
				DateUtil.getDayEnd(new Date()), "yyyy-MM-dd HH:mm:ss");
		long count = this.apiRecordService.getTotalTodayApiRecordCount(
				todayStartTime, todayEndTime);
		return String.valueOf(count);
	}

	/**
	 * 获取最近30天的api调用次数
	 * 
	 * @return
	 */
	@RequestMapping(value = "/getTotalApiRecord", method = RequestMethod.POST)
	@ResponseBody
	public String getTotalApiRecord() {
		// LinkedHashMap keeps the dates oldest first, matching getDateList, so the JSON object
		// lists days in order.
		List<String> timeList = getDateList();
		Map<String, Long> map = new LinkedHashMap<String, Long>();
		for (String time : timeList) {
			String timeStart = time + " 00:00:00";
			String timeEnd = time + " 23:59:59";
			// One service call per day, so each request makes 30 count queries.
			long count = this.apiRecordService.getTotalTodayApiRecordCount(
					timeStart, timeEnd);
			map.put(time, count);
		}
		// json-lib turns a Map into a single JSON object, so the result is an array holding one
		// object that maps each date to its count.
		return JSONArray.fromObject(map).toString();
	}

	/**
	 * 获取最近30天时间List
	 * 
	 * @return
	 */
	private List<String> getDateList() {
		List<String> timeList = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = DateUtil.getDayStart(new Date());
		// Counting i down from 29 to 0 gives 30 dates, oldest first, ending with today.
		for (int i = 29; i >= 0; i--) {
			// Steps back whole 24-hour blocks from today's start; for i = 29 that is 29 ×
			// 86,400,000 = 2,505,600,000 ms.
			Long time = date.getTime() - 24L * 60 * 60 * 1000 * i;
			// DateFormat.format accepts a Number, so the Long millisecond value is formatted
			// directly without building a Date.
			String strDate = sdf.format(time);
			timeList.add(strDate);
		}
		return timeList;
	}

	/**
	 * 获取用户调用api次数排行
	 * 
	 * @param type
	 *            统计周期
	 * @return
	 */
	@RequestMapping(value = "/getSchoolUserApiTopData", method = RequestMethod.POST)
	@ResponseBody
	public String getSchoolUserApiTopData(@RequestParam("type") String type) {
		// The period type is passed to the service unchanged; this endpoint does no validation.
		List<TopBean> list = this.apiRecordService
				.getSchoolUserApiTopData(type);
		return JSONArray.fromObject(list).toString();
	}

	/**
	 * 获取appid使用api次数排行
	 * 
	 * @param type
	 *            统计周期
	 * @return
	 */
	@RequestMapping(value = "/getAppidTopData", method = RequestMethod.POST)
	@ResponseBody
	public String getAppidTopData(@RequestParam("type") String type) {
		List<TopBean> list = this.apiRecordService.getAppidTopData(type);
		return JSONArray.fromObject(list).toString();
	}

	/**
	 * 获取api被调用次数排行
	 * 
	 * @param type
	 *            统计周期
	 * @return
	 */
	@RequestMapping(value = "/getApiRecordTopData", method = RequestMethod.POST)
	@ResponseBody
	public String getApiRecordTopData(@RequestParam("type") String type) {
		List<TopBean> list = this.apiRecordService.getApiRecordTopData(type);
		return JSONArray.fromObject(list).toString();
	}

	/**
	 * 获取系统版本信息
	 * 
	 * @return
	 */
	@RequestMapping(value = "/getSystemVersion", method = RequestMethod.POST)
	@ResponseBody
	public String getSystemVersion() {
		List<SystemVersion> versionList = systemVersionService.findAll();
		// Only the first record returned by findAll is used; when there are none the method
		// returns null instead of JSON.
		if (null != versionList && versionList.size() > 0) {
			SystemVersion systemVersion = versionList.get(0);
			return JSONObject.fromObject(systemVersion).toString();
		}
		return null;
	}
	
	/**
	 * 学校列表查询初始化
	 * @return
	 */
	@RequestMapping(value = "school_list", method = RequestMethod.GET)	
	@CheckPermission("p_ldap_conf_view||p_ldap_school_edit||p_custom_field_view")
	public ModelAndView initSchoolList(HttpServletRequest request) {
		String pathType=request.getParameter("pathType");
		ModelAndView mav = new ModelAndView(VIEW_SCHOOL_LIST);
		// The flags are compared ignoring case, and a missing pathType sets both flags to false,
		// giving the plain school list.
		mav.addObject("isLdap",Boolean.valueOf("ldapConf".equalsIgnoreCase(pathType)));
		mav.addObject("isCustomField",Boolean.valueOf("customField".equalsIgnoreCase(pathType)));
		mav.addObject("pathType",pathType);
		return mav;
	}
	
	/**
	 * 分页查询学校列表
	 * @param pager
	 * @return
	 */
	@RequestMapping(value = "/search", method = RequestMethod.POST)
	@ResponseBody
	@CheckPermission("p_ldap_conf_view||p_ldap_school_edit||p_custom_field_view")
	public String doSearch(Pager<School> pager) {
		// Spring binds the Pager from the request parameters; the service returns it filled with
		// the page's rows.
		pager = schoolService.findPageList(pager);
		return JSONObject.fromObject(pager,getJsonConfig()).toString();
	}
	
	/**
	 * json 配置
	 * @return
	 */
	private JsonConfig getJsonConfig() {
		JsonConfig jsonCfg = new JsonConfig();
		// Passing false keeps json-lib's default excludes, such as class, out of the output.
		jsonCfg.setIgnoreDefaultExcludes(false);
		jsonCfg.setExcludes(new String[] {""});
		// LENIENT writes a back-reference as null instead of throwing when the object graph loops.
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		// Applies only to the schoolCode property of User objects nested in the pager output.
		jsonCfg.registerJsonValueProcessor(User.class, "schoolCode",
				new JsonValueProcessor() {
					@Override
					public Object processArrayValue(Object value,
							JsonConfig jsonConfig) {
						// Any array value found under schoolCode is written as null.
						return null;
					}
					@Override
					public Object processObjectValue(String key, Object value,
							JsonConfig jsonConfig) {
						if (null != value) {
							String schoolCode = (String) value;
							// Makes one school lookup for each serialized user that has a code; a
							// null code becomes an empty string.
							return schoolService.findBySchoolCode(schoolCode).getSchoolName();
						}
						return "";
					}
		});
		return jsonCfg;
	}
	
	/**
	 * 获取本校
	 * @return
	 */
	@RequestMapping(value = "/getSchoolManageSchoolJson", method = RequestMethod.POST)
	@ResponseBody
	public String getSchoolManageSchoolJson() {
		List<SearchListBean> beanList = new ArrayList<SearchListBean>();
		// The school code comes from the public.config.system.schoolCode setting, so the list
		// always holds exactly this one school as a code and name pair.
		School school = schoolService.findBySchoolCode(ConfigUtil.getString("public.config.system.schoolCode"));
		beanList.add(new SearchListBean(school.getSchoolCode(), school.getSchoolName()));
		return JSONArray.fromObject(beanList).toString();
	}
	
	
}
