/*
 * Serves a JSON REST API under /rest for schools, colleges, grades, classes and users: token login
 * and logout, password change and reset, adding and updating users, and paged user lookups.
 * Handlers return a string envelope whose "status" is 0 on success or -1 on failure, with "data"
 * holding the result or an object carrying "msg". Most handlers run inside a try whose catch
 * writes that -1 envelope. appid, schoolCode and accessToken are read as request attributes, so
 * they must be set before a handler runs. User data comes from CacheManager caches, UserService or
 * LdapUtil, chosen by "data.store.type", and packSingleSchoolUserBean flattens it for output.
 */
package info.torromex.uc.api.controller;

import info.torromex.uc.api.bean.ApiUserBean;
import info.torromex.uc.api.bean.AppidApiBean;
import info.torromex.uc.api.bean.College;
import info.torromex.uc.api.bean.SchoolInfoBean;
import info.torromex.uc.api.bean.SchoolResponBean;
import info.torromex.uc.api.bean.SchoolUserApiBean;
import info.torromex.uc.api.bean.SchoolUserBean;
import info.torromex.uc.api.bean.UserConditionReceiveBean;
import info.torromex.uc.api.bean.UserSpecialNeedBean;
import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.common.BaseController;
import info.torromex.uc.base.common.UCLock;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.constants.LdapConstants;
import info.torromex.uc.base.constants.SystemConstants;
import info.torromex.uc.base.constants.UcConstantsMap;
import info.torromex.uc.base.dao.CustomFieldMapper;
import info.torromex.uc.base.dao.UcGradeMapper;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.entity.Organization;
import info.torromex.uc.base.entity.UcGrade;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.base.util.DateUtil;
import info.torromex.uc.base.util.EncryptionMD5;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.ldap.LdapUtil;
import info.torromex.uc.web.module.bussiness.bean.ClassroomBean;
import info.torromex.uc.web.module.bussiness.bean.GradeBean;
import info.torromex.uc.web.module.bussiness.bean.SpecialSearchBean;
import info.torromex.uc.web.module.bussiness.controller.UserController;
import info.torromex.uc.web.module.bussiness.service.ApiRecordService;
import info.torromex.uc.web.module.bussiness.service.OrganizationService;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.page.support.JsonDateValueProcessor;
import info.torromex.uc.web.module.system.processor.LdapConnectionManager;
import info.torromex.uc.web.module.system.processor.OpenLdapProcessorImpl;
import info.torromex.uc.web.module.system.service.SchoolService;
import info.torromex.uc.web.util.APIUtil;
import info.torromex.uc.web.util.CacheAccessor;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.DescryptUtil;
import info.torromex.uc.web.util.PasswordUtils;
import info.torromex.uc.web.util.SpellHelperUtil;
import info.torromex.uc.web.util.ValidUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * RestUC 供外部使用的restful接口
 * 
 */
@Controller
@RequestMapping(value = "/rest")
// 设置映射
public class RestUCController extends BaseController {

    /** 学校service **/
    @Autowired
    private SchoolService schoolService;
    /** 用户组service **/
    @Autowired
    private UserGroupService userGroupService;
    /** 用户service **/
    @Autowired
    private UserService userService;
    /** cacheAccessor **/
    @Autowired
    private CacheAccessor cacheAccessor;
    /**
     * Writes one detail row per successful call through insertApiRecord, keyed by an endpoint name
     * string; some handlers share a name, for example getMultiUserInfoUl records under
     * "getMultiUserInfo" and resetPwd under "resetPassword".
     */
    @Autowired
    private ApiRecordService apiRecordService;
    /**
     * Supplies a school's custom field definitions; updateUser keeps only those customInfo keys
     * whose field code appears in this list.
     */
    @Autowired
    private CustomFieldMapper customFieldMapper;
    /**
     * Resolves organization nodes by uuid (college, department, profession, classroom) and lists
     * colleges and classrooms; packSingleSchoolUserBean calls it several times for one user.
     */
    @Autowired
    private OrganizationService organizationService;
    /**
     * Reads grade rows: findAll for the grade list endpoint, and selectByPrimaryKey when a
     * student's grade name is filled in.
     */
    @Autowired
    private UcGradeMapper ucGradeMapper;

    /**
     * 
     * 功能描述:获取学校列表
     * 
     * @param haveManage 是否开通管理平台 1开通，0未开通
     * @return String返回json.
     */
    @RequestMapping(value = "/system/schoolList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getSchoolList(HttpServletRequest request,
            @RequestParam(required = false, value = "haveManage") Integer haveManage) {
        // The parameter is optional; it is written to the debug log only when sent, and a null
        // value later means no haveManage filter is applied.
        if (null != haveManage) {
            UserCenterLogger.debug("调用获取学校列表接口参数：haveManage：" + haveManage);
        }
        // 返回json
        JSONObject jsonObject = new JSONObject();
        // jo is the inner data object: on errors it carries msg, on success total and item, and it
        // is attached to jsonObject under "data" in both cases.
        JSONObject jo = new JSONObject();
        try {
            // 获取版本号
            String version = request.getHeader("version");
            // appid is not a request parameter but an attribute set earlier in the request chain;
            // it feeds the log line and the per-appid counter.
            String appid = (String) request.getAttribute("appid");
            // 获取当前时间
            Date date = new Date(System.currentTimeMillis());
            String time = DateUtil.dateToStr(date, DateUtil.DEFAULT_PATTERN);
            // The log text is built in pieces so that the haveManage part appears only when it was
            // sent and passed validation.
            StringBuffer sb = new StringBuffer();
            sb.append("调用获取学校列表接口成功,时间:" + time + ",请求参数[appid:" + appid + ",version:" + version);
            // 判断参数格式是否正确
            if (null != haveManage) {
                // Only 0 and 1 pass; for example haveManage=2 returns status -1 here, before the
                // call is logged, recorded or counted.
                if (haveManage != 0 && haveManage != 1) {
                    jsonObject.put("status", -1);
                    jo.put("msg", "参数haveManage错误");
                    jsonObject.put("data", jo);
                    return jsonObject.toString();
                }
                sb.append(",haveManage:" + haveManage);
            }
            sb.append("]");

            // 记录api调用的次数
            UserCenterLogger.addApiLog(sb.toString());
            // 插入api调用明细
            apiRecordService.insertApiRecord("schoolList");
            // 更新appid对应调用api的次数
            updateAppidApiCache(appid);

            // 从缓存获取全部学校
            List<SchoolInfoBean> schoolList = new ArrayList<>(
                    CacheManager.getSchoolCache().findAll(CacheEnums.CACHE_PRIMARY_KEY.SCHOOL));
            // Status is set to 0 before the list is built; if the loop throws, the catch
            // overwrites it with -1.
            jsonObject.put("status", 0);

            List<SchoolResponBean> beanList = new ArrayList<>();
            // 获取学校列表信息
            for (SchoolInfoBean school : schoolList) {
                // With a filter, schools whose haveManage differs are skipped, so a request with 0
                // drops a school with 1. Without a filter the check short-circuits and intValue()
                // is not called on the school's value.
                if (null != haveManage
                        && school.getHaveManage().intValue() != haveManage.intValue()) {
                    continue;
                }
                // Only the school's code, name and haveManage are exposed through
                // SchoolResponBean; other cached school fields stay out of the reply.
                SchoolResponBean bean = new SchoolResponBean(school.getSchoolCode(), school.getSchoolName(),
                        school.getHaveManage());

                beanList.add(bean);
            }

            // total counts the schools left after filtering, not the number held in the cache;
            // with 10 cached schools of which 3 have haveManage 1, a request with 1 gives total 3.
            jo.put("total", beanList.size());
            JSONArray jsonArray = JSONArray.fromObject(beanList);
            jo.put("item", jsonArray);

            jsonObject.put("data", jo);
        } catch (Exception e) {
            // An exception from logging, recording or the cache gives the generic server error;
            // this catch does not log the exception.
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:根据schoolCode获取schoolName
     * 
     * @param schoolCode 学校code，必须
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getSchoolInfo", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getSchoolInfo(HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            // schoolCode is read from a request attribute rather than a form parameter; the branch
            // below is the check for its presence.
            String schoolCode = (String) request.getAttribute("schoolCode");
            UserCenterLogger.debug("调用获取学校信息接口参数：schoolCode：" + schoolCode);
            // Empty or missing codes are rejected before the cache lookup, and this error path
            // skips logging, recording and counting.
            if (StringUtil.isNullString(schoolCode)) {
                jsonObject.put("status", -1);
                jo.put("msg", "参数错误,schoolCode为空");
                jsonObject.put("data", jo);
            } else {
                // 获取版本号
                String version = request.getHeader("version");
                String appid = (String) request.getAttribute("appid");

                // Looks the school up in the school cache by its school-code secondary key; a code
                // unknown to the cache gives the not-found error below.
                SchoolInfoBean schoolinfoBean = CacheManager.getSchoolCache().find(
                        CacheEnums.CACHE_PRIMARY_KEY.SCHOOL, CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_SCHOOL_CODE,
                        schoolCode);
                // Logging, the api record and the appid counter run only for a school that was
                // found.
                if (null != schoolinfoBean) {

                    // 记录api调用的次数
                    UserCenterLogger.addApiLog("调用获取学校信息接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid
                            + ",version:" + version + ",schoolCode:" + schoolCode + "]");
                    // 插入api调用明细
                    apiRecordService.insertApiRecord("getSchoolInfo");
                    // 更新appid对应调用api的次数
                    updateAppidApiCache(appid);

                    jsonObject.put("status", 0);
                    // 获取学校名称
                    jo.put("schoolName", schoolinfoBean.getSchoolName());
                    // A school without a user group returns an empty string, so the userGroup key
                    // is present in every successful reply.
                    jo.put("userGroup", null == schoolinfoBean.getUserGroup() ? "" : schoolinfoBean.getUserGroup());
                    jsonObject.put("data", jo);
                } else {
                    jsonObject.put("status", -1);
                    jo.put("msg", "schoolCode不存在");
                    jsonObject.put("data", jo);
                }
            }

        } catch (Exception e) {
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }

        return jsonObject.toString();

    }

    /**
     * Current time as text in DateUtil.DEFAULT_PATTERN; used to build the api log lines.
     */
    private String getNowTime() {
        return DateUtil.dateToStr(new Date(), DateUtil.DEFAULT_PATTERN);
    }

    /**
     * 
     * 功能描述:通过loginType、loginKey、password、schoolCode登录
     * 
     * @param type login type（necessary）
     * @param key login key（necessary）
     * @param password password（necessary）
     * @param schoolCode schoolCode
     * @return String返回json.
     */
    @RequestMapping(value = "/user/login", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String userLogin(@RequestParam("loginType") String type, @RequestParam("loginKey") String key,
            @RequestParam("password") String password,
            @RequestParam(required = false, value = "schoolCode") String schoolCode, HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            // The debug line carries type, key, schoolCode and version, and leaves the password
            // out.
            UserCenterLogger.debug("调用用户登录接口参数：loginType：" + type + ",loginKey：" + key
                    + ",schoolCode：" + schoolCode + ",version:" + request.getHeader("version"));
            // Without schoolCode the configured public.config.system.schoolCode is used; the value
            // matters for userName lookups and for picking the LDAP config.
            if (!StringUtil.isNotEmpty(schoolCode)) {
                schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
            }
            User user = null;
            // 获取版本号
            String version = request.getHeader("version");
            // 解析密码
            String pd = APIUtil.decode(version, password);
            // The version header tells APIUtil.decode how to read the password, so a client must
            // send the version it encoded with. loginType picks the lookup: phone, userName scoped
            // to schoolCode, numeric did, email, and any other value as a student id through
            // findByDidAndStudentId with -1L.
            if (type.equals("phone")) {
                /*
                 * 根据手机号判断用户是否存在
                 */
                user = userService.findUserByPhone(key);
            } else if (type.equals("userName")) {
                // userName logins are the only ones scoped by schoolCode and the only ones that
                // may fall back to an LDAP sync below.
                UserCenterLogger.debug("使用用户名登录：" + key + ",学校Code：" + schoolCode);
                /*
                 * 根据用户名判断用户是否存在
                 */
                user = userService.findUserByUserNameAndSchoolCode(key, schoolCode);
                // A result whose stored userName is not exactly equal to key, even by letter case,
                // is treated as not found.
                if (user != null && !key.equals(user.getUserName())) {
                    user = null;
                }
            } else if (type.equals("did")) {
                // did keys must be numeric; Long.valueOf throws on other text and the outer catch
                // returns the generic error.
                user = userService.selectByPrimaryKey(Long.valueOf(key));
            } else if (type.equals("email")) {
                /*
                 * 根据邮箱判断用户是否存在
                 */
                user = userService.findUserByEmail(key);
            } else {
                user = userService.findByDidAndStudentId(-1L, key);
            }
            // 用户不存在，用户名登陆尝试从ldap同步
            if (null == user) {
                // Only a missing user with loginType userName gets the LDAP sync attempt; other
                // types go straight to the not-found reply.
                if (type.equals("userName")) {
                    LdapConfigInfo ldapConfigInfo = CacheManager.getLdapConfigInfoCache().find(
                            CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG, CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE,
                            schoolCode);
                    // The sync needs an LDAP config cached for this schoolCode with openLdap
                    // switched on.
                    if ((null != ldapConfigInfo) && ldapConfigInfo.getOpenLdap()) {
                        OpenLdapProcessorImpl openLdapProcessorImpl = LdapConnectionManager.getInstance()
                                .getOpenLdapProcessor();
                        // The processor is borrowed from LdapConnectionManager and handed back in
                        // finally, so a failing sync does not keep it; the exception itself still
                        // reaches the outer catch.
                        try {
                            // pd.getBytes() encodes the decoded password with the platform default
                            // charset.
                            openLdapProcessorImpl.syncLdapUserToUc(key, pd.getBytes(), schoolCode);
                        } finally {
                            LdapConnectionManager.getInstance().freeLdapProcessor(openLdapProcessorImpl);
                        }
                        // Queries again after the sync; a user that is still missing gets the
                        // not-found reply below.
                        user = userService.findUserByUserNameAndSchoolCode(key, schoolCode);
                    }
                }
                if (null == user) {
                    jsonObject.put("status", -1);
                    jo.put("msg", "参数错误，用户不存在");
                    jsonObject.put("data", jo);
                } else {
                    // 记录api调用的次数
                    UserCenterLogger.addApiLog("调用用户登录接口成功,时间:" + getNowTime() + ",请求参数[loginType:" + type + ",loginKey:"
                            + key + "]");
                    // 插入api调用明细
                    apiRecordService.insertApiRecord("login");
                    // 更新学校对应调用api的次数
                    updateSchoolUserApiCache(user.getSchoolCode());

                    // This branch issues a token for a user that has just been synced from LDAP;
                    // the decoded password was handed to syncLdapUserToUc above.
                    jsonObject.put("status", 0);
                    /**
                     * 清空原来的accessToken，重新生成accessToken并存缓存
                     */
                    String beforeAccessToken = (String) cacheAccessor.find(String.valueOf(user.getDid()));
                    // Token rotation: the cache keeps token -> did and did -> token. Example: user
                    // did 42 logs in and gets T1 (T1 -> "42", "42" -> T1); a second login finds T1
                    // under "42", deletes T1 and saves T2, so only T2 still resolves.
                    if (null != beforeAccessToken) {
                        cacheAccessor.delete(beforeAccessToken);
                    }
                    // The token is a fresh GUID; the token -> did entry uses the two-argument
                    // save, while the did -> token entry below carries the configured expiry.
                    String accessToke = UUIDGenerator.getGUID();
                    cacheAccessor.save(accessToke, String.valueOf(user.getDid()));

                    // public.config.accessToken.expire.time must parse as a long; a missing or
                    // non-numeric value makes Long.parseLong throw after the token was already
                    // saved, and the reply becomes the generic error.
                    String expireTime = ConfigUtil.getString("public.config.accessToken.expire.time");
                    cacheAccessor.save(String.valueOf(user.getDid()), Long.parseLong(expireTime), accessToke);

                    // Success data is a new object holding accessToken rather than jo.
                    JSONObject accessTokenJson = new JSONObject();
                    accessTokenJson.put("accessToken", accessToke);
                    jsonObject.put("data", accessTokenJson);
                }
            } else {
                // 判断用户状态是否为正常状态
                if (user.getStatus().intValue() != User.USER_OPEN.intValue()) {
                    jsonObject.put("status", -1);
                    jo.put("msg", "用户已被禁用,无法登录");
                    jsonObject.put("data", jo);
                    // 判断输入密码是否与实际密码匹配成功，若不匹配失败则相反返回错误信息
                } else {
                    boolean isPwdTrue = true;
                    // data.store.type defaults to mysql; mysql compares with
                    // PasswordUtils.validatePwd against the stored value, other store types
                    // authenticate against LDAP with the MD5 of the password hashed with the
                    // user's salt.
                    String storeType = ConfigUtil.getString("data.store.type", "mysql");
                    if ("mysql".equals(storeType)) {
                        isPwdTrue = PasswordUtils.validatePwd(pd, user.getPassword());
                    } else {
                        isPwdTrue = LdapUtil.getInstance().authenricate(user.getUserName(),
                                PasswordUtils.hashPassword(EncryptionMD5.getMD5(pd), user.getSalt()));
                    }
                    // A wrong password gets a second check through OpenLDAP when the user came
                    // from LDAP or the user's LDAP password expiry time has passed.
                    if (!isPwdTrue) {
                        // 用户来源为从ldap导入的用户或者用户的密码过期时，如果密码错误，需要验证是否与openldap服务器上密码一致
                        if ((null != user.getUserSource() && LdapConstants.USER_SOURCE_LDAP == user.getUserSource())
                                || (null != user.getLdapPasswordExpireTime() && user.getLdapPasswordExpireTime().before(
                                        new Date()))) {
                            LdapConfigInfo ldapConfigInfo = CacheManager.getLdapConfigInfoCache()
                                    .find(CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG, CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE,
                                            schoolCode);
                            // The second check also needs openLdap and openPwdUpdate on the cached
                            // LDAP config, which is found by the request schoolCode rather than
                            // the user's own.
                            if ((null != ldapConfigInfo) && ldapConfigInfo.getOpenLdap() && ldapConfigInfo.getOpenPwdUpdate()) {
                                OpenLdapProcessorImpl openLdapProcessorImpl = LdapConnectionManager.getInstance()
                                        .getOpenLdapProcessor();
                                try {
                                    // If processUserPwdWrong returns normally the password is
                                    // accepted; a UcRuntimeException means it was rejected, while
                                    // other exceptions go to the outer catch after the processor
                                    // is freed.
                                    openLdapProcessorImpl.processUserPwdWrong(user.getUserName(), pd.getBytes(), schoolCode);
                                    isPwdTrue = true;
                                } catch (UcRuntimeException ex) {
                                    jsonObject.put("status", -1);
                                    jo.put("msg", "密码错误");
                                    jsonObject.put("data", jo);
                                } finally {
                                    LdapConnectionManager.getInstance().freeLdapProcessor(openLdapProcessorImpl);
                                }
                            } else {
                                jsonObject.put("status", -1);
                                jo.put("msg", "密码错误");
                                jsonObject.put("data", jo);
                            }
                        } else {
                            jsonObject.put("status", -1);
                            jo.put("msg", "密码错误");
                            jsonObject.put("data", jo);
                        }
                    }
                    // Same counting and token rotation as the LDAP-sync branch; the school counter
                    // is bumped for the user's own schoolCode, which may differ from the one in
                    // the request.
                    if (isPwdTrue) {
                        // 记录api调用的次数
                        UserCenterLogger.addApiLog("调用用户登录接口成功,时间:" + getNowTime() + ",请求参数[loginType:" + type + ",loginKey:"
                                + key + "]");
                        // 插入api调用明细
                        apiRecordService.insertApiRecord("login");
                        // 更新学校对应调用api的次数
                        updateSchoolUserApiCache(user.getSchoolCode());
                        jsonObject.put("status", 0);
                        /**
                         * 清空原来的accessToken，重新生成accessToken并存缓存
                         */
                        String beforeAccessToken = (String) cacheAccessor.find(String.valueOf(user.getDid()));
                        if (null != beforeAccessToken) {
                            cacheAccessor.delete(beforeAccessToken);
                        }
                        String accessToke = UUIDGenerator.getGUID();
                        cacheAccessor.save(accessToke, String.valueOf(user.getDid()));
                        String expireTime = ConfigUtil.getString("public.config.accessToken.expire.time");
                        cacheAccessor.save(String.valueOf(user.getDid()), Long.parseLong(expireTime), accessToke);
                        JSONObject accessTokenJson = new JSONObject();
                        accessTokenJson.put("accessToken", accessToke);
                        jsonObject.put("data", accessTokenJson);
                    }
                }
            }
        } catch (Exception e) {
            // This catch logs the exception before writing the generic error, which several other
            // handlers do not.
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:通过accessToken退出登录；
     * 
     * @param accessToken accessToken
     * @return String返回json.
     */
    @RequestMapping(value = "/user/logout", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String loginOut(@RequestParam("accessToken") String accessToken, HttpServletRequest request) {
        // The token is written to the debug log as received.
        UserCenterLogger.debug("调用用户退出接口参数：accessToken：" + accessToken);
        // 获取version
        String version = request.getHeader("version");
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        // Deleting the token key makes later lookups of this token fail; the did -> token entry
        // stays until it expires or a later login deletes the old token through it. The reply is
        // success whatever delete finds, since no result is checked.
        try {
            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用用户退出接口成功,时间:" + getNowTime() + ",请求参数[accessToken:" + accessToken + ",version:"
                    + version + "]");
            // 删除缓存
            cacheAccessor.delete(accessToken);
            jsonObject.put("status", 0);
            jo.put("msg", "退出成功");
            jsonObject.put("data", jo);
        } catch (Exception e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:根据accessToken获取用户信息接口
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/user/getInfo", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserInfo(HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject dataJson = new JSONObject();
        try {
            // accessToken comes from a request attribute, not from a parameter.
            String accessToken = (String) request.getAttribute("accessToken");
            UserCenterLogger.debug("调用获取用户接口参数：accessToken：" + accessToken);
            // 获取版本号
            String version = request.getHeader("version");

            // Resolves the token to a did string; for an unknown token did is null, the steps
            // below fail, and the catch returns the generic error.
            String did = (String) cacheAccessor.find(accessToken);

            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用获取用户信息接口成功,时间:" + getNowTime() + ",请求参数[accessToken:" + accessToken + ",version:"
                    + version + "]");

            // 更新token有效期
            String expireTime = ConfigUtil.getString("public.config.accessToken.expire.time");
            // Each call here resets the did -> token entry to the full configured lifetime, so an
            // active session keeps its expiry moving; the token -> did entry is not touched.
            cacheAccessor.save(did, Long.parseLong(expireTime), accessToken);

            // Reads the user from the user cache rather than the database.
            User user = CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
                    CacheEnums.CACHE_SECONDARY_KEY.USER_DID, Long.valueOf(did));
            // 用户是否存在
            if (null == user) {
                jsonObject.put("status", -1);
                dataJson.put("msg", "用户不存在");
                jsonObject.put("data", dataJson);
            } else {

                // 插入api调用明细
                apiRecordService.insertApiRecord("getInfo");
                // 更新学校对应调用api的次数
                updateSchoolUserApiCache(user.getSchoolCode());

                // Only a found user is recorded and counted, against the user's own school.
                SchoolUserBean bean = new SchoolUserBean();
                // 封装用户bean
                bean = packSingleSchoolUserBean(bean, user);

                jsonObject.put("status", 0);
                // data is the flattened bean itself, not wrapped in jo.
                jsonObject.put("data", JSONObject.fromObject(bean));
            }
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jsonObject.put("data", new JSONObject().element("msg", "服务器内部异常"));
            UserCenterLogger.error(e);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:根据多个did获取用户信息接口
     * 
     * @param didList 用户didList，最多取配置的个数（默认20个）
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getMultiUserInfo", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getMultiUserInfo(HttpServletRequest request, @RequestParam("didList") String didList) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        try {
            // This handler reads no appid, does not touch the appid counter, and writes the api
            // log both before and after the lookups.
            UserCenterLogger.debug("调用获取多个用户接口参数：didList：" + didList);
            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用获取多个用户信息接口成功,时间:" + getNowTime() + ",请求参数[didList:" + didList + "]");
            jsonObject.put("status", 0);
            // An empty or missing list still returns status 0, with data set to an empty string.
            if (StringUtil.isNotEmpty(didList)) {
                String[] didArray = didList.split(",");
                // 封装用户bean
                List<SchoolUserBean> userList = new ArrayList<>();
                // 存储不存在的用户did信息
                StringBuffer sb = new StringBuffer();
                // 限制用户did个数
                int userMaxCount = ConfigUtil.getInt("api.getMultiUserInfo.userMaxCount", 20);
                // At most api.getMultiUserInfo.userMaxCount dids (default 20) are looked up; with
                // 25 dids and the default, the last five are dropped without being named in msg.
                for (int i = 0; i < (didArray.length > userMaxCount ? userMaxCount : didArray.length); i++) {
                    // Pieces are parsed with Long.valueOf, so "1, 2" with a space or "1,,2" makes
                    // the whole request fail with the generic error.
                    User user = CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
                            CacheEnums.CACHE_SECONDARY_KEY.USER_DID, Long.valueOf(didArray[i]));
                    if (null != user) {
                        SchoolUserBean bean = new SchoolUserBean();
                        bean = packSingleSchoolUserBean(bean, user);
                        userList.add(bean);
                    } else {
                        // Builds the missing-did message: with dids 7 and 9 absent it grows
                        // "did为:7," then "did为:7,9," and after the loop ends as "did为:7,9,的用户不存在".
                        if (!sb.toString().equals("")) {
                            sb.append(didArray[i] + ",");
                        } else {
                            sb.append("did为:" + didArray[i] + ",");
                        }
                    }
                }
                if (!sb.toString().equals("")) {
                    sb.append("的用户不存在");
                }
                // Found users go into data as an array, while the missing-did text sits beside it
                // in a top-level msg, which is empty when no did was missing.
                jsonObject.put("data", JSONArray.fromObject(userList));
                jsonObject.put("msg", sb.toString());
                // 记录api调用的次数
                UserCenterLogger.addApiLog("调用获取多个用户信息接口成功,时间:" + getNowTime() + ",请求参数[didList:" + didList + "]");
                // 插入api调用明细
                apiRecordService.insertApiRecord("getMultiUserInfo");
            } else {
                jsonObject.put("data", "");
            }
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jsonObject.put("data", new JSONObject().element("msg", "服务器内部异常"));
            UserCenterLogger.error(e);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:修改用户密码接口
     * 
     * @param password 原密码
     * @param newPassword 新密码
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/user/updatePassword", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String updatePassword(@RequestParam("password") String password, @RequestParam("newPassword") String newPassword,
            HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        // The did is resolved from the token before locking and outside the try, so a failure in
        // this lookup leaves the method without the JSON envelope.
        String accessToken = (String) request.getAttribute("accessToken");
        UserCenterLogger.debug("调用修改密码接口参数：accessToken：" + accessToken);
        // 获取版本号
        String version = request.getHeader("version");
        String did = (String) cacheAccessor.find(accessToken);
        // The lock key pairs USER_LOCK with the did, the same form resetPassword and resetPwd use,
        // so password writes for one user are serialized.
        UCLock ucLock = new UCLock("USER_LOCK", did);
        // lock() runs before the try so that the finally unlock pairs with a lock that was
        // actually taken.
        ucLock.lock();
        try {
            // 更新token有效期
            String expireTime = ConfigUtil.getString("public.config.accessToken.expire.time");
            // The did -> token expiry is refreshed even when the change is rejected further down.
            cacheAccessor.save(did, Long.parseLong(expireTime), accessToken);

            // The user comes from the user cache; both passwords are decoded with the version
            // header before the user's existence is checked.
            User user = CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
                    CacheEnums.CACHE_SECONDARY_KEY.USER_DID, Long.valueOf(did));

            // 解析原密码
            String pd = APIUtil.decode(version, password);
            // 解析新密码
            String newPd = APIUtil.decode(version, newPassword);
            // 用户不存在
            if (null == user) {
                jsonObject.put("status", -1);
                jo.put("msg", "用户不存在");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 判断输入密码是否与实际密码匹配成功，若不匹配失败则相反返回错误信息
            boolean oldPwdTrue = true;
            // The old password is verified the same way as in userLogin, but without the LDAP
            // fallback.
            String storeType = ConfigUtil.getString("data.store.type", "mysql");
            if ("mysql".equals(storeType)) {
                oldPwdTrue = PasswordUtils.validatePwd(pd, user.getPassword());
            } else {
                oldPwdTrue = LdapUtil.getInstance().authenricate(user.getUserName(),
                        PasswordUtils.hashPassword(EncryptionMD5.getMD5(pd), user.getSalt()));
            }

            if (!oldPwdTrue) {
                jsonObject.put("status", -1);
                jo.put("msg", "原密码错误");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 判断新密码是否为空
            if (StringUtil.isNullString(newPd)) {
                jsonObject.put("status", -1);
                jo.put("msg", "新密码不能为空");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            } else if (newPd.length() > 16 || newPd.length() < 3) {
                // Length counts decoded characters and is inclusive: 3 and 16 characters pass,
                // while "ab" (2) and a 17-character value fail.
                jsonObject.put("status", -1);
                jo.put("msg", "新密码长度必须在是3-16个字符");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            String salt = PasswordUtils.generateSalt();
            user.setSalt(salt);
            DescryptUtil desc;
            // The stored password becomes the DescryptUtil.encrypt output of the decoded text,
            // with the new salt saved next to it; the database row is updated by did before the
            // cached user is overwritten, so the cache matches what was saved.
            try {
                desc = new DescryptUtil();
                user.setPassword(desc.encrypt(newPd));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 保存到数据库
            userService.updatePasswordByDid(Long.valueOf(did), user.getPassword(), salt);

            // 更新缓存 保存到缓存中
            CacheManager.getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);

            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用修改密码接口成功,时间:" + getNowTime() + ",请求参数[accessToken:" + accessToken + ",version:"
                    + version + "]");
            // 插入api调用明细
            apiRecordService.insertApiRecord("updatePassword");
            // 更新学校对应调用api的次数
            updateSchoolUserApiCache(user.getSchoolCode());

            // Counting used updateSchoolUserApiCache with the user's schoolCode, not an appid
            // counter.
            jsonObject.put("status", 0);

            jo.put("msg", "修改密码成功");
            jsonObject.put("data", jo);
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
            UserCenterLogger.error(e);
        } finally {
            // Early returns inside the try also pass through this finally, so the did lock is
            // released on every exit from the try.
            ucLock.unlock();
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:重置用户密码
     * 
     * @param did 用户id
     * @param password 新密码
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/resetPassword", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String resetPassword(@RequestParam("did") String did, @RequestParam("password") String password,
            HttpServletRequest request) {
        // The user is named by a did parameter rather than a token; the lock uses the did string
        // as sent, so "007" and "7" lock different keys although both parse to user 7.
        UserCenterLogger.debug("调用重置密码接口参数：did：" + did);
        // 更新用户信息上锁
        UCLock ucLock = new UCLock("USER_LOCK", did);
        ucLock.lock();
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            // 获取版本号
            String version = request.getHeader("version");

            // A non-numeric did throws here, and the catch replies with the generic error without
            // logging the exception.
            long id = Long.valueOf(did).longValue();

            User user = CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
                    CacheEnums.CACHE_SECONDARY_KEY.USER_DID, Long.valueOf(id));
            // 解析新密码
            String npd = APIUtil.decode(version, password);
            // 用户不存在
            if (null == user) {
                // Checks run in this order: user exists, new password not empty, length 3 to 16,
                // user enabled; a disabled user sending a 2-character password therefore gets the
                // length error.
                jsonObject.put("status", -1);
                jo.put("msg", "用户不存在");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 判断新密码是否为空
            if (StringUtil.isNullString(npd)) {
                jsonObject.put("status", -1);
                jo.put("msg", "新密码不能为空");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            } else if (npd.length() > 16 || npd.length() < 3) {
                jsonObject.put("status", -1);
                jo.put("msg", "新密码长度必须在是3-16个字符");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }
            // 判断用户状态是否为可用
            if (user.getStatus().intValue() != User.USER_OPEN.intValue()) {
                jsonObject.put("status", -1);
                jo.put("msg", "用户已被禁用,无法重置密码");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // Same salt and encryption steps as updatePassword, followed by the database update
            // and then the cache update.
            String salt = PasswordUtils.generateSalt();
            user.setSalt(salt);
            DescryptUtil desc;
            try {
                desc = new DescryptUtil();
                user.setPassword(desc.encrypt(npd));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 保存到数据库
            userService.updatePasswordByDid(id, user.getPassword(), salt);

            // 更新缓存 保存到缓存中
            CacheManager.getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);

            // appid is read only after the password is saved; it feeds the log line and the appid
            // counter instead of a school counter.
            String appid = (String) request.getAttribute("appid");
            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用重置密码接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid + ",version:" + version
                    + ",did:" + id + "]");
            // 插入api调用明细
            apiRecordService.insertApiRecord("resetPassword");
            // 更新appid对应调用api的次数
            updateAppidApiCache(appid);

            jsonObject.put("status", 0);
            jo.put("msg", "重置密码成功");
            jsonObject.put("data", jo);
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        } finally {
            ucLock.unlock();
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:根据用户组id获取schoolCode下的用户信息接口(分页)
     * 
     * @param userGroupUuid uuid(必须)用户组id
     * @param currentPage int(非必须)当前页数
     * @param pageCount int(非必须)每页记录数
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getByUserGroup", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getByUserGroup(@RequestParam("userGroupUuid") String userGroupUuid,
            @RequestParam(required = false, value = "currentPage") Integer currentPage,// 当前页
            @RequestParam(required = false, value = "pageCount") Integer pageCount,// 每页记录数
            HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();

        try {
            // schoolCode comes from a request attribute; an empty value is rejected below before
            // the group is looked up.
            String schoolCode = (String) request.getAttribute("schoolCode");
            UserCenterLogger.debug("调用查询用户组下的分页用户接口参数：userGroupUuid：" + userGroupUuid + ",currentPage:" + currentPage
                    + ",pageCount:" + pageCount + ",schoolCode：" + schoolCode);
            if (StringUtil.isNullString(schoolCode)) {
                jsonObject.put("status", -1);
                jo.put("msg", "参数错误,schoolCode为空");
                jsonObject.put("data", jo);
            } else {
                // The group is fetched by uuid alone and is not matched against schoolCode.
                UserGroup userGroup = userGroupService.selectByPrimaryKey(userGroupUuid);
                if (null == userGroup) {
                    jsonObject.put("status", -1);
                    jo.put("msg", "用户组不存在");
                    jsonObject.put("data", jo);
                } else if ((null != currentPage && currentPage < 1) || (null != pageCount && pageCount < 1)) {
                    // Paging values are optional, but when sent they must be at least 1;
                    // pageCount=0 is rejected here.
                    jsonObject.put("status", -1);
                    jo.put("msg", "当前页码和每页记录数必须大于等于1");
                    jsonObject.put("data", jo);
                } else {
                    // 获取版本号
                    String version = request.getHeader("version");
                    String appid = (String) request.getAttribute("appid");

                    StringBuffer sb = new StringBuffer();
                    sb.append("调用查询用户组下用户接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid + ",version:" + version
                            + ",schoolCode:" + schoolCode + ",userGroupUuid:" + userGroupUuid);
                    if (null != currentPage && null != pageCount) {
                        sb.append(",currentPage:" + currentPage + ",pageCount:" + pageCount);
                    }
                    sb.append("]");
                 
                    // 插入api调用明细
                    apiRecordService.insertApiRecord("getByUserGroup");
                    // 更新appid对应调用api的次数
                    updateAppidApiCache(appid);

                    // Status is 0 from here on even if the query returns nothing, in which case
                    // data is an empty string.
                    jsonObject.put("status", 0);

                    // 校验分页参数，currentPage或pageCount为空的话，则采用默认的currentPage或pageCount
                    if (null == currentPage) {
                        // Defaults are applied per value: sending only currentPage=3 keeps 3 and
                        // uses the default page size.
                        currentPage = SystemConstants.DEFAULT_CURRENT_PAGE;
                    }
                    if (null == pageCount) {
                        pageCount = SystemConstants.DEFAULT_PAGE_COUNT;
                    }
                    // The store type chooses between a paged MySQL query with a separate count and
                    // a service call that returns the page keyed by its total count.
                    String storeType = ConfigUtil.getString("data.store.type", "mysql");
                    // 如果使用mysql存储用户信息，从mysql中分页查询
                    if ("mysql".equals(storeType)) {
                        List<User> userList = userService.findByUserGroupConditionFromMysql(schoolCode,
                                userGroup.getUserGroupUuid(), currentPage, pageCount);
                        // An empty page yields data "" rather than an object with totals, even
                        // when earlier pages hold rows.
                        if ((null != userList) && (userList.size() > 0)) {
                            // 获取数据库中对应的条数
                            long totalCount = userService.getUserCountByUserGroupUuid(userGroup.getUserGroupUuid());
                            // 获取用户的总页数
                            Integer totalPageNum = (int) ((totalCount + pageCount - 1) / pageCount);
                            // totalPageNum is a ceiling division: totalCount 45 with pageCount 20
                            // gives (45 + 19) / 20 = 3. The count is taken by group uuid without
                            // schoolCode, while the page query also receives schoolCode.
                            jo.put("totalPageNum", totalPageNum);
                            jo.put("totalCount", totalCount);
                            List<SchoolUserBean> userInfoList = new ArrayList<>();
                            packageUserBeanList(userList, userInfoList);

                            jo.put("items", JSONArray.fromObject(userInfoList));
                            jsonObject.put("data", jo);
                        } else {
                            jsonObject.put("data", "");
                        }
                    } else {
                        // The service returns a map keyed by total count; pageUserOperation turns
                        // it into totals and items.
                        Map<Integer, List<User>> map = userService.findByUserGroupCondition(schoolCode,
                                userGroup.getUserGroupUuid(), currentPage, pageCount);
                        pageUserOperation(map, jsonObject, jo, pageCount);
                    }
                }
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }

        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:更新缓存中schoolUserApiBean的调用次数
     * 
     * @param schoolCode 学校code
     */
    private void updateSchoolUserApiCache(String schoolCode) {
        // Counters are stored as strings; a school with no cached bean starts at "1" for day, week
        // and month, otherwise each counter is parsed, incremented and written back, so "41"
        // becomes "42". Errors such as a non-numeric counter are logged here and do not reach the
        // caller.
        try {
            SchoolUserApiBean schoolUserApiBean = CacheManager.getSchoolUserApiCache().find(
                    CacheEnums.CACHE_PRIMARY_KEY.SCHOOL_USER_API, CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE,
                    schoolCode);
            if (null == schoolUserApiBean) {
                schoolUserApiBean = new SchoolUserApiBean(schoolCode, "1", "1", "1");
            } else {
                schoolUserApiBean.setDayCount(String.valueOf(Long.valueOf(schoolUserApiBean.getDayCount()) + 1));
                schoolUserApiBean.setWeekCount(String.valueOf(Long.valueOf(schoolUserApiBean.getWeekCount()) + 1));
                schoolUserApiBean.setMonthCount(String.valueOf(Long.valueOf(schoolUserApiBean.getMonthCount()) + 1));
            }
            // The bean is saved back under SCHOOL_USER_API whether it was just created or updated.
            CacheManager.getSchoolUserApiCache()
                    .save(schoolUserApiBean, CacheEnums.CACHE_PRIMARY_KEY.SCHOOL_USER_API);
        } catch (Exception e) {
            UserCenterLogger.error(e);
        }
    }

    /**
     * 
     * 功能描述:更新appidApiBean的value
     * 
     * @param appid appid
     */
    private void updateAppidApiCache(String appid) {
        // Same counting scheme as updateSchoolUserApiCache, keyed by appid; a null appid is passed
        // to the cache lookup unchanged.
        try {
            AppidApiBean appidApiBean = CacheManager.getAppidApiCache().find(
                    CacheEnums.CACHE_PRIMARY_KEY.APPID, CacheEnums.CACHE_SECONDARY_KEY.APPID, appid);
            if (null == appidApiBean) {
                appidApiBean = new AppidApiBean(appid, "1", "1", "1");
            } else {
                appidApiBean.setDayCount(String.valueOf(Long.valueOf(appidApiBean.getDayCount()) + 1));
                appidApiBean.setWeekCount(String.valueOf(Long.valueOf(appidApiBean.getWeekCount()) + 1));
                appidApiBean.setMonthCount(String.valueOf(Long.valueOf(appidApiBean.getMonthCount()) + 1));
            }
            CacheManager.getAppidApiCache().save(appidApiBean, CacheEnums.CACHE_PRIMARY_KEY.APPID);
        } catch (Exception e) {
            UserCenterLogger.error(e);
        }
    }

    /**
     * 
     * 功能描述:根据某些条件查询schoolCode下的用户信息 (包括根据用户真实姓名，userName，phone，email查询 ）分页
     * 
     * @param receiveBean 用户条件类
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getUserInfoBySchoolCode", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserInfoBySchoolCode(UserConditionReceiveBean receiveBean, HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();

        try {
            // A schoolCode bound from the form into receiveBean is replaced by the request
            // attribute before use.
            receiveBean.setSchoolCode((String) request.getAttribute("schoolCode"));
            UserCenterLogger.debug("调用查询学校下用户接口参数：schoolCode：" + receiveBean.getSchoolCode() + ",userIdentification："
                    + receiveBean.getUserIdentification() + ",userIdentificationValue："
                    + receiveBean.getUserIdentificationValue() + ",userType：" + receiveBean.getUserType() + ",sex："
                    + receiveBean.getSex() + ",collegeUuid：" + receiveBean.getCollegeUuid() + ",gradeUuid："
                    + receiveBean.getGradeUuid() + ",classroomUuid：" + receiveBean.getClassroomUuid() + ",userStatus:"
                    + receiveBean.getUserStatus() + ",currentPage：" + receiveBean.getCurrentPage() + ",pageCount："
                    + receiveBean.getPageCount());
            String schoolCode = receiveBean.getSchoolCode();
            if (StringUtil.isNullString(schoolCode)) {
                jsonObject.put("status", -1);
                jo.put("msg", "schoolCode不能为空");
                jsonObject.put("data", jo);
            } else if ((null != receiveBean.getCurrentPage() && receiveBean.getCurrentPage() < 1)
                    || (null != receiveBean.getPageCount() && receiveBean.getPageCount() < 1)) {
                // Paging values, when sent, must be at least 1; null means not sent.
                jsonObject.put("status", -1);
                jo.put("msg", "当前页码和每页记录数必须大于等于1");
                jsonObject.put("data", jo);
            } else {
                // 获取版本号
                String version = request.getHeader("version");
                String appid = (String) request.getAttribute("appid");
                StringBuffer sb = new StringBuffer();
                sb.append("调用查询学校下用户信息接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid + ",version:" + version
                        + ",schoolCode:" + schoolCode);
                // The identification filter is logged only when both its name and its value are
                // present.
                if (StringUtil.isNotEmpty(receiveBean.getUserIdentification())
                        && StringUtil.isNotEmpty(receiveBean.getUserIdentificationValue())) {
                    sb.append("," + receiveBean.getUserIdentification() + ":" + receiveBean.getUserIdentificationValue());
                }
                if (null != receiveBean.getUserType()) {
                    sb.append(",userType:" + receiveBean.getUserType());
                }
                if (null != receiveBean.getSex()) {
                    sb.append(",sex:" + receiveBean.getSex());
                }
                if (null != receiveBean.getCollegeUuid()) {
                    sb.append(",collegeUuid:" + receiveBean.getCollegeUuid());
                }
                if (null != receiveBean.getGradeUuid()) {
                    sb.append(",gradeUuid:" + receiveBean.getGradeUuid());
                }
                if (null != receiveBean.getClassroomUuid()) {
                    sb.append(",classroomUuid:" + receiveBean.getClassroomUuid());
                }
                if (null != receiveBean.getUserStatus()) {
                    sb.append(",userStatus:" + receiveBean.getUserStatus());
                }
                if ((null != receiveBean.getCurrentPage()) && (null != receiveBean.getPageCount())) {
                    sb.append(",currentPage:" + receiveBean.getCurrentPage() + ",pageCount:" + receiveBean.getPageCount());
                }
                sb.append("]");

                // 记录api调用的次数
                UserCenterLogger.addApiLog(sb.toString());
                // 插入api调用明细
                apiRecordService.insertApiRecord("getUserInfoBySchoolCode");
                // 更新appid对应调用api的次数
                updateAppidApiCache(appid);

                // 校验分页参数，如果currentPage和pageCount都为空的话，则采用默认的currentPage和pageCount格式
                if (null == receiveBean.getCurrentPage() && null == receiveBean.getPageCount()) {
                    // Defaults apply only when both paging values are missing; if just one was
                    // sent, the other stays null.
                    receiveBean.setCurrentPage(SystemConstants.DEFAULT_CURRENT_PAGE);
                    receiveBean.setPageCount(SystemConstants.DEFAULT_PAGE_COUNT);
                }
                String storeType = ConfigUtil.getString("data.store.type", "mysql");
                // 如果使用mysql存储用户信息，从mysql中分页查询
                if ("mysql".equals(storeType)) {
                    // receiveBean carries the filters and paging into the service, which returns
                    // the rows for one page.
                    List<User> userList = userService.findByReceiveConditionFromMysql(receiveBean);
                    jsonObject.put("status", 0);
                    // 获取user转换bean进行拼接
                    if ((null != userList) && (userList.size() > 0)) {

                        List<SchoolUserBean> userInfoList = new ArrayList<>();
                        packageUserBeanList(userList, userInfoList);
                        // 存在分页和查询不存在分页情况
                        // 获取数据库中对应的条数
                        long totalCount = userService.getCountBySchoolCondition(receiveBean);
                        // totalPageNum is included only when both paging values are set; with
                        // pageCount 10 and totalCount 31 it is (31 + 9) / 10 = 4.
                        if ((null != receiveBean.getCurrentPage()) && (null != receiveBean.getPageCount())) {
                            // 获取用户的总页数
                            Integer totalPageNum = (int) ((totalCount + receiveBean.getPageCount() - 1) / receiveBean
                                    .getPageCount());
                            jo.put("totalPageNum", totalPageNum);
                        }
                        // 获取数据项
                        jo.put("totalCount", totalCount);
                        jo.put("items", JSONArray.fromObject(userInfoList));
                        jsonObject.put("data", jo);
                    } else {
                        jsonObject.put("data", "");
                    }
                } else {
                    // For non-MySQL storage the page size goes to pageUserOperation as is, where a
                    // null pageCount reaches the division and ends in the catch.
                    Map<Integer, List<User>> map = userService.findByReceiveCondition(receiveBean);
                    jsonObject.put("status", 0);
                    pageUserOperation(map, jsonObject, jo, receiveBean.getPageCount());
                }
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:获取学校下学院信息
     * 
     * @param schoolCode 学校code
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getCollegeInfoBySchoolCode", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getCollegeInfoBySchoolCode(HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            String schoolCode = (String) request.getAttribute("schoolCode");
            UserCenterLogger.debug("查询学校下学院信息接口参数：schoolCode：" + schoolCode);
            if (StringUtil.isNullString(schoolCode)) {
                jsonObject.put("status", -1);
                jo.put("msg", "schoolCode不能为空");
                jsonObject.put("data", jo);
            } else {
                // 获取版本号
                String version = request.getHeader("version");
                String appid = (String) request.getAttribute("appid");
                // 记录api调用的次数
                UserCenterLogger.addApiLog("调用查询学校下学院信息接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid
                        + ",version:" + version + ",schoolCode:" + schoolCode + "]");
                // 插入api调用明细
                apiRecordService.insertApiRecord("getCollegeInfoBySchoolCode");
                // 更新appid对应调用api的次数
                updateAppidApiCache(appid);

                // 获取第一级组织 的子节点
                List<Organization> firstChildList = organizationService.findCollege();

                // The college list comes from organizationService.findCollege(), which takes no
                // schoolCode; the request code only labels each College and is then excluded by
                // getCollegeJsonConfig.
                List<College> collegeList = new ArrayList<>();
                // 获取学院信息
                if ((null != firstChildList) && (firstChildList.size() > 0)) {
                    for (Organization organization : firstChildList) {
                        College college = new College();
                        college.setCollegeUuid(organization.getUuid());
                        college.setCollegeName(organization.getName());
                        college.setSchoolCode(schoolCode);

                        collegeList.add(college);
                    }
                }
                jsonObject.put("status", 0);
                jsonObject.put("data", JSONArray.fromObject(collegeList, getCollegeJsonConfig()));
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }

        return jsonObject.toString();
    }

    /**
     * Excludes schoolCode from serialized colleges; setIgnoreDefaultExcludes(false) keeps
     * json-lib's default excludes, and LENIENT cycle detection turns a repeated reference into an
     * empty value instead of raising an exception.
     */
    private JsonConfig getCollegeJsonConfig() {
        JsonConfig jsonCfg = new JsonConfig();
        jsonCfg.setIgnoreDefaultExcludes(false);
        jsonCfg.setExcludes(new String[] { "schoolCode" });

        jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        return jsonCfg;
    }

    /**
     * 
     * 功能描述:根据学校code获取年级信息信息
     * 
     * @param schoolCode 学校code
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getGradeInfoBySchoolCode", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getGradeInfoBySchoolCode(HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();

        try {
            String schoolCode = (String) request.getAttribute("schoolCode");
            UserCenterLogger.debug("查询学校下年级信息接口参数：schoolCode：" + schoolCode);
            if (StringUtil.isNullString(schoolCode)) {
                jsonObject.put("status", -1);
                jo.put("msg", "schoolCode不能为空");
                jsonObject.put("data", jo);
            } else {
                // 获取版本号
                String version = request.getHeader("version");
                String appid = (String) request.getAttribute("appid");
                // 记录api调用的次数
                UserCenterLogger.addApiLog("调用查询学校下年级信息接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid
                        + ",version:" + version + ",schoolCode:" + schoolCode + "]");
                // 插入api调用明细
                apiRecordService.insertApiRecord("getGradeInfoBySchoolCode");

                // 更新appid对应调用api的次数
                updateAppidApiCache(appid);

                // findAll takes no school argument; schoolCode is set on each GradeBean and then
                // dropped from the JSON by getGradeJsonConfig.
                List<UcGrade> list = ucGradeMapper.findAll();

                List<GradeBean> gradeList = new ArrayList<>();
                // 获取年级信息
                if ((null != list) && (list.size() > 0)) {
                    for (UcGrade ucGrade : list) {
                        GradeBean bean = new GradeBean();
                        bean.setGradeName(ucGrade.getGradeName());
                        bean.setGradeUuid(ucGrade.getUuid());
                        bean.setSchoolCode(schoolCode);

                        gradeList.add(bean);
                    }
                }
                jsonObject.put("status", 0);
                jsonObject.put("data", JSONArray.fromObject(gradeList, getGradeJsonConfig()));
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }

        return jsonObject.toString();
    }

    /**
     * Same settings as getCollegeJsonConfig: schoolCode excluded, json-lib default excludes kept,
     * lenient cycle handling.
     */
    private JsonConfig getGradeJsonConfig() {
        JsonConfig jsonCfg = new JsonConfig();
        jsonCfg.setIgnoreDefaultExcludes(false);
        jsonCfg.setExcludes(new String[] { "schoolCode" });

        jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        return jsonCfg;
    }

    /**
     * 
     * 功能描述:获取学院下班级信息
     * 
     * @param collegeUuid 学院uuid
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getClassInfoByCollege", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getClassInfoByCollege(@RequestParam("collegeUuid") String collegeUuid,
            HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();

        try {
            String schoolCode = (String) request.getAttribute("schoolCode");
            UserCenterLogger.debug("查询学院下班级信息接口参数：schoolCode：" + schoolCode + ",collegeUuid：" + collegeUuid);
            if (StringUtil.isNullString(schoolCode)) {
                jsonObject.put("status", -1);
                jo.put("msg", "schoolCode不能为空");
                jsonObject.put("data", jo);
            } else {
                // 获取版本号
                String version = request.getHeader("version");
                String appid = (String) request.getAttribute("appid");

                // 记录api调用的次数
                UserCenterLogger.addApiLog("调用查询学院下班级信息接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid
                        + ",version:" + version + ",schoolCode:" + schoolCode + ",collegeUuid:" + collegeUuid + "]");
                // 插入api调用明细
                apiRecordService.insertApiRecord("getClassInfoByCollege");
                // 更新appid对应调用api的次数
                updateAppidApiCache(appid);

                // The college name is looked up once and copied onto each classroom, and an
                // unknown uuid yields an empty name; both college fields are then excluded by
                // getClsssJsonConfig.
                Organization college = organizationService.selectByPrimaryKey(collegeUuid);
                String collegeName = (null == college) ? "" : college.getName();

                List<Organization> list = organizationService.findClassroom(collegeUuid, "-1", "-1");
                List<ClassroomBean> classList = new ArrayList<ClassroomBean>();
                // 获取班级信息
                if ((null != list) && (list.size() > 0)) {
                    for (Organization organization : list) {
                        ClassroomBean bean = new ClassroomBean();
                        bean.setClassroomName(organization.getName());
                        bean.setClassroomUuid(organization.getUuid());
                        bean.setCollegeName(collegeName);
                        bean.setCollegeUuid(collegeUuid);
                        bean.setSchoolCode(schoolCode);

                        classList.add(bean);
                    }
                }
                jsonObject.put("status", 0);
                jsonObject.put("data", JSONArray.fromObject(classList, getClsssJsonConfig()));
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }

        return jsonObject.toString();
    }

    /**
     * Drops school, college and grade fields from each serialized ClassroomBean, leaving the
     * classroom's own fields in the reply.
     */
    private JsonConfig getClsssJsonConfig() {
        JsonConfig jsonCfg = new JsonConfig();
        jsonCfg.setIgnoreDefaultExcludes(false);
        jsonCfg.setExcludes(new String[] { "schoolCode", "collegeName", "collegeUuid", "gradeUuid" });

        jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        return jsonCfg;
    }

    /**
     * 
     * 功能描述:获取学院下的用户信息接口
     * 
     * @param collegeUuid 必须 学院uuid
     * @param userName 登录名
     * @param userType 用户类型(teacher，staff，student)
     * @param userRealNamePinYin 拼音名
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getUserInfoByCollege", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserInfoByCollege(@RequestParam("collegeUuid") String collegeUuid,
            @RequestParam(required = false, value = "userName") String userName,
            @RequestParam(required = false, value = "userType") String userType,
            @RequestParam(required = false, value = "userRealNamePinYin") String userRealNamePinYin,
            HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();

        try {
            String schoolCode = (String) request.getAttribute("schoolCode");
            // 记录参数
            UserCenterLogger.debug("获取学院下用户信息接口参数：schoolCode：" + schoolCode + ",collegeUuid：" + collegeUuid + ",userName："
                    + userName + ",userType：" + userType + ",userRealNamePinYin：" + userRealNamePinYin);
            if (StringUtil.isNullString(schoolCode)) {
                jsonObject.put("status", -1);
                jo.put("msg", "schoolCode不能为空");
                jsonObject.put("data", jo);
            } else if (StringUtils.isEmpty(collegeUuid)) {
                // collegeUuid is a required @RequestParam, so this branch handles a parameter that
                // was sent but empty.
                jsonObject.put("status", -1);
                jo.put("msg", "collegeUuid不能为空");
                jsonObject.put("data", jo);
            } else {
                // 获取version
                String version = request.getHeader("version");
                String appid = (String) request.getAttribute("appid");

                StringBuffer sb = new StringBuffer();
                sb.append("调用查询学院下用户信息接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid + ",version:" + version
                        + ",schoolCode:" + schoolCode + ",collegeUuid:" + collegeUuid);
                if (!StringUtil.isNullString(userName)) {
                    sb.append(",userName:" + userName);
                }
                if (!StringUtil.isNullString(userType)) {
                    sb.append(",userType:" + userType);
                }
                if (!StringUtil.isNullString(userRealNamePinYin)) {
                    sb.append(",userRealNamePinYin:" + userRealNamePinYin);
                }
                sb.append("]");
                // 记录api调用的次数
                UserCenterLogger.addApiLog(sb.toString());
                // 插入api调用明细
                apiRecordService.insertApiRecord("getUserInfoByCollege");
                // 更新appid对应调用api的次数
                updateAppidApiCache(appid);

                // 转换用户类型 为空 0，teacher 1，staff 2，student 3，其它 -1
                int type = -1;
                // Maps the text type to a code: empty gives 0, teacher, staff and student give
                // their User constants, and anything else such as "admin" stays -1.
                if (StringUtil.isNullString(userType)) {
                    type = 0;
                } else if ("teacher".equals(userType)) {
                    type = User.USER_TYPE_TEACHER;
                } else if ("staff".equals(userType)) {
                    type = User.USER_TYPE_STAFF;
                } else if ("student".equals(userType)) {
                    type = User.USER_TYPE_STUDENT;
                }
                // Filters by school, college, optional userName, the mapped type and optional
                // pinyin name; the result is not paged.
                List<User> userList = userService.findByCollegeCondition(schoolCode, collegeUuid, userName, type,
                        userRealNamePinYin);

                List<SchoolUserBean> userInfoList = new ArrayList<>();
                packageUserBeanList(userList, userInfoList);
                jsonObject.put("status", 0);
                jsonObject.put("data", JSONArray.fromObject(userInfoList));
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }

        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:拼接用户的bean
     * 
     * @param userList 需要拼接的userBean
     * 
     * @param userInfoList 需要拼接的userInfoList
     * 
     * @return List<SchoolUserBean> userInfoList
     */
    private List<SchoolUserBean> packageUserBeanList(List<User> userList, List<SchoolUserBean> userInfoList) {
        // 拼接参数
        if (null != userList && userList.size() > 0) {
            // Appends to the caller's list and returns that same list; a null or empty userList
            // leaves it unchanged. The callers here ignore the return value.
            for (User user : userList) {
                SchoolUserBean bean = new SchoolUserBean();
                bean = packSingleSchoolUserBean(bean, user);
                userInfoList.add(bean);
            }
        }
        return userInfoList;
    }

    /**
     * 
     * 功能描述:为单个用户bean赋值
     * 
     * @param bean 需要赋值的user信息类
     * @param user 查询得到的user信息类
     * @return SchoolUserBean 赋值后的user类
     */
    private SchoolUserBean packSingleSchoolUserBean(SchoolUserBean bean, User user) {
        // Student-only fields: department, profession, grade and classroom are resolved by uuid,
        // and a failed lookup leaves that name and uuid unset. A student therefore costs six
        // lookups (these four, college and user group), other users two.
        if (User.USER_TYPE_STUDENT.equals(user.getUserType())) {
            Organization deparment = organizationService.selectByPrimaryKey(user.getDeparment());
            if (null != deparment) {
                bean.setDeparment(deparment.getName());
                bean.setDeparmentUuid(user.getDeparment());
            }
            Organization profession = organizationService.selectByPrimaryKey(user.getProfession());
            if (null != profession) {
                bean.setProfession(profession.getName());
                bean.setProfessionUuid(user.getProfession());
            }

            UcGrade grade = ucGradeMapper.selectByPrimaryKey(user.getGrade());
            if (null != grade) {
                bean.setGrade(grade.getGradeName());
                bean.setGradeUuid(user.getGrade());
            }

            Organization classroom = organizationService.selectByPrimaryKey(user.getClassroom());
            if (null != classroom) {
                bean.setClassroom(classroom.getName());
                bean.setClassrommUuid(user.getClassroom());
            }
        }
        // The college is resolved for users of every type, not only students.
        Organization college = organizationService.selectByPrimaryKey(user.getCollege());
        if (null != college) {
            bean.setCollege(college.getName());
            bean.setCollegeUuid(user.getCollege());
        }

        // createTime is formatted unconditionally, updateTime only when it is set.
        bean.setCreateTime(DateUtil.dateToStr(user.getCreateTime(), DateUtil.DEFAULT_PATTERN));
        if (null != user.getUpdateTime()) {
            bean.setUpdateTime(DateUtil.dateToStr(user.getUpdateTime(), DateUtil.DEFAULT_PATTERN));
        }
        bean.setDid(user.getDid());
        bean.setEmail(user.getEmail());
        bean.setIdentityCode(user.getIdentityCode());
        bean.setPhone(user.getPhone());
        bean.setSchoolCode(user.getSchoolCode());
        // Sex maps null to "", 1 to "男", and every other value, such as 0 or 2, to "女".
        bean.setSex(null == user.getSex() ? "" : (1 == user.getSex()) ? "男" : "女");
        bean.setStudentNo(user.getStudentId());
        bean.setUserGroupUuid(user.getUserGroupUuid());

        UserGroup userGroup = userGroupService.selectByPrimaryKey(user.getUserGroupUuid());
        if (null != userGroup) {
            bean.setUserGroupName(userGroup.getUserGroupName());
        }
        bean.setUserName(user.getUserName());
        bean.setUserRealName(user.getUserRealName());
        // Status and type codes become display strings through UcConstantsMap; a code missing from
        // the map yields null.
        bean.setUserStatus(UcConstantsMap.getUserStatusMap().get(user.getUserStatus()));
        bean.setUserType(UcConstantsMap.getUserTypeMap().get(user.getUserType()));
        // JSONArray.fromObject wraps the map in an array, and the substring strips the outer
        // brackets: a map {a=1} serializes to [{"a":"1"}] and is stored as {"a":"1"}.
        String customInfo = "";
        Map<String, String> userCustomInfo = user.getCustomerInfo();
        if (userCustomInfo != null) {
            String customInfoJson = JSONArray.fromObject(userCustomInfo).toString();
            if (StringUtils.isNotEmpty(customInfoJson)) {
                customInfo = customInfoJson.substring(1, customInfoJson.length() - 1);
            }
        }
        bean.setCustomInfo(customInfo);
        return bean;
    }

    /**
     * 
     * 功能描述:根据某些条件查询schoolCode下的用户信息
     * 
     * @param bean 用户条件接收类
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getUserInfoBySpecialCondition", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserInfoBySpecialCondition(UserSpecialNeedBean bean, HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();

        try {
            String schoolCode = (String) request.getAttribute("schoolCode");
            // schoolCode from the request attribute is written into the bean so the service
            // filters by it.
            bean.setSchoolCode(schoolCode);
            UserCenterLogger.debug("获取单系统非学生用户信息接口 参数：userType：" + bean.getUserType() + ",sex：" + bean.getSex()
                    + ",collegeUuid：" + bean.getCollegeUuid() + ",userStatus：" + bean.getUserStatus() + ",query：" + bean.getQuery()
                    + ",orderBy：" + bean.getOrderBy() + ",orderType：" + bean.getOrderType() + ",currentPage："
                    + bean.getCurrentPage() + ",pageCount：" + bean.getPageCount());
            // && binds tighter than ||, so this reads as currentPage below 1 or pageCount below 1,
            // each tested only when present.
            if ((null != bean.getCurrentPage()) && (bean.getCurrentPage() < 1)
                    || (null != bean.getPageCount()) && (bean.getPageCount() < 1)) {
                jsonObject.put("status", -1);
                jo.put("msg", "当前页码和每页记录数必须大于等于1");
                jsonObject.put("data", jo);
            } else if ((StringUtil.isNotEmpty(bean.getOrderBy()) && !StringUtil.isNotEmpty(bean.getOrderType()))
                    || ((!StringUtil.isNotEmpty(bean.getOrderBy())) && StringUtil.isNotEmpty(bean.getOrderType()))) {
                // orderBy and orderType go together: orderBy without orderType, or the reverse, is
                // rejected.
                jsonObject.put("status", -1);
                jo.put("msg", "参数orderBy和orderType必须同时不填写或填写");
                jsonObject.put("data", jo);
            } else {
                // 获取版本号
                String version = request.getHeader("version");
                String appid = (String) request.getAttribute("appid");
                StringBuffer sb = new StringBuffer();
                sb.append("调用根据用户条件查询学校下用户信息接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid + ",version:" + version
                        + ",schoolCode:" + schoolCode);
                if (StringUtil.isNotEmpty(bean.getCollegeUuid())) {
                    sb.append(",collegeUuid:" + bean.getCollegeUuid());
                }
                if (StringUtil.isNotEmpty(bean.getOrderBy()) && StringUtil.isNotEmpty(bean.getOrderType())) {
                    sb.append(",orderBy:" + bean.getOrderBy() + ",orderType:" + bean.getOrderType());
                }
                if (StringUtil.isNotEmpty(bean.getQuery())) {
                    sb.append(",query:" + bean.getQuery());
                }
                if (null != bean.getSex()) {
                    sb.append(",sex:" + bean.getSex());
                }
                if (null != bean.getUserStatus()) {
                    sb.append(",userStatus:" + bean.getUserStatus());
                }
                if (null != bean.getUserType()) {
                    sb.append(",userType:" + bean.getUserType());
                }
                if ((null != bean.getCurrentPage()) && (null != bean.getPageCount())) {
                    sb.append(",currentPage:" + bean.getCurrentPage() + ",pageCount:" + bean.getPageCount());
                }
                sb.append("]");

                // 记录api调用的次数
                UserCenterLogger.addApiLog(sb.toString());
                // 插入api调用明细
                apiRecordService.insertApiRecord("getUserInfoBySpecialCondition");
                // 更新appid对应调用api的次数
                updateAppidApiCache(appid);

                // 校验分页参数，如果currentPage和pageCount都为空的话，则采用默认的currentPage和pageCount格式
                if (null == bean.getCurrentPage() && null == bean.getPageCount()) {
                    // With just one paging value sent, the other stays null; a null pageCount
                    // makes the ceiling division below unbox null and end in the catch.
                    bean.setCurrentPage(SystemConstants.DEFAULT_CURRENT_PAGE);
                    bean.setPageCount(SystemConstants.DEFAULT_PAGE_COUNT);
                }
                jsonObject.put("status", 0);
                String storeType = ConfigUtil.getString("data.store.type", "mysql");
                // 如果使用mysql存储用户信息，从mysql中分页查询
                if ("mysql".equals(storeType)) {
                    // Rows come back already paged according to the bean's currentPage and
                    // pageCount.
                    List<User> userList = userService.findBySpecialConditionFromMysql(bean);

                    // 存在分页和查询不存在分页情况
                    if ((null != userList) && (userList.size() > 0)) {
                        List<SchoolUserBean> userInfoList = new ArrayList<SchoolUserBean>();
                        packageUserBeanList(userList, userInfoList);

                        // The count uses the same bean filters; totalPageNum is the ceiling of
                        // totalCount over pageCount, so 101 rows with pageCount 50 give 3 pages.
                        long totalCount = userService.getCountBySpecialCondition(bean);
                        // 获取用户的总页数
                        Integer totalPageNum = (int) ((totalCount + bean.getPageCount() - 1) / bean.getPageCount());
                        jo.put("totalPageNum", totalPageNum);
                        // 获取数据项
                        jo.put("totalCount", totalCount);
                        jo.put("items", JSONArray.fromObject(userInfoList));
                        jsonObject.put("data", jo);
                    } else {
                        jsonObject.put("data", "");
                    }
                } else {
                    // Non-MySQL storage returns a map keyed by total count, unpacked by
                    // pageUserOperation.
                    Map<Integer, List<User>> map = userService.findBySpecialCondition(bean);
                    pageUserOperation(map, jsonObject, jo, bean.getPageCount());
                }
            }
        }

        catch (Exception e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:查询学校下班级信息
     * 
     * @param schoolCode 学校code
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getClassInfoBySchoolCode", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getClassInfoBySchoolCode(HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            String schoolCode = (String) request.getAttribute("schoolCode");
            UserCenterLogger.debug("调用查询学校下班级信息接口参数：schoolCode：" + schoolCode);
            if (StringUtil.isNullString(schoolCode)) {
                jsonObject.put("status", -1);
                jo.put("msg", "schoolCode不能为空");
                jsonObject.put("data", jo);
            } else {
                // 获取版本号
                String version = request.getHeader("version");
                String appid = (String) request.getAttribute("appid");

                // 记录api调用的次数
                UserCenterLogger.addApiLog("调用查询学校下班级信息接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid
                        + ",version:" + version + ",schoolCode:" + schoolCode + "]");
                // 插入api调用明细
                apiRecordService.insertApiRecord("getClassInfoBySchoolCode");
                // 更新appid对应调用api的次数
                updateAppidApiCache(appid);
                // findApiClassroom takes no schoolCode; the reply drops school and college fields
                // via getSchoolClsssJsonConfig but keeps gradeUuid, unlike getClsssJsonConfig.
                List<ClassroomBean> classList = organizationService.findApiClassroom();

                jsonObject.put("status", 0);
                jsonObject.put("data", JSONArray.fromObject(classList, getSchoolClsssJsonConfig()));
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }

        return jsonObject.toString();
    }

    /**
     * Excludes schoolCode, collegeName and collegeUuid from serialized classrooms, with lenient
     * cycle handling.
     */
    private JsonConfig getSchoolClsssJsonConfig() {
        JsonConfig jsonCfg = new JsonConfig();
        jsonCfg.setIgnoreDefaultExcludes(false);
        jsonCfg.setExcludes(new String[] { "schoolCode", "collegeName", "collegeUuid" });

        jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        return jsonCfg;
    }

    /**
     * 
     * 功能描述:新增用户
     * 
     * @param userBean 对应用户类
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/addUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String addUser(ApiUserBean userBean, HttpServletRequest request) {
        // 先加锁校验，再adduser
        UCLock ucLock = new UCLock("USER_LOCK", "5b59a707ee5672d60602bb848d9b282e");
        // The lock uses a fixed key shared with updateUser, so the uniqueness checks and the
        // insert below run while no other add or update through this controller holds that key.
        ucLock.lock();

        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            String schoolCode = (String) request.getAttribute("schoolCode");
            UserCenterLogger.debug("调用新增用户接口参数：schoolCode：" + schoolCode + ",userName：" + userBean.getUserName()
                    + ",phone：" + userBean.getPhone() + ",jsonString：" + userBean.getJsonString());
            // 判断学校code是否为空
            if (StringUtil.isNullString(schoolCode)) {
                jsonObject.put("status", -1);
                jo.put("msg", "参数错误,schoolCode为空");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // The school must exist in the school cache, not merely be non-empty.
            SchoolInfoBean schoolinfoBean = CacheManager.getSchoolCache().find(
                    CacheEnums.CACHE_PRIMARY_KEY.SCHOOL, CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_SCHOOL_CODE,
                    schoolCode);
            if (null == schoolinfoBean) {
                jsonObject.put("status", -1);
                jo.put("msg", "参数错误,schoolCode对应的学校不存在");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 校验用户名是否为空
            if (StringUtil.isNullString(userBean.getUserName())) {
                jsonObject.put("status", -1);
                jo.put("msg", "参数错误,userName为空");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            } else if (userBean.getUserName().length() > 32) {
                // userName accepts 1 to 32 characters; a 33-character name is rejected here.
                jsonObject.put("status", -1);
                jo.put("msg", "参数错误,userName长度超过32个字符");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 校验密码是否为空
            if (StringUtil.isNullString(userBean.getPassword())) {
                // Emptiness is checked on the encoded password; the length rule below is applied
                // after decoding.
                jsonObject.put("status", -1);
                jo.put("msg", "参数错误,password不能为空");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 获取版本号
            String version = request.getHeader("version");
            // 解析传输的密码
            String password = APIUtil.decode(version, userBean.getPassword());

            // Length is counted on the decoded text: 3 to 16 characters pass, so a 2-character
            // password is rejected.
            if (password.length() > 16 || password.length() < 3) {
                jsonObject.put("status", -1);
                jo.put("msg", "参数错误,密码必须是3-16个字符");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 校验手机号格式
            if (StringUtil.isNotEmpty(userBean.getPhone())) {
                // phone is optional; when present it must pass ValidUtil.isPhone and must not
                // belong to another user.
                if (!ValidUtil.isPhone(userBean.getPhone())) {
                    jsonObject.put("status", -1);
                    jo.put("msg", "参数错误,手机号格式错误");
                    jsonObject.put("data", jo);
                    return jsonObject.toString();
                } else if (null != userService.findUserByPhone(userBean.getPhone())) {
                    jsonObject.put("status", -1);
                    jo.put("msg", "参数错误,手机号已被使用");
                    // The reply includes the did of the user already holding that phone, fetched
                    // with a second findUserByPhone call.
                    jo.put("did", userService.findUserByPhone(userBean.getPhone()).getDid());
                    jsonObject.put("data", jo);
                    return jsonObject.toString();
                }
            }

            // 校验学校下用户名
            User dbUser = userService.findUserByUserNameAndSchoolCode(userBean.getUserName(), schoolCode);
            // A userName already used in this school is rejected, and the did of the existing user
            // is returned.
            if (null != dbUser) {
                jsonObject.put("status", -1);
                jo.put("msg", "参数错误,该学校已存在该用户名");
                jo.put("did", dbUser.getDid());
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            /**
             * 存在json类型的参数，则接收到一个json字符串后，需要调用fromObject转换成jsonObject，然后再根据情况逐项校验
             */

            if (!StringUtil.isNullString(userBean.getJsonString())) {
                // jsonString must be a JSON object; malformed text makes fromObject throw and the
                // reply is the generic error. Within it, only email, identityCode, userRealName
                // and userType are validated here.
                JSONObject jsonStringObject = JSONObject.fromObject(userBean.getJsonString());
                if (!jsonStringObject.isEmpty()) {
                    // email is checked for length (up to 100), format and uniqueness through
                    // findByDidAndEmail with -1L.
                    if (jsonStringObject.containsKey("email")
                            && StringUtil.isNotEmpty(jsonStringObject.getString("email"))) {
                        String email = jsonStringObject.getString("email");
                        if (StringUtil.isNotEmpty(email)) {
                            if (email.length() > 100) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "email超过100个字符");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            } else if (!ValidUtil.isEmail(email)) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "email格式错误");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            } else if (null != userService.findByDidAndEmail(-1L, email)) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "email已存在");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            }
                        }
                    }

                    // identityCode may have up to 32 characters and must not match
                    // findByDidAndIdentityCode with -1L.
                    if (jsonStringObject.containsKey("identityCode")
                            && StringUtil.isNotEmpty(jsonStringObject.getString("identityCode"))) {
                        String identityCode = jsonStringObject.getString("identityCode");

                        if (identityCode.length() > 32) {
                            jsonObject.put("status", -1);
                            jo.put("msg", "identityCode超过32个字符");
                            jsonObject.put("data", jo);
                            return jsonObject.toString();
                        } else if (null != userService.findByDidAndIdentityCode(-1L, identityCode)) {
                            jsonObject.put("status", -1);
                            jo.put("msg", "identityCode已存在");
                            jsonObject.put("data", jo);
                            return jsonObject.toString();
                        }
                    }

                    // 如果userRealName不为空且长度大于32个字符
                    if (jsonStringObject.containsKey("userRealName") && StringUtil.isNotEmpty(jsonStringObject.getString("userRealName"))
                            && jsonStringObject.getString("userRealName").length() > 32) {
                        jsonObject.put("status", -1);
                        jo.put("msg", "userRealName超过32个字符");
                        jsonObject.put("data", jo);
                        return jsonObject.toString();
                    }

                    // userType is read as a string, so JSON 1 and "1" both pass, while 4 or
                    // "teacher" is rejected.
                    if (jsonStringObject.containsKey("userType")) {
                        String userType = jsonStringObject.getString("userType");
                        if (!userType.equals("1") && !userType.equals("2") && !userType.equals("3")) {
                            jsonObject.put("status", -1);
                            jo.put("msg", "userType格式错误");
                            jsonObject.put("data", jo);
                            return jsonObject.toString();
                        }
                    }
                }
            }

            // 前面校验param均成功
            userBean.setPassword(password);
            // The decoded password and the request schoolCode are written into the bean before
            // addApiUser, which returns the new user's did.
            userBean.setSchoolCode(schoolCode);
            long did = userService.addApiUser(userBean);
            String appid = (String) request.getAttribute("appid");
            // 记录操作日志
            UserCenterLogger.addApiLog("调用新增用户接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid + ",version:" + version
                    + ",schoolCode:" + schoolCode + ",userName:" + userBean.getUserName() + ",phone:" + userBean.getPhone()
                    + ",jsonString:" + userBean.getJsonString() + "]");

            apiRecordService.insertApiRecord("addUser");
            // 更新appid对应调用api的次数
            updateAppidApiCache(appid);

            jsonObject.put("status", 0);
            jo.put("did", did);
            jsonObject.put("data", jo);

        } catch (Exception e) {
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
            UserCenterLogger.error(e);
        } finally {
            ucLock.unlock();
        }

        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:修改用户信息(包含userName,phone,password,email,identityCode,userRealName,customInfo等json类型用户参数)
     * 
     * @param did 对应用户的did(必须)
     * @param jsonString 对应需要修改的json类型用户参数及其值
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/updateUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String updateUser(@RequestParam("did") long did, @RequestParam("jsonString") String jsonString,
            HttpServletRequest request) {
        // did binds as a primitive long, so Spring rejects a missing or non-numeric value before
        // this body runs.
        UserCenterLogger.debug("调用修改用户接口参数：did：" + did + ",jsonString：" + jsonString);
        // 用户加锁先校验参数
        UCLock ucLock = new UCLock("USER_LOCK", "5b59a707ee5672d60602bb848d9b282e");
        // Same fixed lock key as addUser; userName, phone, email and identityCode uniqueness
        // checks and the save below run while it is held.
        ucLock.lock();

        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            // 获取版本号
            String version = request.getHeader("version");
            // The user is read with selectByPrimaryKey rather than from the user cache.
            User user = userService.selectByPrimaryKey(did);
            if (null == user) {
                jsonObject.put("status", -1);
                jo.put("msg", "did错误，未找到对应用户");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            } else if (user.getStatus().intValue() != User.USER_OPEN.intValue()) {
                jsonObject.put("status", -1);
                jo.put("msg", "该用户已被禁用，无法修改");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            /**
             * 存在json类型的参数，则接收到一个json字符串后，需要调用fromObject转换成jsonObject，然后再根据情况逐项校验
             */
            if (!StringUtil.isNullString(jsonString)) {
                JSONObject jsonStringObject = JSONObject.fromObject(jsonString);
                if (!jsonStringObject.isEmpty()) {
                    // A userName key must carry 1 to 32 characters and pass findByDidAndUserName
                    // for this did.
                    if (jsonStringObject.containsKey("userName")) {
                        String userName = jsonStringObject.getString("userName");
                        // 校验用户名是否为空
                        if (StringUtil.isNullString(userName)) {
                            jsonObject.put("status", -1);
                            jo.put("msg", "参数错误,userName不能为空");
                            jsonObject.put("data", jo);
                            return jsonObject.toString();
                        } else if (StringUtil.isNotEmpty(userName) && userName.length() > 32) {
                            jsonObject.put("status", -1);
                            jo.put("msg", "参数错误,userName长度超过32个字符");
                            jsonObject.put("data", jo);
                            return jsonObject.toString();
                        } else if (null != userService.findByDidAndUserName(did, userName)) {
                            jsonObject.put("status", -1);
                            jo.put("msg", "参数错误,该学校已存在该用户名");
                            jsonObject.put("data", jo);
                            return jsonObject.toString();
                        }
                        // Accepted values are set on the user as each check passes; an early
                        // return below skips updateUserAndCache, so nothing from this request is
                        // saved through it.
                        user.setUserName(userName);
                    }

                    if (jsonStringObject.containsKey("password")) {
                        String pd = jsonStringObject.getString("password");
                        // 校验密码是否为空
                        if (StringUtil.isNullString(pd)) {
                            jsonObject.put("status", -1);
                            jo.put("msg", "参数错误,password不能为空");
                            jsonObject.put("data", jo);
                            return jsonObject.toString();
                        }
                        // 解析传输的密码
                        String password = APIUtil.decode(version, pd);
                        if (password.length() > 16 || password.length() < 3) {
                            jsonObject.put("status", -1);
                            jo.put("msg", "参数错误,密码必须是3-16个字符");
                            jsonObject.put("data", jo);
                            return jsonObject.toString();
                        }
                        // The password goes through the same decode, length, salt and encrypt
                        // steps as addUser, but is saved together with the other fields by
                        // updateUserAndCache.
                        String salt = PasswordUtils.generateSalt();
                        user.setSalt(salt);
                        DescryptUtil desc;
                        try {
                            desc = new DescryptUtil();
                            user.setPassword(desc.encrypt(password));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // An empty phone skips validation and clears the user's phone; a non-empty one
                    // must be valid and pass findByDidAndPhone.
                    if (jsonStringObject.containsKey("phone")) {
                        String phone = jsonStringObject.getString("phone");
                        // 校验手机号格式
                        if (StringUtil.isNotEmpty(phone)) {
                            if (!ValidUtil.isPhone(phone)) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "参数错误,手机号格式错误");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            } else if (null != userService.findByDidAndPhone(user.getDid(), phone)) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "参数错误,手机号已被使用");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            }
                        }
                        user.setPhone(phone);
                    }

                    // An empty email clears the field; a non-empty one must be at most 100
                    // characters, valid and pass findByDidAndEmail for this did.
                    if (jsonStringObject.containsKey("email")) {
                        String email = jsonStringObject.getString("email");
                        if (StringUtil.isNotEmpty(email)) {
                            if (email.length() > 100) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "email超过100个字符");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            } else if (!ValidUtil.isEmail(email)) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "email格式错误");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            } else if (null != userService.findByDidAndEmail(did, email)) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "email已存在");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            }
                        }
                        user.setEmail(email);
                    }

                    // An empty identityCode clears the field; a non-empty one must be at most 32
                    // characters and pass findByDidAndIdentityCode.
                    if (jsonStringObject.containsKey("identityCode")) {
                        String identityCode = jsonStringObject.getString("identityCode");
                        if (StringUtil.isNotEmpty(identityCode)) {

                            if (identityCode.length() > 32) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "identityCode超过32个字符");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            } else if (null != userService.findByDidAndIdentityCode(did, identityCode)) {
                                jsonObject.put("status", -1);
                                jo.put("msg", "identityCode已存在");
                                jsonObject.put("data", jo);
                                return jsonObject.toString();
                            }
                        }
                        user.setIdentityCode(identityCode);
                    }

                    // userRealName may have up to 32 characters; the pinyin is recomputed only for
                    // a non-empty name, so sending "" clears the name but keeps the previous
                    // pinyin.
                    if (jsonStringObject.containsKey("userRealName")) {
                        String userRealName = jsonStringObject.getString("userRealName");
                        // 如果userRealName长度大于32个字符
                        if (userRealName.length() > 32) {
                            jsonObject.put("status", -1);
                            jo.put("msg", "userRealName超过32个字符");
                            jsonObject.put("data", jo);
                            return jsonObject.toString();
                        }
                        user.setUserRealName(userRealName);
                        if (StringUtil.isNotEmpty(userRealName)) {
                            // 拼音
                            user.setUserRealNamePinYin(SpellHelperUtil.getEname(userRealName));
                        }
                    }
                    /*
                     * 自定义字段处理
                     */
                    // 查询学校自定义字段
                    List<CustomField> customFieldList = customFieldMapper.findAllBySchoolCode(user.getSchoolCode());
                    // 自定义字段信息
                    Map<String, String> customInfoMap = new HashMap<String, String>();
                    // 从接口传来的自定义字段信息
                    JSONObject jsonCustomInfo = null;
                    // Only keys that are custom field codes of the user's school survive: with
                    // fields A and B, {"A":"x","C":"y"} becomes {A=x}.
                    if (jsonStringObject.containsKey("customInfo")) {
                        String customInfoStr = jsonStringObject.getString("customInfo");
                        jsonCustomInfo = JSONObject.fromObject(customInfoStr);
                        if (jsonCustomInfo != null && customFieldList != null) {
                            for (CustomField customField : customFieldList) {
                                if (jsonCustomInfo.containsKey(customField.getFieldCode())) {
                                    customInfoMap.put(customField.getFieldCode(),
                                            jsonCustomInfo.getString(customField.getFieldCode()));
                                }
                            }
                        }
                    }
                    // The user's custom info is replaced with customInfoMap even when the request
                    // had no customInfo key, in which case the map is empty.
                    user.setCustomerInfo(customInfoMap);
                }
            }
            // updateTime is set even when jsonString is empty, so such a call only touches
            // updateTime.
            user.setUpdateTime(new Date());
            userService.updateUserAndCache(user);
            String appid = (String) request.getAttribute("appid");

            // 修改操作日志
            UserCenterLogger.addApiLog("调用修改用户接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid + ",version:" + version + ",did:"
                    + did + ",jsonString:" + jsonString + "]");

            apiRecordService.insertApiRecord("updateUser");
            // 更新appid对应调用api的次数
            updateAppidApiCache(appid);
            jsonObject.put("status", 0);
            jo.put("did", did);
            jsonObject.put("data", jo);
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
            UserCenterLogger.error(e);
        } finally {
            ucLock.unlock();
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:根据改动时间分页增量获取用户信息
     * 
     * @param changeTime 对应改动时间(非必须)
     * @param currentPage 当前页数(非必须)
     * @param pageCount 每页记录数(非必须)
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getUserByChangeTime", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserByChangeTime(@RequestParam(required = false, value = "changeTime") String changeTime,
            @RequestParam(required = false, value = "currentPage") Integer currentPage,
            @RequestParam(required = false, value = "pageCount") Integer pageCount, HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            // schoolCode from the request attribute goes to the page query without an emptiness
            // check.
            String schoolCode = (String) request.getAttribute("schoolCode");
            // 记录参数
            UserCenterLogger.debug("获取增量用户信息接口参数：changeTime：" + changeTime + ",currentPage:" + currentPage
                    + ",pageCount:" + pageCount);
            Date date = null;
            // Paging values, when sent, must be at least 1; missing ones take the defaults below
            // one by one.
            if (((null != currentPage) && (currentPage < 1)) || ((null != pageCount) && (pageCount < 1))) {
                jsonObject.put("status", -1);
                jo.put("msg", "当前页码和每页记录数必须大于等于1");
                jsonObject.put("data", jo);
            } else {
                // 校验分页参数，如果为空的话，则采用默认的currentPage或pageCount
                if (null == currentPage) {
                    currentPage = SystemConstants.DEFAULT_CURRENT_PAGE;
                }
                if (null == pageCount) {
                    pageCount = SystemConstants.DEFAULT_PAGE_COUNT;
                }
                // An empty changeTime leaves date null and passes it through; a non-empty one is
                // parsed with DateUtil.strToDate.
                if (StringUtil.isNotEmpty(changeTime)) {
                    date = DateUtil.strToDate(changeTime);
                }
                jsonObject.put("status", 0);
                String storeType = ConfigUtil.getString("data.store.type", "mysql");
                // 从mysql中获取信息
                if ("mysql".equals(storeType)) {
                    List<User> userList = userService.findByChangeTimeFromMysql(schoolCode, date, currentPage, pageCount);
                    // 判断用户列表
                    if ((null != userList) && (userList.size() > 0)) {
                        // The total is counted by date alone, while the page query also receives
                        // schoolCode.
                        long totalCount = userService.getUserCountByChangeTime(date);
                        // 获取数据项
                        Integer totalPageNum = (int) ((totalCount + pageCount - 1) / pageCount);
                        // Ceiling division: 45 changed users with pageCount 20 give 3 pages.
                        jo.put("totalPageNum", totalPageNum);
                        jo.put("totalCount", totalCount);

                        List<SchoolUserBean> userInfoList = new ArrayList<>();
                        packageUserBeanList(userList, userInfoList);
                        jo.put("items", JSONArray.fromObject(userInfoList));
                        jsonObject.put("data", jo);
                    } else {
                        jsonObject.put("data", "");
                    }
                } else {
                    Map<Integer, List<User>> map = userService.findByChangeTime(schoolCode, date, currentPage, pageCount);
                    pageUserOperation(map, jsonObject, jo, pageCount);
                }
            }
        } catch (Exception e) {
            // Any exception caught here, from date parsing or from the query, is reported as
            // "日期格式不正确".
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "日期格式不正确");
            jsonObject.put("data", jo);
        }

        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:封装在map中取出的userList操作 此时user需要分页获取
     * 
     * @param map 查询后带分页参数的map
     * 
     * @param jsonObject 设置状态
     * 
     * @param jo 设置userList对应的json信息格式
     * 
     * @param pageCount 每页记录数
     * 
     */
    private void pageUserOperation(Map<Integer, List<User>> map, JSONObject jsonObject, JSONObject jo, Integer pageCount) {
        // The map is keyed by total count; the first key with a non-empty list fills totals and
        // items and returns. Example: {45: 20 users} with pageCount 20 gives totalPageNum 3 and
        // totalCount 45.
        if (!map.isEmpty()) {
            for (Integer totalCount : map.keySet()) {

                if (null != map.get(totalCount) && map.get(totalCount).size() > 0) {
                    // A null pageCount fails when unboxed here, and the caller's catch produces
                    // the error reply.
                    Integer totalPageNum = (totalCount + pageCount - 1) / pageCount;
                    jo.put("totalPageNum", totalPageNum);
                    jo.put("totalCount", totalCount);

                    List<SchoolUserBean> userInfoList = new ArrayList<>();
                    packageUserBeanList(map.get(totalCount), userInfoList);
                    jo.put("items", JSONArray.fromObject(userInfoList));
                    jsonObject.put("data", jo);
                    return;
                } else {
                    // A key with an empty list sets data to "" and the loop moves on to the next
                    // key.
                    jsonObject.put("data", "");
                }
            }
        } else {
            jsonObject.put("data", "");
        }
    }

    /**
     * 
     * 功能描述:根据schoolCode获取对应的根用户组
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getUserGroup", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserGroup(HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();
        try {
            String schoolCode = (String) request.getAttribute("schoolCode");

            // Fetches the root user group for the schoolCode attribute; no emptiness check is made
            // on schoolCode first.
            UserGroup userGroup = userGroupService.findRootBySchoolCode(schoolCode);
            // 获取版本号
            String version = request.getHeader("version");
            String appid = (String) request.getAttribute("appid");

            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用获取用户组信息接口成功,时间:" + getNowTime() + "," + "请求参数[appid:" + appid + ",version:"
                    + version + "]");
            // 插入api调用明细
            apiRecordService.insertApiRecord("getUserGroup");
            // 更新appid对应调用api的次数
            updateAppidApiCache(appid);

            jsonObject.put("status", 0);
            jsonObject.put("data", JSONObject.fromObject(userGroup, getUserGroupConfig()));
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
            UserCenterLogger.error(e);
        }

        return jsonObject.toString();
    }

    /**
     * Excludes schoolCode, haveSub, statusString and handler from the group, and formats Date
     * fields with JsonDateValueProcessor.
     */
    private JsonConfig getUserGroupConfig() {
        JsonConfig jsonCfg = new JsonConfig();
        jsonCfg.setIgnoreDefaultExcludes(false);
        jsonCfg.setExcludes(new String[] { "schoolCode", "haveSub", "statusString", "handler" });
        jsonCfg.registerJsonValueProcessor(Date.class, new JsonDateValueProcessor());
        return jsonCfg;
    }

    /**
     * 
     * 功能描述:根据多个did获取用户信息接口，最多取200个
     * 
     * @param didList 用户didList
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getMultiUserInfoUl", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getMultiUserInfoUl(HttpServletRequest request, @RequestParam("didList") String didList) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        // Works like getMultiUserInfo, but with a fixed cap of 200 dids instead of the configured
        // one, and it records under "getMultiUserInfo".
        try {
            UserCenterLogger.debug("调用获取多个用户接口参数：didList：" + didList);
            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用获取多个用户信息接口成功,时间:" + getNowTime() + ",请求参数[didList:" + didList + "]");
            jsonObject.put("status", 0);

            if (StringUtil.isNotEmpty(didList)) {
                String[] didArray = didList.split(",");
                // 封装用户bean
                List<SchoolUserBean> userList = new ArrayList<>();
                // 存储不存在的用户did信息
                StringBuffer sb = new StringBuffer();
                // 限制用户did个数
                int userMaxCount = 200;
                // With 250 dids only the first 200 are looked up; missing dids are reported in msg
                // as in getMultiUserInfo.
                for (int i = 0; i < (didArray.length > userMaxCount ? userMaxCount : didArray.length); i++) {
                    User user = CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
                            CacheEnums.CACHE_SECONDARY_KEY.USER_DID, Long.valueOf(didArray[i]));
                    if (null != user) {
                        SchoolUserBean bean = new SchoolUserBean();
                        bean = packSingleSchoolUserBean(bean, user);
                        userList.add(bean);
                    } else {
                        if (!sb.toString().equals("")) {
                            sb.append(didArray[i] + ",");
                        } else {
                            sb.append("did为:" + didArray[i] + ",");
                        }
                    }
                }
                if (!sb.toString().equals("")) {
                    sb.append("的用户不存在");
                }
                jsonObject.put("data", JSONArray.fromObject(userList));
                jsonObject.put("msg", sb.toString());
                // 记录api调用的次数
                UserCenterLogger.addApiLog("调用获取多个用户信息接口成功,时间:" + getNowTime() + ",请求参数[didList:" + didList + "]");
                // 插入api调用明细
                apiRecordService.insertApiRecord("getMultiUserInfo");
            } else {
                jsonObject.put("data", "");
            }
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jsonObject.put("data", new JSONObject().element("msg", "服务器内部异常"));
            UserCenterLogger.error(e);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:根据用户名获取用户
     * 
     * @param userName 用户名
     * @return String返回json.
     */
    @RequestMapping(value = "/system/findByUserName", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String findByUserName(String userName) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        try {
            // The lookup is not scoped by schoolCode and neither records the call nor bumps a
            // counter.
            UserCenterLogger.debug("调用按用户名获取用户接口参数：userName：" + userName);
            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用按用户名获取用户接口成功,时间:" + getNowTime() + ",请求参数[userName:" + userName + "]");
            String storeType = ConfigUtil.getString("data.store.type", "mysql");
            User user = null;
            if ("mysql".equals(storeType)) {
                user = userService.findByUserName(userName);
            } else {
                user = LdapUtil.getInstance().findUserByUserName(userName);
            }
            // A result whose userName is not exactly equal to the request, even by letter case,
            // counts as not found.
            if (user != null && !userName.equals(user.getUserName())) {
                user = null;
            }
            if (user != null) {
                jsonObject.put("status", 0);
                JsonConfig jsonCfg = new JsonConfig();
                // The raw User is serialized with password and salt excluded.
                jsonCfg.setExcludes(new String[] { "password", "salt" });
                jsonObject.put("data", JSONObject.fromObject(user, jsonCfg));
            } else {
                // The not-found reply puts msg at the top level and leaves data out.
                jsonObject.put("status", -1);
                jsonObject.put("msg", "用户不存在");
            }
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jsonObject.put("data", new JSONObject().element("msg", "服务器内部异常"));
            UserCenterLogger.error(e);
        }
        return jsonObject.toString();
    }

    /**
     * Binds offset, limit, current and search straight from the request into a Pager and returns
     * the page from userService.findPageList; there is no logging, recording or counting. The
     * catch takes Throwable, so errors as well as exceptions become the generic reply.
     */
    @RequestMapping(value = "/system/findPagedUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String findPagedUser(int offset, int limit, int current, String search) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        JSONObject jo = new JSONObject();

        Pager<User> pager = new Pager<>();
        pager.setOffset(offset);
        pager.setLimit(limit);
        pager.setCurrent(current);
        pager.setSearch(search);
        try {
            pager = userService.findPageList(pager);
            jsonObject.put("status", 0);
            JsonConfig jsonCfg = UserController.getJsonConfig();
            // setExcludes replaces the excludes on the config obtained from
            // UserController.getJsonConfig, so password and salt are left out of each serialized
            // User.
            jsonCfg.setExcludes(new String[] { "password", "salt" });
            jsonObject.put("data", JSONObject.fromObject(pager, jsonCfg));
        } catch (Throwable e) {
            UserCenterLogger.error(e);
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:获取用户类型列表
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getUserTypeList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserTypeList() {
        // Returns a bare JSON array of key and name pairs with no status envelope; the order
        // follows the map's keySet.
        Map<Integer, String> map = UcConstantsMap.getUserTypeMap();
        List<SpecialSearchBean> list = new ArrayList<>();
        for (Integer key : map.keySet()) {
            list.add(new SpecialSearchBean(key, map.get(key)));
        }
        return JSONArray.fromObject(list).toString();
    }

    /**
     * 
     * 功能描述:根据用户类型获取用户状态列表
     * 
     * @param userType 用户类型，-1为全部
     * @return String返回json.
     */
    @RequestMapping(value = "/system/getUserStatusList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserStatusList(int userType) {

        List<SpecialSearchBean> list = new ArrayList<>();
        // This initial value is replaced on every branch below.
        Map<Integer, String> map = UcConstantsMap.getUserStatusMap();
        // -1 gives all user statuses, teacher or staff the teacher statuses, and any other value,
        // including an unknown one such as 99, the student statuses.
        if (-1 == userType) {
            map = UcConstantsMap.getUserStatusMap();// 全部类型
        } else {
            if (User.USER_TYPE_TEACHER == userType || User.USER_TYPE_STAFF == userType) {
                map = UcConstantsMap.getTeacherStatusMap();// 老师
            } else {
                map = UcConstantsMap.getStudentStatusMap();
            }
        }
        for (Integer key : map.keySet()) {
            list.add(new SpecialSearchBean(key, map.get(key)));
        }
        return JSONArray.fromObject(list).toString();
    }

    /**
     * 
     * 功能描述:修改app用户密码接口
     * 
     * @param password 原密码
     * @param newPassword 新密码
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/user/updatePwd", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String updatePwd(@RequestParam("password") String password, @RequestParam("newPassword") String newPassword,
            HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        // Follows the same steps as updatePassword; it differs in its log text and records under
        // "updatePwd".
        JSONObject jo = new JSONObject();
        String accessToken = (String) request.getAttribute("accessToken");
        UserCenterLogger.debug("ZOS调用修改密码接口参数：accessToken：" + accessToken);
        // 获取版本号
        String version = request.getHeader("version");
        String did = (String) cacheAccessor.find(accessToken);
        UCLock ucLock = new UCLock("USER_LOCK", did);
        // Locked on USER_LOCK with the did, like updatePassword, so the two endpoints do not write
        // one user's password at the same time.
        ucLock.lock();
        try {
            // 更新token有效期
            String expireTime = ConfigUtil.getString("public.config.accessToken.expire.time");
            // The did -> token expiry is refreshed before the user is read or the old password
            // checked.
            cacheAccessor.save(did, Long.parseLong(expireTime), accessToken);

            User user = CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
                    CacheEnums.CACHE_SECONDARY_KEY.USER_DID, Long.valueOf(did));

            // 解析原密码
            String pd = APIUtil.decode(version, password);
            // 解析新密码
            String newPd = APIUtil.decode(version, newPassword);
            // 用户不存在
            if (null == user) {
                jsonObject.put("status", -1);
                jo.put("msg", "用户不存在");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 判断输入密码是否与实际密码匹配成功，若不匹配失败则相反返回错误信息
            boolean oldPwdTrue = true;
            String storeType = ConfigUtil.getString("data.store.type", "mysql");
            if ("mysql".equals(storeType)) {
                oldPwdTrue = PasswordUtils.validatePwd(pd, user.getPassword());
            } else {
                oldPwdTrue = LdapUtil.getInstance().authenricate(user.getUserName(),
                        PasswordUtils.hashPassword(EncryptionMD5.getMD5(pd), user.getSalt()));
            }

            if (!oldPwdTrue) {
                jsonObject.put("status", -1);
                jo.put("msg", "原密码错误");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 判断新密码是否为空
            if (StringUtil.isNullString(newPd)) {
                jsonObject.put("status", -1);
                jo.put("msg", "新密码不能为空");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            } else if (newPd.length() > 16 || newPd.length() < 3) {
                jsonObject.put("status", -1);
                jo.put("msg", "新密码长度必须在是3-16个字符");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            String salt = PasswordUtils.generateSalt();
            user.setSalt(salt);
            DescryptUtil desc;
            try {
                desc = new DescryptUtil();
                user.setPassword(desc.encrypt(newPd));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 保存到数据库
            userService.updatePasswordByDid(Long.valueOf(did), user.getPassword(), salt);

            // 更新缓存 保存到缓存中
            CacheManager.getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);

            // 记录api调用的次数
            UserCenterLogger.addApiLog("ZOS调用修改密码接口成功,时间:" + getNowTime() + ",请求参数[accessToken:" + accessToken + ",version:"
                    + version + "]");
            // 插入api调用明细
            apiRecordService.insertApiRecord("updatePwd");
            // 更新学校对应调用api的次数
            updateSchoolUserApiCache(user.getSchoolCode());

            jsonObject.put("status", 0);
            jo.put("msg", "修改密码成功");
            jsonObject.put("data", jo);
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
            UserCenterLogger.error(e);
        } finally {
            ucLock.unlock();
        }
        return jsonObject.toString();
    }

    /**
     * Looks the user up by userName and returns the stored password field as data. Only the mysql
     * store type is searched; with another store type user stays null and the reply is not-found.
     */
    @RequestMapping(value = "/user/login/getPwdByUserName", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getPlainPwdByUserName(@RequestParam("userName") String userName) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        try {
            UserCenterLogger.debug("zos调用按用户名获取用户明文密码接口参数：userName：" + userName);
            // 记录api调用的次数
            UserCenterLogger.addApiLog("zos调用按用户名获取用户明文密码接口成功,时间:" + getNowTime() + ",请求参数[userName:" + userName + "]");
            String storeType = ConfigUtil.getString("data.store.type", "mysql");
            User user = null;
            // An inexact match, such as a different letter case, is dropped below, as in
            // findByUserName.
            if ("mysql".equals(storeType)) {
                user = userService.findByUserName(userName);
            }
            if (user != null && !userName.equals(user.getUserName())) {
                user = null;
            }
            if (user != null) {
                jsonObject.put("status", 0);

                jsonObject.put("data", user.getPassword());
            } else {
                jsonObject.put("status", -1);
                jsonObject.put("msg", "用户不存在");
            }
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jsonObject.put("data", new JSONObject().element("msg", "服务器内部异常"));
            UserCenterLogger.error(e);
        }
        return jsonObject.toString();
    }

    /**
     * Finds the user by exact userName, then reads the full user from the user cache by did before
     * flattening it.
     */
    @RequestMapping(value = "/user/login/getUserByUserName", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserByUserName(String userName) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        try {
            UserCenterLogger.debug("zos调用按用户名获取用户信息接口参数：userName：" + userName);
            // 记录api调用的次数
            UserCenterLogger.addApiLog("zos调用按用户名获取用户信息接口成功,时间:" + getNowTime() + ",请求参数[userName:" + userName + "]");
            String storeType = ConfigUtil.getString("data.store.type", "mysql");
            User user = null;
            if ("mysql".equals(storeType)) {
                user = userService.findByUserName(userName);
            } else {
                user = LdapUtil.getInstance().findUserByUserName(userName);
            }
            if (user != null && !userName.equals(user.getUserName())) {
                user = null;
            }
            if (user != null) {
                // If the user cache has no entry for this did, userRet is null,
                // packSingleSchoolUserBean throws, and the reply is the generic error.
                User userRet = CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
                        CacheEnums.CACHE_SECONDARY_KEY.USER_DID, Long.valueOf(user.getDid()));
                // 封装用户bean
                SchoolUserBean bean = new SchoolUserBean();
                bean = packSingleSchoolUserBean(bean, userRet);
                jsonObject.put("status", 0);
                jsonObject.put("data", JSONObject.fromObject(bean));
            } else {
                jsonObject.put("status", -1);
                jsonObject.put("msg", "用户不存在");
            }
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jsonObject.put("data", new JSONObject().element("msg", "服务器内部异常"));
            UserCenterLogger.error(e);
        }
        return jsonObject.toString();
    }

    /**
     * Identity code lookup passes -1L as the did to both the MySQL and the LDAP finder; unlike the
     * userName lookups, there is no exact-match recheck.
     */
    @RequestMapping(value = "/user/login/getUserByIdentityCode", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserByIdetityCode(String identityCode) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        try {
            UserCenterLogger.debug("调用按身份证获取用户信息接口参数：identityCode：" + identityCode);
            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用按身份证获取用户信息接口成功,时间:" + getNowTime() + ",请求参数[identityCode:" + identityCode + "]");
            String storeType = ConfigUtil.getString("data.store.type", "mysql");
            User user = null;
            if ("mysql".equals(storeType)) {
                user = userService.findByDidAndIdentityCode(-1L, identityCode);
            } else {
                user = LdapUtil.getInstance().findByIdentityCode(identityCode, -1L);
            }
            // A found user is flattened through packSingleSchoolUserBean, including the
            // organization and group lookups.
            if (user != null) {
                // 封装用户bean
                SchoolUserBean bean = new SchoolUserBean();
                bean = packSingleSchoolUserBean(bean, user);
                jsonObject.put("status", 0);
                jsonObject.put("data", JSONObject.fromObject(bean));
            } else {
                jsonObject.put("status", -1);
                jsonObject.put("msg", "用户不存在");
            }
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jsonObject.put("data", new JSONObject().element("msg", "服务器内部异常"));
            UserCenterLogger.error(e);
        }
        return jsonObject.toString();
    }

    /**
     * version here is a request parameter rather than the version header, and schoolCode comes
     * from public.config.system.schoolCode instead of the request.
     */
    @RequestMapping(value = "/user/login/getUserByUserNameAndPassword", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getUserByUserNameAndPassword(String userName, String password, HttpServletRequest request, String version) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        try {
            UserCenterLogger.debug("调用按用户名和密码获取用户信息接口参数：userName：" + userName);
            // 记录api调用的次数
            UserCenterLogger.addApiLog("调用按用户名和密码获取用户信息接口成功,时间:" + getNowTime() + ",请求参数[userName:" + userName + "]");
            String schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
            String storeType = ConfigUtil.getString("data.store.type", "mysql");
            // The password is decoded and then encrypted with DescryptUtil, and the service
            // matches that value; this relies on encrypt giving the same output as when the
            // password was stored.
            String desPassword = APIUtil.decode(version, password);
            String validPassword = "";
            DescryptUtil desc;
            // Encryption errors are printed and not rethrown, so the lookup below still runs.
            try {
                desc = new DescryptUtil();
                validPassword = desc.encrypt(desPassword);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            User user = null;
            // Only the mysql store type is queried; other store types reply "用户名或者密码错误".
            if ("mysql".equals(storeType)) {
                user = userService.findByUserNameAndPassword(userName, validPassword, schoolCode);
            }
            if (user != null && !userName.equals(user.getUserName())) {
                user = null;
            }
            if (user != null) {
                // 封装用户bean
                SchoolUserBean bean = new SchoolUserBean();
                bean = packSingleSchoolUserBean(bean, user);
                jsonObject.put("status", 0);
                jsonObject.put("data", JSONObject.fromObject(bean));
            } else {
                jsonObject.put("status", -1);
                jsonObject.put("msg", "用户名或者密码错误");
            }
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jsonObject.put("data", new JSONObject().element("msg", "服务器内部异常"));
            UserCenterLogger.error(e);
        }
        return jsonObject.toString();
    }

    /**
     * 
     * 功能描述:根据用户名重置用户密码
     * 
     * @param userName 用户名
     * @param newPassword 新密码
     * 
     * @return String返回json.
     */
    @RequestMapping(value = "/user/resetPwd", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String resetPwd( @RequestParam("userName") String userName, @RequestParam("password") String newPassword,
            HttpServletRequest request) {
        // 返回json
        JSONObject jsonObject = new JSONObject();
        // The user lookup runs before the lock and outside the try, so an exception from it leaves
        // the method without the JSON envelope.
        JSONObject jo = new JSONObject();
        UserCenterLogger.debug("ZOS管理端调用修改密码接口参数：userName：" + userName);
        // 取用户DID
        String storeType = ConfigUtil.getString("data.store.type", "mysql");
        User userRet = null;
        if ("mysql".equals(storeType)) {
            userRet = userService.findByUserName(userName);
        } else {
            userRet = LdapUtil.getInstance().findUserByUserName(userName);
        }
        if (userRet != null && !userName.equals(userRet.getUserName())) {
            userRet = null;
        }
        if (userRet == null) {
            jsonObject.put("status", -1);
            jo.put("msg", "用户不存在");
            jsonObject.put("data", jo);
            return jsonObject.toString();
        }
        // The did from the lookup names the lock and the row to update.
        long did = userRet.getDid();
        String didString = String.valueOf(did);

        // Same USER_LOCK-plus-did key as resetPassword and updatePassword, so password writes for
        // this user are serialized.
        UCLock ucLock = new UCLock("USER_LOCK", didString);
        ucLock.lock();
        try {
            // 获取版本号
            String version = request.getHeader("version");

            // Re-reads the user from the cache under the lock; a cache miss gives the not-found
            // reply even though the lookup above succeeded.
            User user = CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
                    CacheEnums.CACHE_SECONDARY_KEY.USER_DID, Long.valueOf(didString));
            // 解析新密码
            String newPd = APIUtil.decode(version, newPassword);
            // 用户不存在
            if (null == user) {
                jsonObject.put("status", -1);
                jo.put("msg", "用户不存在");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            // 判断新密码是否为空
            if (StringUtil.isNullString(newPd)) {
                jsonObject.put("status", -1);
                jo.put("msg", "新密码不能为空");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            } else if (newPd.length() > 16 || newPd.length() < 3) {
                jsonObject.put("status", -1);
                jo.put("msg", "新密码长度必须在是3-16个字符");
                jsonObject.put("data", jo);
                return jsonObject.toString();
            }

            String salt = PasswordUtils.generateSalt();
            user.setSalt(salt);
            DescryptUtil desc;
            try {
                desc = new DescryptUtil();
                user.setPassword(desc.encrypt(newPd));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 保存到数据库
            userService.updatePasswordByDid(did, user.getPassword(), salt);

            // 更新缓存 保存到缓存中
            CacheManager.getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);


            // 记录api调用的次数
            UserCenterLogger.addApiLog("ZOS调用重置密码接口成功,时间:" + getNowTime() + ",请求参数[userName:" + userName + ",version:"
                    + version + "]");
            // 插入api调用明细
            apiRecordService.insertApiRecord("resetPassword");
            // 更新学校对应调用api的次数
            updateSchoolUserApiCache(user.getSchoolCode());

            // Success was recorded under "resetPassword", the same name as /system/resetPassword,
            // and counted against the user's school rather than an appid.
            jsonObject.put("status", 0);
            jo.put("msg", "重置密码成功");
            jsonObject.put("data", jo);
        } catch (Exception e) {
            jsonObject.put("status", -1);
            jo.put("msg", "服务器内部异常");
            jsonObject.put("data", jo);
            UserCenterLogger.error(e);
        } finally {
            ucLock.unlock();
        }
        return jsonObject.toString();
    }

}
