/*
 * Holds LDAP connection and sync settings for a schoolCode as a serializable bean with field
 * defaults and plain accessors. It also has three derived properties that are not stored.
 * isNeedCheckLdapState and isNeedClearPassword decide from openLdap, serverType, encryptMode and
 * anonymousLogin. getLdapCheckResult turns serverStatus into a localized message through
 * MessageUtil. The defaults apply only to objects built through the constructor, so a new instance
 * starts with serverType 0, loopback at port 389 and encryptMode 1.
 */
package info.torromex.uc.base.entity;

import info.torromex.uc.web.util.MessageUtil;

import java.beans.Transient;
import java.io.Serializable;
import java.util.Date;

public class LdapConfigInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after fields are added;
	 * on deserialization such fields take Java defaults, not the initializers above.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * ldapConfigInfoUuid  
	 */
	private String ldapConfigInfoUuid;	
	/**
	 * schoolCode  
	 */
	private String schoolCode;	
	/**
	 * 是否开启ldap 
	 */
	private boolean openLdap;	
	/**
	 * 服务器的类型  0：域；1：目录
	 */
	private int serverType = 0;	
	
	/**
	 * 是否区分大小写
	 */
	private boolean caseSensitive = true;	
	/**
	 * Ldap服务器域名或ip 
	 */
	private String serverIp = "127.0.0.1";	
	/**
	 * serverPort 
	 */
	private int serverPort = 389;
	/**
	 * encryptMode 
	 */
	private int encryptMode = 1;
	/**
	 * rootdn 
	 */
	private String rootdn;	
	/**
	 * rootpw 
	 */
	private String rootpw;
	/**
	 * rootEntry 
	 */
	private String rootEntry;
	/**
	 * 用户所在的 Object Class 
	 */
	private String userObjectClass;
	/**
	 * 用户名属性 在ldap中对应的字段 
	 */
	private String userNameAttr;
	/**
	 * 用户密码属性 
	 */
	private String userPwdAttr;	
	/**
	 * openPwdUpdate 
	 */
	private boolean openPwdUpdate;
	/**
	 * 修改密码天数 
	 */
	private int pwdOverdueDay = 7;
	
	/**
	 * 是否开启匿名登陆
	 */
	private boolean anonymousLogin = false;	

	
		
	/**
	 * 是否同步用户组
	 */
	private boolean syncUserGroup = false;
	/**
	 * 用户所在组在ldap中对应的字段
	 */
	private String ldapUserGroupAttr;
	/**
	 * 是否同步额外的属性
	 */
	private boolean syncOtherAttr = false;

	
	/**
	 * windowAdDns 
	 */
	private String windowAdDns;
	/**
	 * 同步后用户的默认用户组的UUID 
	 */
	private String defaultUserGroupUuid;
	/**
	 * 连接状态0：异常；1：正常
	 */
	private int serverStatus;
	/**
	 * 前端显示，默认用户组名称
	 */
	private String  userGroupName;
	/**
	 * createTime 
	 */
	protected Date createTime;
	/**
	 * updateTime 
	 */
	protected Date updateTime;
	/**
	 * createHost 
	 */
	protected String createHost;
	/**
	 * updateHost 
	 */
	protected String updateHost;
	public String getLdapConfigInfoUuid() {
		return ldapConfigInfoUuid;
	}
	public void setLdapConfigInfoUuid(String ldapConfigInfoUuid) {
		this.ldapConfigInfoUuid = ldapConfigInfoUuid;
	}
	public String getSchoolCode() {
		return schoolCode;
	}
	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}
	public boolean getOpenLdap() {
		return openLdap;
	}
	public void setOpenLdap(boolean openLdap) {
		this.openLdap = openLdap;
	}
	public int getServerType() {
		return serverType;
	}
	public void setServerType(int serverType) {
		this.serverType = serverType;
	}
	public boolean getCaseSensitive() {
		return caseSensitive;
	}
	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		// serverIp defaults to loopback and serverPort to 389, the standard LDAP port; the setters
		// accept any value without checking it.
		this.serverIp = serverIp;
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public int getEncryptMode() {
		return encryptMode;
	}
	public void setEncryptMode(int encryptMode) {
		this.encryptMode = encryptMode;
	}
	public String getRootdn() {
		return rootdn;
	}
	public void setRootdn(String rootdn) {
		this.rootdn = rootdn;
	}
	public String getRootpw() {
		return rootpw;
	}
	public void setRootpw(String rootpw) {
		this.rootpw = rootpw;
	}
	public String getRootEntry() {
		return rootEntry;
	}
	public void setRootEntry(String rootEntry) {
		this.rootEntry = rootEntry;
	}
	public String getUserObjectClass() {
		return userObjectClass;
	}
	public void setUserObjectClass(String userObjectClass) {
		this.userObjectClass = userObjectClass;
	}
	public String getUserNameAttr() {
		return userNameAttr;
	}
	public void setUserNameAttr(String userNameAttr) {
		this.userNameAttr = userNameAttr;
	}
	public String getUserPwdAttr() {
		return userPwdAttr;
	}
	public void setUserPwdAttr(String userPwdAttr) {
		this.userPwdAttr = userPwdAttr;
	}
	public boolean getOpenPwdUpdate() {
		return openPwdUpdate;
	}
	public void setOpenPwdUpdate(boolean openPwdUpdate) {
		this.openPwdUpdate = openPwdUpdate;
	}
	public int getPwdOverdueDay() {
		return pwdOverdueDay;
	}
	/**
	 * pwdOverdueDay starts at 7, and the setter takes any int, including zero or negative values.
	 */
	public void setPwdOverdueDay(int pwdOverdueDay) {
		this.pwdOverdueDay = pwdOverdueDay;
	}
	
	
	public boolean isAnonymousLogin() {
		return anonymousLogin;
	}
	public void setAnonymousLogin(boolean anonymousLogin) {
		this.anonymousLogin = anonymousLogin;
	}
	public boolean getSyncUserGroup() {
		return syncUserGroup;
	}
	public void setSyncUserGroup(boolean syncUserGroup) {
		this.syncUserGroup = syncUserGroup;
	}
	public String getLdapUserGroupAttr() {
		return ldapUserGroupAttr;
	}
	public void setLdapUserGroupAttr(String ldapUserGroupAttr) {
		this.ldapUserGroupAttr = ldapUserGroupAttr;
	}
	public boolean getSyncOtherAttr() {
		return syncOtherAttr;
	}
	public void setSyncOtherAttr(boolean syncOtherAttr) {
		this.syncOtherAttr = syncOtherAttr;
	}
	public String getWindowAdDns() {
		return windowAdDns;
	}
	public void setWindowAdDns(String windowAdDns) {
		this.windowAdDns = windowAdDns;
	}
	public String getDefaultUserGroupUuid() {
		return defaultUserGroupUuid;
	}
	public void setDefaultUserGroupUuid(String defaultUserGroupUuid) {
		this.defaultUserGroupUuid = defaultUserGroupUuid;
	}
	public int getServerStatus() {
		return serverStatus;
	}
	public void setServerStatus(int serverStatus) {
		this.serverStatus = serverStatus;
	}
	public String getUserGroupName() {
		return userGroupName;
	}
	public void setUserGroupName(String userGroupName) {
		this.userGroupName = userGroupName;
	}
	/**
	 * Returns the stored Date object itself, so a caller that mutates it changes this config's
	 * timestamp.
	 */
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
	public String getCreateHost() {
		return createHost;
	}
	public void setCreateHost(String createHost) {
		this.createHost = createHost;
	}
	public String getUpdateHost() {
		return updateHost;
	}
	public void setUpdateHost(String updateHost) {
		this.updateHost = updateHost;
	}
	
	/**
	 * java.beans.Transient marks this derived property for bean introspection only; it has no
	 * backing field, so Java serialization never stores it. It is true only when openLdap is on
	 * and serverType is 0; LDAP off or serverType 1 gives false.
	 */
	@Transient
	public boolean isNeedCheckLdapState() {
		if(openLdap&&serverType==0) {
			return true;
		}
		return false;
	}
	
	/**
	 * serverStatus 1 gives the normal-state message, and any other value, including the default 0,
	 * gives the abnormal one; the text is looked up by key through MessageUtil.
	 */
	@Transient
	public String getLdapCheckResult() {
		if(this.serverStatus==1) {
			return MessageUtil.getMessage("ldapConfig.ldap.state.normal");
		}
		
		return MessageUtil.getMessage("ldapConfig.ldap.state.abnormal");
	}
	
	/**
	 * The flag starts false, and only an open LDAP can set it; the three checks are independent,
	 * so any one of them makes it true. Example: openLdap on, encryptMode 0, anonymousLogin off
	 * and serverType 0 gives false; turning anonymousLogin on gives true. With the default
	 * encryptMode 1 and openLdap on, it is true. An encryptMode other than 0 or 1 counts only
	 * through serverType 1.
	 */
	@Transient
	public boolean isNeedClearPassword() {
		boolean flag = false;
		if(openLdap) {
			if(encryptMode==1) {
				flag = true;
			}
			if(encryptMode==0&& isAnonymousLogin()) {
				flag = true;
			}
			if(this.getServerType()==1) {
				flag = true;
			}
		}
		return flag;
	}
}
