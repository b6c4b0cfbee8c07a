-- 用户中心初始数据：只含程序运行所需的行。
-- 管理员 admin 的初始密码见 README（password 列是 DescryptUtil.encrypt 的结果）；
-- 公钥/私钥（版本 1.0）与 API 调用方 uc-demo 的 appkey 为本安装生成。

-- 学校（public.config.system.schoolCode）及其根用户组
INSERT INTO SCHOOL (school_id, school_code, school_name, have_manage) VALUES (1, '10001', '示例学校', 1);
INSERT INTO USER_GROUP (user_group_uuid, user_group_name, father_node_uuid, school_code, description, create_time, update_time) VALUES
	('00000000000000000000000000000001', '示例学校根用户组', NULL, '10001', NULL, NOW(), NOW());

-- 超级管理员（did 1）
INSERT INTO `USER` (did, user_name, password, salt, user_real_name, school_code, user_group_uuid, status, user_type, user_status, sex, user_source, create_time, update_time) VALUES
	(1, 'admin', 'faa79167109d73f5eed5dabc8b56056f', 'a1b2c3', '管理员', '10001', '00000000000000000000000000000001', 1, 2, 1, 1, 0, NOW(), NOW());

-- 组织机构：根节点（管理员属于它，它绑定超级管理员角色），其下“学院”节点是各学院的上级（findCollegeParent）
INSERT INTO ORGANIZATION (uuid, name, parent_uuid) VALUES
	('11111111111111111111111111111111', '示例学校', NULL),
	('00000000000000000000000000000211', '学院', '11111111111111111111111111111111'),
	('00000000000000000000000000000212', '示例学院', '00000000000000000000000000000211');
INSERT INTO R_USER_ORGANIZATION (user_organization_uuid, organization_uuid, did) VALUES ('00000000000000000000000000000201', '11111111111111111111111111111111', 1);
INSERT INTO SM_ROLE (role_uuid, role_name) VALUES ('00000000000000000000000000000101', '超级管理员');
INSERT INTO R_ORGANIZATION_ROLE (uuid, organization_uuid, role_uuid, create_time, update_time) VALUES ('00000000000000000000000000000301', '11111111111111111111111111111111', '00000000000000000000000000000101', NOW(), NOW());

-- 权限树（上级为模块的查看权限），全部授予超级管理员
INSERT INTO SM_PERMISSION (permission_uuid, permission_code, permission_name, parent_uuid) VALUES
	('00000000000000000000000000001100', 'p_user_view', '用户管理', NULL),
	('00000000000000000000000000001101', 'p_user_add', '添加用户', '00000000000000000000000000001100'),
	('00000000000000000000000000001102', 'p_user_edit', '修改用户', '00000000000000000000000000001100'),
	('00000000000000000000000000001103', 'p_user_detail', '用户详情', '00000000000000000000000000001100'),
	('00000000000000000000000000001104', 'p_user_delete', '删除用户', '00000000000000000000000000001100'),
	('00000000000000000000000000001105', 'p_user_open', '启用用户', '00000000000000000000000000001100'),
	('00000000000000000000000000001106', 'p_user_close', '禁用用户', '00000000000000000000000000001100'),
	('00000000000000000000000000001107', 'p_user_import', '导入用户', '00000000000000000000000000001100'),
	('00000000000000000000000000001108', 'p_user_export', '导出用户', '00000000000000000000000000001100'),
	('00000000000000000000000000001200', 'p_user_group_view', '用户组管理', NULL),
	('00000000000000000000000000001201', 'p_user_group_add', '添加用户组', '00000000000000000000000000001200'),
	('00000000000000000000000000001202', 'p_user_group_edit', '修改用户组', '00000000000000000000000000001200'),
	('00000000000000000000000000001203', 'p_user_group_delete', '删除用户组', '00000000000000000000000000001200'),
	('00000000000000000000000000001300', 'p_organization_view', '部门管理', NULL),
	('00000000000000000000000000001301', 'p_organization_add', '添加部门', '00000000000000000000000000001300'),
	('00000000000000000000000000001302', 'p_organization_edit', '修改部门', '00000000000000000000000000001300'),
	('00000000000000000000000000001303', 'p_organization_detail', '部门详情', '00000000000000000000000000001300'),
	('00000000000000000000000000001304', 'p_organization_delete', '删除部门', '00000000000000000000000000001300'),
	('00000000000000000000000000001305', 'p_organization_role', '部门角色', '00000000000000000000000000001300'),
	('00000000000000000000000000001400', 'p_role_permission_view', '角色权限', NULL),
	('00000000000000000000000000001401', 'p_role_permission_add', '添加角色', '00000000000000000000000000001400'),
	('00000000000000000000000000001402', 'p_role_permission_edit', '修改角色', '00000000000000000000000000001400'),
	('00000000000000000000000000001403', 'p_role_permission_detail', '角色详情', '00000000000000000000000000001400'),
	('00000000000000000000000000001404', 'p_role_permission_delete', '删除角色', '00000000000000000000000000001400'),
	('00000000000000000000000000001500', 'p_admin_view', '管理员管理', NULL),
	('00000000000000000000000000001501', 'p_admin_add', '添加管理员', '00000000000000000000000000001500'),
	('00000000000000000000000000001502', 'p_admin_edit', '修改管理员', '00000000000000000000000000001500'),
	('00000000000000000000000000001503', 'p_admin_detail', '管理员详情', '00000000000000000000000000001500'),
	('00000000000000000000000000001504', 'p_admin_delete', '删除管理员', '00000000000000000000000000001500'),
	('00000000000000000000000000001600', 'p_school_view', '学校管理', NULL),
	('00000000000000000000000000001601', 'p_school_edit', '修改学校', '00000000000000000000000000001600'),
	('00000000000000000000000000001602', 'p_no_limit_school', '不限学校', '00000000000000000000000000001600'),
	('00000000000000000000000000001700', 'p_custom_field_view', '自定义字段', NULL),
	('00000000000000000000000000001701', 'p_custom_field_add', '添加字段', '00000000000000000000000000001700'),
	('00000000000000000000000000001702', 'p_custom_field_edit', '修改字段', '00000000000000000000000000001700'),
	('00000000000000000000000000001703', 'p_custom_field_detail', '字段详情', '00000000000000000000000000001700'),
	('00000000000000000000000000001704', 'p_custom_field_delete', '删除字段', '00000000000000000000000000001700'),
	('00000000000000000000000000001705', 'p_custom_field_export', '导出字段', '00000000000000000000000000001700'),
	('00000000000000000000000000001800', 'p_ldap_conf_view', 'LDAP配置', NULL),
	('00000000000000000000000000001801', 'p_ldap_school_edit', '修改学校LDAP配置', '00000000000000000000000000001800'),
	('00000000000000000000000000001900', 'p_apiPermission_view', '接口权限', NULL),
	('00000000000000000000000000001901', 'p_apiPermission_add', '添加接口权限', '00000000000000000000000000001900'),
	('00000000000000000000000000001902', 'p_apiPermission_edit', '修改接口权限', '00000000000000000000000000001900'),
	('00000000000000000000000000001903', 'p_apiPermission_detail', '接口权限详情', '00000000000000000000000000001900'),
	('00000000000000000000000000001904', 'p_apiPermission_delete', '删除接口权限', '00000000000000000000000000001900'),
	('00000000000000000000000000002000', 'p_secretKey_view', '密钥管理', NULL),
	('00000000000000000000000000002001', 'p_secretKey_add', '添加密钥', '00000000000000000000000000002000'),
	('00000000000000000000000000002002', 'p_secretKey_detail', '密钥详情', '00000000000000000000000000002000'),
	('00000000000000000000000000002003', 'p_secretKey_delete', '删除密钥', '00000000000000000000000000002000'),
	('00000000000000000000000000002100', 'p_log_view', '日志管理', NULL),
	('00000000000000000000000000002101', 'p_log_detail', '日志详情', '00000000000000000000000000002100'),
	('00000000000000000000000000002102', 'p_log_export', '导出日志', '00000000000000000000000000002100');
INSERT INTO SM_ROLE_PERMISSION (role_uuid, permission_uuid) SELECT '00000000000000000000000000000101', permission_uuid FROM SM_PERMISSION;

-- 接口加解密密钥（RSA 1024，公钥 X.509、私钥 PKCS#8，Base64），版本 1.0
INSERT INTO PUBLIC_KEY_INFO (public_key_uuid, public_key, version) VALUES ('00000000000000000000000000000401', 'MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAbxfCeHHkcIsrSGOoc3W/sZArWS1dcvzrDVXI365oddhHy7hGOV7/K3W5J/iRwiiWwRtmoyOeTISuwesMtyzBMUKz8jnJuUHSkUixYyTjsJDJAF+88mSpL+xq3JqgpmrKd8Q058moZbSoPtUyfO/OW1arnxQwpS6ZtpRlCfPa6wIDAQAB', '1.0');
INSERT INTO SECRET_KEY_INFO (secret_key_uuid, version, private_key, is_default, last_use_date, create_time, create_host) VALUES
	('00000000000000000000000000000501', '1.0', 'MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAIBvF8J4ceRwiytIY6hzdb+xkCtZLV1y/OsNVcjfrmh12EfLuEY5Xv8rdbkn+JHCKJbBG2ajI55MhK7B6wy3LMExQrPyOcm5QdKRSLFjJOOwkMkAX7zyZKkv7GrcmqCmasp3xDTnyahltKg+1TJ8785bVqufFDClLpm2lGUJ89rrAgMBAAECgYAOhGrTR18EUHkCpEo+Kl2MafXfAyj+ukvUBoFZqnhMhB7gMABSe738/3zCjZM/Z+AY+OyaeOVCnuk+ga/fvj1s0PCbg6C+aqQ3qFFz311+/uzpB5e6BodvKnG7jtstZQpZKjL6vJhncphKrNM/ezIOGyCtUmu/Z6mR/8OhC42o/QJBAP4a4+z7Vf9Ag8tZ4xpHXrAgbouRHHBaTwqPg32Pr57XPb4njuv+gRx1RhTwXMzG0fwfXvnirsvS0Erhl6PydLUCQQCBZEjxPkQmYVKUPwIjs+S5b9qTAftbn/Vj99+UxD0Z/j8JeHH//kZZGfiIdXMMzB+wjkidqzoAE22ic4Eg3XUfAkBll6as5se5J7gJo0RzCznGPRE1Z6zxFoondL1jhAD5BqE+114C6FwCXrjIQlk33f2ySXCVg5XTE9QHPC5+c79JAkBOTlDOnu5Dg/aj/RXgYYh0qTrQaQyjwMSTgXlv4OtRhcrEgn4LfOk6FzuP6fR8tDQhd5p+wRdS4G8jN1/Yce3lAkBDAKOrJYDjapA3W66OtH2jQTfPXyd3pEn5szP0F4L0FV9P2+o309PkXMUrMdKa6rIDsgJ7GQDLooZgWoczmxKg', 1, NOW(), NOW(), '127.0.0.1');

INSERT INTO SYSTEM_VERSION (system_uuid, system_version_value) VALUES ('00000000000000000000000000000601', '1.0.0');
INSERT INTO SYS_TASK_RECORD (task_name, task_running) VALUES ('DO_PARTITION', 0);

-- 接口树：根节点“系统”（method_url 为空，不进接口缓存），其下每个 /rest 接口一行；method_url 为去掉上下文路径的请求路径
INSERT INTO API_METHOD (method_uuid, method_code, method_name, method_url, parent_code) VALUES
	('00000000000000000000000000000700', 'system', '系统', NULL, NULL),
	('00000000000000000000000000000701', 'schoolList', '获取学校列表', '/rest/system/schoolList', 'system'),
	('00000000000000000000000000000702', 'getSchoolInfo', '获取学校信息', '/rest/system/getSchoolInfo', 'system'),
	('00000000000000000000000000000703', 'login', '用户登录', '/rest/user/login', 'system'),
	('00000000000000000000000000000704', 'logout', '用户退出', '/rest/user/logout', 'system'),
	('00000000000000000000000000000705', 'getInfo', '获取用户信息', '/rest/user/getInfo', 'system'),
	('00000000000000000000000000000706', 'getMultiUserInfo', '批量获取用户信息', '/rest/system/getMultiUserInfo', 'system'),
	('00000000000000000000000000000707', 'updatePassword', '修改密码', '/rest/user/updatePassword', 'system'),
	('00000000000000000000000000000708', 'resetPassword', '重置密码', '/rest/system/resetPassword', 'system'),
	('00000000000000000000000000000709', 'getByUserGroup', '获取用户组下的用户信息', '/rest/system/getByUserGroup', 'system'),
	('00000000000000000000000000000710', 'getUserInfoBySchoolCode', '获取学校下的用户信息', '/rest/system/getUserInfoBySchoolCode', 'system'),
	('00000000000000000000000000000711', 'getCollegeInfoBySchoolCode', '获取学校下的学院信息', '/rest/system/getCollegeInfoBySchoolCode', 'system'),
	('00000000000000000000000000000712', 'getGradeInfoBySchoolCode', '获取学校下的年级信息', '/rest/system/getGradeInfoBySchoolCode', 'system'),
	('00000000000000000000000000000713', 'getClassInfoByCollege', '获取学院下的班级信息', '/rest/system/getClassInfoByCollege', 'system'),
	('00000000000000000000000000000714', 'getUserInfoByCollege', '获取学院下的用户信息', '/rest/system/getUserInfoByCollege', 'system'),
	('00000000000000000000000000000715', 'getUserInfoBySpecialCondition', '获取全部非学生的用户信息(单系统)', '/rest/system/getUserInfoBySpecialCondition', 'system'),
	('00000000000000000000000000000716', 'getClassInfoBySchoolCode', '获取学校下的班级信息', '/rest/system/getClassInfoBySchoolCode', 'system'),
	('00000000000000000000000000000717', 'addUser', '添加用户', '/rest/system/addUser', 'system'),
	('00000000000000000000000000000718', 'updateUser', '修改用户', '/rest/system/updateUser', 'system'),
	('00000000000000000000000000000719', 'getUserByChangeTime', '获取变更的用户', '/rest/system/getUserByChangeTime', 'system'),
	('00000000000000000000000000000720', 'getUserGroup', '获取用户组', '/rest/system/getUserGroup', 'system'),
	('00000000000000000000000000000721', 'getMultiUserInfoUl', '批量获取用户信息(大批量)', '/rest/system/getMultiUserInfoUl', 'system'),
	('00000000000000000000000000000722', 'findByUserName', '根据用户名查询用户', '/rest/system/findByUserName', 'system'),
	('00000000000000000000000000000723', 'findPagedUser', '分页查询用户', '/rest/system/findPagedUser', 'system'),
	('00000000000000000000000000000724', 'getUserTypeList', '获取用户类型列表', '/rest/system/getUserTypeList', 'system'),
	('00000000000000000000000000000725', 'getUserStatusList', '获取用户状态列表', '/rest/system/getUserStatusList', 'system'),
	('00000000000000000000000000000726', 'updatePwd', '修改密码(新)', '/rest/user/updatePwd', 'system'),
	('00000000000000000000000000000727', 'getPwdByUserName', '根据用户名获取密码', '/rest/user/login/getPwdByUserName', 'system'),
	('00000000000000000000000000000728', 'getUserByUserName', '根据用户名获取用户', '/rest/user/login/getUserByUserName', 'system'),
	('00000000000000000000000000000729', 'getUserByIdentityCode', '根据身份证号获取用户', '/rest/user/login/getUserByIdentityCode', 'system'),
	('00000000000000000000000000000730', 'getUserByUserNameAndPassword', '根据用户名和密码获取用户', '/rest/user/login/getUserByUserNameAndPassword', 'system'),
	('00000000000000000000000000000731', 'resetPwd', '重置密码(新)', '/rest/user/resetPwd', 'system');

-- 供试用接口的调用方，可调用全部接口
INSERT INTO API_PERMISSION (api_permission_uuid, appid, appkey, create_time) VALUES ('00000000000000000000000000000801', 'uc-demo', '97eb3fcb97d08efea43cb1e192dd7570', NOW());
INSERT INTO R_API_PERMISSION_X_METHOD (api_permission_uuid, method_uuid) SELECT '00000000000000000000000000000801', method_uuid FROM API_METHOD WHERE parent_code IS NOT NULL;
