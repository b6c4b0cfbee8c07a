/*
 * Declares the contract for per-user custom field values, keyed by a user's long did and, for
 * single records, a custom field id. Adding and updating by did take the school code and the HTTP
 * request, while the single-record add and update take a prepared UserFieldValueInfo instead.
 * Values can be read as a map, a list or one record, deleted by user or by custom field, and
 * checked against a CustomField definition.
 */
package info.torromex.uc.web.module.bussiness.service;

import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.UserFieldValueInfo;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface UserFieldValueInfoService extends BaseService{


	/** 添加用户自定义字段值
	 * @param did 用户id
	 * @param schoolCode 学校编码
	 */
	public void addUserFieldValueInfo(long did, String schoolCode, HttpServletRequest request)throws UcRuntimeException;

	/**
	 * Returns values as a String-to-String map, while findUserFieldValueInfoListByDid returns full
	 * UserFieldValueInfo records for the same did.
	 */
	public Map<String, String> findUserFieldValueInfoMapByDid(long did);
	
	/**
	 * 修改自定义字段值
	 * @param did
	 * @param schoolCode
	 */
	public void updateUserCustomFieldValueByDid(long did, String schoolCode, HttpServletRequest request);
	
	
	/**
	 * 根据did删除自定义字段
	 * @param did
	 */
	public void deleteUserCustomFieldValueByDid(long did);

	/**
	 * 根据自定义字段id删除自定义字段值
	 * @param customFieldUuid
	 */
	public void deleteUserCustomFieldValueByCusUuid(String customFieldUuid);

	/**
	 * 校验自定义字段
	 * @param customField
	 */
	public void validCustomFieldValue(CustomField customField, String value);

	public UserFieldValueInfo findUserFieldValueInfoByDidAndCustomId(long did, String customId);
	
	public List<UserFieldValueInfo> findUserFieldValueInfoListByDid(long did);
	
	public void updateUserCustomFieldValue(UserFieldValueInfo ufvi);
	
	public void addUserCustomFieldValue(UserFieldValueInfo ufvi);
}
