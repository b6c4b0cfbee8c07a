/*
 * Holds one LDAP-to-uc attribute mapping as a serializable bean with a getter and setter for each
 * field.
 */
package info.torromex.uc.base.entity;

import java.io.Serializable;

/**
 * Maps one LDAP attribute to one uc field for a school; attrType is 1 for the user-group attribute
 * and 2 for any other (LdapConstants.ATTR_TYPE_USER_GROUP, ATTR_TYPE_OTHER).
 */
public class LdapSynInfo implements Serializable{
	/**
	 * Changing this value makes instances serialized before the change fail to deserialize.
	 */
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
	 * 属性类型，1：用户组属性；2：其他属性
	 */
	private int attrType;
	
	/**
	 * Leaves every String field null and attrType 0, which is neither of the two documented types,
	 * so attrType must be set afterwards.
	 */
	public LdapSynInfo() {
		
	}
	
	/**
	 * Sets only the mapping pair and type, leaving ldapSynInfoUuid and schoolCode null; the uc
	 * name comes first, the reverse of the field order.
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


	/**
	 * Returns 0 when never set, since attrType is a primitive int.
	 */
	public int getAttrType() {
		return attrType;
	}
	public void setAttrType(int attrType) {
		this.attrType = attrType;
	}
	
}
