/*
 * Holds one appid's day, week and month call counts as strings, all four passed in through the
 * only constructor, and implements Serializable so the whole object can be written out and read
 * back as one value.
 */
package info.torromex.uc.api.bean;

import java.io.Serializable;

/**
 * appid 调用 api 的次数，缓存在 Redis（APPID_appid）中。
 * 次数以字符串保存，调用方用 Long.valueOf 解析。
 */
public class AppidApiBean implements Serializable {

	/**
	 * Fixed at 1 so stored copies stay readable after compatible edits; changing it makes older
	 * serialized copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * appid
	 */
	private String appid;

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
	 * No argument is checked: a null or non-numeric count is stored as given and only fails when
	 * parsed, e.g. Long.valueOf("12") gives 12 but Long.valueOf(null) throws
	 * NumberFormatException.
	 */
	public AppidApiBean(String appid, String dayCount, String weekCount, String monthCount) {
		this.appid = appid;
		this.dayCount = dayCount;
		this.weekCount = weekCount;
		this.monthCount = monthCount;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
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
