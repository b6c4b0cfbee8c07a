/*
 * Flattens one user into display-ready values for an API response: each organization level comes
 * as a name plus an identifier, and type, status, sex, timestamps and custom fields are plain
 * text. It is a mutable bean filled field by field through setters, and nothing checks that a name
 * matches its identifier or that any text follows a format.
 */
package info.torromex.uc.api.bean;

/**
 * 接口返回的单个用户信息，组织机构、用户组等都已换成名称。
 */
public class SchoolUserBean {

	/**
	 * 用户did
	 */
	private Long did;

	/**
	 * 用户名
	 */
	private String userName;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 真实姓名
	 */
	private String userRealName;

	/**
	 * 学校标识
	 */
	private String schoolCode;

	/**
	 * 手机号
	 */
	private String phone;

	/**
	 * 邮箱
	 */
	private String email;

	/**
	 * 身份证号
	 */
	private String identityCode;

	/**
	 * 学号/工号
	 */
	private String studentNo;

	/**
	 * 性别（男/女）
	 */
	private String sex;

	/**
	 * 用户类型名称
	 */
	private String userType;

	/**
	 * 用户状态名称
	 */
	private String userStatus;

	/**
	 * 用户组标识
	 */
	private String userGroupUuid;

	/**
	 * 用户组名称
	 */
	private String userGroupName;

	/**
	 * 学院名称
	 */
	private String college;

	/**
	 * 学院标识
	 */
	private String collegeUuid;

	/**
	 * 系名称
	 */
	private String deparment;

	/**
	 * 系标识
	 */
	private String deparmentUuid;

	/**
	 * 专业名称
	 */
	private String profession;

	/**
	 * 专业标识
	 */
	private String professionUuid;

	/**
	 * 年级名称
	 */
	private String grade;

	/**
	 * 年级标识
	 */
	private String gradeUuid;

	/**
	 * 班级名称
	 */
	private String classroom;

	/**
	 * 班级标识
	 */
	private String classrommUuid;

	/**
	 * 创建时间 yyyy-MM-dd HH:mm:ss
	 */
	private String createTime;

	/**
	 * 更新时间 yyyy-MM-dd HH:mm:ss
	 */
	private String updateTime;

	/**
	 * 自定义字段信息
	 */
	private String customInfo;

	/**
	 * Long rather than long, so a bean whose did was never set returns null instead of 0.
	 */
	public Long getDid() {
		return did;
	}

	public void setDid(Long did) {
		this.did = did;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns whatever string was set; this class neither transforms nor hides it.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdentityCode() {
		return identityCode;
	}

	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}

	public String getStudentNo() {
		return studentNo;
	}

	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}

	/**
	 * A display string, while User keeps sex as an Integer code; this class holds no conversion
	 * between the two.
	 */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * A type name as text, unlike the Integer code on User, so comparing against User's type
	 * constants does not work on this value.
	 */
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}

	/**
	 * Set independently of the group name, so nothing keeps the identifier and the name describing
	 * the same group.
	 */
	public String getUserGroupUuid() {
		return userGroupUuid;
	}

	public void setUserGroupUuid(String userGroupUuid) {
		this.userGroupUuid = userGroupUuid;
	}

	public String getUserGroupName() {
		return userGroupName;
	}

	public void setUserGroupName(String userGroupName) {
		this.userGroupName = userGroupName;
	}

	/**
	 * Pairs with collegeUuid; the two are written by separate setters, so updating one without the
	 * other leaves them out of step.
	 */
	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getCollegeUuid() {
		return collegeUuid;
	}

	public void setCollegeUuid(String collegeUuid) {
		this.collegeUuid = collegeUuid;
	}

	/**
	 * Same name-and-identifier pairing as college, with the property named deparment exactly as
	 * the field is spelled.
	 */
	public String getDeparment() {
		return deparment;
	}

	public void setDeparment(String deparment) {
		this.deparment = deparment;
	}

	public String getDeparmentUuid() {
		return deparmentUuid;
	}

	public void setDeparmentUuid(String deparmentUuid) {
		this.deparmentUuid = deparmentUuid;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getProfessionUuid() {
		return professionUuid;
	}

	public void setProfessionUuid(String professionUuid) {
		this.professionUuid = professionUuid;
	}

	/**
	 * Pairs with gradeUuid; both are independent strings and either may be null.
	 */
	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGradeUuid() {
		return gradeUuid;
	}

	public void setGradeUuid(String gradeUuid) {
		this.gradeUuid = gradeUuid;
	}

	/**
	 * Pairs with classrommUuid; the two are set by separate calls and are not checked against each
	 * other.
	 */
	public String getClassroom() {
		return classroom;
	}

	public void setClassroom(String classroom) {
		this.classroom = classroom;
	}

	/**
	 * Getter and setter follow the field spelling, so as a JavaBeans property this is named
	 * classrommUuid.
	 */
	public String getClassrommUuid() {
		return classrommUuid;
	}

	public void setClassrommUuid(String classrommUuid) {
		this.classrommUuid = classrommUuid;
	}

	/**
	 * Already formatted text, so no Date or time-zone conversion happens here; if every value
	 * follows yyyy-MM-dd HH:mm:ss, sorting the strings also sorts by time, since the pattern is
	 * fixed-width and puts the largest unit first.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * One string, while User keeps custom values as a map keyed by field code; turning that map
	 * into this text happens outside this class.
	 */
	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}
}
