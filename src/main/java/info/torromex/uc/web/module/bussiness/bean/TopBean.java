/*
 * Serializable name-and-count pair for ranking or statistics results; count is a primitive long,
 * so an unset count reads as 0 rather than null.
 */
package info.torromex.uc.web.module.bussiness.bean;

import java.io.Serializable;

/**
 * 排行/统计项：名称及次数。
 */
public class TopBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 次数
	 */
	private long count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
