/*
 * Once a day at 02:00, refreshes the locally stored details of every LDAP-login user of the single
 * configured school from the LDAP directory. The school code comes from configuration, and the
 * school's LDAP config and attribute mapping come from caches. The run only continues when the
 * config exists, LDAP is switched on and the server type is 0. It then borrows an OpenLDAP
 * processor and builds a map from UC attribute names to LDAP attribute names. For each user it
 * reads the entry, copies the mapped values and custom field values onto the user, and saves it.
 * The processor goes back to the manager in the finally block. The config, manager and processor
 * live in instance fields that each run overwrites, so two runs at once on one bean would share
 * them.
 */
package info.torromex.uc.base.job;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.cache.SchoolLdapSynInfoCacheBean;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.constants.LdapConstants;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.entity.LdapSynInfo;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.web.module.bussiness.service.CustomFieldService;
import info.torromex.uc.web.module.bussiness.service.UserFieldValueInfoService;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.module.system.processor.LdapConnectionManager;
import info.torromex.uc.web.module.system.processor.OpenLdapProcessorImpl;
import info.torromex.uc.web.module.system.service.SchoolService;
import info.torromex.uc.web.util.ConfigUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * @description LDAP相关作业任务
 */
@Service
@DisallowConcurrentExecution
public class SyncLdapUserInfoJob {

    @Autowired
    private SchoolService    schoolService;
    @Autowired
    private UserService userService;
    /**
     * Set anew from the cache on every run that finds a school code; kept between runs.
     */
    private LdapConfigInfo        ldapConfigInfo;
    /**
     * Stays set after a run; it is not cleared in the finally block.
     */
    private LdapConnectionManager ldapConnectionManager;
    /**
     * Held only while a run uses LDAP. The finally block sets it back to null after freeing it.
     */
    private OpenLdapProcessorImpl openLdapProcessorImpl;

    /**
     * 同步LDAP用户信息
     * 每天凌晨2点执行
     */
    @Scheduled(cron = "0 0 2 * * ?")
    public void syncLdapUserInfoDaily() {
        try {
            // 本地部署，只有一个学校
            String schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
            // With no school code configured, the run does nothing, and the finally block frees
            // nothing because no processor was taken.
            if (StringUtil.isNotEmpty(schoolCode)) {
                List<User> userList = null;
                ldapConfigInfo = CacheManager.getLdapConfigInfoCache().find(CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG,
                    CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE, schoolCode);
                // The run needs all three conditions. If one fails, no users are touched and no
                // processor is borrowed.
                if ((null != ldapConfigInfo) && ldapConfigInfo.getOpenLdap() && (ldapConfigInfo.getServerType() == 0)) {
                    // The processor borrowed here must be handed back through freeLdapProcessor;
                    // the finally block does that even if a later step throws.
                    ldapConnectionManager = LdapConnectionManager.getInstance();
                    openLdapProcessorImpl = ldapConnectionManager.getOpenLdapProcessor();
                    // This empty map is only a starting value. Each user's lookup replaces it.
                    Map ldapUserInfoMap = new HashMap<>();
                    Map<String, String> ldapSynInfoMap = new HashMap<String, String>();
                    SchoolLdapSynInfoCacheBean schoolSynCacheBean = CacheManager
                        .getLdapSynInfoCache().find(CacheEnums.CACHE_PRIMARY_KEY.LDAP_SYN,
                            CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE, schoolCode);
                    // If there is no cached sync info, the mapping stays empty. The attribute loop
                    // then does nothing, but custom info is still written back and the user is
                    // still saved.
                    if (null != schoolSynCacheBean) {
                        List<LdapSynInfo> ldapSynInfoList = schoolSynCacheBean.getLdapSynInfoList();
                        if ((null != ldapSynInfoList) && (ldapSynInfoList.size() > 0)) {
                            for (LdapSynInfo synInfo : ldapSynInfoList) {
                                // 用户组属性除外
                                if (synInfo.getAttrType() != LdapConstants.ATTR_TYPE_USER_GROUP) {
                                    // Keyed by UC attribute name, so if two entries share one UC
                                    // name, the later one in the list wins.
                                    ldapSynInfoMap.put(synInfo.getUcAttrName(), synInfo.getLdapAttrName());
                                }
                            }
                        }

                    }
                    // 获取所有LDAP登录的用户
                    userList = userService.findLdapUserBySchoolCode(schoolCode);
                    if ((null != userList) && (userList.size() > 0)) {
                        for (User user : userList) {
                            try {
                                // 循环获取用户信息
                                ldapUserInfoMap = openLdapProcessorImpl.getLdapUserInfoMapByUserName(user.getUserName(), schoolCode, ldapConfigInfo);
                                // The user is only updated when syncOtherAttr is on and the entry
                                // could be read (null: the error is logged). Otherwise the LDAP
                                // lookup result is discarded.
                                if (ldapConfigInfo.getSyncOtherAttr() && null != ldapUserInfoMap) {
                                    // HashMap key order is unspecified. The defaulting branches
                                    // below give the same result in any order, because each checks
                                    // the whole mapping with containsKey.
                                    for (String key : ldapSynInfoMap.keySet()) {
                                        // A mapping entry whose LDAP attribute name is null is
                                        // skipped. Such a key also turns off the student and sex
                                        // defaults below, because containsKey still finds it.
                                        if (null != ldapSynInfoMap.get(key)) {
                                            if ("realName".equals(key)) {
                                                // An attribute the mapping lists but the entry lacks
                                                // gives null. The field is then cleared, not left as
                                                // it was.
                                                String realName = (String) ldapUserInfoMap.get(key);
                                                user.setUserRealName(realName);
                                            }
                                            if ("phone".equals(key)) {
                                                String phone = (String) ldapUserInfoMap.get(key);
                                                user.setPhone(phone);
                                            }
                                            if ("studentId".equals(key)) {
                                                String stuId = (String) ldapUserInfoMap.get(key);
                                                user.setStudentId(stuId);
                                            }
                                            if ("identityCode".equals(key)) {
                                                String identityCode = (String) ldapUserInfoMap.get(key);
                                                user.setIdentityCode(identityCode);
                                            }
                                            if ("college".equals(key)) {
                                                String college = (String) ldapUserInfoMap.get(key);
                                                user.setCollege(college);
                                            }
                                            if ("classRoom".equals(key)) {
                                                String classroom = (String) ldapUserInfoMap.get(key);
                                                user.setClassroom(classroom);
                                            }
                                            if ("grade".equals(key)) {
                                                String grade = (String) ldapUserInfoMap.get(key);
                                                user.setGrade(grade);
                                            }
                                            if ("userType".equals(key)) {
                                                String userType = (String) ldapUserInfoMap.get(key);
                                                // Only these two exact labels are recognised. Any
                                                // other value, or none, makes the user a student.
                                                if ("教师".equals(userType)) {
                                                    user.setUserType(User.USER_TYPE_TEACHER);
                                                } else if ("教工".equals(userType)) {
                                                    user.setUserType(User.USER_TYPE_STAFF);
                                                } else {
                                                    user.setUserType(User.USER_TYPE_STUDENT);
                                                }
                                            } else if (!ldapSynInfoMap.containsKey("userType")) {
                                                user.setUserType(User.USER_TYPE_STUDENT);
                                            }
                                            if ("email".equals(key)) {
                                                String email = (String) ldapUserInfoMap.get(key);
                                                user.setEmail(email);
                                            }
                                            if ("sex".equals(key)) {
                                                String sex = (String) ldapUserInfoMap.get(key);
                                                if (StringUtils.isNotEmpty(sex)) {
                                                    // "男" gives 1, "女" gives 2, and a numeric string
                                                    // such as "2" is parsed as it is. Any other
                                                    // non-empty value, or an empty one, leaves sex
                                                    // unchanged.
                                                    if (sex.equals("男")) {
                                                        user.setSex(1);
                                                    } else if (sex.equals("女")) {
                                                        user.setSex(2);
                                                    } else if (StringUtil.isNum(sex)) {
                                                        // 如果不满足以上两种，则为字符形式的数字
                                                        user.setSex(Integer.parseInt(sex));
                                                    }
                                                }
                                            } else if (!ldapSynInfoMap.containsKey("sex")) {
                                                // Like the userType default: if sex is not mapped at
                                                // all, any other mapped key resets sex to 1.
                                                user.setSex(1);
                                            }
                                            if ("profession".equals(key)) {
                                                String profession = (String) ldapUserInfoMap.get(key);
                                                user.setProfession(profession);
                                            }
                                        }
                                    }
                                    // The custom info starts from the user's stored values, keyed
                                    // by field code; custom fields whose UUID appears among the
                                    // mapping keys are overwritten.
                                    Map<String,String> customInfoMap = ((UserFieldValueInfoService) SpringContextUtil
                                        .getBean("userFieldValueInfoService")).findUserFieldValueInfoMapByDid(user.getDid());
                                    // The service is looked up from the Spring context for each
                                    // user instead of being injected.
                                    CustomFieldService customFieldService = (CustomFieldService) SpringContextUtil.getBean("customFieldService");
                                    List<CustomField> customFieldList = customFieldService.findAllBySchoolCode(schoolCode);
                                    if(customFieldList!=null && customFieldList.size()>0){
                                        String fieldValue = "";
                                        for(CustomField customField : customFieldList){
                                            // Custom fields are matched by their UUID against the
                                            // mapping's UC-side keys. The LDAP value is then
                                            // stored under the field's code.
                                            if(ldapSynInfoMap.keySet().contains(customField.getCustomFieldUuid())){
                                                // A field that is mapped but absent from the entry
                                                // stores null under its code, replacing the stored
                                                // value.
                                                fieldValue = (String) ldapUserInfoMap.get(customField.getCustomFieldUuid());
                                                customInfoMap.put(customField.getFieldCode(), fieldValue);
                                            }
                                        }
                                    }
                                    // The whole map, stored and overwritten values together, is
                                    // attached before the single updateUser call.
                                    user.setCustomerInfo(customInfoMap);
                                    userService.updateUser(user);
                                }
                            } catch (Exception ex) {
                                // Catching per user means a failed lookup or update for one
                                // account is logged and the loop goes on with the next.
                                UserCenterLogger.error("UC同步LDAP用户[" + user.getUserName() + "]信息出错", ex);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures outside the per-user loop, such as the cache reads or the user query, end
            // the run here.
            UserCenterLogger.error("UC同步LDAP用户信息出错", ex);
        } finally {
            // The processor is freed only if both it and the manager were obtained in this run.
            // Runs that skip LDAP have nothing to return.
            if ((null != ldapConnectionManager) && (null != openLdapProcessorImpl)) {
                ldapConnectionManager.freeLdapProcessor(openLdapProcessorImpl);
                // Clearing the field stops a later run that never borrows a processor from freeing
                // this one a second time, because the manager field is kept.
                openLdapProcessorImpl = null;
            }
        }

    }
}
