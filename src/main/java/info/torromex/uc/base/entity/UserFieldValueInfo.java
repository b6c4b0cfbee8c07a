/*
 * Stores one fieldValue string against a did and schoolCode, and names the field both by
 * customFieldUuid and by fieldCode.
 */
package info.torromex.uc.base.entity;

public class UserFieldValueInfo {
	/**
	 * userFieldValueUuid
	 */
	private String userFieldValueUuid;
	/**
	 * did
	 */
	private Long did;
	/**
	 * schoolCode
	 */
	private String schoolCode;
	/**
	 * customFieldUuid
	 */
	private String customFieldUuid;
	/**
	 * 自定义字段code名称
	 */
	private String fieldCode;	
	/**
	 * fieldValue
	 */
	private String fieldValue;

	public String getUserFieldValueUuid() {
		return userFieldValueUuid;
	}

	public void setUserFieldValueUuid(String userFieldValueUuid) {
		this.userFieldValueUuid = userFieldValueUuid;
	}

	/**
	 * did is a boxed Long, so it can be null, and unboxing it into a long throws
	 * NullPointerException.
	 */
	public Long getDid() {
		return did;
	}

	public void setDid(Long did) {
		this.did = did;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getCustomFieldUuid() {
		return customFieldUuid;
	}

	public void setCustomFieldUuid(String customFieldUuid) {
		this.customFieldUuid = customFieldUuid;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}

	/**
	 * The value is held as a plain String, so any number or date must be parsed by the caller.
	 */
	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
	
	

}
