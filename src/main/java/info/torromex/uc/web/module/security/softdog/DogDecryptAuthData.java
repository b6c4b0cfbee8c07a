/*
 * Runs one authorization check: it posts the configured school code and the server MAC to the
 * authorization server's check endpoint, stores the raw reply as the single AuthResult row, and
 * logs whether the check passed. The constructor looks the service up in the Spring context, so
 * that context must be ready before an instance is created. Any failure is caught and logged, so
 * run never throws.
 */
package info.torromex.uc.web.module.security.softdog;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.entity.AuthResult;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.WebRuntimeData;
import info.torromex.uc.web.module.security.service.AuthResultService;
import info.torromex.uc.web.util.ApiClientUtil;
import info.torromex.uc.web.util.ConfigUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 软件授权检测：向授权服务器查询本机（学校代码、服务器MAC）的授权，保存并记录服务器的答复。
 * 由SoftDogJob用new创建，所以服务从Spring容器中取得。
 */
public class DogDecryptAuthData {

	private AuthResultService authResultService;

	public DogDecryptAuthData() {
		authResultService = (AuthResultService) SpringContextUtil.getBean("authResultService");
	}

	/**
	 * 执行一次授权检测
	 */
	public void run() {
		try {
			String schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
			String serverMac = WebRuntimeData.instance.getServerMac();
			// The check path is appended to the configured base URL as is, so a base ending in a
			// slash produces a double slash.
			String authUrl = ConfigUtil.getString("public.config.softDog.base.url") + "/soft-dog/rest/auth/check";

			UserCenterLogger.info("软件授权检测，参数：schoolCode[" + schoolCode + "] serverMac[" + serverMac + "] authUrl[" + authUrl + "]");

			Map<String, String> paramMap = new HashMap<>();
			paramMap.put("schoolCode", schoolCode);
			paramMap.put("serverMac", serverMac);

			String requestResult = new ApiClientUtil(authUrl).post(paramMap);

			UserCenterLogger.info("软件授权检测，结果：[" + requestResult + "]");

			// 不是JSON的答复在这里抛出，不保存
			JSONObject answer = JSONObject.fromObject(requestResult);

			// 只保存一条授权结果：已有则更新，没有则添加
			AuthResult authResult = authResultService.findAuthCodeInfo();
			if (null == authResult) {
				authResult = new AuthResult();
				authResult.setAuthId(UUIDGenerator.getGUID());
				authResult.setAuthCode(requestResult);
				authResult.setUpdateTime(new Date());
				authResultService.add(authResult);
			} else {
				authResult.setAuthCode(requestResult);
				authResult.setUpdateTime(new Date());
				authResultService.update(authResult);
			}

			// Decryption runs only after saving, so a key or decryption failure still leaves the
			// new answer stored; its exception is caught below and logged.
			if (StringUtils.equals("200", answer.optString("resultCode"))) {
				UserCenterLogger.info("软件授权通过，授权信息：[" + authResultService.decryptAuthResultByPrivateKey(authResult) + "]");
			} else {
				UserCenterLogger.warn("软件授权未通过：resultCode[" + answer.optString("resultCode") + "] resultMsg[" + answer.optString("resultMsg") + "]");
			}
		} catch (Exception e) {
			UserCenterLogger.error("软件授权检测错误。", e);
		}
	}
}
