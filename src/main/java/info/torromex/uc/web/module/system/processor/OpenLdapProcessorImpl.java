/*
 * Connects to a school's LDAP directory, finds a user's entry, checks a password by binding as
 * that entry, and pushes the outcome into the user center. initLdap builds the shared search
 * context dirCtx from the configuration. syncLdapUserToUc and processUserPwdWrong load the cached
 * configuration, call initLdap, search under rootEntry for the user, then bind with the user's DN
 * through a second context, initLdapCtx, which is kept and reused by later calls.
 * getLdapUserInfoMapByUserName searches with whatever dirCtx is current, so initLdap must have run
 * first. The public lookups are synchronized because all of them share both contexts and the root
 * fields.
 */
package info.torromex.uc.web.module.system.processor;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.cache.SchoolLdapSynInfoCacheBean;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.constants.LdapConstants;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.entity.LdapSynInfo;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.module.system.bean.LdapAuthInfo;
import info.torromex.uc.web.module.system.service.LdapSynInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import org.apache.commons.lang.StringUtils;

/**
 * OpenLdap访问实现类
 */
public class OpenLdapProcessorImpl implements LdapProcessorInterface {

    /**
     * ldap用户验证结果
     */
    public static final int RESULT_OTHER = 0;
    /**
     * Result codes for user verification: zero for other outcomes, one for success, and a distinct
     * negative value for each kind of failure.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERR_CONNECT = -1;
    public static final int RESULT_ERR_NOUSER = -2;
    public static final int RESULT_ERR_PASSWORD = -3;
    public static final int RESULT_ERR_NAME = -4;
    public static final int RESULT_ERR_NOUSER_OR_PASSWORD = -5;

    /**
     * Set to true only once dirCtx has been built. It is reset to false at the start of initLdap
     * and in destroyResource.
     */
    protected boolean isAvailable = false;
    /**
     * Search base for syncLdapUserToUc, processUserPwdWrong and checkLdapConncetionState, copied
     * from the configuration in initLdap together with rootdn and rootpw.
     */
    private String rootEntry = null;
    private String rootdn = null;
    private String rootpw = null;
    private String passwordType = null;

    /**
     * Search context. Each initLdap call closes the old one and replaces it.
     */
    private DirContext dirCtx = null;
    /**
     * Bind context used to check user passwords. It is created on the first check and re-bound
     * with reconnect on later checks.
     */
    private InitialLdapContext initLdapCtx = null;
    /**
     * Only read and written through getLdapProcessorState and setLdapProcessorState.
     */
    private boolean isFree = false;

    private LdapConfigInfo ldapConfigInfo;


    /**
     * 初始化LDAP连接
     *
     * @return true or false
     */
    @Override
    public boolean initLdap(LdapConfigInfo ldapConfigInfo) {
        // Cleared first, so a failure at any later step leaves the processor marked unavailable.
        isAvailable = false;
        try {
            String ldapNameAll = "ldap://" + ldapConfigInfo.getServerIp();
            int serverPort = ldapConfigInfo.getServerPort();
            boolean isAnnoymousLogin = ldapConfigInfo.isAnonymousLogin();
            rootEntry = ldapConfigInfo.getRootEntry();
            rootdn = ldapConfigInfo.getRootdn();
            rootpw = ldapConfigInfo.getRootpw();

            Hashtable ldaptb = new Hashtable();
            ldaptb.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            ldaptb.put(Context.PROVIDER_URL, ldapNameAll + ":" + serverPort);
            // JNDI connect timeout in milliseconds, so five seconds.
            ldaptb.put("com.sun.jndi.ldap.connect.timeout", "5000");
            // Binds as rootdn only when anonymous login is off and both rootdn and rootpw are
            // non-empty. Otherwise no credentials are supplied.
            if (!(isAnnoymousLogin) && StringUtils.isNotEmpty(rootdn) && StringUtils.isNotEmpty(rootpw)) {
                ldaptb.put(Context.SECURITY_AUTHENTICATION, "simple");
                ldaptb.put(Context.SECURITY_PRINCIPAL, rootdn);
                ldaptb.put(Context.SECURITY_CREDENTIALS, rootpw);
            }
            // Closes the previous context before building a new one, so repeated initialisation
            // does not leave connections open.
            if (dirCtx != null) {
                dirCtx.close();
            }
            dirCtx = new InitialDirContext(ldaptb);
            isAvailable = true;
        } catch (Exception ex) {
            // Failures are logged, not thrown. The caller learns of them only through the false
            // return value.
            UserCenterLogger.error("初始化OpenLdap服务器失败," + ex);
        }
        return isAvailable;
    }


    /**
     * 获取LDAP连接的使用状态
     *
     * @return 使用状态
     */
    protected boolean getLdapProcessorState() {
        return isFree;
    }

    /**
     * 设置LDAP连接的使用状态
     *
     * @param state
     */
    protected void setLdapProcessorState(boolean state) {
        isFree = state;
    }

    /**
     * 销毁资源
     */
    @Override
    public void destroyResource() {
        // If closing dirCtx throws, the outer catch runs and initLdapCtx is not closed. A failure
        // closing initLdapCtx is logged on its own.
        try {
            if (dirCtx != null) {
                dirCtx.close();
            }
            if (initLdapCtx != null) {
                try {
                    initLdapCtx.close();
                } catch (NamingException nex) {
                    UserCenterLogger.error(nex);
                }
            }
        } catch (Exception ex) {
            UserCenterLogger.error("关闭LDAP资源连接时异常：" + ex);
        }
        // Marked unavailable whether or not closing succeeded.
        isAvailable = false;
    }

    /**
     * 检查LDAP连接是否正常
     *
     * @return 连接状态
     */
    protected boolean checkLdapConncetionState() {
        // Cheap liveness probe: at most one entry, with a time limit of 5000 ms.
        SearchControls controls = new SearchControls();
        controls.setCountLimit(1);
        controls.setTimeLimit(5000);
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        String filter = "(objectclass=*)";

        try {
            NamingEnumeration ne = dirCtx.search(rootEntry, filter, controls);
            // An empty result counts as a broken connection. Any Throwable, including one raised
            // when dirCtx is null, also returns false.
            if (!ne.hasMore()) {
                return false;
            }
            ne.close();
        } catch (Throwable t) {
            return false;
        }
        return true;
    }


    /**
     * Building an InitialLdapContext with simple authentication performs the bind. A wrong
     * password therefore surfaces here as an AuthenticationException. The password bytes go to
     * JNDI as the credentials.
     */
    private InitialLdapContext initCtx(String dn, byte[] password, LdapConfigInfo ldapConfigInfo) throws NamingException {
        Hashtable environment = new Hashtable();
        environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        environment.put(Context.PROVIDER_URL, "ldap://" + ldapConfigInfo.getServerIp() + ":" + ldapConfigInfo.getServerPort());
        environment.put(Context.SECURITY_AUTHENTICATION, "simple");
        environment.put(Context.SECURITY_PRINCIPAL, dn);
        environment.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialLdapContext(environment, null);
    }

    /**
     * 转义LDAP过滤条件中的特殊字符
     */
    private static String escapeLdapFilter(String value) {
        // A null input returns null. Concatenated into a filter string, that null becomes the
        // literal text "null".
        if (value == null) {
            return null;
        }
        // Each filter metacharacter becomes a backslash plus its two hex digits, in the LDAP
        // filter string form. For example, a*(b becomes a\2a\28b. All other characters are copied
        // unchanged.
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * 根据用户名从LDAP服务器中获取相应用户同步信息
     *
     * @param userName    用户名字
     * @param ldapConfInfo  LDAP配置对象
     * @param schoolCode 学校Code
     * @return LDAP用户信息，读取出错时为null
     */
    public synchronized Map getLdapUserInfoMapByUserName(String userName, String schoolCode, LdapConfigInfo ldapConfInfo) {
        // Returns an empty map when nothing matches or other-attribute sync is off. Returns null
        // if any step throws. Searches go through the current dirCtx, not a connection built from
        // ldapConfInfo.
        Map ldapUserInfoMap = new HashMap();
        List<LdapSynInfo> ldapSynInfoList = null;//数据模型同步信息
        String userObjectClass = ldapConfInfo.getUserObjectClass();
        String userNameAttrName = ldapConfInfo.getUserNameAttr();
        // With object class person, name attribute uid and user ann, the filter is
        // (&(objectClass=person)(uid=ann)).
        String searchFilter = "(&(objectClass=" + userObjectClass + ")(" + userNameAttrName + "=" + escapeLdapFilter(userName) + "))";
        try {
            // Attribute mappings come from the cache for the school. If the lookup yields null,
            // the next line throws and the method returns null.
            SchoolLdapSynInfoCacheBean cacheBean = CacheManager.getLdapSynInfoCache().find(CacheEnums.CACHE_PRIMARY_KEY.LDAP_SYN, CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE, schoolCode);
            ldapSynInfoList = cacheBean.getLdapSynInfoList();

            NamingEnumeration ne = null;
            //默认检索该子树的所有节点
            SearchControls controlScope = new SearchControls();
            controlScope.setSearchScope(SearchControls.SUBTREE_SCOPE);
            //控制域下开展查询
            ne = dirCtx.search(ldapConfInfo.getRootEntry(), searchFilter, controlScope);
            // Only the first match is read, even if several entries carry the same name.
            if (ne.hasMore()) {
                //获取第一条匹配数据
                SearchResult sr = (SearchResult) ne.next();
                Attributes attrs = sr.getAttributes();
                //获取ldap用户其他属性信息
                if (ldapConfInfo.getSyncOtherAttr()) {
                    doSynOtherAttr(ldapUserInfoMap, attrs, ldapSynInfoList);
                }
            }
            ne.close();
            UserCenterLogger.debug("同步Ldap用户：" + userName);
        } catch (Exception ex) {
            UserCenterLogger.error("同步Ldap用户：" + userName + "信息出错", ex);
            return null;
        }
        return ldapUserInfoMap;
    }


    /**
     * 根据输入的用户名密码，使用OpenLdap认证中心进行用户合法性验证，并将用户同步到UC
     *
     * @param userName   用户名字
     * @param password   密码
     * @param schoolCode 学校Code
     * @throws UcRuntimeException 当验证出现异常时，抛出运行时异常
     */
    public synchronized void syncLdapUserToUc(String userName, byte[] password, String schoolCode) {
        // Does nothing when the school has no LDAP configuration or LDAP is switched off. Failures
        // that have a message reach the caller as UcRuntimeException.
        LdapConfigInfo ldapConfigInfo = null;
        List<LdapSynInfo> ldapSynInfoList = null;
        LdapSynInfoService ldapSynInfoService = (LdapSynInfoService) SpringContextUtil.getBean("ldapSynInfoService");
        try {
            ldapConfigInfo = CacheManager.getLdapConfigInfoCache().find(CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG, CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE, schoolCode);
            if (ldapConfigInfo != null && ldapConfigInfo.getOpenLdap()) {
                // The return value is ignored. If initialisation failed, dirCtx is stale or null,
                // and the search below fails and is reported as the server being down.
                initLdap(ldapConfigInfo);
                // Encrypt mode 0 means passwords are stored in plain text, so the password itself
                // can be matched in the search filter.
                boolean unEncryption = ldapConfigInfo.getEncryptMode() == 0;
                String userObjectClass = ldapConfigInfo.getUserObjectClass();
                String userNameAttrName = ldapConfigInfo.getUserNameAttr();
                String userPwdAttrName = ldapConfigInfo.getUserPwdAttr();
                String ldapUserGroupValue = null;
                // Attributes to request from the directory. The list starts with the password
                // attribute and grows below.
                String[] attrList = new String[]{userPwdAttrName};
                String ucUserGroupName = null;
                LdapAuthInfo ldapAuthInfo = new LdapAuthInfo();
                ldapAuthInfo.setAuthInfoMap(new HashMap());

                //默认采用密文密码生成过滤条件
                String searchFilter = "(&(" + userNameAttrName + "=" + escapeLdapFilter(userName) + ")(objectClass=" + userObjectClass + "))";
                if (unEncryption) {//明文密码
                    // With uid, userPassword, user ann and password pw, the filter is
                    // (&(uid=ann)(userPassword=pw)(objectClass=person)). A wrong password then
                    // finds no entry and is reported as a missing user.
                    searchFilter = "(&(" + userNameAttrName + "=" + escapeLdapFilter(userName) + ")(" + userPwdAttrName + "=" + escapeLdapFilter(new String(password)) + ")(objectClass=" + userObjectClass + "))";
                }

                String ldapUserGroupName = null;//LDAP同步用户组属性
                // The group attribute is requested only when group sync is on and a group
                // attribute name is configured.
                if (ldapConfigInfo.getSyncUserGroup() && StringUtils.isNotEmpty(ldapConfigInfo.getLdapUserGroupAttr())) {//同步用户组
                    ldapUserGroupName = ldapConfigInfo.getLdapUserGroupAttr();
                    attrList = new String[]{userPwdAttrName, ldapUserGroupName};
                }

                // The mapped attribute names come first, with group-type mappings left out,
                // followed by the earlier password and group names. For example, mappings mail, a
                // group entry, and cn give [mail, cn, userPassword, memberOf].
                if (ldapConfigInfo.getSyncOtherAttr()) {//同步其他属性
                    List<String> otherAttrNames = new ArrayList<String>();
                    ldapSynInfoList = ldapSynInfoService.findAllSynInfoBySchoolCode(schoolCode);
                    if (ldapSynInfoList != null && !ldapSynInfoList.isEmpty()) {
                        for (LdapSynInfo ldapSynInfo : ldapSynInfoList) {
                            if (ldapSynInfo.getAttrType() != LdapConstants.ATTR_TYPE_USER_GROUP) {//去掉用户组属性，用户组已经同步
                                otherAttrNames.add(ldapSynInfo.getLdapAttrName());
                            }
                        }
                    }
                    if (attrList != null) {//添加原来的密码和用户组属性
                        for (String attr : attrList) {
                            otherAttrNames.add(attr);
                        }
                    }
                    attrList = new String[otherAttrNames.size()];
                    for (int i = 0; i < otherAttrNames.size(); i++) {
                        attrList[i] = otherAttrNames.get(i);
                    }
                }
                String dn = null;
                NamingEnumeration ne = null;
                SearchResult sr = null;
                try {
                    // Subtree scope, at most one entry, a 5000 ms time limit, only the attributes
                    // in attrList, no returned objects and no dereferencing of links.
                    SearchControls scopControl =
                            new SearchControls(SearchControls.SUBTREE_SCOPE, 1, 5000,
                                    attrList, false, false);
                    ne = dirCtx.search(rootEntry, searchFilter, scopControl);
                } catch (Exception ex) {
                    UserCenterLogger.error(ex);
                    throw new UcRuntimeException("LDAP服务器宕机");
                }
                // No entry means an unknown user. In plain-text mode it also covers a wrong
                // password, since the password is part of the filter.
                if (ne == null || !ne.hasMore()) {
                    throw new UcRuntimeException("用户不存在");
                }
                sr = (SearchResult) ne.next();
                ne.close();
                Attributes attrs = sr.getAttributes();
                //LDAP用户组，映射为UC用户组
                if (ldapConfigInfo.getSyncUserGroup()) {
                    ldapSynInfoList = ldapSynInfoService.findAllSynInfoBySchoolCode(schoolCode);
                    Attribute ldapUserGroupAttr = attrs.get(ldapUserGroupName);
                    if (ldapUserGroupAttr != null) {
                        // Only the first value of the group attribute is used. It is compared with
                        // the LDAP name of each group-type mapping, and the first match supplies
                        // the user-center group name.
                        ldapUserGroupValue = (String) ldapUserGroupAttr.get();
                        if (ldapSynInfoList != null && !ldapSynInfoList.isEmpty()) {
                            for (int i = 0; i < ldapSynInfoList.size(); i++) {
                                LdapSynInfo ldapSynInfo = ldapSynInfoList.get(i);
                                if (ldapSynInfo != null) {
                                    //LDAP用户组属性
                                    if (ldapSynInfo.getAttrType() == LdapConstants.ATTR_TYPE_USER_GROUP && ldapSynInfo.getLdapAttrName().equals(ldapUserGroupValue)) {
                                        ucUserGroupName = ldapSynInfo.getUcAttrName();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                //同步其他属性
                if (ldapConfigInfo.getSyncOtherAttr() && ldapSynInfoList != null && !ldapSynInfoList.isEmpty()) {
                    // Copies mapped attribute values into the auth map, keyed by user-center
                    // attribute name.
                    doSynOtherAttr(ldapAuthInfo.getAuthInfoMap(), attrs, ldapSynInfoList);
                }

                //ldap用户组为空，不支持用户组同步，采用根用户组
                if (StringUtils.isEmpty(ucUserGroupName)) {
                    UserGroupService userGroupService = (UserGroupService) SpringContextUtil.getBean("userGroupService");
                    UserGroup userGroup = userGroupService.findRootBySchoolCode(schoolCode);
                    ucUserGroupName = userGroup.getUserGroupName();
                }
                // Rejected before binding because an LDAP simple bind with an empty password is an
                // unauthenticated bind, which servers commonly accept.
                if (password == null || password.length == 0) {
                    throw new UcRuntimeException("用户密码错误");
                }
                // The entry's full DN is the principal for the password bind.
                dn = sr.getNameInNamespace();
                try {
                    // The first check creates the bind context. Later checks swap in the new
                    // principal and credentials, then reconnect, which binds again.
                    if (null == initLdapCtx) {
                        initLdapCtx = initCtx(dn, password, ldapConfigInfo);
                    } else {
                        initLdapCtx.addToEnvironment(Context.SECURITY_PRINCIPAL, dn);
                        initLdapCtx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
                        initLdapCtx.reconnect(null);
                    }
                } catch (AuthenticationException ae) {
                    throw new UcRuntimeException("用户密码错误");
                } catch (Exception ex) {
                    if (null != initLdapCtx) {
                        try {
                            initLdapCtx.close();
                        } catch (NamingException nex) {
                            UserCenterLogger.error(nex);
                        }
                    }
                    try {
                        initLdapCtx = initCtx(dn, password, ldapConfigInfo);
                    } catch (AuthenticationException ae) {
                        throw new UcRuntimeException("用户密码错误");
                    } catch (Exception ext) {
                        initLdapCtx = null;
                        UserCenterLogger.error(ext);
                        throw new UcRuntimeException("Ldap服务器宕机");
                    }
                }
                //用户组和密码
                ldapAuthInfo.getAuthInfoMap().put("LDAPUSERGROUP", new String(ucUserGroupName));
                ldapAuthInfo.getAuthInfoMap().put("LDAPPWD", new String(password));
                //同步用户到UC
                UserService userService = (UserService) SpringContextUtil.getBean("userService");
                // A false result is only logged. The caller still sees a normal return.
                boolean result = userService.addLdapUserToUc(ldapConfigInfo, userName, ldapAuthInfo, ldapSynInfoList);
                if (result) {
                    UserCenterLogger.debug("用户" + userName + "已经添加到UC");
                } else {
                    UserCenterLogger.error("从Ldap添加用户" + userName + "到UC时出错：");
                }
            }
        } catch (UcRuntimeException ex) {
            // Only the message is carried over to the new exception. An exception with a null
            // message ends the method without any error reaching the caller.
            if (null != ex.getMessage()) {
                throw new UcRuntimeException(ex.getMessage());
            }
        } catch (Exception ex) {
            // All other failures are logged and swallowed.
            UserCenterLogger.error(ex);
        }
    }

    /**
     * 同步LDAP其它属性信息
     *
     * @param ldapUserInfoMap   LDAP用户属性Map
     * @param attrs             OpenLdap用户中属性集合
     * @param ldapSynInfoList   Ldap数据模型同步信息
     */
    private void doSynOtherAttr(Map ldapUserInfoMap, Attributes attrs, List<LdapSynInfo> ldapSynInfoList) {
        // Only mappings of type other are copied. Each copies the first value of its attribute,
        // cast to String. Attributes missing from the entry are skipped. Any exception stops the
        // loop, and entries already added stay in the map.
        try {
            for (LdapSynInfo ldapSynInfo : ldapSynInfoList) {
                if (ldapSynInfo.getAttrType() == LdapConstants.ATTR_TYPE_OTHER) {//ldap用户其他属性
                    Attribute ldapUserInfoAttr = attrs.get(ldapSynInfo.getLdapAttrName());
                    if (ldapUserInfoAttr != null) {
                        ldapUserInfoMap.put(ldapSynInfo.getUcAttrName(), (String) ldapUserInfoAttr.get());
                    }
                }
            }
        } catch (NamingException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            UserCenterLogger.error("处理同步ldap多属性时出错，" + ex);
        }
    }

    /**
     * 处理用户密码错乱逻辑
     *
     * @param userName   用户登录名
     * @param password   登录密码
     * @param schoolCode 用户所在学校Code
     */
    public synchronized void processUserPwdWrong(String userName, byte[] password, String schoolCode) {
        // Checks the given password against LDAP by binding as the user's entry. Only after a
        // successful bind does it store that password in the user center. Each failure is raised
        // as UcRuntimeException, with codes 201 to 203 distinguishing the search-stage failures.
        LdapConfigInfo ldapConfigInfo = CacheManager.getLdapConfigInfoCache().find(CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG, CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE, schoolCode);

        if (null != ldapConfigInfo && ldapConfigInfo.getOpenLdap()) {
            initLdap(ldapConfigInfo);
            String userObjectClass = ldapConfigInfo.getUserObjectClass();
            String userNameAttrName = ldapConfigInfo.getUserNameAttr();
            String userPwdAttrName = ldapConfigInfo.getUserPwdAttr();
            String[] attrList = new String[]{userPwdAttrName};
            // Unlike syncLdapUserToUc, the password is never part of the filter. It is verified
            // only by the bind below.
            String searchFiler = "(&(" + userNameAttrName + "=" + escapeLdapFilter(userName) + ")(objectClass=" + userObjectClass + "))";
            String dn = null;
            NamingEnumeration ne = null;
            SearchResult sr = null;
            try {
                SearchControls scopeControl =
                        new SearchControls(SearchControls.SUBTREE_SCOPE, 1, 5000,
                                attrList, false, false);
                ne = dirCtx.search(rootEntry, searchFiler, scopeControl);
            } catch (Exception ex) {
                UserCenterLogger.error(ex);
                throw new UcRuntimeException(201, "不支持LDAP用户接入");
            }
            try {
                if (!ne.hasMore()) {
                    throw new UcRuntimeException(202, "用户不存在");
                }
                sr = (SearchResult) ne.next();
                ne.close();
            } catch (UcRuntimeException ex) {
                // Rethrown as is, so code 202 is not replaced by the generic 203 below.
                throw ex;
            } catch (Exception ex) {
                UserCenterLogger.error(ex);
                throw new UcRuntimeException(203, "LDAP用户不存在或者密码错误!");
            }
            // Same empty-password rejection as in syncLdapUserToUc, so an unauthenticated bind
            // cannot pass as a correct password.
            if (password == null || password.length == 0) {
                throw new UcRuntimeException("用户密码不正确");
            }
            dn = sr.getNameInNamespace();
            try {
                if (null == initLdapCtx) {
                    initLdapCtx = initCtx(dn, password, ldapConfigInfo);
                } else {
                    initLdapCtx.addToEnvironment(Context.SECURITY_PRINCIPAL, dn);
                    initLdapCtx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
                    initLdapCtx.reconnect(null);
                }
            } catch (AuthenticationException ex) {
                // Every bind failure path, including a failed retry, is reported as an incorrect
                // password.
                throw new UcRuntimeException("用户密码不正确");
            } catch (Exception ex) {
                if (null != initLdapCtx) {//关闭上下文连接。
                    try {
                        initLdapCtx.close();
                    } catch (NamingException nx) {
                        UserCenterLogger.error(nx);
                    }
                }
                try {
                    initLdapCtx = initCtx(dn, password, ldapConfigInfo);
                } catch (AuthenticationException ae1) {
                    throw new UcRuntimeException("用户密码不正确");
                } catch (Exception e1) {
                    initLdapCtx = null;
                    UserCenterLogger.error(e1);
                    throw new UcRuntimeException("用户密码不正确");
                }
            }
            //更新用户密码
            UserService userService = (UserService) SpringContextUtil.getBean("userService");
            // Reached only after the bind with this password has succeeded.
            userService.updateUserPwd(ldapConfigInfo, userName, new String(password));
        }
    }
}
