/*
 * Declares the user service contract. Users are addressed mostly by a long did, often paired with
 * a second key such as user name, phone, email, password, student id or identity code. Besides
 * create, update, delete and enable/disable by uuid lists, it offers paged and filtered queries,
 * template and import-result downloads written to the HTTP response, LDAP sync, organization
 * membership and statistics beans. Several bulk queries come in threes: one returning a Map from
 * Integer to user lists, one with a FromMysql suffix taking start and end, and a matching count.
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
    public User findByDidAndUserNameAndSchoolCode(long did, String userName, String its_code);

 
    /**
     * 批量修改用户
     * @param uuids
     */
    public void updateUserEnable(List<String> uuids);
    
    /**
     * Counterpart of updateUserEnable; both take user uuid strings, while the delete methods take
     * long dids.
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
     * Password lookups come in three key forms: phone, user name within a school code, and did.
     */
    public User findByDidAndPassword(long did, String password);
    /**
     * 根据did修改密码
     * @param did
     * @param pwd
     */
    public void updatePasswordByDid(Long did, String pwd, String initCode_user);
    /**
     * 根据did和手机查询用户
     * @param did
     * @param phone
     * @return
     */
    public User findByDidAndPhone(long did, String phone);
	
    /**
     * Both download methods write to the given response instead of returning data; the
     * import-result download is scoped by tenant code.
     */
    public void downloadUserTemplate(HttpServletRequest request, HttpServletResponse response);
    
    public void downloadImportResult(String tenantCode, HttpServletRequest request, HttpServletResponse response);
	
	public List<User> findAll();
	
	/**
	 * 
	 * @param did
	 * @param its_student_code
	 * @return
	 */
	public User findByDidAndStudentId(long did, String its_student_code);
	public User findByDidAndIdentityCode(long did, String identityCode);
	
	public long getUserCount();
	
	public List<User> findBySchoolCode(String schoolCode);
	
	/**
	 * grade is a primitive int here, so callers cannot pass null for it, unlike the Integer
	 * parameters used elsewhere.
	 */
	public List<User> findByCollegeCondition(String tenantCode, String collegeCode, String departmentCode, int grade, String classroomCode);
	
	/**
	 * Returns user lists keyed by Integer; the FromMysql and count methods below take the same
	 * condition bean.
	 */
	public Map<Integer, List<User>> findByReceiveCondition(UserConditionReceiveBean condition);
	
	public List<User> findByReceiveConditionFromMysql(UserConditionReceiveBean condition);
	
	public long getCountBySchoolCondition(UserConditionReceiveBean condition);
	
	/**
	 * batchSize and feedback are boxed Integers and may be passed as null; the parameter order
	 * differs from findByUserGroupConditionFromMysql, which takes the group uuid before the tenant
	 * code.
	 */
	public Map<Integer, List<User>> findByUserGroupCondition(String tenantCode,String userGroupUuid, Integer batchSize, Integer feedback);
	
	public List<User> findByUserGroupConditionFromMysql(String userGroupUuid, String tenantCode, Integer start, Integer end);
	
	public long getUserCountByUserGroupUuid(String userGroupUuid);
	
	public Map<Integer, List<User>> findBySpecialCondition(UserSpecialNeedBean specialCondition);
	
	public List<User> findBySpecialConditionFromMysql(UserSpecialNeedBean specialCondition);
	
	public long getCountBySpecialCondition(UserSpecialNeedBean specialCondition);
	
	public User findUserByPhone(String phone);
	
	public User findUserByUserNameAndSchoolCode(String name, String tenantCode);
	
	/**
	 * Returns a long, unlike add, addUserAndCache and updateUserAndCache, which return nothing.
	 */
	public long addApiUser(ApiUserBean apiUserBean);
	
	public void addUserAndCache(User user);
	
	public void updateUserAndCache(User user);
	
	public User findByDidAndUserName(long did, String userName);
	
	public User findByDidAndEmail(long did, String email);
	
	public User findUserByEmail(String email);
	
	/**
	 * 同步LDAP用户到Uc数据库，如果user和password字段为空，表示同步的密码均为ldap的加密规则，否则都不是ldap
	 * @param schoolCode
	 * @return
	 */
	public boolean addLdapUserToUc(LdapConfigInfo ldapConfigInfo, String schoolCode, LdapAuthInfo authInfo, List<LdapSynInfo> synInfoList);
	
	public void updateUserPwd(LdapConfigInfo ldapConfigInfo, String userName, String password);
	
	public List<User> findLdapUserBySchoolCode(String schoolCode);
	
	/**
	 * The paging pair is named start and size here, while the FromMysql variant takes start and
	 * end and the count variant takes only changeTime, with no school code.
	 */
	public Map<Integer, List<User>> findByChangeTime(String schoolCode, Date changeTime, Integer start, Integer size);

	public List<User> findByChangeTimeFromMysql(String tenantCode, Date changeTime,	Integer start, Integer end);

	public long getUserCountByChangeTime(Date changeTime);
	
	public User findByUserName(String userName);
	
	
	/**
	 * Declarations without the public keyword are still public, as every interface method is.
	 */
	Pager<User> findPageListByOrganizationList(Pager<User> pager, List<String> organizations);
	/**
	 * 根据不同的情况获取可管理的用户
	 * @param schoolCode
	 * @param status:-1,表示查询全部；0表示查询可管理用户；1表示查询已管理用户
	 * @param organizationCode
	 * @param organizationUuid
	 * @param organization：0表示学校Code；1表示学院Code；2表示系Code
	 * @param pager
	 */
	void findManageOrNotManageUserByCondition(String schoolCode,
			Integer status,String organizationCode,String organizationUuid,int organization,
			Pager pager);
	
	void addUserToOrganization(String organizationUuid,
			List<Long> didList);
	/**
	 * These two take organization as a boxed Integer, while findManageOrNotManageUserByCondition
	 * takes it as int and orders organizationCode before organizationUuid.
	 */
	List<User> findAllUnManageUserByCondition(String schoolCode, String organizationCode,
			Integer organization, String organizationUuid);
	List<User> findAllManageUserByCondition(String schoolCode, String organizationCode,
			Integer organization, String organizationUuid);
	
	
	void removeUserFromOrganization(String organizationUuid, List<Long> didList);


	/**
	 * Statistics methods return RpcUserStatisticBean lists; only the sex breakdown takes a grade
	 * value.
	 */
	List<RpcUserStatisticBean> getStatisticsByProvince();


	List<RpcUserStatisticBean> getEduLevelStatisticsByGrade();


	List<RpcUserStatisticBean> getSexStatisByGrade(Integer gradeValue);
	
}
