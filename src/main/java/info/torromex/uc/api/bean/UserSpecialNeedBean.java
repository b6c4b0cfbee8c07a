/*
 * Gathers optional filters on type, sex, college, status and keyword, plus ordering and paging
 * values, for a user query. It has no constructor and no logic, so every value stays unset until a
 * setter is called.
 */
package info.torromex.uc.api.bean;

/**
 * 根据特殊条件查询非学生用户的条件及分页参数。Every field is a wrapper type, so an unset
 * condition stays null.
 */
public class UserSpecialNeedBean {

	/**
	 * 学校标识
	 */
	private String schoolCode;

	/**
	 * 用户类型
	 */
	private Integer userType;

	/**
	 * 性别
	 */
	private Integer sex;

	/**
	 * 学院标识
	 */
	private String collegeUuid;

	/**
	 * 用户状态
	 */
	private Integer userStatus;

	/**
	 * 查询关键字
	 */
	private String query;

	/**
	 * 排序字段
	 */
	private String orderBy;

	/**
	 * 排序方式
	 */
	private String orderType;

	/**
	 * 当前页面
	 */
	private Integer currentPage;

	/**
	 * 每页数量
	 */
	private Integer pageCount;

	/**
	 * Nothing here derives offset from currentPage and pageCount; whoever fills the bean
	 * must keep them consistent (offset = (currentPage - 1) * pageCount).
	 */
	private Integer offset;

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getCollegeUuid() {
		return collegeUuid;
	}

	public void setCollegeUuid(String collegeUuid) {
		this.collegeUuid = collegeUuid;
	}

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * Page numbers start at 1 under the offset formula on the field: page 3 with 20 per page gives
	 * offset (3 - 1) * 20 = 40, and page 1 gives 0.
	 */
	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Null when unset; computing the offset from a null page size by unboxing throws
	 * NullPointerException.
	 */
	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

	public Integer getOffset() {
		return offset;
	}

	/**
	 * Setting currentPage or pageCount leaves this value untouched, so set it after both, or again
	 * whenever either changes.
	 */
	public void setOffset(Integer offset) {
		this.offset = offset;
	}
}
