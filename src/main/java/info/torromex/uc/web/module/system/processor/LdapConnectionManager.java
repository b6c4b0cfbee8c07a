/*
 * Keeps a fixed pool of ten OpenLdapProcessorImpl objects behind a lazily created singleton and
 * drives them from LDAP configuration. Each processor carries a state flag where true means free:
 * getOpenLdapProcessor hands one out and clears the flag until freeLdapProcessor sets it again.
 * manageConnectionByConfig compares a new configuration with the stored connection parameters and
 * with the enabled flag and server type remembered from the previous call, then builds, keeps or
 * tears down all pooled connections and saves the resulting server status through
 * LdapConfigInfoService. startOrStopCheckScheduler reads those same remembered fields to decide
 * whether the state-check scheduler is restarted or stopped.
 */
package info.torromex.uc.web.module.system.processor;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.ldap.OpenLdapStateCheckScheduler;
import info.torromex.uc.web.module.system.service.LdapConfigInfoService;

import java.util.Iterator;
import java.util.LinkedList;

public class LdapConnectionManager {
    private LinkedList<OpenLdapProcessorImpl> openLdapConnectionPool = null;
    private static final int OPEN_LDAP_CONNECTION_POOL_SIZE = 10;//连接池大小
    /**
     * Set only after every pooled processor initialized successfully; cleared by
     * destroyConnection.
     */
    private boolean isConnEstablished = false;
    /**
     * Parameters of the last build, compared by isNeedReconnect; ldapHost stays null until the
     * first build, so the first configuration with a non-null server IP always counts as changed.
     */
    private String ldapHost = null;
    private long ldapPort = 389;
    private String rootdn;
    private String rootpw;
    private boolean isAnonymousLogin = false;
    /**
     * Server type from the previous configuration call; starting at 1 forces a build on the first
     * enabled configuration whose type is not 1.
     */
    private int ldapTypeOld = 1;
    private boolean isSupportLdapOld = false;//选项版OpenLdap配置是否开启：默认关闭
    /**
     * Result of the latest isNeedReconnect check, reset to false after a rebuild.
     */
    private boolean isNeedReconnect = false;

    private static LdapConnectionManager instance = null;

    /**
     * 获取唯一实例
     *
     * @return
     */
    public static synchronized LdapConnectionManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls create only one
        // instance and one pool.
        if (null == instance) {
            instance = new LdapConnectionManager();
        }
        return instance;
    }

    /**
     * 私有构造方法
     */
    private LdapConnectionManager() {
        openLdapConnectionPool = new LinkedList<OpenLdapProcessorImpl>();
        // All ten processors exist from construction but stay unconnected until doBuildConnect
        // initializes them.
        for (int i = 0; i < OPEN_LDAP_CONNECTION_POOL_SIZE; i++)//设置连接池大小
		{
            openLdapConnectionPool.add(new OpenLdapProcessorImpl());
        }
    }

    /**
     * 获取openLDAPutil
     *
     * @return
     */
    public synchronized OpenLdapProcessorImpl getOpenLdapProcessor() {
        OpenLdapProcessorImpl openLdapProcessor = null;
        Iterator<OpenLdapProcessorImpl> itor = openLdapConnectionPool.iterator();
        while (itor.hasNext()) {
            openLdapProcessor = itor.next();
            // Returns the first processor whose flag is true and marks it busy within the same
            // lock, so two callers cannot both take the same free processor.
            if (openLdapProcessor.getLdapProcessorState()) {
                openLdapProcessor.setLdapProcessorState(false);
                return openLdapProcessor;
            }
        }
        // When every processor is busy the first one is handed out anyway, so callers never get
        // null but may share that processor with another holder.
        openLdapProcessor = openLdapConnectionPool.getFirst();
        openLdapProcessor.setLdapProcessorState(false);
        return openLdapProcessor;
    }

    /**
     * 根据ldap配置管理具体连接
     *
     * @param ldapConfigInfo
     */
    public synchronized void manageConnectionByConfig(LdapConfigInfo ldapConfigInfo) {
        if (null == ldapConfigInfo) {
            return;
        }

        // Only an enabled configuration with a server type other than 1 is connected here;
        // anything else drops the connection and just records the type and flag.
        if (ldapConfigInfo.getOpenLdap() && ldapConfigInfo.getServerType() != 1) {
            isNeedReconnect = this.isNeedReconnect(ldapConfigInfo);
            // With a live connection and unchanged parameters the pool is kept and a success
            // status saved; changed parameters tear the pool down and fall through to a rebuild.
            if (isConnEstablished) {
                if (!isNeedReconnect) {
                    if (isConnEstablished) {
                        ldapConfigInfo.setServerStatus(1);// 成功
                    } else {
                        ldapConfigInfo.setServerStatus(0);// 失败
                    }
                    // The status is saved as an update when a record for the school code exists,
                    // otherwise inserted.
                    LdapConfigInfoService ldapConfigInfoService = (LdapConfigInfoService) SpringContextUtil
                            .getBean("ldapConfigInfoService");
                    LdapConfigInfo ldapCfgInfo = ldapConfigInfoService
                            .findLdapConfigInfoBySchoolCode(ldapConfigInfo.getSchoolCode());
                    if (ldapCfgInfo != null)
                        ldapConfigInfoService.updateLdapConfigInfoByPrimaryKey(ldapConfigInfo);
                    else {
                        ldapConfigInfoService.insertLdapConfigInfo(ldapConfigInfo);
                    }
                    return;
                } else {
                    this.destroyConnection();
                }
            }

            // Rebuilds when OpenLdap was not enabled last time, the previous type was 1, or
            // parameters changed. Example: a first call (flag false, type 1) builds; a later call
            // with the same parameters after a failed build skips the rebuild and stores status 0.
            if (!isSupportLdapOld || ldapTypeOld == 1 || isNeedReconnect) {
                this.doBuildConnect(ldapConfigInfo);
                // Recorded even when the build failed, so the condition above treats this
                // configuration as already tried.
                ldapTypeOld = 0;//0代表选项版OpenLdap
                isSupportLdapOld = true;//选项版OpenLdap配置是否开启：默认关闭
                isNeedReconnect = false;
            }

            if (isConnEstablished) {
                ldapConfigInfo.setServerStatus(1);// 成功
            } else {
                ldapConfigInfo.setServerStatus(0);// 失败
            }

            LdapConfigInfoService ldapConfigInfoService = (LdapConfigInfoService) SpringContextUtil
                    .getBean("ldapConfigInfoService");
            LdapConfigInfo ldapCfgInfo = ldapConfigInfoService.findLdapConfigInfoBySchoolCode(ldapConfigInfo.getSchoolCode());
            if (ldapCfgInfo != null)
                ldapConfigInfoService.updateLdapConfigInfoByPrimaryKey(ldapConfigInfo);
            else {
                ldapConfigInfoService.insertLdapConfigInfo(ldapConfigInfo);            
            }
        } else {
            if (isConnEstablished == true)//非选项版OpenLDAP连接已经建立
            {
                destroyConnection();//断开连接
            }

            // Remembering a disabled flag or type 1 makes a later enabled type-0 configuration
            // satisfy the rebuild condition.
            ldapTypeOld = ldapConfigInfo.getServerType();
            isSupportLdapOld = ldapConfigInfo.getOpenLdap();
        }
    }

    /**
     * 启动或停止OpenLdap定时检测服务
     *
     * @param ldapConfig
     */
    public void startOrStopCheckScheduler(LdapConfigInfo ldapConfig) {
        // The switch checks below compare against isSupportLdapOld and ldapTypeOld, so they only
        // detect a change when this runs before manageConnectionByConfig stores the new values.
        try {
            OpenLdapStateCheckScheduler ldapStateCheckScheduler = (OpenLdapStateCheckScheduler) SpringContextUtil
                    .getBean("openLdapStateCheckScheduler");

            if (ldapConfig.getOpenLdap() && ldapConfig.getServerType() == 0) {
                // 开启了OpenLdap且serverType=0选项版OpenLdap,需要开启定时任务，检测OpenLdap连接状态
                ldapStateCheckScheduler.restart();
            }

            if (isSupportLdapOld && (!ldapConfig.getOpenLdap())) {
                //在OpenLdap开关从“开启”状态切换到“禁止”状态时，需要定时任务停止
                ldapStateCheckScheduler.doStop();
            }
            if (!isSupportLdapOld && ldapConfig.getOpenLdap()) {
                //在OpenLdap开关从“禁用”状态切换到“开启”状态时，需要定时任务重启
                ldapStateCheckScheduler.restart();
            }

            if (isSupportLdapOld && ldapConfig.getOpenLdap()) {
                if (ldapTypeOld == 0 && ldapConfig.getServerType() == 1) {//在OpenLdap选项版切换为标准版时，需要定时任务停止
                    ldapStateCheckScheduler.doStop();
                }

                if (ldapTypeOld == 1 && ldapConfig.getServerType() == 0) {//在OpenLdap标准版切换为选项版时，需要定时任务重启
                    ldapStateCheckScheduler.restart();
                }

            }

        } catch (Exception ex) {

            // Any failure, including a missing scheduler bean, is logged and not rethrown.
            UserCenterLogger.error(ex);
        }
    }

    /**
     * 释放openLDAP Processor
     *
     * @param openLdapProcessorImpl
     */
    public void freeLdapProcessor(OpenLdapProcessorImpl openLdapProcessorImpl) {
        // Sets the flag that getOpenLdapProcessor tests, making this processor available to the
        // next caller.
        openLdapProcessorImpl.setLdapProcessorState(true);
    }

    /**
     * 销毁连接池中所有连接资源，并将其标记为可用
     */
    private void destroyConnection() {
        // Each processor is marked free after its resources are released, so a rebuilt pool starts
        // with all processors available.
        for (OpenLdapProcessorImpl processor : openLdapConnectionPool) {
            processor.destroyResource();
            processor.setLdapProcessorState(true);
        }

        isConnEstablished = false;
    }

    /**
     * 判断配置与当前连接参数是否不同，需要重新连接
     *
     * @param ldapConfigInfo
     * @return
     */
    private boolean isNeedReconnect(LdapConfigInfo ldapConfigInfo) {
        // A null rootdn or rootpw in the new configuration never counts as a change; a port of 636
        // against the stored 389, by contrast, returns true.
        if (!ldapConfigInfo.getServerIp().equals(ldapHost) || ldapConfigInfo.getServerPort() != ldapPort
                || (null != ldapConfigInfo.getRootdn() && !ldapConfigInfo.getRootdn().equals(rootdn))
                || (null != ldapConfigInfo.getRootpw() && !ldapConfigInfo.getRootpw().equals(rootpw))
                || (ldapConfigInfo.isAnonymousLogin() != isAnonymousLogin))
            return true;
        return false;
    }

    /**
     * 按配置初始化连接池中所有连接，任一失败则全部销毁
     *
     * @param ldapConfigInfo
     * @return
     */
    private boolean doBuildConnect(LdapConfigInfo ldapConfigInfo) {
        // Parameters are stored before connecting, so even after a failed build isNeedReconnect
        // compares against these values.
        ldapHost = ldapConfigInfo.getServerIp();
        ldapPort = ldapConfigInfo.getServerPort();
        rootdn = ldapConfigInfo.getRootdn();
        rootpw = ldapConfigInfo.getRootpw();
        isAnonymousLogin = ldapConfigInfo.isAnonymousLogin();

        boolean flag = false;

        Iterator<OpenLdapProcessorImpl> itor = openLdapConnectionPool.iterator();
        while (itor.hasNext()) {
            OpenLdapProcessorImpl ldapProcessorImpl = itor.next();
            // Stops at the first processor that fails to initialize; processors initialized before
            // it were marked free and are then released by destroyConnection.
            flag = ldapProcessorImpl.initLdap(ldapConfigInfo);
            if (false == flag) {
                break;
            }
            ldapProcessorImpl.setLdapProcessorState(true);
        }

        // One failure discards the whole pool, so isConnEstablished becomes true only when all ten
        // processors initialized.
        if (flag == false) {
            destroyConnection();
            return flag;
        }

        this.isConnEstablished = true;
        return flag;
    }

    /**
     * 检测连接状态
     */
    public boolean checkLdapConnectionsState() {
        // Stops at the first failing processor and returns false; true means every processor
        // reported a working connection.
        boolean flag = true;
        Iterator<OpenLdapProcessorImpl> it = openLdapConnectionPool.iterator();
        while (it.hasNext()) {
            OpenLdapProcessorImpl processor = it.next();
            flag = processor.checkLdapConncetionState();
            if (false == flag) {
                break;
            }
        }

        return flag;
    }

    /**
     * 重连LDAP
     *
     * @param ldapConfig ldap配置信息
     */
    public synchronized void reconnectByConfig(LdapConfigInfo ldapConfig) {
        if (ldapConfig == null) {
            return;
        }

        // Always tears down and rebuilds, whether or not parameters changed, and unlike
        // manageConnectionByConfig neither updates the remembered type and flag nor saves a server
        // status.
        this.destroyConnection();
        this.doBuildConnect(ldapConfig);
    }


}
