/*
 * Constants for LDAP user sync: the source code marking LDAP users, attribute type codes, and
 * string keys naming user fields, the LDAP password and user group names.
 */
package info.torromex.uc.base.constants;

public class LdapConstants {
    //用户来源
    public static final int USER_SOURCE_LDAP = 1;//1=Ldap
    /**
     * Type 1 marks user-group attributes and 2 every other attribute.
     */
    public static final int ATTR_TYPE_USER_GROUP = 1;
    public static final int ATTR_TYPE_OTHER = 2;
    public static final String UC_USER_GROUP_NAME = "UC_USER_GROUP_NAME";//已同步用户组名

    public static final String UC_USER_PHONE = "phone";

    public static final String UC_STUDENT_ID = "studentId";//学生学号



    public static final String UC_IDENTITY_CODE = "identityCode";//身份证号

    public static final String UC_COLLEGE = "college";//学院
    public static final String UC_CLASSROOM = "classRoom";
    public static final String UC_GRADE = "grade";
    public static final String UC_USER_TYPE = "userType";//用户类型
    public static final String UC_EMAIL = "email";
    public static final String UC_USER_SEX = "sex";//性别
    public static final String UC_REAL_NAME = "realName";
    public static final String UC_PROFESSION = "profession";
    /**
     * The KEY_ constants are upper-case tokens, unlike the camelCase UC_ field names above.
     */
    public static final String KEY_LDAP_PWD = "LDAPPWD";//用户密码
    public static final String KEY_LDAP_USER_GROUP = "LDAPUSERGROUP";//用户在ldap的用户组名
    public static final String KEY_UC_USER_GROUP = "UCUSERGROUP";//映射UC的用户组名
}
