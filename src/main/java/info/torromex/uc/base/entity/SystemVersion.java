/*
 * Holds one system version value under its own uuid; the value is a plain string, so nothing here
 * parses or compares versions.
 */
package info.torromex.uc.base.entity;

public class SystemVersion {

	/**
	 * systemUuid 主键
	 */
	private String systemUuid;

	/**
	 * 系统版本号
	 */
	private String systemVersionValue;

	public String getSystemUuid() {
		return systemUuid;
	}

	public void setSystemUuid(String systemUuid) {
		this.systemUuid = systemUuid;
	}

	public String getSystemVersionValue() {
		return systemVersionValue;
	}

	public void setSystemVersionValue(String systemVersionValue) {
		this.systemVersionValue = systemVersionValue;
	}
}
