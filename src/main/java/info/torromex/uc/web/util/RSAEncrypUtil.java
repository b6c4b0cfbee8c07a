/*
 * Encrypts and decrypts strings of any length with RSA by splitting them into blocks that fit the
 * key size. Both public methods decode the Base64 key, derive the block size from the key modulus
 * and pass the bytes to doBlocks, which runs doFinal on each block and joins the outputs.
 */
package info.torromex.uc.web.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA加解密（RSA/ECB/PKCS1Padding）。密钥和密文都是Base64文本：公钥X.509，私钥PKCS#8。
 * 超过一块长度的数据分块加密，密文是各块密文的拼接。
 */
public class RSAEncrypUtil {

	private static final String ALGORITHM = "RSA";

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * PKCS#1 v1.5 填充占用的字节数
	 */
	private static final int PADDING_SIZE = 11;

	/**
	 * 用公钥加密，返回Base64密文
	 *
	 * @param data 明文（UTF-8）
	 * @param publicKey Base64的X.509公钥
	 */
	public static String RSAEncode(String data, String publicKey) throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		RSAPublicKey key = (RSAPublicKey) keyFactory
				.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// The plaintext block is the modulus length in bytes minus 11 bytes of padding: a 2048-bit
		// key gives 256 - 11 = 245 bytes, so 500 bytes of input become three blocks and 768 bytes
		// of ciphertext.
		int blockSize = (key.getModulus().bitLength() + 7) / 8 - PADDING_SIZE;
		byte[] result = doBlocks(cipher, data.getBytes(StandardCharsets.UTF_8), blockSize);
		return Base64.getEncoder().encodeToString(result);
	}

	/**
	 * 用私钥解密Base64密文
	 *
	 * @param privateKey Base64的PKCS#8私钥
	 * @param data Base64密文
	 * @return 明文（UTF-8）
	 */
	public static String RSADecode(String privateKey, String data) throws Exception {
		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
		RSAPrivateKey key = (RSAPrivateKey) keyFactory
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey)));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Each ciphertext block is exactly the modulus length, 256 bytes for a 2048-bit key, so
		// input that is not a multiple of that length fails in doFinal.
		int blockSize = (key.getModulus().bitLength() + 7) / 8;
		byte[] result = doBlocks(cipher, Base64.getMimeDecoder().decode(data), blockSize);
		return new String(result, StandardCharsets.UTF_8);
	}

	private static byte[] doBlocks(Cipher cipher, byte[] input, int blockSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < input.length; offset += blockSize) {
			out.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
		}
		return out.toByteArray();
	}
}
