/*
 * Represents one user account: login data, contact and identity details, placement in school and
 * organizations, coded status and type values, and custom field values keyed by field code. The
 * Integer constants hold the codes for status, user type and one organization-page action.
 * College, deparment, profession and classroom hold organization uuids, while SchoolUserBean
 * carries the same placement as names and identifiers. Every field is set through setters with no
 * checks.
 */
package info.torromex.uc.base.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 用户。Redis（USER_did）与 session 中都会保存，故可序列化。
 * did 为 null 表示新用户；did 为 1 的是超级管理员。
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户状态：启用
	 */
	public static final Integer USER_OPEN = 1;

	/**
	 * 用户状态：禁用
	 */
	public static final Integer USER_CLOSE = 0;

	/**
	 * 用户类型：教师
	 */
	public static final Integer USER_TYPE_TEACHER = 1;

	/**
	 * 用户类型：教工
	 */
	public static final Integer USER_TYPE_STAFF = 2;

	/**
	 * 用户类型：学生
	 */
	public static final Integer USER_TYPE_STUDENT = 3;

	/**
	 * 组织机构用户管理页的操作类型：未管理的用户（添加到组织机构）
	 */
	public static final Integer ORGANIZATION_NOT_MANAGE_USER = 0;

	/**
	 * did 主键
	 */
	private Long did;

	/**
	 * 用户名
	 */
	private String userName;

	/**
	 * 密码（加密后）
	 */
	private String password;

	/**
	 * 盐值
	 */
	private String salt;

	/**
	 * 手机号
	 */
	private String phone;

	/**
	 * 邮箱
	 */
	private String email;

	/**
	 * 真实姓名
	 */
	private String userRealName;

	/**
	 * 真实姓名拼音
	 */
	private String userRealNamePinYin;

	/**
	 * 学号/工号
	 */
	private String studentId;

	/**
	 * 身份证号
	 */
	private String identityCode;

	/**
	 * 学校code
	 */
	private String schoolCode;

	/**
	 * 用户组uuid
	 */
	private String userGroupUuid;

	/**
	 * 学院（组织机构uuid）
	 */
	private String college;

	/**
	 * 系（组织机构uuid）
	 */
	private String deparment;

	/**
	 * 专业（组织机构uuid）
	 */
	private String profession;

	/**
	 * 年级
	 */
	private String grade;

	/**
	 * 班级（组织机构uuid）
	 */
	private String classroom;

	/**
	 * 状态 1：启用；0：禁用
	 */
	private Integer status;

	/**
	 * 用户类型 1：教师；2：教工；3：学生
	 */
	private Integer userType;

	/**
	 * 用户状态 1：在职；2：离职；3：在校；4：离校
	 */
	private Integer userStatus;

	/**
	 * 性别 1：男；2：女
	 */
	private Integer sex;

	/**
	 * 用户来源 1：LDAP
	 */
	private Integer userSource;

	/**
	 * createTime
	 */
	private Date createTime;

	/**
	 * updateTime
	 */
	private Date updateTime;

	/**
	 * ldap密码过期时间
	 */
	private Date ldapPasswordExpireTime;

	/**
	 * 自定义字段信息 fieldCode -> 值（存于 USER_FIELD_VALUE_INFO）
	 */
	private Map<String, String> customerInfo;

	/**
	 * Long, so compare dids with equals: == matches boxed values only within the -128..127 cache,
	 * e.g. two boxed 1 values match but two boxed 1000 values need not.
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Stored next to the password and set separately; nothing here generates the salt or combines
	 * it with the password.
	 */
	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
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

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	/**
	 * Set independently of userRealName, so changing the name does not refresh this value.
	 */
	public String getUserRealNamePinYin() {
		return userRealNamePinYin;
	}

	public void setUserRealNamePinYin(String userRealNamePinYin) {
		this.userRealNamePinYin = userRealNamePinYin;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getIdentityCode() {
		return identityCode;
	}

	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getUserGroupUuid() {
		return userGroupUuid;
	}

	public void setUserGroupUuid(String userGroupUuid) {
		this.userGroupUuid = userGroupUuid;
	}

	/**
	 * Holds an organization uuid, not a name; SchoolUserBean splits the same placement into
	 * college and collegeUuid.
	 */
	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getDeparment() {
		return deparment;
	}

	public void setDeparment(String deparment) {
		this.deparment = deparment;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getClassroom() {
		return classroom;
	}

	public void setClassroom(String classroom) {
		this.classroom = classroom;
	}

	/**
	 * Compare with USER_OPEN or USER_CLOSE using equals; USER_OPEN.equals(getStatus()) is simply
	 * false when status is unset, while unboxing a null status throws.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Compare with the USER_TYPE_ constants using equals, e.g.
	 * USER_TYPE_STUDENT.equals(user.getUserType()) is true only for 3 and false for null.
	 */
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	/**
	 * Only code 1 is described; other values, including null, are stored as given.
	 */
	public Integer getUserSource() {
		return userSource;
	}

	public void setUserSource(Integer userSource) {
		this.userSource = userSource;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Null when never set; the getter returns the held Date itself, so changing it changes this
	 * user's expiry.
	 */
	public Date getLdapPasswordExpireTime() {
		return ldapPasswordExpireTime;
	}

	public void setLdapPasswordExpireTime(Date ldapPasswordExpireTime) {
		this.ldapPasswordExpireTime = ldapPasswordExpireTime;
	}

	/**
	 * Null until set; the getter returns the held map itself, so a caller's put or remove changes
	 * this user. The concrete map must be serializable, or serializing the User fails with
	 * NotSerializableException.
	 */
	public Map<String, String> getCustomerInfo() {
		return customerInfo;
	}

	public void setCustomerInfo(Map<String, String> customerInfo) {
		this.customerInfo = customerInfo;
	}
}
