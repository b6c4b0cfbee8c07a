/*
 * Holds RSA key material for API payloads in static fields shared by every caller. There is one
 * current public key, used by encode, and a map of private keys by version, used by decode. Keys
 * must be registered through setPublicKeyInfoBean and addPrivateKey before encode or decode is
 * called. decode also records the key's last use through the secretKeyService bean.
 */
package info.torromex.uc.web.util;

import info.torromex.uc.base.common.ResponseBean;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.web.module.system.bean.PrivateKeyInfoBean;
import info.torromex.uc.web.module.system.bean.PublicKeyInfoBean;
import info.torromex.uc.web.module.system.service.SecretKeyService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class APIUtil {

	public static void main(String[] args) {
		try {
			String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDqOr7k4xvPyMRt9c9C9A7buC+F1m/92YX3iqZ/BoYOSE2ea08Ztyc1jq7fMrMYet3amutuKkIg6/FsooyFcI14hVHkpvmvOLWRbOyu0FmNNSuKxHWFowVULxw93koQb3DWoNbfnGy/uuWmch1GZ37tIrxKG1kgRgCdUQrHywQBdwIDAQAB";
			// Encrypts a sample "aa@bb@" string with the current time in milliseconds appended,
			// using the literal public key, and prints the ciphertext.
			String encryptData = RSAEncrypUtil.RSAEncode("aa@bb@"
					+ System.currentTimeMillis(), publicKey);
			System.out.println(encryptData);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static PublicKeyInfoBean publicKeyInfoBean = null;

	/**
	 * Keyed by version string; adding a second bean with the same version replaces the first.
	 */
	private static final Map<String, PrivateKeyInfoBean> privateKeyMap = new HashMap<String, PrivateKeyInfoBean>();

	public static String decode(String version, String encryptedData)
			throws Exception {
		String result = "";

		// If either argument is null or empty, "" is returned without reading a key or updating
		// the use time.
		if (StringUtils.isNotEmpty(version)
				&& StringUtils.isNotEmpty(encryptedData)) {

			// Expects a private key to have been added under this version.
			PrivateKeyInfoBean privateKeyInfoBean = privateKeyMap.get(version);

			result = RSAEncrypUtil.RSADecode(
					privateKeyInfoBean.getPrivateKey(), encryptedData);

			/* 更新密钥的最后调用时间 */
			SecretKeyService secretKeyService = (SecretKeyService) SpringContextUtil
					.getBean("secretKeyService");
			// The last-use time is updated only after decryption returns, so a decryption that
			// throws is not recorded.
			secretKeyService.updateSecretKeyLastUseTime(version);
		}

		return result;
	}

	public static ResponseBean encode(String data) throws Exception {
		// Requires setPublicKeyInfoBean to have been called; the response pairs the ciphertext
		// with that key's version.
		String encryptData = RSAEncrypUtil.RSAEncode(data,
				publicKeyInfoBean.getPublicKey());
		return new ResponseBean(publicKeyInfoBean.getVersion(),
				encryptData);
	}

	public static void setPublicKeyInfoBean(PublicKeyInfoBean publicKeyInfoBean) {
		APIUtil.publicKeyInfoBean = publicKeyInfoBean;
	}

	public static PublicKeyInfoBean getPublicKeyInfoBean() {
		return publicKeyInfoBean;
	}

	public static void addPrivateKey(PrivateKeyInfoBean privateKeyInfoBean) {
		// A null bean or an empty version is ignored.
		if (null != privateKeyInfoBean
				&& StringUtils.isNotEmpty(privateKeyInfoBean.getVersion())) {

			privateKeyMap.put(privateKeyInfoBean.getVersion(),
					privateKeyInfoBean);
		}
	}

	public static void deletePrivateKey(PrivateKeyInfoBean privateKeyInfoBean) {
		if (null != privateKeyInfoBean
				&& StringUtils.isNotEmpty(privateKeyInfoBean.getVersion())) {

			// Removal matches on version alone, so any bean stored under that version is dropped.
			privateKeyMap.remove(privateKeyInfoBean.getVersion());
		}
	}
}
