/*
 * Keeps a shared cache in step with the database for schools, users, LDAP configurations and LDAP
 * sync records, and hands out typed views of that cache. Every getter looks up the same
 * "cacheAccessor" Spring bean the first time it is called and casts it to the value type it
 * serves, so the views differ only in the CACHE_PRIMARY_KEY passed to save, delete and findAll.
 * Each load method holds a UCLock named after its data set, reads all rows and writes them into
 * the cache, and releases the lock in finally. Three loads then remove cached entries missing from
 * the rows, while the LDAP sync load deletes its entries first and rebuilds them.
 */
package info.torromex.uc.base.cache;

import info.torromex.uc.api.bean.AppidApiBean;
import info.torromex.uc.api.bean.SchoolInfoBean;
import info.torromex.uc.api.bean.SchoolUserApiBean;
import info.torromex.uc.api.bean.UserGroupApiBean;
import info.torromex.uc.base.common.UCLock;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.dao.LdapConfigInfoMapper;
import info.torromex.uc.base.dao.LdapSynInfoMapper;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.entity.LdapSynInfo;
import info.torromex.uc.base.entity.School;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.module.system.processor.LdapConnectionManager;
import info.torromex.uc.web.module.system.service.SchoolService;
import info.torromex.uc.web.util.CacheAccessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

/**
 * All fields and methods are static, so the stored accessor references are shared by every caller
 * in the process, and the raw casts in the getters rely on the suppressed warnings.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class CacheManager {

    /**
     * 存放用户登录信息cache:key:token value:did
     */
    private static CacheAccessor<String> tokenCache;

    /**
     * 存放用户登录did及其对应的gbb rid cache:key:did value:rid
     */
    private static CacheAccessor<String> didCache;

    /**
     * 存放schoolCode及其学校信息 cache:key:schoolCode value:SchoolInfoBean
     */
    private static CacheAccessor<SchoolInfoBean> schoolCache;

    /**
     * 存放did及其用户信息 cache:key:did value:User
     */
    private static CacheAccessor<User> userCache;

    /**
     * 存放api及学校 对应关系 key:APIPATH value SchoolUserApiBean
     * 
     */
    private static CacheAccessor<SchoolUserApiBean> schoolUserApiCache;

    /**
     * 存放消息模板及其各端详细信息 cache:key appid value AppidApiBean 
     * 
     */
    private static CacheAccessor<AppidApiBean> appidApiCache;

    /**
     * 存放学校LDAP配置信息 cache:key:schoolCode value:LdapConfigInfo
     */
    private static CacheAccessor<LdapConfigInfo> schoolldapConfigInfoCache;

    /**
     * 存放学校LDAP同步信息 cache:key:schoolCode value:List<LdapSynInfo>
     */
    private static CacheAccessor<SchoolLdapSynInfoCacheBean> schoolLdapSynInfoCache;

    
    // The first call resolves the bean through SpringContextUtil, so the Spring context must be
    // able to supply "cacheAccessor" by then; later calls return the stored reference.
    public static CacheAccessor<String> getTokenCache() {
        if(null == tokenCache) {
            tokenCache = (CacheAccessor)  SpringContextUtil.getBean("cacheAccessor");
        }
        
        return tokenCache;
    }




    // Same bean as getTokenCache; only the static type differs, because the raw cast lets one
    // accessor be viewed with any element type.
    public static CacheAccessor<String>  getDidCache() {
        if(null == didCache) {
            didCache = (CacheAccessor)  SpringContextUtil.getBean("cacheAccessor");
        }
        
        return didCache;
    }




    // View used by loadSchool, with entries stored under CACHE_PRIMARY_KEY.SCHOOL.
    public static CacheAccessor<SchoolInfoBean> getSchoolCache() {
        if(null == schoolCache) {
            schoolCache = (CacheAccessor)  SpringContextUtil.getBean("cacheAccessor");
        }
        
        return schoolCache;
    }
    
    

    public static CacheAccessor<User> getUserCache() {
        if(null == userCache) {
            userCache = (CacheAccessor)  SpringContextUtil.getBean("cacheAccessor");
        }
        
        return userCache;
    }
    
    public static CacheAccessor<SchoolUserApiBean> getSchoolUserApiCache() {
        if(null == schoolUserApiCache) {
            schoolUserApiCache = (CacheAccessor)  SpringContextUtil.getBean("cacheAccessor");
        }
        
        return schoolUserApiCache;
    }
    
    
    public static CacheAccessor<AppidApiBean> getAppidApiCache() {
        if(null == appidApiCache) {
            appidApiCache = (CacheAccessor)  SpringContextUtil.getBean("cacheAccessor");
        }
        
        return appidApiCache;
    }

    // View used by loadSchoolLdapConfigCache under CACHE_PRIMARY_KEY.LDAP_CONFIG.
    public static CacheAccessor<LdapConfigInfo> getLdapConfigInfoCache() {
        if(null == schoolldapConfigInfoCache) {
            schoolldapConfigInfoCache = (CacheAccessor)  SpringContextUtil.getBean("cacheAccessor");
        }
        return schoolldapConfigInfoCache;
    }

    // View used by loadSchoolLdapSynInfoCache under CACHE_PRIMARY_KEY.LDAP_SYN.
    public static CacheAccessor<SchoolLdapSynInfoCacheBean> getLdapSynInfoCache() {
        if(null == schoolLdapSynInfoCache) {
            schoolLdapSynInfoCache = (CacheAccessor)  SpringContextUtil.getBean("cacheAccessor");
        }
        return schoolLdapSynInfoCache;
    }

    // Rebuilds the school entries from SchoolService.findAll, attaching each school's root user
    // group as JSON, then drops cached schools whose code is no longer returned; the lock is
    // released in finally even when lock() or the body throws.
    public static void loadSchool() {
        UCLock lock = new UCLock("REFRESH_CACHE", "SCHOOL");
        try {
            // 加锁
            lock.lock();
            SchoolService schoolService =  (SchoolService) SpringContextUtil.getBean("schoolService");
            List<School> schoolList = schoolService.findAll();
            // The existing entries are copied into a separate list before any save, so the removal
            // pass only checks entries that were present before this refresh.
            List<SchoolInfoBean> cacheSchoolList = new ArrayList<SchoolInfoBean>(getSchoolCache().findAll(CacheEnums.CACHE_PRIMARY_KEY.SCHOOL));
            Set<String> schoolCodeSet = new HashSet<String>();
            for (School school : schoolList) {
                // A failure for one school is logged and the loop continues; the code joins
                // schoolCodeSet only after the group lookup and JSON step, so a school failing
                // there counts as gone and its old entry is deleted below.
                try{
                    UserGroupService userGroupService =  (UserGroupService) SpringContextUtil.getBean("userGroupService");
                    UserGroup userGroup = userGroupService.findRootBySchoolCode(school.getSchoolCode());
                    SchoolInfoBean bean = new SchoolInfoBean();
                    // A school without a root group is cached with no userGroup value.
                    if(null != userGroup){
                        UserGroupApiBean userGroupBean = new UserGroupApiBean(userGroup);
                        bean.setUserGroup(JSONObject.fromObject(userGroupBean,getUserGrouBeanJsoncofig()).toString());
                    }
                    bean.setSchoolCode(school.getSchoolCode());
                    bean.setSchoolName(school.getSchoolName());
                    bean.setHaveManage(school.getHaveManage());
                    schoolCodeSet.add(school.getSchoolCode());
                    getSchoolCache().save(bean, CacheEnums.CACHE_PRIMARY_KEY.SCHOOL);
                }catch (Exception e) {
                    UserCenterLogger.error(e);
                }
            }
            // Example: database schools A and B, cache holding A and C before the refresh; A and B
            // are saved, then C is deleted because its code is not in schoolCodeSet.
            for (SchoolInfoBean school : cacheSchoolList) {
                try{
                    if(!schoolCodeSet.contains(school.getSchoolCode())){
                        getSchoolCache().delete(school, CacheEnums.CACHE_PRIMARY_KEY.SCHOOL);
                    }
                }catch (Exception e) {
                    UserCenterLogger.error(e);
                }
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
            UserCenterLogger.error(e);
        } finally {
            // 释放锁
            lock.unlock();
        }
    }
    
    // Shapes the user group JSON stored in SchoolInfoBean, leaving out the listed properties.
    private static JsonConfig getUserGrouBeanJsoncofig() {

        JsonConfig jsonCfg = new JsonConfig();
        // False keeps json-lib's default excludes in force alongside the names below.
        jsonCfg.setIgnoreDefaultExcludes(false);
        jsonCfg.setExcludes(new String[] { "schoolCode","description","fatherNodeUuid",
                "createTime","updateTime","haveSub","statusString","subGroup","handler"});
        //支持循环
        jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);

        return jsonCfg;
    }
    
    
    
    // Same refresh pattern as loadSchool, applied to every user from UserService and matched by
    // did instead of school code.
    public static void loadUser() {
        UCLock lock = new UCLock("REFRESH_CACHE", "USER");
        try {
            // 加锁
            lock.lock();
            UserService userService =  (UserService) SpringContextUtil.getBean("userService");
            List<User> userList = userService.findAll();
            List<User> cacheUserList = new ArrayList<User>(getUserCache().findAll(CacheEnums.CACHE_PRIMARY_KEY.USER));
            Set<Long> userDidSet = new HashSet<Long>();
            for (User user : userList) {
                try{
                    // The did is recorded before the save, so a user whose save fails keeps any
                    // older cached entry instead of having it deleted.
                    userDidSet.add(user.getDid());
                    getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);
                }catch (Exception e) {
                    UserCenterLogger.error(e);
                }
            }
            // Example: database dids 1 and 2, cache holding 1 and 3 beforehand; 1 and 2 are saved
            // and the user with did 3 is deleted.
            for (User user : cacheUserList) {
                try{
                    if(!userDidSet.contains(user.getDid())){
                        getUserCache().delete(user, CacheEnums.CACHE_PRIMARY_KEY.USER);
                    }
                }catch (Exception e) {
                    UserCenterLogger.error(e);
                }
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
            UserCenterLogger.error(e);
        } finally {
            // 释放锁
            lock.unlock();
        }
        
    }



    // Caches every LDAP configuration, lets LdapConnectionManager start or stop its check
    // scheduler and manage the connection for each one, then deletes cached configs whose school
    // code is not in the table.
    public static void loadSchoolLdapConfigCache() {
        UCLock lock = new UCLock("REFRESH_CACHE", "ldapConfigInfo");
        try {
            // 加锁
            lock.lock();
            LdapConfigInfoMapper ldapConfigInfoMapper =  (LdapConfigInfoMapper) SpringContextUtil.getBean("ldapConfigInfoMapper");
            List<LdapConfigInfo> ldapCfgInfoList = ldapConfigInfoMapper.findAll();
            Set<String> schoolCodeSet=  new HashSet<String>();
            for (LdapConfigInfo ldapConfigInfo : ldapCfgInfoList) {
                schoolCodeSet.add(ldapConfigInfo.getSchoolCode());
                // 开启/停止 定时状态检测任务
                getLdapConfigInfoCache().save(ldapConfigInfo, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
                // Both manager calls run for every config, scheduler first and connection second,
                // between the two saves.
                LdapConnectionManager.getInstance().startOrStopCheckScheduler(ldapConfigInfo);
                LdapConnectionManager.getInstance().manageConnectionByConfig(ldapConfigInfo);
                // Saved again after the manager calls, so the cached entry matches the object as
                // it stands after them.
                getLdapConfigInfoCache().save(ldapConfigInfo, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
            }
            // This snapshot is taken after the saves, so it includes the configs just written;
            // their codes are in schoolCodeSet and they stay.
            List<LdapConfigInfo> cacheSchoolLdapCfgList = new ArrayList<LdapConfigInfo>(getLdapConfigInfoCache().findAll(CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG));
            for (LdapConfigInfo bean : cacheSchoolLdapCfgList) {
                if(!schoolCodeSet.contains(bean.getSchoolCode())){
                    getLdapConfigInfoCache().delete(bean, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
                }
            }
        } catch (Exception e) {
            // There is no per-config try here: an exception from any config ends the loop and
            // skips the removal pass before being logged.
            UserCenterLogger.error(e);
        } finally {
            // 释放锁
            lock.unlock();
        }
    }



    // Replaces all LDAP sync entries with one SchoolLdapSynInfoCacheBean per school code, holding
    // every sync record of that school.
    public static void loadSchoolLdapSynInfoCache() {
        UCLock lock = new UCLock("REFRESH_CACHE", "ldapSynInfo");
        try {
            // 加锁
            lock.lock();
            LdapSynInfoMapper ldapSynInfoMapper =  (LdapSynInfoMapper) SpringContextUtil.getBean("ldapSynInfoMapper");
            List<LdapSynInfo> ldapSynInfoList = ldapSynInfoMapper.findAll();
            // schoolCode 为key 相同School的LdapSynInfo为list
            Map<String,List<LdapSynInfo>> map = new LinkedHashMap<String, List<LdapSynInfo>>();
            // The mapper is read before anything is deleted, so a failed query leaves the existing
            // entries untouched.
            List<SchoolLdapSynInfoCacheBean> cacheSchoolLdapSynList = new ArrayList<SchoolLdapSynInfoCacheBean>(getLdapSynInfoCache().findAll(CacheEnums.CACHE_PRIMARY_KEY.LDAP_SYN));
            // Every existing entry is deleted before regrouping; if a later step throws, the
            // schools not yet saved stay without an entry until the next successful run.
            for (SchoolLdapSynInfoCacheBean bean : cacheSchoolLdapSynList) {
                getLdapSynInfoCache().delete(bean, CacheEnums.CACHE_PRIMARY_KEY.LDAP_SYN);
            }
            // LinkedHashMap keeps codes in first-seen order. Example: records (S1,a), (S2,b),
            // (S1,c) group into S1 with [a, c] and S2 with [b].
            for (LdapSynInfo ldapSynInfo : ldapSynInfoList) {
                String schoolCode = ldapSynInfo.getSchoolCode();
                if(map.containsKey(schoolCode)){
                    map.get(schoolCode).add(ldapSynInfo);
                }else{
                    List<LdapSynInfo> list = new ArrayList<LdapSynInfo>();
                    list.add(ldapSynInfo);
                    map.put(schoolCode, list);
                    
                }
            }
            // Each saved bean keeps a reference to the list built above for its code.
            for (String key : map.keySet()) {
                SchoolLdapSynInfoCacheBean bean = new SchoolLdapSynInfoCacheBean();
                bean.setSchoolCode(key);
                bean.setLdapSynInfoList(map.get(key));
                getLdapSynInfoCache().save(bean, CacheEnums.CACHE_PRIMARY_KEY.LDAP_SYN);
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
        } finally {
            // 释放锁
            lock.unlock();
        }
    }


}
