/*
 * Permission codes for the management pages, one string per module and action, following the
 * pattern p_<module>_<action>. The secretKey and apiPermission segments are camelCase while every
 * other code is lower case.
 */
package info.torromex.uc.base.constants;

public class  PermissionConstants {

	//管理员
	public static final String P_ADMIN_ADD = "p_admin_add";
	/**
	 * Admin accounts have the full five actions: add, delete, edit, detail and view.
	 */
	public static final String P_ADMIN_DELETE = "p_admin_delete";
	public static final String P_ADMIN_EDIT = "p_admin_edit";
	public static final String P_ADMIN_DETAIL = "p_admin_detail";
	public static final String P_ADMIN_VIEW = "p_admin_view";
	//角色权限
	public static final String P_ROLE_PERMISSION_VIEW = "p_role_permission_view";
	/**
	 * Role permissions have the same five actions as admins.
	 */
	public static final String P_ROLE_PERMISSION_DETAIL = "p_role_permission_detail";
	public static final String P_ROLE_PERMISSION_ADD = "p_role_permission_add";
	public static final String P_ROLE_PERMISSION_EDIT = "p_role_permission_edit";
	public static final String P_ROLE_PERMISSION_DELETE = "p_role_permission_delete";
	//部门
	public static final String P_ORGANIZATION_VIEW = "p_organization_view";
	/**
	 * Organization adds p_organization_role to the five standard actions.
	 */
	public static final String P_ORGANIZATION_ADD = "p_organization_add";
	public static final String P_ORGANIZATION_EDIT = "p_organization_edit";
	public static final String P_ORGANIZATION_DETAIL = "p_organization_detail";
	public static final String P_ORGANIZATION_DELETE = "p_organization_delete";
	public static final String P_ORGANIZATION_ROLE = "p_organization_role";


	//秘钥
	public static final String P_SECRETKEY_VIEW = "p_secretKey_view";
	/**
	 * Secret keys have view, detail, add and delete; there is no edit code.
	 */
	public static final String P_SECRETKEY_DETAIL = "p_secretKey_detail";
	public static final String P_SECRETKEY_ADD = "p_secretKey_add";
	public static final String P_SECRETKEY_DELETE = "p_secretKey_delete";

	//日志记录
	public static final String P_LOG_VIEW = "p_log_view";
	/**
	 * Logs have view, detail and export only.
	 */
	public static final String P_LOG_DETAIL = "p_log_detail";
	public static final String P_LOG_EXPORT = "p_log_export";

	//ldap
	public static final String P_LDAP_CONF_VIEW = "p_ldap_conf_view";
	/**
	 * LDAP has a config view and a per-school edit, with different second segments.
	 */
	public static final String P_LDAP_SCHOOL_EDIT = "p_ldap_school_edit";

	//用户组
	public static final String P_USER_GROUP_ADD = "p_user_group_add";
	/**
	 * User groups have add, delete, edit and view but no detail code.
	 */
	public static final String P_USER_GROUP_DELETE = "p_user_group_delete";
	public static final String P_USER_GROUP_EDIT = "p_user_group_edit";
	public static final String P_USER_GROUP_VIEW = "p_user_group_view";

	//api权限
	public static final String P_APIPERMISSION_ADD = "p_apiPermission_add";
	/**
	 * API permissions have the five standard actions.
	 */
	public static final String P_APIPERMISSION_DELETE = "p_apiPermission_delete";
	public static final String P_APIPERMISSION_EDIT = "p_apiPermission_edit";
	public static final String P_APIPERMISSION_DETAIL = "p_apiPermission_detail";
	public static final String P_APIPERMISSION_VIEW = "p_apiPermission_view";

	//用户管理
	public static final String P_USER_ADD = "p_user_add";
	/**
	 * Users add open, close, import and export to the five standard actions, nine codes in all.
	 */
	public static final String P_USER_DELETE = "p_user_delete";
	public static final String P_USER_EDIT = "p_user_edit";
	public static final String P_USER_DETAIL = "p_user_detail";
	public static final String P_USER_VIEW = "p_user_view";
	public static final String P_USER_OPEN = "p_user_open";
	public static final String P_USER_CLOSE = "p_user_close";
	public static final String P_USER_IMPORT = "p_user_import";
	public static final String P_USER_EXPORT = "p_user_export";


	//学校
	public static final String P_SCHOOL_VIEW = "p_school_view";
	/**
	 * School has view and edit only.
	 */
	public static final String P_SCHOOL_EDIT = "p_school_edit";

	//自定义字段
	public static final String P_CUSTOM_FIELD_VIEW = "p_custom_field_view";
	/**
	 * Custom fields have the five standard actions plus export.
	 */
	public static final String P_CUSTOM_FIELD_ADD = "p_custom_field_add";
	public static final String P_CUSTOM_FIELD_DELETE = "p_custom_field_delete";
	public static final String P_CUSTOM_FIELD_EDIT = "p_custom_field_edit";
	public static final String P_CUSTOM_FIELD_DETAIL = "p_custom_field_detail";
	public static final String P_CUSTOM_FIELD_EXPORT = "p_custom_field_export";

}
