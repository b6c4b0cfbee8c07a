-- 用户中心数据库结构（MariaDB）。
-- LOG 与 API_RECORD 按月按 create_time 分区，分区名 P + yyyyMM，存放小于下月1日的数据；
-- 以后各月的分区由 MaintainDataMapper.createTablePartition（启动时与每天3点）追加。

CREATE TABLE `USER` (
	did BIGINT NOT NULL AUTO_INCREMENT,
	user_name VARCHAR(255),
	password VARCHAR(255),
	salt VARCHAR(255),
	phone VARCHAR(255),
	email VARCHAR(255),
	user_real_name VARCHAR(255),
	user_real_name_pin_yin VARCHAR(255),
	student_id VARCHAR(255),
	identity_code VARCHAR(255),
	school_code VARCHAR(255),
	user_group_uuid VARCHAR(64),
	college VARCHAR(255),
	deparment VARCHAR(255),
	profession VARCHAR(255),
	grade VARCHAR(255),
	classroom VARCHAR(255),
	status INT,
	user_type INT,
	user_status INT,
	sex INT,
	user_source INT,
	create_time DATETIME,
	update_time DATETIME,
	ldap_password_expire_time DATETIME,
	PRIMARY KEY (did),
	KEY idx_user_name (user_name, school_code),
	KEY idx_user_group (user_group_uuid),
	KEY idx_user_update_time (update_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE USER_GROUP (
	user_group_uuid VARCHAR(64) NOT NULL,
	user_group_name VARCHAR(255),
	father_node_uuid VARCHAR(64),
	school_code VARCHAR(255),
	description VARCHAR(255),
	create_time DATETIME,
	update_time DATETIME,
	PRIMARY KEY (user_group_uuid),
	KEY idx_user_group_father (father_node_uuid),
	KEY idx_user_group_school (school_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ORGANIZATION (
	uuid VARCHAR(64) NOT NULL,
	name VARCHAR(255),
	parent_uuid VARCHAR(64),
	PRIMARY KEY (uuid),
	KEY idx_organization_parent (parent_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE R_USER_ORGANIZATION (
	user_organization_uuid VARCHAR(64) NOT NULL,
	organization_uuid VARCHAR(64),
	did BIGINT,
	PRIMARY KEY (user_organization_uuid),
	KEY idx_r_user_organization_did (did),
	KEY idx_r_user_organization_org (organization_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE R_ORGANIZATION_ROLE (
	uuid VARCHAR(64) NOT NULL,
	organization_uuid VARCHAR(64),
	role_uuid VARCHAR(64),
	create_time DATETIME,
	update_time DATETIME,
	PRIMARY KEY (uuid),
	KEY idx_r_organization_role_org (organization_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE SCHOOL (
	school_id INT NOT NULL AUTO_INCREMENT,
	school_code VARCHAR(255),
	school_name VARCHAR(255),
	have_manage INT,
	PRIMARY KEY (school_id),
	KEY idx_school_code (school_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- admin_uuid 存管理员的用户名（SchoolController 以 userName 查询）
CREATE TABLE ADMIN_SCHOOL (
	admin_school_uuid VARCHAR(64) NOT NULL,
	school_code VARCHAR(255),
	admin_uuid VARCHAR(255),
	PRIMARY KEY (admin_school_uuid),
	KEY idx_admin_school_admin (admin_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ADMIN_USER_GROUP (
	admin_user_group_uuid VARCHAR(64) NOT NULL,
	user_group_uuid VARCHAR(64),
	admin_uuid VARCHAR(255),
	PRIMARY KEY (admin_user_group_uuid),
	KEY idx_admin_user_group_admin (admin_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE UC_GRADE (
	uuid VARCHAR(64) NOT NULL,
	grade_name VARCHAR(255),
	PRIMARY KEY (uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE CUSTOM_FIELD (
	custom_field_uuid VARCHAR(64) NOT NULL,
	school_code VARCHAR(255),
	field_name VARCHAR(255),
	field_code VARCHAR(255),
	field_type INT,
	validate_type INT,
	min_value INT,
	max_value INT,
	textarea_cell_size INT,
	textarea_row_size INT,
	select_value TEXT,
	default_value VARCHAR(255),
	prompt_info VARCHAR(255),
	create_time DATETIME,
	update_time DATETIME,
	PRIMARY KEY (custom_field_uuid),
	KEY idx_custom_field_school (school_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE USER_FIELD_VALUE_INFO (
	user_field_value_uuid VARCHAR(64) NOT NULL,
	did BIGINT,
	school_code VARCHAR(255),
	custom_field_uuid VARCHAR(64),
	field_code VARCHAR(255),
	field_value TEXT,
	PRIMARY KEY (user_field_value_uuid),
	KEY idx_user_field_value_did (did),
	KEY idx_user_field_value_field (custom_field_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE LOG (
	log_uuid VARCHAR(64) NOT NULL,
	parent_uuid VARCHAR(64),
	have_sub_log INT,
	log_type INT,
	operator VARCHAR(255),
	msg TEXT,
	create_time DATETIME NOT NULL,
	PRIMARY KEY (log_uuid, create_time),
	KEY idx_log_parent (parent_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
PARTITION BY RANGE COLUMNS (create_time) (
	PARTITION P202612 VALUES LESS THAN ('2027-01-01'),
	PARTITION P202701 VALUES LESS THAN ('2027-02-01')
);

CREATE TABLE API_RECORD (
	api_record_uuid VARCHAR(64) NOT NULL,
	api_method_name VARCHAR(255),
	create_time DATETIME NOT NULL,
	PRIMARY KEY (api_record_uuid, create_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
PARTITION BY RANGE COLUMNS (create_time) (
	PARTITION P202612 VALUES LESS THAN ('2027-01-01'),
	PARTITION P202701 VALUES LESS THAN ('2027-02-01')
);

-- 接口树：parent_code 为上级方法的 method_code，根节点（系统）为 NULL
CREATE TABLE API_METHOD (
	method_uuid VARCHAR(64) NOT NULL,
	method_code VARCHAR(255),
	method_name VARCHAR(255),
	method_url VARCHAR(255),
	parent_code VARCHAR(64),
	PRIMARY KEY (method_uuid),
	KEY idx_api_method_parent (parent_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE API_PERMISSION (
	api_permission_uuid VARCHAR(64) NOT NULL,
	appid VARCHAR(255),
	appkey VARCHAR(255),
	create_time DATETIME,
	PRIMARY KEY (api_permission_uuid),
	KEY idx_api_permission_appid (appid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE R_API_PERMISSION_X_METHOD (
	api_permission_uuid VARCHAR(64) NOT NULL,
	method_uuid VARCHAR(64) NOT NULL,
	KEY idx_r_api_permission_x_method (api_permission_uuid, method_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE SECRET_KEY_INFO (
	secret_key_uuid VARCHAR(64) NOT NULL,
	version VARCHAR(255),
	private_key TEXT,
	is_default INT,
	last_use_date DATETIME,
	create_time DATETIME,
	create_host VARCHAR(255),
	PRIMARY KEY (secret_key_uuid),
	KEY idx_secret_key_version (version)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE PUBLIC_KEY_INFO (
	public_key_uuid VARCHAR(64) NOT NULL,
	public_key TEXT,
	version VARCHAR(255),
	PRIMARY KEY (public_key_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE AUTH_RESULT (
	auth_id VARCHAR(64) NOT NULL,
	auth_code TEXT,
	update_time DATETIME,
	PRIMARY KEY (auth_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IMPORT_RESULT (
	import_result_uuid VARCHAR(64) NOT NULL,
	finish_time DATETIME,
	admin_name VARCHAR(255),
	success_count INT,
	fail_count INT,
	PRIMARY KEY (import_result_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE LDAP_CONFIG_INFO (
	ldap_config_info_uuid VARCHAR(64) NOT NULL,
	school_code VARCHAR(255),
	open_ldap TINYINT(1),
	server_type INT,
	case_sensitive TINYINT(1),
	server_ip VARCHAR(255),
	server_port INT,
	encrypt_mode INT,
	rootdn VARCHAR(255),
	rootpw VARCHAR(255),
	root_entry VARCHAR(255),
	user_object_class VARCHAR(255),
	user_name_attr VARCHAR(255),
	user_pwd_attr VARCHAR(255),
	open_pwd_update TINYINT(1),
	pwd_overdue_day INT,
	anonymous_login TINYINT(1),
	sync_user_group TINYINT(1),
	ldap_user_group_attr VARCHAR(255),
	sync_other_attr TINYINT(1),
	window_ad_dns VARCHAR(255),
	default_user_group_uuid VARCHAR(64),
	server_status INT,
	user_group_name VARCHAR(255),
	create_time DATETIME,
	update_time DATETIME,
	create_host VARCHAR(255),
	update_host VARCHAR(255),
	PRIMARY KEY (ldap_config_info_uuid),
	KEY idx_ldap_config_info_school (school_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE LDAP_SYN_INFO (
	ldap_syn_info_uuid VARCHAR(64) NOT NULL,
	school_code VARCHAR(255),
	ldap_attr_name VARCHAR(255),
	uc_attr_name VARCHAR(255),
	attr_type INT,
	PRIMARY KEY (ldap_syn_info_uuid),
	KEY idx_ldap_syn_info_school (school_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE SM_ROLE (
	role_uuid VARCHAR(64) NOT NULL,
	role_name VARCHAR(255),
	PRIMARY KEY (role_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 权限树：parent_uuid 为上级权限，根节点为 NULL
CREATE TABLE SM_PERMISSION (
	permission_uuid VARCHAR(64) NOT NULL,
	permission_code VARCHAR(255),
	permission_name VARCHAR(255),
	parent_uuid VARCHAR(64),
	PRIMARY KEY (permission_uuid),
	KEY idx_sm_permission_parent (parent_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 角色与权限的关联；用户的角色来自其所在组织（R_USER_ORGANIZATION + R_ORGANIZATION_ROLE）
CREATE TABLE SM_ROLE_PERMISSION (
	role_uuid VARCHAR(64) NOT NULL,
	permission_uuid VARCHAR(64) NOT NULL,
	PRIMARY KEY (role_uuid, permission_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE SYSTEM_VERSION (
	system_uuid VARCHAR(64) NOT NULL,
	system_version_value VARCHAR(255),
	PRIMARY KEY (system_uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- 集群任务锁，task_name 取 ClusterTask 的名称
CREATE TABLE SYS_TASK_RECORD (
	task_name VARCHAR(64) NOT NULL,
	task_running TINYINT(1) NOT NULL DEFAULT 0,
	latest_access_time DATETIME,
	latest_access_ip VARCHAR(255),
	latest_result TINYINT(1),
	pre_record_time DATETIME,
	PRIMARY KEY (task_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
