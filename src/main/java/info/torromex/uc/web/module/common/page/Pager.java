/*
 * Carries both a paging request and its result in one object: offset, limit, current page and
 * search text go in, and a service fills total and rows on the way out. Without any setter calls
 * it asks for the first page of ten records, starting at offset 0.
 */
package info.torromex.uc.web.module.common.page;

import java.io.Serializable;
import java.util.List;

/**
 * 分页对象：请求参数（offset、limit、current、search）和查询结果（total、rows）
 */
public class Pager<T> implements Serializable {

	private static final long serialVersionUID = 6017325284372165043L;

	/**
	 * 默认每页记录数
	 */
	public static final int DEFAULT_LIMIT = 10;

	/**
	 * 起始记录下标，从0开始
	 */
	private int offset = 0;

	/**
	 * 每页记录数
	 */
	private int limit = DEFAULT_LIMIT;

	/**
	 * 当前页码
	 */
	private int current = 1;

	/**
	 * 搜索条件，JSON数组文本：[{"key":K,"value":V},...]
	 */
	private String search;

	/**
	 * 总记录数
	 */
	private Long total;

	/**
	 * 当前页数据
	 */
	private List<T> rows;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	/**
	 * Stays null until a query fills it; BaseServiceImpl.findCountByPage treats a null total as 0.
	 */
	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}
}
