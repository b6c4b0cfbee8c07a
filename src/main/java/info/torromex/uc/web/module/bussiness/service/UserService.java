/*
 * Declares the user service contract: paging, lookup, creation, update, enabling, disabling and
 * deletion of User records, credential lookups, template and import-result downloads through the
 * servlet response, LDAP user provisioning, organization membership and statistics as
 * RpcUserStatisticBean lists. Several queries come in threes: a finder returning Map<Integer,
 * List<User>>, a FromMysql finder taking the same arguments and returning List<User>, and a long
 * count taking the same or fewer arguments. Most did lookups take a primitive long, so the did
 * cannot be null there.
 */
package info.torromex.uc.web.module.bussiness.service;

import info.torromex.uc.api.bean.ApiUserBean;
import info.torromex.uc.api.bean.UserConditionReceiveBean;
import info.torromex.uc.api.bean.UserSpecialNeedBean;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.entity.LdapSynInfo;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.rpc.bean.RpcUserStatisticBean;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.BaseService;
import info.torromex.uc.web.module.system.bean.LdapAuthInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UserService extends BaseService {

	/**
     * 展示
     * @param pager
     * @return
     */
	public Pager<User> findPageList(Pager<User> pager);
	
	
	/**
	 * Returns a Pager of User like findPageList, with a list of user group strings as an extra
	 * argument.
	 */
	public Pager<User> findPageListByUserGroup(Pager<User> pager, List<String> userGroups);
	
    /**
     * 添加用户
     * @param user
     */
     public void  add(User user);

    
    /**
     * 通过身份标识码查询用户
     * @param did
     * @return
     */
    public User findByDidAndUserNameAndSchoolCode(long did, String userName, String schoolCode);

 
    /**
     * 批量修改用户
     * @param uuids
     */
    public void updateUserEnable(List<String> uuids);
    
    /**
     * Takes the same list of uuids as updateUserEnable, while deleteByDidList works on long dids
     * instead.
     */
    public void updateUserDisable(List<String> uuids);
    
    /**
     * 根据did删除用户
     * @param did
     */
    public void deleteByPrimaryKey(long did);
    
    /**
     * 批量删除用户
     * @param dids
     */
    public void deleteByDidList(List<Long> dids);
    /**
     * 根据did查询用户
     * @param did
     * @return
     */

    public User selectByPrimaryKey(long did);
    /**
     * 修改用户
     * @param user
     */
    public void updateUser(User user);
    /**
     * 通过用户组Uuid查询用户
     * @param userGroupUuids
     * @return
     */
    
    public List<User> findUserByUserGroupUuidList(List<String> userGroupUuids);
	
    /**
	 * 根据手机号和密码查询用户
	 * @param phone
	 * @param password
	 * @return
	 */
    public User findByPhoneAndPassword(String phone, String password);
    
    /**
     * 根据学校简码用户名和密码查询用户
     * @param userName
     * @param password
     * @param schoolCode
     * @return
     */
    public User findByUserNameAndPassword(String userName, String password, String schoolCode);
    /**
     * Same lookup shape as findByUserNameAndPassword, keyed by the long did with no school code.
     */
    public User findByDidAndPassword(long did, String password);
    /**
     * 根据did修改密码
     * @param did
     * @param password
     * @param salt
     */
    public void updatePasswordByDid(Long did, String password, String salt);
    /**
     * 根据did和手机查询用户
     * @param did
     * @param phone
     * @return
     */
    public User findByDidAndPhone(long did, String phone);
	
    /**
     * Returns void and takes the request and response, so anything delivered reaches the caller
     * through the response, not a return value.
     */
    public void downloadUserTemplate(HttpServletRequest request, HttpServletResponse response);
    
    /**
     * Same response-based form as downloadUserTemplate, plus a tenant code argument.
     */
    public void downloadImportResult(String tenantCode, HttpServletRequest request, HttpServletResponse response);
	
	public List<User> findAll();
	
	/**
	 * 
	 * @param did
	 * @param studentId
	 * @return
	 */
	public User findByDidAndStudentId(long did, String studentId);
	/**
	 * Like findByDidAndStudentId, pairs the primitive did with one identifying String.
	 */
	public User findByDidAndIdentityCode(long did, String identityCode);
	
	public long getUserCount();
	
	public List<User> findBySchoolCode(String schoolCode);
	
	/**
	 * userType is a primitive int, so unlike the String arguments it cannot be passed as null.
	 */
	public List<User> findByCollegeCondition(String schoolCode, String collegeUuid, String userName, int userType, String userRealNamePinYin);
	
	/**
	 * Returns users grouped under Integer keys; findByReceiveConditionFromMysql takes the same
	 * condition bean and returns a flat list, and getCountBySchoolCondition returns a long count
	 * for it.
	 */
	public Map<Integer, List<User>> findByReceiveCondition(UserConditionReceiveBean condition);
	
	public List<User> findByReceiveConditionFromMysql(UserConditionReceiveBean condition);
	
	public long getCountBySchoolCondition(UserConditionReceiveBean condition);
	
	/**
	 * The paging arguments are boxed Integer, so the types allow null here, unlike the primitive
	 * did used by the lookups.
	 */
	public Map<Integer, List<User>> findByUserGroupCondition(String schoolCode,String userGroupUuid, Integer currentPage, Integer pageCount);
	
	public List<User> findByUserGroupConditionFromMysql(String schoolCode, String userGroupUuid, Integer currentPage, Integer pageCount);
	
	/**
	 * Takes only the group uuid, without the school code or paging arguments of the two finders
	 * above.
	 */
	public long getUserCountByUserGroupUuid(String userGroupUuid);
	
	/**
	 * Third trio on one bean: grouped map here, flat list from the FromMysql variant, long count
	 * from getCountBySpecialCondition.
	 */
	public Map<Integer, List<User>> findBySpecialCondition(UserSpecialNeedBean specialCondition);
	
	public List<User> findBySpecialConditionFromMysql(UserSpecialNeedBean specialCondition);
	
	public long getCountBySpecialCondition(UserSpecialNeedBean specialCondition);
	
	public User findUserByPhone(String phone);
	
	public User findUserByUserNameAndSchoolCode(String name, String tenantCode);
	
	/**
	 * Takes an ApiUserBean rather than a User and returns a long, whereas add(User) returns
	 * nothing.
	 */
	public long addApiUser(ApiUserBean apiUserBean);
	
	public void addUserAndCache(User user);
	
	public void updateUserAndCache(User user);
	
	public User findByDidAndUserName(long did, String userName);
	
	public User findByDidAndEmail(long did, String email);
	
	public User findUserByEmail(String email);
	
	/**
	 * 登录时把通过了学校LDAP认证的用户加入UC，失败时返回false
	 * @param userName
	 * @return
	 */
	public boolean addLdapUserToUc(LdapConfigInfo ldapConfigInfo, String userName, LdapAuthInfo authInfo, List<LdapSynInfo> synInfoList);
	
	/**
	 * Takes the same LdapConfigInfo as addLdapUserToUc plus a user name and password, and returns
	 * nothing rather than a boolean.
	 */
	public void updateUserPwd(LdapConfigInfo ldapConfigInfo, String userName, String password);
	
	public List<User> findLdapUserBySchoolCode(String schoolCode);
	
	public Map<Integer, List<User>> findByChangeTime(String schoolCode, Date changeTime, Integer currentPage, Integer pageCount);

	public List<User> findByChangeTimeFromMysql(String schoolCode, Date changeTime,	Integer currentPage, Integer pageCount);

	/**
	 * Takes only changeTime, without the school code or paging arguments that both change-time
	 * finders take.
	 */
	public long getUserCountByChangeTime(Date changeTime);
	
	public User findByUserName(String userName);
	
	
	/**
	 * Declared without the public modifier, which changes nothing since interface methods are
	 * public anyway.
	 */
	Pager<User> findPageListByOrganizationList(Pager<User> pager, List<String> organizations);
	/**
	 * 根据不同的情况获取可管理的用户
	 * @param userName
	 * @param userType
	 * @param phone
	 * @param organizationUuid
	 * @param operationType：User.ORGANIZATION_NOT_MANAGE_USER表示查询未在该组织的用户，否则查询已在该组织的用户
	 * @param pager
	 */
	void findManageOrNotManageUserByCondition(String userName,
			Integer userType,String phone,String organizationUuid,int operationType,
			Pager pager);
	
	/**
	 * Takes the same organization uuid and Long did list pair as removeUserFromOrganization.
	 */
	void addUserToOrganization(String organizationUuid,
			List<Long> didList);
	/**
	 * The argument order differs from findManageOrNotManageUserByCondition: phone comes before
	 * userType here.
	 */
	List<User> findAllUnManageUserByCondition(String userName, String phone,
			Integer userType, String organizationUuid);
	/**
	 * Keeps the same argument order as findAllUnManageUserByCondition, with phone before userType.
	 */
	List<User> findAllManageUserByCondition(String userName, String phone,
			Integer userType, String organizationUuid);
	
	
	void removeUserFromOrganization(String organizationUuid, List<Long> didList);


	List<RpcUserStatisticBean> getStatisticsByProvince();


	List<RpcUserStatisticBean> getEduLevelStatisticsByGrade();


	/**
	 * educationLevel is a boxed Integer, so the type allows null; the two statistics methods above
	 * take no arguments.
	 */
	List<RpcUserStatisticBean> getSexStatisByGrade(Integer educationLevel);
	
}
