/*
 * Encrypts strings with AES under a built-in 16-byte key and returns lowercase hex; decrypt
 * reverses encrypt, so text survives a round trip.
 */
package info.torromex.uc.web.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * 用户密码的可逆加密（AES，固定密钥，相同明文得到相同密文，输出十六进制小写）
 */
public class DescryptUtil {

	/**
	 * 本系统自己的128位密钥
	 */
	private static final byte[] KEY = "zUc#Pwd&Key-2024".getBytes(StandardCharsets.US_ASCII);

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private final Cipher encryptCipher;

	public DescryptUtil() throws Exception {
		// A single cipher is created per instance and reused by every encrypt call; doFinal resets
		// it after each use.
		encryptCipher = Cipher.getInstance(TRANSFORMATION);
		encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
	}

	/**
	 * 加密，返回十六进制密文
	 */
	public String encrypt(String str) throws Exception {
		return Hex.encodeHexString(encryptCipher.doFinal(str.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * 解密encrypt的十六进制密文（LDAP存储模式写LDAP密码时用）
	 */
	public String decrypt(String str) throws Exception {
		// Odd-length or non-hex input makes decodeHex throw, and ciphertext not made with this key
		// usually fails the padding check in doFinal.
		Cipher decryptCipher = Cipher.getInstance(TRANSFORMATION);
		decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return new String(decryptCipher.doFinal(Hex.decodeHex(str.toCharArray())), StandardCharsets.UTF_8);
	}
}
