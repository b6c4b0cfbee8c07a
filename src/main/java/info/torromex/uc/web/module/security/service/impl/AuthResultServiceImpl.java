/*
 * Methods chain as findAuthCodeInfo, then decryptAuthResultByPrivateKey, then
 * decryptFileContextByPrivateKey; initAuthInfo runs that chain once and only logs the outcome,
 * while add and update hand rows straight to the mapper. The class-level transaction joins a
 * caller's transaction if there is one and rolls back on any exception, checked ones included.
 */
package info.torromex.uc.web.module.security.service.impl;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.dao.AuthResultMapper;
import info.torromex.uc.base.dao.SecretKeyInfoMapper;
import info.torromex.uc.base.entity.AuthResult;
import info.torromex.uc.base.entity.SecretKeyInfo;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;
import info.torromex.uc.web.module.security.service.AuthResultService;
import info.torromex.uc.web.util.RSAEncrypUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 认证结果信息服务：authCode 保存授权服务器的答复（resultCode、resultMsg）；
 * 授权通过时 resultMsg 是用本系统公钥加密的授权信息，用默认密钥（SECRET_KEY_INFO.is_default=1）的私钥解密。
 */
@Service("authResultService")
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
public class AuthResultServiceImpl extends BaseServiceImpl implements AuthResultService {

	@Autowired
	private AuthResultMapper authResultMapper;

	@Autowired
	private SecretKeyInfoMapper secretKeyInfoMapper;

	/**
	 * 读取保存的授权结果并记录日志；没有或读不出都只记录日志，不影响系统启动
	 */
	@Override
	public void initAuthInfo() {
		// Catching every exception means a missing key, bad JSON or a failed decryption never
		// reaches the caller; each ends up as an error log entry.
		try {
			AuthResult authResult = findAuthCodeInfo();
			if (null == authResult) {
				UserCenterLogger.info("没有保存的授权信息（未授权）。");
				return;
			}
			UserCenterLogger.info("授权信息[" + decryptAuthResultByPrivateKey(authResult) + "] 更新时间[" + authResult.getUpdateTime() + "]");
		} catch (Exception e) {
			UserCenterLogger.error("读取授权信息错误。", e);
		}
	}

	/**
	 * 授权通过（resultCode为200）时返回解密后的授权信息，否则返回服务器的答复本身（其中没有加密内容）
	 */
	@Override
	public JSONObject decryptAuthResultByPrivateKey(AuthResult authResult) {
		// fromObject throws on text that is not a JSON object, so a corrupt stored answer fails
		// here.
		JSONObject answer = JSONObject.fromObject(authResult.getAuthCode());
		// optString gives an empty string when resultCode is absent, so an answer without a code
		// is returned unchanged.
		if (StringUtils.equals("200", answer.optString("resultCode"))) {
			return JSONObject.fromObject(decryptFileContextByPrivateKey(answer.optString("resultMsg")));
		}
		return answer;
	}

	@Override
	public String decryptFileContextByPrivateKey(String authFileContext) {
		SecretKeyInfo defaultKey = null;
		List<SecretKeyInfo> list = secretKeyInfoMapper.findAll();
		// The first row in findAll order whose isDefault is 1 wins; a null flag counts as not
		// default.
		for (SecretKeyInfo secretKeyInfo : list) {
			if (null != secretKeyInfo.getIsDefault() && secretKeyInfo.getIsDefault() == 1) {
				defaultKey = secretKeyInfo;
				break;
			}
		}
		if (null == defaultKey) {
			throw new UcRuntimeException("没有默认密钥，无法解密授权信息");
		}
		try {
			// Both the private key and authFileContext are Base64 text; RSADecode decrypts the
			// ciphertext block by block.
			return RSAEncrypUtil.RSADecode(defaultKey.getPrivateKey(), authFileContext);
		} catch (Exception e) {
			throw new UcRuntimeException("解密授权信息错误：" + e.getMessage());
		}
	}

	/**
	 * 返回保存的授权结果（只保存一条），没有时返回null
	 */
	@Override
	public AuthResult findAuthCodeInfo() {
		List<AuthResult> list = authResultMapper.findAllAuthResult();
		if (null == list || list.isEmpty()) {
			return null;
		}
		// With several rows, the first in mapper order wins; DogDecryptAuthData keeps only one row
		// by updating it instead of adding another.
		return list.get(0);
	}

	@Override
	public int update(AuthResult authResult) {
		return authResultMapper.updateByPrimaryKey(authResult);
	}

	@Override
	public int add(AuthResult authResult) {
		return authResultMapper.insert(authResult);
	}
}
