/*
 * Pairs an LDAP attribute name with a uc field name for a schoolCode, plus an attrType flag.
 */
package info.torromex.uc.base.entity;

import java.io.Serializable;

public class LdapSynInfo implements Serializable{
	private static final long serialVersionUID = 1L;	
	/**
	 * ldapSynInfoUuid  
	 */
	private String ldapSynInfoUuid;
	
	/**
	 * schoolCode  
	 */
	private String schoolCode;
	
	/**
	 * ldap的属性
	 */
	private String ldapAttrName;
	
	/**
	 * uc的字段
	 */
	private String ucAttrName;
	
	/**
	 * 属性类型，0：正常的属性字段；1：特殊字段处理的属性字段；
	 */
	private int attrType;
	
	/**
	 * The empty constructor lets reflective mappers create instances and fill them through
	 * setters; attrType then stays 0.
	 */
	public LdapSynInfo() {
		
	}
	
	/**
	 * The uc name comes first and the LDAP name second, the reverse of the field order, so
	 * swapping them silently crosses the mapping. The uuid and schoolCode stay null until set.
	 */
	public LdapSynInfo(String ucAttrName, String ldapAttrName, int attrType) {
		this.ucAttrName = ucAttrName;
		this.ldapAttrName = ldapAttrName;
		this.attrType = attrType;
	}
	
	public String getLdapSynInfoUuid() {
		return ldapSynInfoUuid;
	}

	public void setLdapSynInfoUuid(String ldapSynInfoUuid) {
		this.ldapSynInfoUuid = ldapSynInfoUuid;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getLdapAttrName() {
		return ldapAttrName;
	}

	public void setLdapAttrName(String ldapAttrName) {
		this.ldapAttrName = ldapAttrName;
	}

	public String getUcAttrName() {
		return ucAttrName;
	}

	public void setUcAttrName(String ucAttrName) {
		this.ucAttrName = ucAttrName;
	}


	public int getAttrType() {
		return attrType;
	}
	public void setAttrType(int attrType) {
		this.attrType = attrType;
	}
	
}
