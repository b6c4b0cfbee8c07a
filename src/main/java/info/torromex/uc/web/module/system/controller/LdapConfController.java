/*
 * Serves the admin pages for LDAP user-sync settings of the one configured school. The root GET
 * redirects to the per-school page. That page loads the stored config, resolves the default user
 * group's name, and gathers the saved attribute mappings of both types plus a field-label map for
 * the form. The merge handler inserts or overwrites the config and replaces all of the school's
 * mapping rows with pairs parsed from request parameters. It then pushes the result into the
 * config cache, the check scheduler, the LDAP connections and the mapping cache. The tree endpoint
 * returns the school's parent user groups as JSON.
 */
package info.torromex.uc.web.module.system.controller;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.cache.SchoolLdapSynInfoCacheBean;
import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.constants.LdapConstants;
import info.torromex.uc.base.dao.SchoolMapper;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.entity.LdapSynInfo;
import info.torromex.uc.base.entity.School;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.bussiness.bean.UserGroupBean;
import info.torromex.uc.web.module.bussiness.service.CustomFieldService;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.system.processor.LdapConnectionManager;
import info.torromex.uc.web.module.system.service.LdapConfigInfoService;
import info.torromex.uc.web.module.system.service.LdapSynInfoService;
import info.torromex.uc.web.module.system.service.SchoolService;
import info.torromex.uc.web.util.ConfigUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.util.HtmlUtils;

/**
 * <p>
 * Description: LDAP - 用户信息同步配置
 */
@Controller
@RequestMapping("/ldapConf")
public class LdapConfController extends BaseController {

    /**
     * Name of the view that renders the LDAP settings form.
     */
    private static final String VIEW_LDAP_CONF = "system/ldap_config";

    @Autowired
    private SchoolMapper schoolMapper;
    @Autowired
    private LdapConfigInfoService ldapConfigInfoService;
    @Autowired
    private LdapSynInfoService ldapSynInfoService;
    @Autowired
    private UserGroupService userGroupService;
    @Autowired
    private SchoolService schoolService;
    @Autowired
    private CustomFieldService customFieldService;

    /**
     * 管理页面
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "", method = RequestMethod.GET)
    @CheckPermission("p_ldap_conf_view||p_ldap_school_edit||p_custom_field_view")
    public ModelAndView initDataByType(HttpServletRequest request) {
        ModelAndView mav = new ModelAndView(VIEW_LDAP_CONF);

        //当前是单学校模式，获得默认学校id
        String schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
        mav.addObject("schoolCode", schoolCode);

        // The school code travels in the redirect path, e.g. code 1001 gives
        // redirect:/ldapConf/single/ldapConf/1001. The model built above belongs to the replaced
        // object and is not sent on.
        mav = new ModelAndView("redirect:/ldapConf/single/ldapConf/" + schoolCode);

        return mav;
    }

    @RequestMapping(value = "single/ldapConf/{schoolCode}", method = RequestMethod.GET)
    @CheckPermission("p_ldap_conf_view")
    public ModelAndView ldapConfigIndex(@PathVariable("schoolCode") int schoolCode) {

        ModelAndView mav = new ModelAndView(VIEW_LDAP_CONF);
        String schoolCodeStr = schoolCode + "";

        LdapConfigInfo ldapConfigInfo = ldapConfigInfoService.findLdapConfigInfoBySchoolCode(schoolCodeStr);

        List<UserGroup> userGroupList = userGroupService.findBySchoolCode(schoolCodeStr);

        String groupName = "";
        UserGroup userGroup = null;
        // With no stored config, the form gets an empty object and groupName stays "".
        if (ldapConfigInfo == null) {
            ldapConfigInfo = new LdapConfigInfo();
        } else {

            // Default group lookup order is the stored uuid first, then the school's root group,
            // then a placeholder named after the school.
            if (StringUtil.isNotEmpty(ldapConfigInfo.getDefaultUserGroupUuid())) {
                userGroup = userGroupService.selectByPrimaryKey(ldapConfigInfo.getDefaultUserGroupUuid());
            } else {
                userGroup = userGroupService.findRootBySchoolCode(schoolCodeStr);
                if (null == userGroup) {
                    School school = schoolMapper.findBySchoolCode(schoolCodeStr);
                    if (null != school) {
                        // The placeholder is never saved; it exists only to supply a display name.
                        userGroup = new UserGroup();
                        userGroup.setSchoolCode(schoolCodeStr);
                        userGroup.setUserGroupName(school.getSchoolName() + "根用户组");
                        userGroup.setDescription(school.getSchoolName() + "根用户组");
                    }
                }
            }

            if (userGroup != null) {
                groupName = userGroup.getUserGroupName();
            }
        }

        List<LdapSynInfo> ldapSynInfoList = ldapSynInfoService.findAllSynInfoByTypeAndSchoolCode(LdapConstants.ATTR_TYPE_USER_GROUP, schoolCodeStr);

        Map<String, String> userGroupMap = new HashMap<String, String>();

        // Mappings are keyed by UC attribute name. If two rows share a name, the one read last
        // wins.
        if (ldapSynInfoList != null && ldapSynInfoList.size() > 0) {
            for (LdapSynInfo synInfo : ldapSynInfoList) {
                userGroupMap.put(synInfo.getUcAttrName(), synInfo.getLdapAttrName());
            }
        }

        // Same mapping load as above, for the other attribute type.
        List<LdapSynInfo> otherLdapSynInfoList = ldapSynInfoService.findAllSynInfoByTypeAndSchoolCode(LdapConstants.ATTR_TYPE_OTHER, schoolCodeStr);

        Map<String, String> otherAttrMap = new HashMap<String, String>();
        if (otherLdapSynInfoList != null && otherLdapSynInfoList.size() > 0) {
            for (LdapSynInfo synInfo : otherLdapSynInfoList) {
                otherAttrMap.put(synInfo.getUcAttrName(), synInfo.getLdapAttrName());
            }
        }

        // Labels for built-in and custom fields, used by the form to name the UC side of each
        // mapping.
        Map<String, String> systemFieldMap = initField(schoolCodeStr);

        mav.addObject("ldapConfigInfo", ldapConfigInfo);
        mav.addObject("userGroupList", userGroupList);
        mav.addObject("groupMap", userGroupMap);
        mav.addObject("systemFieldMap", systemFieldMap);
        mav.addObject("otherAttrMap", otherAttrMap);
        mav.addObject("groupName", groupName);
        // Passed on as the int from the path, not as the string form used for the lookups.
        mav.addObject("schoolCode", schoolCode);

        return mav;
    }

    @RequestMapping(value = "merge/do")
    @CheckPermission("p_ldap_school_edit")
    public ModelAndView merge(LdapConfigInfo ldapConfigInfo, HttpServletRequest request, RedirectAttributes redirectAttributes) {
        // Whether a row already exists for this school decides between insert and update below.
        LdapConfigInfo ldapConfigTemp = ldapConfigInfoService.findLdapConfigInfoBySchoolCode(ldapConfigInfo.getSchoolCode());
        List<LdapSynInfo> ldapSynInfoList = parseLdapSynInfo(request);

        // The default group is cleared first. It is set again only when the submitted name matches
        // an existing group of the school, so an unknown name leaves no default.
        ldapConfigInfo.setDefaultUserGroupUuid(null);
        if (StringUtils.isNotEmpty(ldapConfigInfo.getUserGroupName())) {

            UserGroup userGroup = userGroupService.findBySchoolCodeAndUserGroupName(ldapConfigInfo.getSchoolCode(), ldapConfigInfo.getUserGroupName());
            //不存在此用户组时不设置默认用户组
            if (userGroup != null) {
                ldapConfigInfo.setDefaultUserGroupUuid(userGroup.getUserGroupUuid());
            }
        }

        // HTML entities in the submitted root DN are turned back into characters, e.g.
        // "cn=a&amp;b" becomes "cn=a&b", before storing.
        String rootdn = HtmlUtils.htmlUnescape(ldapConfigInfo.getRootdn());
        ldapConfigInfo.setRootdn(rootdn);

        if (ldapConfigTemp == null) {
            // A new config gets a fresh uuid and a creation time; its mapping rows get their own
            // uuids and the config's school code.
            ldapConfigInfo.setLdapConfigInfoUuid(UUIDGenerator.getGUID());
            ldapConfigInfo.setCreateTime(new Date());
            ldapConfigInfoService.insertLdapConfigInfo(ldapConfigInfo);

            for (LdapSynInfo ldapSynInfo : ldapSynInfoList) {
                ldapSynInfo.setLdapSynInfoUuid(UUIDGenerator.getGUID());
                ldapSynInfo.setSchoolCode(ldapConfigInfo.getSchoolCode());
                ldapSynInfoService.addLdapSynInfo(ldapSynInfo);
            }
        } else {
            try {
                // DateConverter(null) makes a null date copy as null instead of raising a
                // conversion error. The registration is global to BeanUtils, not local to this
                // call.
                ConvertUtils.register(new DateConverter(null), Date.class);
                // Argument order is (destination, source), so the submitted values are written
                // onto the stored entity. A copy failure is only printed, and the update still
                // runs.
                BeanUtils.copyProperties(ldapConfigTemp, ldapConfigInfo);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            ldapConfigTemp.setUpdateTime(new Date());
            ldapConfigInfoService.updateLdapConfigInfoByPrimaryKey(ldapConfigTemp);
            // The mapping rows are replaced wholesale: all rows of the school are deleted, then
            // each parsed pair is inserted. A failed insert is logged and skipped so the rest are
            // still saved.
            ldapSynInfoService.deleteAllBySchoolCode(ldapConfigInfo.getSchoolCode());
            for (LdapSynInfo ldapSyn : ldapSynInfoList) {
                try {
                    ldapSyn.setLdapSynInfoUuid(UUIDGenerator.getGUID());
                    ldapSyn.setSchoolCode(ldapConfigInfo.getSchoolCode());
                    ldapSynInfoService.addLdapSynInfo(ldapSyn);
                } catch (Exception ex) {
                    UserCenterLogger.error("添加同步信息时出错");
                }
            }
        }

        try {

            // The entity just written to the database is pushed to the cache, the scheduler and
            // the connection manager. It is saved to the cache both before and after the two
            // manager calls.
            if (ldapConfigTemp == null) {
                //更新定时器缓存状态
                CacheManager.getLdapConfigInfoCache().save(ldapConfigInfo, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
                LdapConnectionManager.getInstance().startOrStopCheckScheduler(ldapConfigInfo);
                // 处理配置变更
                LdapConnectionManager.getInstance().manageConnectionByConfig(ldapConfigInfo);
                //缓存
                CacheManager.getLdapConfigInfoCache().save(ldapConfigInfo, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
            } else {
                //更新定时器缓存状态
                CacheManager.getLdapConfigInfoCache().save(ldapConfigTemp, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
                LdapConnectionManager.getInstance().startOrStopCheckScheduler(ldapConfigTemp);
                // 处理配置变更
                LdapConnectionManager.getInstance().manageConnectionByConfig(ldapConfigTemp);
                //缓存
                CacheManager.getLdapConfigInfoCache().save(ldapConfigTemp, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
            }

            // The mapping cache entry holds the school code and the freshly parsed list, the same
            // list just written to the database.
            SchoolLdapSynInfoCacheBean bean = new SchoolLdapSynInfoCacheBean();
            bean.setSchoolCode(ldapConfigInfo.getSchoolCode());
            bean.setLdapSynInfoList(ldapSynInfoList);
            CacheManager.getLdapSynInfoCache().save(bean, CacheEnums.CACHE_PRIMARY_KEY.LDAP_SYN);


        } catch (
                Exception e) {
            // A failure while refreshing caches or connections redirects without the success flag.
            // The database writes above are not undone here.
            e.printStackTrace();
            // 未生效时不提示保存成功
            return new ModelAndView("redirect:/ldapConf/single/ldapConf/" + ldapConfigInfo.getSchoolCode());
        }


        // The flash attribute survives exactly one redirect, so the page can show the success
        // message once.
        redirectAttributes.addFlashAttribute("msg", "success");

        return new ModelAndView("redirect:/ldapConf/single/ldapConf/" + ldapConfigInfo.getSchoolCode());
    }

    /**
     * 构造LdapFieldSyn列表
     */
    private List<LdapSynInfo> parseLdapSynInfo(HttpServletRequest request) {
        // Form fields come in pairs sharing a suffix. For example, zos_userGroup_3=college and
        // ldap_userGroup_3=ou split into ["zos","userGroup","3"], and the suffix "3" finds the
        // partner, giving LdapSynInfo("college","ou",USER_GROUP). A missing partner gives a null
        // LDAP name. List order follows the request's parameter order.
        Enumeration<String> e = request.getParameterNames();
        List<LdapSynInfo> ldapSynInfoList = new ArrayList<LdapSynInfo>();
        LdapSynInfo ldapSynInfo = null;
        while (e.hasMoreElements()) {
            String paramName = e.nextElement();
            String zosAttrName;
            String ldapAttrName;
            if (paramName.startsWith("zos_userGroup_")) {

                String aregs[] = paramName.split("_");
                zosAttrName = request.getParameter(paramName);
                ldapAttrName = request.getParameter("ldap_userGroup_" + aregs[2]);
                ldapSynInfo = new LdapSynInfo(zosAttrName, ldapAttrName, LdapConstants.ATTR_TYPE_USER_GROUP);

                ldapSynInfoList.add(ldapSynInfo);
            } else if (paramName.startsWith("zos_other_")) {
                String aregs[] = paramName.split("_");
                zosAttrName = request.getParameter(paramName);
                ldapAttrName = request.getParameter("ldap_other_" + aregs[2]);
                ldapSynInfo = new LdapSynInfo(zosAttrName, ldapAttrName, LdapConstants.ATTR_TYPE_OTHER);
                ldapSynInfoList.add(ldapSynInfo);
            }
        }
        return ldapSynInfoList;
    }

    /**
     * Date fields bind from "yyyy-MM-dd HH:mm:ss"; with the second argument true, an empty value
     * binds as null.
     */
    @InitBinder
    protected void initBinder(HttpServletRequest request,
                              ServletRequestDataBinder binder) throws Exception {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CustomDateEditor dateEditor = new CustomDateEditor(format, true);
        binder.registerCustomEditor(Date.class, dateEditor);
    }

    /**
     * 初始化内置匹配字段及自定义字段
     */
    private Map<String, String> initField(String schoolCode) {
        // Built-in fields are keyed by property name and custom fields by their uuid, both mapped
        // to display labels. A custom uuid equal to a built-in key would replace that label.
        Map<String, String> fieldMap = new HashMap<String, String>();
        fieldMap.put("realName", "用户姓名");
        fieldMap.put("sex", "用户性别");
        fieldMap.put("phone", "手机号");
        fieldMap.put("studentId", "学号");
        fieldMap.put("identityCode", "身份证号");
        fieldMap.put("college", "学院 ");
        fieldMap.put("classRoom", "班级");
        fieldMap.put("grade", "年级");
        fieldMap.put("userType", "用户类型");
        fieldMap.put("email", "邮箱");

        List<CustomField> customFieldList = customFieldService.findAllBySchoolCode(schoolCode);
        for (CustomField customField : customFieldList) {
            fieldMap.put(customField.getCustomFieldUuid(), customField.getFieldName());
        }
        return fieldMap;
    }


    /**
     * 获取用户组树形图
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/user_group_tree", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public String getUserGroupTree(HttpServletRequest request) {
        //当前是单学校模式，获得默认学校id
        String schoolCode = ConfigUtil.getString("public.config.system.schoolCode");

        // Only parent groups of the configured school are loaded; each is wrapped in a bean for
        // JSON output.
        List<UserGroup> parentUserGroupList = userGroupService.findAllParentUserGroupBySchoolCode(schoolCode);
        List<UserGroupBean> userGroupList = new ArrayList<UserGroupBean>();

        if (parentUserGroupList != null && !parentUserGroupList.isEmpty()) {
            for (UserGroup userGroup : parentUserGroupList) {

                userGroupList.add(new UserGroupBean(userGroup, ""));
            }

        }
        JsonConfig jsonCfg = new JsonConfig();
        // 此处只返回有必要的对象
        jsonCfg.setExcludes(new String[]{"subGroup"});
        jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        return JSONArray.fromObject(userGroupList, jsonCfg).toString();

    }
}
