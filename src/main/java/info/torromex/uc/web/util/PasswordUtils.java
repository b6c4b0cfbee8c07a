/*
 * Generates random strings and salts, and hashes or checks passwords. hashPassword takes the SHA-1
 * hex of the password, appends the salt, and hashes the result again; validatePassword repeats
 * this and compares it with the stored value. validatePwd instead compares the stored value with
 * DescryptUtil's encrypt output.
 */
package info.torromex.uc.web.util;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.codec.digest.DigestUtils;

public class PasswordUtils {
	final static String base = "abcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*";
	
	public static String getRandomString(int length) {
		Random random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < length; i++){
			// Each character is drawn uniformly from the 44-character alphabet, using
			// SecureRandom.
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		
		return sb.toString();
	}
	
	public static String generateSalt() {
		// Every salt is 6 characters from that alphabet.
		return getRandomString(6);
	}
	
	public static String hashPassword(String password, String salt) {
		return DigestUtils.sha1Hex(DigestUtils.sha1Hex(password) + salt);
	}
	
	public static boolean validatePassword(String passwordInput, String passwordDB, String salt) {
		return hashPassword(passwordInput, salt).equals(passwordDB);
	}

	public static boolean validatePwd(String passwordInput, String passwordDB) {
		String loginPwd = null;
		try {
			DescryptUtil desc = new DescryptUtil();
			loginPwd = desc.encrypt(passwordInput);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If encrypt throws, loginPwd stays null and the result is false; a null passwordDB throws
		// NullPointerException.
		return passwordDB.equals(loginPwd);
	}
	
	
	public static void main(String[] args) {
		
		// Prints the salted hash for a sample password and salt.
		System.out.print(hashPassword("123456", "ab1234"));
	}
}
