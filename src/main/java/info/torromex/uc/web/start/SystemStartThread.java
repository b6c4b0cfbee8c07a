/*
 * Runs the user center's startup sequence on its own thread, fetching each service from the Spring
 * context by bean name. It first fills runtime data, then loads auth info and secret keys. Next it
 * checks monthly partitions and fills the API-permission, school, school LDAP and user caches.
 * Last it calls the CAS login check and the ZID statistics calls. A Throwable from any step is
 * logged and ends the JVM with status 1, so later steps never run after a failure.
 */
package info.torromex.uc.web.start;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.job.DataMaintainJob;
import info.torromex.uc.base.util.EncryptionMD5;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.rpc.api.RpcCasService;
import info.torromex.uc.rpc.api.RpcZidService;
import info.torromex.uc.web.WebRuntimeData;
import info.torromex.uc.web.module.bussiness.service.ApiPermissionService;
import info.torromex.uc.web.module.security.service.AuthResultService;
import info.torromex.uc.web.module.system.service.SecretKeyService;

import org.apache.log4j.Logger;

public class SystemStartThread extends Thread {
	private static Logger logger = Logger.getLogger(SystemStartThread.class);

	@Override
	public void run() {
		try {
			/**Start Initial region*/
			
			//初始化静态变量
			WebRuntimeData.instance.init();
			/**初始化授权信息*/
			AuthResultService authResultService = (AuthResultService) SpringContextUtil
					.getBean("authResultService");
			// Bean lookup by name needs the Spring context to be ready before this thread starts;
			// an unknown name throws and leads to exit.
			authResultService.initAuthInfo();
			logger.info("授权信息初始化完成！");
			/**初始化加密信息*/
			SecretKeyService secretKeyService = (SecretKeyService) SpringContextUtil
					.getBean("secretKeyService");
			secretKeyService.initSecretKeyInfo();
			UserCenterLogger.info("初始化加密模块完成！");
			/**初始化数据库分区*/
			DataMaintainJob dataMaintainJob = (DataMaintainJob) SpringContextUtil
					.getBean("dataMaintainJob");
			dataMaintainJob.checkPartitionByMonth();
		    UserCenterLogger.info("分区表检测完成");
		    /**初始化接口授权缓存*/
			ApiPermissionService apiPermissionService = (ApiPermissionService) SpringContextUtil.
			        getBean("apiPermissionService");
			apiPermissionService.loadAPiPermissionMethodCache();
			UserCenterLogger.info("初始化第三方接口权限缓存完成！");
		   /**初始化学校缓存*/
		    CacheManager.loadSchool();
			UserCenterLogger.info("初始化学校缓存完成！");
			/**初始化学校LDAP缓存*/
			CacheManager.loadSchoolLdapConfigCache();
			UserCenterLogger.info("初始化学校_LDAP缓存完成！");
			/**初始化用户缓存*/
			CacheManager.loadUser();
			UserCenterLogger.info("初始化用户缓存完成！");
			/**End Initial region*/
            
            /**测试CAS接口部分*/
        	RpcCasService rpcCasService = (RpcCasService) SpringContextUtil
				.getBean("rpcCasService");
        	String userName = "h1";
        	String pwd = "PASSWORD_PLACEHOLDER";
        	String key = "CAS_KEY_PLACEHOLDER";
        	// The signature is the MD5 of name, password and key joined in that order, sent
        	// alongside the plain name and password.
        	String md5Key = EncryptionMD5.getMD5(userName+pwd+key); 
			String ret = rpcCasService.isLoginSuc(userName, pwd, md5Key);		
			System.out.println("调用用户中心接口返回的结果："+ret);
			/**测试ZID接口调用*/
			RpcZidService rpcZidService = (RpcZidService) SpringContextUtil
					.getBean("rpcZidService");
			// Return values of the ZID calls are not used; only separator lines are printed
			// between them.
			rpcZidService.getStatisticsByProvince();
			System.out.println("================");
			rpcZidService.getEduLevelStatisticsByGrade();
			System.out.println("++++++++++++++++");
			// The same call is made with 5 and then with -1.
			rpcZidService.getSexStatisticsByGrade(5);
			System.out.println("-----------------");
			rpcZidService.getSexStatisticsByGrade(-1);
			UserCenterLogger.info("启动用戶中心成功！"); 
		} catch (Throwable t) {
			UserCenterLogger.error(t);
			UserCenterLogger.warn("用户中心启动失败,退出系统！");
			// This stops the whole JVM, not only this thread.
			System.exit(1);
		}
	}

	/**
	 * Empty, so calling it has no effect.
	 */
	public void shutDown() {

	}
}
