package info.torromex.uc.web.module.bussiness.service;

import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

public interface UserGroupService extends BaseService{

	/**
	 * 通过学校code 查询父亲节点
	 * @param schoolCode
	 */
	public List<UserGroup> findAllParentUserGroupBySchoolCode(String schoolCode);
	/**
	 * 查询儿子节点
	 * @param userGroup
	 * @return
	 */
	public List<UserGroup> queryChilds(UserGroup userGroup);
	/**
	 * 查询
	 * @return
	 */
	public List<UserGroup> findAll();
	/**
	 * 根据名字和uuid查询
	 * @param userGroupName
	 * @param userGroupUuid
	 * @param schoolCode
	 */
	public UserGroup findByNameAndUuid(String userGroupName, String userGroupUuid, String schoolCode);
	
	/**
	 * 
	 * 添加
	 * @param ug2
	 */
	public void add(UserGroup ug2);
	
	/**
	 * 修改用户组
	 * @param ug2
	 */
	public void update(UserGroup ug2);
	/**
	 * 根据主键查询
	 * @param uuid
	 * @return
	 */
	public UserGroup selectByPrimaryKey(String uuid);
	
	/**
	 * 删除节点
	 * @param found
	 */
	public void deleteByUuid(UserGroup found);
	
	
	/**
	 * 根据学校查询根节点
	 * @param schoolCode
	 * @return
	 */
	public UserGroup findRootBySchoolCode(String schoolCode);
	
	public List<UserGroup> findBySchoolCode(String schoolCode);
	public UserGroup findBySchoolCodeAndUserGroupName(String schoolCode, String userGroupName);
	
	public long getActivateSchoolCount();
	
}
