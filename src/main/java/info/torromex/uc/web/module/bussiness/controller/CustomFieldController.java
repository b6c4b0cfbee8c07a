/*
 * Spring MVC controller that serves the pages and JSON endpoints for listing, adding, editing,
 * viewing, deleting, exporting and uniqueness-checking custom fields scoped to a school code. List
 * and search requests force the pager's search filter to one school code and hand the pager to
 * CustomFieldService. Results are serialized through a JsonConfig that swaps each field's school
 * code for the school's name from SchoolService. Export takes two requests that share session
 * state: a POST stores the matching rows under EXPORT_DATA_SESSION_KEY, and a later GET reads
 * them, removes them and writes them out as a spreadsheet.
 */
package info.torromex.uc.web.module.bussiness.controller;

import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.SystemConstants;
import info.torromex.uc.base.dao.CustomFieldMapper;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.bussiness.service.CustomFieldService;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.page.support.JsonDateValueProcessor;
import info.torromex.uc.web.module.common.page.support.UserCustomFieldProcessor;
import info.torromex.uc.web.module.system.service.SchoolService;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.ExcelUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

/**
 * 用户自定义字段控制器
 */
@Controller
@RequestMapping("/customField")
public class CustomFieldController extends BaseController {

	/**
	 * Service used for paging, counting, add, update, delete and lookup by uuid.
	 */
	@Autowired
	private CustomFieldService customFieldService;

	/**
	 * Mapper called directly, only by the two duplicate checks at the end of the class.
	 */
	@Autowired
	private CustomFieldMapper customFieldMaper;

    /**
     * Used only inside the JSON value processor, to turn a school code into a school name.
     */
    @Autowired
    private SchoolService schoolService;
	private static final String VIEW_CUSTOM_FIELD_MAIN = "bussiness/custom/custom_field";// 用户自定义字段列表
	private static final String VIEW_CUSTOM_FIELD_OPERATE = "bussiness/custom/custom_field_operate";// 用户自定义字段编辑

	/**
	 * 展示用户自定义字段列表页面，默认单条学校
	 * @return
	 */
	@RequestMapping(value = "", method = RequestMethod.GET)
    @CheckPermission("p_custom_field_view")
	public ModelAndView customField_Auth(HttpServletRequest request) {
		ModelAndView mav = new ModelAndView(VIEW_CUSTOM_FIELD_MAIN);
		String schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
		mav.addObject("schoolCode", schoolCode);
        // Replaces the view built above with a redirect to the single-school list page, so the
        // browser lands on the configured school's list URL.
        mav = new ModelAndView("redirect:/customField/single/" + schoolCode);
		return mav;
	}	

    /**
     * 展示用户自定义字段列表页面
     * @param schoolCode
     *            学校
     * @return
     */
    @RequestMapping(value = "single/{schoolCode}", method = RequestMethod.GET)
    @CheckPermission("p_custom_field_view")
    public ModelAndView costomField_single(@PathVariable("schoolCode") int schoolCode) {
        ModelAndView mav = new ModelAndView(VIEW_CUSTOM_FIELD_MAIN);
        // The path variable is bound as an int, so the string form drops any leading zeros; for
        // example, a path segment "0012" becomes "12".
        String schoolCodeStr = schoolCode + "";
        mav.addObject("schoolCode", schoolCodeStr);
        // A blank CustomField carrying only the school code is put in the model for the list page.
        CustomField userCustomField = new CustomField();
        userCustomField.setSchoolCode(schoolCodeStr);
        mav.addObject("userCustomField", userCustomField);
        return mav;
    }

	/**
	 * 获取用户自定义字段列表数据
     * @param schoolCode
	 * @param pager
	 * @return 
	 */
	@RequestMapping(value = "/search/{schoolCode}", method = RequestMethod.POST, produces = "text/html;charset=UTF-8")
    @ResponseBody
    @CheckPermission("p_custom_field_view")
	public String doSearch(Pager pager, HttpServletRequest request,@PathVariable("schoolCode") int schoolCode) {
        StringBuilder sb = new StringBuilder();
        String schoolCodeStr = schoolCode + "";
        // Builds a one-entry filter array; for school code 12 it is
        // [{"key":"schoolCode","value":"12"}], and it replaces any search the client sent in the
        // pager.
        sb.append("[{\"key\":\"schoolCode\",\"value\":\"").append(schoolCodeStr).append("\"}]");
        pager.setSearch(sb.toString());

        // The service returns the pager with its rows and totals filled in, and that pager is
        // serialized as the response.
        pager = customFieldService.findPageList(pager);
        return getUserCustomFieldJsonData(pager);
	}
	
	/**
	 * 转换用户自定义字段分页信息为JSON格式
	 */
	public String getUserCustomFieldJsonData(Pager pager) {
		// Integer values pass through UserCustomFieldProcessor and Date values through
		// JsonDateValueProcessor. A LENIENT cycle strategy makes json-lib emit cyclic references
		// as empty objects instead of throwing.
		JsonConfig jsonConfig = new JsonConfig();

        jsonConfig.registerJsonValueProcessor(Integer.class, new UserCustomFieldProcessor());
        jsonConfig.registerJsonValueProcessor(Date.class, new JsonDateValueProcessor());
        jsonConfig.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        // Applies only to the schoolCode property of CustomField beans, so school codes appear in
        // the JSON as school names.
        jsonConfig.registerJsonValueProcessor(CustomField.class, "schoolCode", new JsonValueProcessor() {
            // 返回数组处理
            @Override
            public Object processArrayValue(Object value, JsonConfig config) {
                // Array values of this property are serialized as null.
                return null;
            }

            // 返回对象处理：学校编码转换为学校名称
            @Override
            public Object processObjectValue(String name, Object value, JsonConfig config) {
                // A non-null code costs one school lookup per row serialized.
                if (null != value) {
                    String schoolCode = (String) value;
                    return schoolService.findBySchoolCode(schoolCode).getSchoolName();
                } else {
                    // A row with no school code gets an empty string instead of a name.
                    return "";
                }
            }

        });
		// The whole pager, including its rows, becomes one JSON object string.
		return JSONObject.fromObject(pager, jsonConfig).toString();
	}	
		
	 /**
     * 添加用户自定义字段--打开添加窗口
     * @param userCustomField
     * @param schoolCode
     * @return
     */
    @RequestMapping(value = "/add/{schoolCode}", method = RequestMethod.GET)
    @CheckPermission("p_custom_field_add")
    public ModelAndView addCustomFieldView_Auth(@ModelAttribute CustomField userCustomField,@PathVariable("schoolCode") Integer schoolCode) {
        // The form gets the school code from the path and a fresh empty CustomField to bind
        // against.
        ModelAndView mav = new ModelAndView(VIEW_CUSTOM_FIELD_OPERATE);
        mav.addObject("schoolCode", schoolCode);
        mav.addObject("userCustomField", new CustomField());
        return mav;
    }

    /**
     * 添加用户自定义字段--保存操作
     * @param userCustomField
     * @param request
     * @return
     */
    @RequestMapping(value = "/add/do", method = RequestMethod.POST)
    @ResponseBody
    @CheckPermission("p_custom_field_add||p_custom_field_edit")
    public String addCustomField(CustomField userCustomField, HttpServletRequest request) {
        StringBuilder jsonBuilder = new StringBuilder();
        try {
            // A null or empty uuid means a new record, which gets a generated GUID before it is
            // inserted; otherwise the record with that uuid is updated.
            if (StringUtils.isEmpty(userCustomField.getCustomFieldUuid())) {
                userCustomField.setCustomFieldUuid(UUIDGenerator.getGUID());
                customFieldService.addUserCustomField(userCustomField);
                UserCenterLogger.addManagerLog("添加用户自定义字段[" + userCustomField.getFieldName() + "]成功");
            } else {
                customFieldService.updateCustomField(userCustomField);
                UserCenterLogger.addManagerLog("更新用户自定义字段[" + userCustomField.getFieldName() + "]成功");
            }
            // Success is reported as {"resultCode":200}.
            jsonBuilder.append("{\"resultCode\":").append(200).append("}");
        } catch (UcRuntimeException ex) {
            // Only UcRuntimeException is turned into a result carrying its error code and message;
            // any other exception propagates out of the handler.
            jsonBuilder.append("{\"resultCode\":").append(ex.getErrorCode()).append(",\"resultMsg\":").append("\"" + ex.getMessage() + "\"").append("}");
        }

        return jsonBuilder.toString();
    }
	
	 /**
     * 修改和查看用户自定义字段--打开页面
     * @param request
     * @param action
     * @param uniqueId
     * @return
     */
    @RequestMapping(value = "/{action}/{uniqueId}", method = RequestMethod.GET)
    @CheckPermission("p_custom_field_detail")
    public ModelAndView operationCustomField_Auth(HttpServletRequest request, @PathVariable("action") String action, @PathVariable("uniqueId") String uniqueId) {
        // Spring prefers the mappings with literal segments, such as add/{schoolCode} and
        // single/{schoolCode}, over this two-variable pattern when both match.
        ModelAndView model = new ModelAndView(VIEW_CUSTOM_FIELD_OPERATE);
        CustomField userCustomField = customFieldService.findByUuid(uniqueId);
        // A stored select value "A,B,C" becomes the array ["A","B","C"]; when it is empty,
        // selValues is left out of the model.
        if (StringUtils.isNotEmpty(userCustomField.getSelectValue())) {
            String[] selValues = userCustomField.getSelectValue().split(",");
            model.addObject("selValues", selValues);
        }
        model.addObject("schoolCode", userCustomField.getSchoolCode());
        // Matching is case-insensitive: "detail" sets readonly, "edit" sets isUpdate, and any
        // other action leaves both false.
        model.addObject("readonly", action.equalsIgnoreCase("detail"));
        model.addObject("isUpdate", action.equalsIgnoreCase("edit"));
        model.addObject("userCustomField", userCustomField);
        return model;
    }
	
    /**
     * 批量删除用户自定义字段
     */
    @RequestMapping(value = "/multideleteCustomField", method = { RequestMethod.POST })
    @ResponseBody
    @CheckPermission("p_custom_field_delete")
    public String batchDeleteCustomField_Auth(@RequestParam("jsonData") String jsonData, HttpServletRequest request, @RequestParam("isCheckAllpages") String isCheckAllpages,
            @RequestParam("searchItems") String searchItems) {
        List<String> uuids = new ArrayList<String>();
        // Only the exact string "true" selects every record matching searchItems; any other value
        // falls back to the uuids listed in jsonData.
        if (isCheckAllpages.equals("true")) {
            uuids = getCustomFieldUUID(searchItems);
        } else {
            // jsonData must be a JSON array of objects, each holding a customFieldUuid.
            JSONArray jsonArray = JSONArray.fromObject(jsonData);
            for (int i = 0; i < jsonArray.size(); i++) {
                uuids.add((String) jsonArray.getJSONObject(i).get("customFieldUuid"));
            }
        }

        // All collected uuids go to the service in one call, and the log records how many were
        // requested.
        customFieldService.deleteUserCustomField(uuids.toArray(new String[0]));
        UserCenterLogger.addManagerLog("删除[" + uuids.size() + "]条自定义字段");

        // The response is the JSON form of a new, empty pager, not a refreshed list.
        return getUserCustomFieldJsonData(new Pager<CustomField>());
    }
	
	/**
	 * 删除用户自定义字段
	 * @param jsonData
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/deleteCustomField", method = { RequestMethod.POST })
	@ResponseBody
    @CheckPermission("p_custom_field_delete")
	public String deleteCustomField_Auth(@RequestParam("jsonData") String jsonData,
			HttpServletRequest request) {
		JSONObject jsonObject = JSONObject.fromObject(jsonData);
		// The field is loaded before it is deleted so that its name is still available for the log
		// message afterwards.
		CustomField field = customFieldService.findByUuid(jsonObject.getString("customFieldUuid"));
		customFieldService.deleteUserCustomField(new String[] {jsonObject.getString("customFieldUuid")});
		UserCenterLogger.addManagerLog("删除用户自定义字段[" + field.getFieldName() + "]成功");
		return "{\"result\":true}";
	}
	
	/**
     * 用户自定义字段导出--设置session
     *
     * @param response
     * @param request
     * @return
     */
    @RequestMapping(value = "/export", method = RequestMethod.POST)
    @CheckPermission("p_custom_field_export")
    @ResponseBody
    public String export_Auth(HttpServletResponse response, HttpServletRequest request, String searchItems) {
        JSONObject result = new JSONObject();
        // The default result is status -1 with "no data to export"; a count of zero returns it
        // unchanged.
        result.put("status", "-1");
        result.put("msg", "无导出数据");
        try {
            Pager pager = new Pager<CustomField>();
            // The search filter arrives HTML-escaped and is unescaped before it is used as the
            // pager's search.
            pager.setSearch(HtmlUtils.htmlUnescape(searchItems));
            pager.setLimit(SystemConstants.MAX_EXPORT_NUM);
            int count = customFieldService.findCountByPage(pager);
            if (count > 0) {
                // When the count is over the limit, only the message changes and the status stays
                // -1, so nothing is stored for download.
                if (count > SystemConstants.MAX_EXPORT_NUM) {
                    result.put("msg", "导出数据已超限制，一次最多导出[" + SystemConstants.MAX_EXPORT_NUM + "]条数据，请分批导出");
                } else {
                    pager = customFieldService.findPagedObjects(pager);
                    result.put("status", "0");
                    // The rows are kept in the session for the GET export request that follows.
                    request.getSession().setAttribute("EXPORT_DATA_SESSION_KEY", pager.getRows());
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown after the status was set to 0, resets the result
            // to -1 with a retry message.
            result.put("status", "-1");
            result.put("msg", "导出数据失败，请重试");
        }
        return result.toString();
    }

    /**
     * 导出用户自定义字段
     *
     * @param pager
     * @param response
     * @param request
     */
    @RequestMapping(value = "/export", method = RequestMethod.GET)
    @CheckPermission("p_custom_field_export")
    public void export_Auth(Pager pager, HttpServletResponse response, HttpServletRequest request) {
        @SuppressWarnings("unchecked")
		List<CustomField> list = (List<CustomField>) request.getSession().getAttribute("EXPORT_DATA_SESSION_KEY");
        // The attribute is removed right after it is read, so each prepared export can be
        // downloaded once; a GET with no prior POST passes null to the exporter.
        request.getSession().removeAttribute("EXPORT_DATA_SESSION_KEY");

        ExcelUtil excelUtil = new ExcelUtil<CustomField>();
        // The first argument is the sheet title, and the rows are written straight to the
        // response.
        excelUtil.exportExcel("自定义字段", list, response, request);
    }
    
	/**
	 * 根据搜索条件获取所有自定义字段UUID
	 * @param searcherItems
	 * @return
	 */
	public List<String> getCustomFieldUUID(String searcherItems){
		List<String> customFieldUuids = new ArrayList<String>();
		JsonConfig jsonConfig = new JsonConfig();
		// The unescaped input must be a JSON array; an object would fail the cast.
		JSONArray jSONArray = (JSONArray) JSONSerializer.toJSON(HtmlUtils.htmlUnescape(searcherItems), jsonConfig);
		// Re-serializing gives the normalized array text that the pager expects as its search.
		searcherItems = jSONArray.toString();
		Pager pager = new Pager<CustomField>();
		// The large limit fetches every match in a single page, so no paging loop is needed.
		pager.setLimit(999999);
		pager.setSearch(searcherItems);
		pager = customFieldService.findPagedObjects(pager);
		List<CustomField> customFields = pager.getRows();
		// Only the uuid of each row is kept, in query order.
		for(CustomField customField : customFields){
			customFieldUuids.add(customField.getCustomFieldUuid());
		}
		return customFieldUuids;
	}
	
	 /**
     * 判断自定义字段项名称是否重复
     * @param fieldName
     * @param schoolCode
     * @return
     */
    @RequestMapping("/checkFieldName")
    @ResponseBody
    public String checkFieldName(@RequestParam("fieldName") String  fieldName,@RequestParam("schoolCode") String  schoolCode) {
        // Returns {"result":0} when no field with that name exists for the school and {"result":1}
        // when one does.
        if (customFieldMaper.findBySchoolCodeAndFieldName(schoolCode, fieldName)==null) {
            return "{\"result\":" + 0 + "}";
        } else {
            return "{\"result\":" + 1 + "}";
        }
    }
    
    /**
     * 判断自定义字段项code是否重复
     * @param fieldCode
     * @param schoolCode
     * @return
     */
    @RequestMapping("/checkFieldCode")
    @ResponseBody
    public String checkFieldCode(@RequestParam("fieldCode") String  fieldCode,@RequestParam("schoolCode") String  schoolCode) {
        // Uses the same 0-free / 1-taken reply as the name check, but looks up by field code
        // within the school.
        if (customFieldMaper.findBySchoolCodeAndFieldCode(schoolCode, fieldCode)==null) {
            return "{\"result\":" + 0 + "}";
        } else {
            return "{\"result\":" + 1 + "}";
        }
    }

}
