/*
 * Date helpers using the JVM default time zone and locale. They format and strictly parse strings
 * against three patterns. They also compute day, Monday-to-Sunday week and month bounds on a
 * Calendar, then move its time fields to the start or end of the day. The two week helpers share
 * sundayBeforeWeek and return values one day before the real week bounds, which callers shift with
 * getNextDay. Each method builds its own SimpleDateFormat or Calendar, so calls share no mutable
 * state.
 */
package info.torromex.uc.base.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 默认日期时间格式
	 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * strToDate 依次尝试的格式：接口传入的时间，只有日期的时间，备份文件名中的时间戳
	 */
	private static final String[] PARSE_PATTERNS = { DEFAULT_PATTERN, "yyyy-MM-dd", "yyyyMMddHHmmss" };

	/**
	 * 24 × 60 × 60 × 1000 = 86 400 000. The first factor is long, so the product is computed in
	 * long arithmetic.
	 */
	private static final long MILLIS_OF_DAY = 24L * 60 * 60 * 1000;

	/**
	 * 按格式把日期转成字符串，date为null时返回空字符串
	 */
	public static String dateToStr(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter per call because SimpleDateFormat keeps mutable state. An invalid
		// pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 字符串转日期，依次按 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd、yyyyMMddHHmmss 严格解析，
	 * 整个字符串须完全匹配其中一种格式，否则抛出ParseException
	 */
	public static Date strToDate(String str) throws ParseException {
		if (str == null) {
			throw new ParseException("null", 0);
		}
		String value = str.trim();
		for (String pattern : PARSE_PATTERNS) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			// Non-lenient, so out-of-range fields such as month 13 or minute 61 fail instead of
			// rolling over into the next unit.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(value, pos);
			// parse with a ParsePosition returns null on failure rather than throwing, and stops
			// at the first unmatched character. The index check rejects any trailing text, so a
			// full date-time string does not match the shorter date-only pattern.
			if (date != null && pos.getIndex() == value.length()) {
				return date;
			}
		}
		// Reached when no pattern consumes the whole trimmed string, which includes the empty and
		// whitespace-only string.
		throw new ParseException("日期格式不正确:" + str, 0);
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowTime() {
		return dateToStr(new Date(), DEFAULT_PATTERN);
	}

	/**
	 * 日志输出用的当前时间，精确到毫秒
	 */
	public static String getLogTime() {
		return dateToStr(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * 当天开始时间 00:00:00.000
	 */
	public static Date getDayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		setDayStart(cal);
		return cal.getTime();
	}

	/**
	 * 当天结束时间 23:59:59.999
	 */
	public static Date getDayEnd(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		setDayEnd(cal);
		return cal.getTime();
	}

	/**
	 * 次日的同一时刻
	 */
	public static Date getNextDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/**
	 * 两个时间相差的整天数（end - begin），不足一天的部分舍去
	 */
	public static long getDaySub(Date begin, Date end) {
		// Integer division truncates toward zero: 47 hours apart gives 1, and an end 25 hours
		// before begin gives -1. A null argument throws NullPointerException.
		return (end.getTime() - begin.getTime()) / MILLIS_OF_DAY;
	}

	/**
	 * 本周（周一到周日）开始的前一天，即上周日 00:00:00.000。
	 * 调用方用 getNextDay 取本周一。
	 */
	public static Date getNowWeekStart(Date date) {
		Calendar cal = sundayBeforeWeek(date);
		setDayStart(cal);
		return cal.getTime();
	}

	/**
	 * 本周（周一到周日）结束的前一天，即本周六 23:59:59.999。
	 * 调用方用 getNextDay 取本周日。
	 */
	public static Date getNowWeekEnd(Date date) {
		Calendar cal = sundayBeforeWeek(date);
		// From the Sunday before the week, +6 days is that week's Saturday.
		cal.add(Calendar.DAY_OF_MONTH, 6);
		setDayEnd(cal);
		return cal.getTime();
	}

	/**
	 * 本月第一天 00:00:00.000
	 */
	public static Date getMonthStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Only the day changes, so month and year are kept. The time fields are reset on the next
		// line.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		setDayStart(cal);
		return cal.getTime();
	}

	/**
	 * 本月最后一天 23:59:59.999
	 */
	public static Date getMonthEnd(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// getActualMaximum gives the real length of that month, e.g. 30 for a 30-day month, and 28
		// or 29 for February depending on the year.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		setDayEnd(cal);
		return cal.getTime();
	}

	/**
	 * date 所在周（周一到周日）的周一的前一天
	 */
	private static Calendar sundayBeforeWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// 周一为1，周日为7
		int dayOfWeek = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		// Going back by that index lands on the Sunday before the week's Monday: Wednesday (3)
		// goes back 3 days. A Sunday (7) goes back a whole week, so Sunday belongs to the week
		// that ends on it.
		cal.add(Calendar.DAY_OF_MONTH, -dayOfWeek);
		return cal;
	}

	/**
	 * Changes the Calendar in place. The start helpers apply it after moving to the target day.
	 */
	private static void setDayStart(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Sets the last millisecond of the day, so a range from setDayStart to this value covers the
	 * whole day inclusively.
	 */
	private static void setDayEnd(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
	}
}
