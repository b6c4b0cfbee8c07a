/*
 * Manages custom user field definitions. Insert and update both normalize the field by type before
 * writing. Type 1 (single-line text) and type 2 (multi-line text) get length bounds with defaults
 * 0 and 128, and type 2 also gets a textarea cell size of 18 and a row size of 3. Every other type
 * drops those settings and keeps only a select value. Deleting a field also deletes its stored
 * values through UserFieldValueInfoService, and paging parses the pager's JSON search text into a
 * condition shared by the list and count queries.
 */
package info.torromex.uc.web.module.bussiness.service.impl;

import info.torromex.uc.base.dao.CustomFieldMapper;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.web.module.bussiness.service.CustomFieldService;
import info.torromex.uc.web.module.bussiness.service.UserFieldValueInfoService;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("customFieldService")
public class CustomFieldServiceImpl extends BaseServiceImpl implements
		CustomFieldService {

	@Autowired
	private CustomFieldMapper customFieldMapper;
	
	@Autowired
	private UserFieldValueInfoService userFieldValueInfoService;

	@Override
	public void addUserCustomField(CustomField customField) throws UcRuntimeException {
		// The creation time is stamped here, overwriting anything the caller set.
		customField.setCreateTime(new Date());
		
		if(customField.getFieldType()==1){//文本
			
			if(customField.getMinValue()==null){
				customField.setMinValue(0);
			}
			if(customField.getMaxValue()==null){
				customField.setMaxValue(128);
			}
			// Single-line text has no textarea sizes or options, so these are cleared, while a
			// validate type given by the caller is kept.
			customField.setTextareaCellSize(null);
			customField.setTextareaRowSize(null);
			customField.setSelectValue("");
		}else if(customField.getFieldType()==2){//多行文本
			if(customField.getMinValue()==null){
				customField.setMinValue(0);
			}
			if(customField.getMaxValue()==null){
				customField.setMaxValue(128);
			}
			if(customField.getTextareaCellSize()==null){
				customField.setTextareaCellSize(18);
			}
			if(customField.getTextareaRowSize()==null){
				customField.setTextareaRowSize(3);
			}
			// For example, type 2 with only maxValue 64 given is stored with min 0, max 64, cell
			// size 18 and row size 3.
			customField.setSelectValue("");
		}else{
			// Any other type keeps the caller's select value and loses its bounds, sizes and
			// validate type.
			customField.setMinValue(null);
			customField.setMaxValue(null);
			customField.setTextareaCellSize(null);
			customField.setTextareaRowSize(null);
			customField.setValidateType(null);
		}
		customFieldMapper.insert(customField);
	}

	@Override
	public CustomField findByUuid(String customFieldUuid) {
		return customFieldMapper.findByPrimaryKey(customFieldUuid);
	}

	@Override
	public void updateCustomField(CustomField customField) throws UcRuntimeException {
		// Starts from the stored record, so properties not copied below keep their saved values;
		// the caller's create time, for instance, is ignored.
		CustomField customFieldTemp = this.findByUuid(customField
				.getCustomFieldUuid());
		customFieldTemp.setUpdateTime(new Date());
		customFieldTemp.setPromptInfo(customField.getPromptInfo());
		customFieldTemp.setDefaultValue(customField.getDefaultValue());
		// The validate type is copied for every type here, but the last branch clears it again.
		customFieldTemp.setValidateType(customField.getValidateType());
		customFieldTemp.setFieldType(customField.getFieldType());
		
		// The branch follows the incoming type, and unlike insertion, an explicit value always
		// wins over the default.
		if(customField.getFieldType()==1){//文本
			if(customField.getMinValue()==null){
				customFieldTemp.setMinValue(0);
			}else{
				customFieldTemp.setMinValue(customField.getMinValue());
			}
			if(customField.getMaxValue()==null){
				customFieldTemp.setMaxValue(128);
			}else{
				customFieldTemp.setMaxValue(customField.getMaxValue());
			}
			customFieldTemp.setTextareaCellSize(null);
			customFieldTemp.setTextareaRowSize(null);
			customFieldTemp.setSelectValue("");
		}else if(customField.getFieldType()==2){//多行文本
			if(customField.getMinValue()==null){
				customFieldTemp.setMinValue(0);
			}else{
				customFieldTemp.setMinValue(customField.getMinValue());
			}
			if(customField.getMaxValue()==null){
				customFieldTemp.setMaxValue(128);
			}else{
				customFieldTemp.setMaxValue(customField.getMaxValue());
			}
			if(customField.getTextareaCellSize()==null){
				customFieldTemp.setTextareaCellSize(18);
			}else{
				customFieldTemp.setTextareaCellSize(customField.getTextareaCellSize());
			}
			if(customField.getTextareaRowSize()==null){
				customFieldTemp.setTextareaRowSize(3);
			}else{
				customFieldTemp.setTextareaRowSize(customField.getTextareaRowSize());
			}
			customFieldTemp.setSelectValue("");
		}else{
			// Only this branch takes the select value from the caller; both text types get an
			// empty one.
			customFieldTemp.setSelectValue(customField.getSelectValue());
			customFieldTemp.setMinValue(null);
			customFieldTemp.setMaxValue(null);
			customFieldTemp.setTextareaCellSize(null);
			customFieldTemp.setTextareaRowSize(null);
			customFieldTemp.setValidateType(null);
		}
		
		customFieldMapper.updateByPrimaryKey(customFieldTemp);
	}
	
	@Override
	public void deleteUserCustomField(String[] ids) {
		if (ids != null) {
			for (String customFieldUuid : ids) {
				// Each field row is removed before its values; a null array deletes nothing.
				customFieldMapper.deleteByPrimaryKey(customFieldUuid);
				//删除自定义字段值
				userFieldValueInfoService.deleteUserCustomFieldValueByCusUuid(customFieldUuid);
			}
		}
	}	

	@Override
	public List<CustomField> findAllBySchoolCode(String schoolCode) {
		return customFieldMapper.findAllBySchoolCode(schoolCode);
	}

	@Override
	public Pager<CustomField> findPageList(Pager<CustomField> pager) {
		// 转换搜索条件
		JSONArray searchCondition = null;
		if (pager != null) {
			// Empty or null search text leaves the condition null; otherwise the text must parse
			// as a JSON array.
			if (!StringUtils.isEmpty(pager.getSearch())) {
				searchCondition = JSONArray.fromObject(pager.getSearch());
			}
		}
		// 查询列表并回填pager
		List<CustomField> list = customFieldMapper.findPageList(pager,
				searchCondition);
		pager.setRows(list);
		// The count query gets only the condition and not the pager, so the total does not depend
		// on the page position or size.
		pager.setTotal(customFieldMapper.getCount(searchCondition));
		return pager;
	}
}
