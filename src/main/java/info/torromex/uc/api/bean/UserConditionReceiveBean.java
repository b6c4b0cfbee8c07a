/*
 * Carries the filter and paging conditions of a user query as one mutable object. The school,
 * identification type and value, group, type, sex, status and the college, grade and classroom
 * keys are all optional. The paging fields currentPage, pageCount and offset are stored
 * independently of each other. Every numeric field is a boxed Integer, so an unset condition stays
 * null rather than defaulting to zero.
 */
package info.torromex.uc.api.bean;

public class UserConditionReceiveBean {
	
	/**
	 * 学校标识
	 */
	private String schoolCode;
	
	/**
	 * 用户标识类型
	 */
	private String userIdentification;
	
	/**
	 * 根据用户标识符
	 */
	private String userIdentificationValue;
	
	/**
	 * 用户类别子群编号
	 */
	private String userGroup;
	
	/**
	 * 用户类型
	 */
	private Integer userType;
	
	/**
	 * Has no meaning fixed in this class; like the other Integer fields it is null until a caller
	 * sets it.
	 */
	private Integer sex;
	
	/**
	 * 学院标识
	 */
	private String collegeUuid;
	
	/**
	 * 年级标识
	 */
	private String gradeUuid;
	
	/**
	 * 班级标识
	 */
	private String classroomUuid;
	
	/**
	 * 用户状态
	 */
	private Integer userStatus;
	
	/**
	 * 当前页面
	 */
	private Integer currentPage;
	
	/**
	 * 每页数量
	 */
	private Integer pageCount;
	
	/**
	 * Has no setter logic tying it to currentPage or pageCount, so whoever fills this bean must
	 * set it consistently with them.
	 */
	private Integer offset;
	
	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getUserIdentification() {
		return userIdentification;
	}

	public void setUserIdentification(String userIdentification) {
		this.userIdentification = userIdentification;
	}

	public String getUserIdentificationValue() {
		return userIdentificationValue;
	}

	public void setUserIdentificationValue(String userIdentificationValue) {
		this.userIdentificationValue = userIdentificationValue;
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

	public String getGradeUuid() {
		return gradeUuid;
	}

	public void setGradeUuid(String gradeUuid) {
		this.gradeUuid = gradeUuid;
	}

	public String getClassroomUuid() {
		return classroomUuid;
	}

	public void setClassroomUuid(String classroomUuid) {
		this.classroomUuid = classroomUuid;
	}

	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	/**
	 * The accessors for userGroup sit at the end of the class but follow the same plain get and
	 * set pattern as the others.
	 */
	public String getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}
}
