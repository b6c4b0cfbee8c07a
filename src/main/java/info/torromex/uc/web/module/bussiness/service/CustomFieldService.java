package info.torromex.uc.web.module.bussiness.service;

import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

public interface CustomFieldService extends BaseService{

	 /**
	   * 获取自定义字段列表
	   * @param pager
	   * @return
	   */
	  public Pager<CustomField> findPageList(Pager<CustomField> pager);
	
	  /**
	   * 添加自定义字段
	   * @param cf
	   * @throws UcRuntimeException
	   */
	  public void addUserCustomField(CustomField cf) throws UcRuntimeException;
	  
	  /**
	   * 根据uuid查询
	   * @param uniqueId
	   */
	  public CustomField findByUuid(String uniqueId);
	  
	  /**
	   * 修改自定义字段
	   * @param cf
	   * @throws UcRuntimeException
	   */
	  public void updateCustomField(CustomField cf) throws UcRuntimeException;
	
	  /**
	   * 删除自定义字段
	   * @param uuids
	   */
	  public void deleteUserCustomField(String[] uuids);

	/**
	 * 根据学校编码获取没有删除并且是活动的自定义字段 普通用户
	 * 
	 * @param schoolCode
	 * @return
	 */
	  public List<CustomField> findAllBySchoolCode(String schoolCode);

	
}
