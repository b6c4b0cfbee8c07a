/*
 * Hashes the string's UTF-8 bytes with MD5 through commons-codec and returns 32 hex characters. A
 * null argument throws NullPointerException.
 */
package info.torromex.uc.base.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5加密
 */
public class EncryptionMD5 {

	/**
	 * 字符串UTF-8编码后的MD5，32位小写十六进制
	 */
	public static String getMD5(String str) {
		return DigestUtils.md5Hex(str.getBytes(StandardCharsets.UTF_8));
	}
}
