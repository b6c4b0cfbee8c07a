/*
 * Describes one school's custom user field: how it is shown (text box, text area or drop-down),
 * how its input is limited, and what text appears by default. Every property is a nullable wrapper
 * or reference set through setters, and nothing here checks that the settings fit the chosen
 * fieldType.
 */
package info.torromex.uc.base.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户自定义字段。导出时整页放入 session，故可序列化。
 */
public class CustomField implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * customFieldUuid 主键
	 */
	private String customFieldUuid;

	/**
	 * 学校code
	 */
	private String schoolCode;

	/**
	 * 字段名称
	 */
	private String fieldName;

	/**
	 * 字段code
	 */
	private String fieldCode;

	/**
	 * 字段类型 1：文本框；2：文本域；3：下拉框
	 */
	private Integer fieldType;

	/**
	 * 校验类型
	 */
	private Integer validateType;

	/**
	 * 最小值
	 */
	private Integer minValue;

	/**
	 * 最大值
	 */
	private Integer maxValue;

	/**
	 * 文本域列数
	 */
	private Integer textareaCellSize;

	/**
	 * 文本域行数
	 */
	private Integer textareaRowSize;

	/**
	 * 下拉框选项，逗号分隔
	 */
	private String selectValue;

	/**
	 * 默认值
	 */
	private String defaultValue;

	/**
	 * 提示信息
	 */
	private String promptInfo;

	/**
	 * createTime
	 */
	private Date createTime;

	/**
	 * updateTime
	 */
	private Date updateTime;

	public String getCustomFieldUuid() {
		return customFieldUuid;
	}

	public void setCustomFieldUuid(String customFieldUuid) {
		this.customFieldUuid = customFieldUuid;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldCode() {
		return fieldCode;
	}

	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}

	/**
	 * Only codes 1 to 3 are described; any other number or null is stored as given, since the
	 * setter does no range check.
	 */
	public Integer getFieldType() {
		return fieldType;
	}

	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}

	public Integer getValidateType() {
		return validateType;
	}

	public void setValidateType(Integer validateType) {
		this.validateType = validateType;
	}

	/**
	 * Paired with maxValue; nothing here checks that min does not exceed max, e.g. min 10 and max
	 * 5 are both accepted.
	 */
	public Integer getMinValue() {
		return minValue;
	}

	public void setMinValue(Integer minValue) {
		this.minValue = minValue;
	}

	public Integer getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Integer maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * Column and row counts describe the text area shape (fieldType 2); they are kept even when
	 * another type is chosen.
	 */
	public Integer getTextareaCellSize() {
		return textareaCellSize;
	}

	public void setTextareaCellSize(Integer textareaCellSize) {
		this.textareaCellSize = textareaCellSize;
	}

	public Integer getTextareaRowSize() {
		return textareaRowSize;
	}

	public void setTextareaRowSize(Integer textareaRowSize) {
		this.textareaRowSize = textareaRowSize;
	}

	/**
	 * Holds the drop-down options for fieldType 3 as one string, e.g. "A,B,C" for three options;
	 * splitting it is left to callers.
	 */
	public String getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(String selectValue) {
		this.selectValue = selectValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getPromptInfo() {
		return promptInfo;
	}

	public void setPromptInfo(String promptInfo) {
		this.promptInfo = promptInfo;
	}

	/**
	 * The getter returns the held Date itself, so changing that object changes this field too.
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
}
