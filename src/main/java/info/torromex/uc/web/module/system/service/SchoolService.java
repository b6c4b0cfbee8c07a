package info.torromex.uc.web.module.system.service;

import info.torromex.uc.base.entity.School;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

/**
 * 学校信息管理
 *
 */
public interface SchoolService extends BaseService{
	/**
     * 获得所有学校列表信息
     * @return List
     */
    List<School> findAll();

    /**
     * 根据学校编码获得学校信息
     * @param schoolCode 学校编码 
     * @return School
     */
	School findBySchoolCode(String schoolCode);
    

	/**
     * 根据页码分页查询列表信息
     * @param pager Pager对象
     * @return Pager对象
     */
    Pager<School> findPageList(Pager<School> pager);
    
	/**
	 * 根据主键查询
	 * @param id
	 * @return
	 */
	School selectByPrimaryKey(Integer id);

	/**
	 * 设置学校自动化部署权限
	 * @param schoolIds
	 */
	void setDeployBatchSchool(List<String> schoolIds);

	/**
	 * 取消设置学校自动化部署权限
	 * @param schoolIds
	 */
	void setUndeployBatchSchool(List<String> schoolIds);

	
}
