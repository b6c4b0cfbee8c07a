/*
 * Quartz job that checks whether the configured LDAP server answers and records the result. Each
 * run waits for Spring, reloads the config for the school code, and stops if checking is disabled.
 * Otherwise it makes up to checkTimes attempts, each opening a fresh context, searching for one
 * entry and closing the context in finally. Afterwards it asks LdapConnectionManager to reconnect
 * when the server is down or pooled connections are unusable, then saves status 1 or 0 through the
 * service and the cache. The fields carry state between the private methods, so initParams must
 * run before checkLdapState, and checkLdapState before updateLdapCheckState.
 */
package info.torromex.uc.ldap;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.web.module.system.processor.LdapConnectionManager;
import info.torromex.uc.web.module.system.service.LdapConfigInfoService;
import info.torromex.uc.web.util.ConfigUtil;

import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

import org.apache.commons.lang.StringUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class LdapStateCheckJob implements Job {
    private LdapConfigInfo ldapConfigInfo;

    private LdapConfigInfoService ldapConfigInfoService;

    private String ldapUrl = null;

    private DirContext ctx = null;

    private String rootEntry = null;

    private String rootdn = null;

    private String rootpw = null;

    private String schoolCode = null;

    /**
     * initParams resets this to 3 on every run.
     */
    private int checkTimes = 3;

    /**
     * Set by initLdapConn when a context opens, and cleared by closeCtx only when that context
     * closes without error.
     */
    private boolean initialized = false;

    /**
     * True once a search returns an entry; execute resets it to false before the attempts.
     */
    private boolean checkEnd = false;

    public LdapStateCheckJob() {
    }

    @SuppressWarnings("PMD.AvoidThrowingNewInstanceOfSameException")
    public void execute(JobExecutionContext context)
            throws JobExecutionException {
        try {
            // If waiting for Spring fails, the run ends after printing the stack trace, and no
            // status is written.
            SpringContextUtil.waitSpringReady();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            this.initParams();

            // When checking is disabled, no reconnect happens and the stored status is left
            // untouched.
            if (!ldapConfigInfo.isNeedCheckLdapState()) {
                return;
            }
            try {
                checkEnd = false;
                // Stops at the first success. For example, two failures and then one success leave
                // checkEnd true after three attempts, while three failures leave it false.
                for (int i = 0; i < checkTimes; i++) {
                    this.checkLdapState();
                    if (checkEnd) {
                        break;
                    }
                }
                //更新连接池的状态
                LdapConnectionManager ldapConnectionManager = LdapConnectionManager.getInstance();


                // The server answered but the pooled connections report a bad state, so the pool
                // is rebuilt from the config.
                if (checkEnd && !ldapConnectionManager.checkLdapConnectionsState()) {
                    UserCenterLogger.error("The ldap server is ok, but the connetion is not available, try reconneting...");
                    ldapConnectionManager.reconnectByConfig(ldapConfigInfo);
                }
                // Every attempt failed, so a reconnect is also tried, and status 0 is stored
                // below.
                if (!checkEnd) {
                    UserCenterLogger.error("The connection to ldap is down, please check the network and ldap config info is right or not");
                    ldapConnectionManager.reconnectByConfig(ldapConfigInfo);
                }
                updateLdapCheckState(checkEnd);
            } catch (Exception ex) {
                UserCenterLogger.error(ex);
            }
        } catch (Exception ex) {
            UserCenterLogger.error(ex);
        }
    }

    private void initParams() {
        schoolCode = ConfigUtil.getString(
                "public.config.system.schoolCode");
        ldapConfigInfo = CacheManager
                .getLdapConfigInfoCache()
                .find(CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG,
                        CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE,
                        schoolCode);
        // A missing cache entry is replaced by an empty config, so the getter calls below do not
        // hit null.
        if(null == ldapConfigInfo)
        {
            ldapConfigInfo = new LdapConfigInfo();
        }
        ldapUrl = "ldap://" + ldapConfigInfo.getServerIp() + ":" + ldapConfigInfo.getServerPort();
        rootEntry = ldapConfigInfo.getRootEntry();
        rootdn = ldapConfigInfo.getRootdn();
        rootpw = ldapConfigInfo.getRootpw();
        checkTimes = 3;
    }

    private void checkLdapState() {
        try {
            // Because closeCtx clears initialized after each attempt, every attempt normally opens
            // a new connection.
            if (!initialized) {
                this.initLdapConn();
            }
            if (initialized) {
                SearchControls searchScope = new SearchControls();
                // The search asks for one entry within 5000 ms in the subtree scope, so any
                // entry under rootEntry counts as success, and an empty result counts as
                // failure.
                searchScope.setCountLimit(1);
                searchScope.setTimeLimit(5000);
                searchScope.setSearchScope(SearchControls.SUBTREE_SCOPE);
                String filter = "(objectclass=*)";

                NamingEnumeration ne = ctx.search(rootEntry, filter,
                        searchScope);
                // If no entry is returned, checkEnd is left as it was, which is false from the
                // reset in execute.
                if (ne.hasMore()) {
                    checkEnd = true;
                }
                ne.close();
            } else {
                checkEnd = false;
            }

        } catch (Exception ex) {
            // Any failure, including a connect or search timeout, marks this attempt as failed.
            checkEnd = false;
            UserCenterLogger.error(ex);
        } finally {
            // Runs after every attempt, whether it succeeded or not.
            closeCtx();
        }

    }

    private void initLdapConn()
    {
        try {
            Hashtable env = new Hashtable();
            // Binds with simple authentication only when both DN and password are non-empty;
            // otherwise no credentials are set.
            if (StringUtils.isNotEmpty(rootdn)
                    && StringUtils.isNotEmpty(rootpw)) {
                env.put(Context.SECURITY_AUTHENTICATION, "simple"); // 简单验证
                env.put(Context.SECURITY_PRINCIPAL, rootdn);
                env.put(Context.SECURITY_CREDENTIALS, rootpw); // ldap的管理员密码
            }
            env.put(Context.INITIAL_CONTEXT_FACTORY,
                    "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, ldapUrl);
            // Together with the 5000 ms search limit, one attempt can take about ten seconds, so
            // three failing attempts can take about thirty.
            env.put("com.sun.jndi.ldap.connect.timeout", "5000");
            ctx = new InitialDirContext(env);
            initialized = true;
        } catch (Exception ex) {
            // On failure ctx is not replaced, and checkLdapState treats the attempt as failed.
            initialized = false;
            UserCenterLogger.error(ex);
        }
    }

    private void closeCtx() {
        if (this.initialized && ctx != null) {
            try {
                ctx.close();
                this.initialized = false;
            } catch (NamingException e) {
                UserCenterLogger.error(e);
            }
        }
    }

    @SuppressWarnings("PMD.SystemPrintln")
	private void updateLdapCheckState(boolean isOk) {
        // 1 means the server answered and 0 means it did not.
        int status = 0;
        if (isOk) {
            status = 1;
        }
        try {
            // Re-reads the cached config instead of reusing the one from initParams. If the cache
            // has no entry, the next call throws, the catch logs it, and nothing is saved.
            ldapConfigInfo = CacheManager
                    .getLdapConfigInfoCache()
                    .find(CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG,
                            CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_CODE,
                            schoolCode);
            ldapConfigInfo.setServerStatus(status);
            ldapConfigInfo.setUpdateTime(new Date());
            ldapConfigInfo.setSchoolCode(schoolCode);
            ldapConfigInfoService = (LdapConfigInfoService) SpringContextUtil.getBean("ldapConfigInfoService");
            ldapConfigInfoService.updateLdapConfigInfoByPrimaryKey(ldapConfigInfo);

            // Runs after the database update, so the manager sees the new status before the cache
            // is written.
            LdapConnectionManager.getInstance().startOrStopCheckScheduler(ldapConfigInfo);

            LdapConnectionManager.getInstance().manageConnectionByConfig(ldapConfigInfo);

            CacheManager
                    .getLdapConfigInfoCache()
                    .save(ldapConfigInfo,
                            CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
        } catch (Exception ex) {
            UserCenterLogger.error("更新ldap服务器状态时出错！", ex);
        }
    }
}
