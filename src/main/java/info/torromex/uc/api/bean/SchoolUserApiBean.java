/*
 * Holds one school's day, week and month user-API call counts as strings, all four passed in
 * through the only constructor, and implements Serializable so the whole object can be written out
 * and read back as one value.
 */
package info.torromex.uc.api.bean;

import java.io.Serializable;

/**
 * 学校调用用户 api 的次数，缓存在 Redis（SCHOOL_USER_API_schoolCode）中。
 * 次数以字符串保存，调用方用 Long.valueOf 解析。
 */
public class SchoolUserApiBean implements Serializable {

	/**
	 * Fixed at 1 so stored copies stay readable after compatible edits to the class; changing it
	 * makes previously serialized copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 学校标识
	 */
	private String schoolCode;

	/**
	 * 当天调用次数
	 */
	private String dayCount;

	/**
	 * 本周调用次数
	 */
	private String weekCount;

	/**
	 * 本月调用次数
	 */
	private String monthCount;

	/**
	 * No argument is checked: a null or non-numeric count is kept as given and only fails when a
	 * caller parses it, e.g. Long.valueOf("7") gives 7 while Long.valueOf("x") throws
	 * NumberFormatException.
	 */
	public SchoolUserApiBean(String schoolCode, String dayCount, String weekCount, String monthCount) {
		this.schoolCode = schoolCode;
		this.dayCount = dayCount;
		this.weekCount = weekCount;
		this.monthCount = monthCount;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getDayCount() {
		return dayCount;
	}

	public void setDayCount(String dayCount) {
		this.dayCount = dayCount;
	}

	public String getWeekCount() {
		return weekCount;
	}

	public void setWeekCount(String weekCount) {
		this.weekCount = weekCount;
	}

	public String getMonthCount() {
		return monthCount;
	}

	public void setMonthCount(String monthCount) {
		this.monthCount = monthCount;
	}
}
