/*
 * Small string predicates, plus today's start and end as formatted strings. isNullString treats
 * whitespace-only text as empty. isNum accepts only ASCII digits, so " " and "-1" are not numbers
 * but "007" is. The two today helpers delegate to DateUtil with DEFAULT_PATTERN, which has no
 * milliseconds, so the end time prints as 23:59:59.
 */
package info.torromex.uc.base.util;

import java.util.Date;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 是否为空：null、空串或只含空白字符
	 */
	public static boolean isNullString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否非空，与isNullString相反
	 */
	public static boolean isNotEmpty(String str) {
		return !isNullString(str);
	}

	/**
	 * 是否全部由数字0-9组成（空串不是数字）
	 */
	public static boolean isNum(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Any sign, decimal point, space or non-ASCII digit returns false at once.
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 今天的开始时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTodayStartDate() {
		return DateUtil.dateToStr(DateUtil.getDayStart(new Date()), DateUtil.DEFAULT_PATTERN);
	}

	/**
	 * 今天的结束时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTodayEndDate() {
		return DateUtil.dateToStr(DateUtil.getDayEnd(new Date()), DateUtil.DEFAULT_PATTERN);
	}
}
