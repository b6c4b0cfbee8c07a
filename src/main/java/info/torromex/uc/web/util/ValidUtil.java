/*
 * Checks whether a string is a phone number or an email address by a full match against a regular
 * expression; null gives false.
 */
package info.torromex.uc.web.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidUtil {

	/**
	 * 手机号：1开头的11位数字
	 */
	private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");

	/**
	 * Needs a dot-separated domain that ends in a part of two or more letters.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
