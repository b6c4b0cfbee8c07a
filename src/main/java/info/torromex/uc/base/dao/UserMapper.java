/*
 * Declares the MyBatis data-access operations on user records, registered as a Spring bean and
 * extending BaseMapper. MyBatis binds each abstract method to a mapped statement of the same name,
 * and each @Param value is the name that statement uses for the argument. Paged lookups come in
 * pairs with a count method that takes the same filter arguments, so a caller can fetch one page
 * and the total for the same filter. Single-row finders return one User, whole-set finders return
 * lists, and the clear and enable/disable methods return nothing.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.api.bean.UserConditionReceiveBean;
import info.torromex.uc.api.bean.UserSpecialNeedBean;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.rpc.bean.RpcUserBean;
import info.torromex.uc.web.module.common.page.Pager;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * The bean name userMapper is what injection by name must use; autowiring by type is unaffected by
 * it.
 */
@Repository("userMapper")
public interface UserMapper extends BaseMapper{
    /**
     * Like the other int-returning write methods, MyBatis returns the number of rows the statement
     * affected, so 0 means no row matched.
     */
    int deleteByPrimaryKey(Long did);

    int insert(User record);

    int insertSelective(User record);

    User selectByPrimaryKey(Long did);

    int updateByPrimaryKeySelective(User record);

    int updateByPrimaryKey(User record);
    
    /**
     * Pass the same condition array given to findPageList so the total agrees with the rows paged
     * out.
     */
    Long getCount(@Param("condition")JSONArray condition);
    
    List<User> findPageList(@Param("pager") Pager<User> pager,@Param("condition")JSONArray condition);
    
    /**
     * uuidList narrows the same condition, and getCountByGroup takes the same two filter arguments
     * for the matching total.
     */
    List<User> findPageListByUserGroup(@Param("pager") Pager<User> pager, @Param("condition")JSONArray condition,@Param("uuidList") List<String> uuidList);
    
    Long getCountByGroup(@Param("condition")JSONArray condition,@Param("uuidList") List<String> uuidList);
    
    /**
     * did is a primitive long here and in the other did finders, so a caller holding a null Long
     * gets a NullPointerException on unboxing before any query runs.
     */
    User findByDidAndUserNameAndSchoolCode(@Param("did")long did,@Param("userName")String userName,@Param("schoolCode")String schoolCode);
    
    /**
     * Because this and updateUserDisable return void, the caller gets no count of the rows
     * changed.
     */
    void updateUserEnable(@Param("uuidList") List<String> uuidList);
    
    void updateUserDisable(@Param("uuidList") List<String> uuidList);
    
    List<User> findUserByUserGroupUuidList(@Param("uuidList") List<String> uuidList);
    
    /**
     * As with every single-User finder, MyBatis yields null when no row matches and throws
     * TooManyResultsException when more than one does.
     */
    User findByPhoneAndPassword(@Param("phone") String phone, @Param("password")String password);
    
    User findByUserNameAndPassword(@Param("userName") String userName, @Param("password")String password, @Param("schoolCode")String schoolCode);
    
    User findByDidAndPassword(@Param("did") long did, @Param("password")String password);
    
    /**
     * Unlike the finders, did is a boxed Long here, so a null id reaches the statement instead of
     * failing at the call.
     */
    void updatePasswordByDid(@Param("did")Long did,  @Param("password")String password, @Param("salt")String salt);
    
    User findByDidAndPhone(@Param("did") long did, @Param("phone")String phone);
    
    User findUserByUserNameAndSchoolCode(@Param("userName") String userName, @Param("schoolCode")String schoolCode);
    
    User findUserByPhone(@Param("phone")String phone);
    
    List<User> findAll();
    
    List<User> findByUserGroupUuid(@Param("userGroupUuid")String userGroupUuid);
    
    User findByDidAndStudentId(@Param("did")long did,@Param("studentId")String studentId);
    
    User findByDidAndIdentityCode(@Param("did")long did,@Param("identityCode")String identityCode);
    
    /**
     * 获取user表记录数
     */
    long getUserCount();
    
    List<User> findBySchoolCode(@Param("schoolCode")String schoolCode);
    
    /**
     * userType is a primitive int, so a value is always bound, while the String filters may be
     * null.
     */
    List<User> findByCollegeCondition(@Param("schoolCode")String schoolCode,@Param("collegeUuid")String collegeUuid,
			@Param("userName")String userName,@Param("userType")int userType,@Param("userRealNamePinYin")String userRealNamePinYin);
    
    List<User> findByReceiveCondition(@Param("receiveBean")UserConditionReceiveBean receiveBean);

	/**
	 * The paging arguments are boxed Integers and may each be null.
	 */
	List<User> findByUserGroupCondition(@Param("schoolCode")String schoolCode,@Param("userGroupUuid")String userGroupUuid,
			@Param("pageCount")Integer pageCount,@Param("currentPage")Integer currentPage,@Param("offset")Integer offset);
	
	long getUserCountByUserGroupUuid(@Param("userGroupUuid")String userGroupUuid);
	
	long getCountBySchoolCondition(@Param("receiveBean")UserConditionReceiveBean receiveBean);
	
	List<User> findBySpecialCondition(@Param("bean")UserSpecialNeedBean bean);
	
	long getCountBySpecialCondition(@Param("bean")UserSpecialNeedBean bean);
	
	User findByDidAndUserName(@Param("did") long did, @Param("userName")String userName);
	
	User findByDidAndEmail(@Param("did") long did, @Param("email")String email);
	User findUserByEmail(@Param("email")String email);

	List<User> findLdapUserBySchoolCode(@Param("schoolCode")String schoolCode);

	User findUserByUserName(@Param("userName") String userName);

	/**
	 * Takes the same paging arguments as findByUserGroupCondition, with schoolCode and updateTime
	 * as the filters.
	 */
	List<User> findByUserByChangeTime(@Param("schoolCode")String schoolCode,@Param("updateTime")Date updateTime,@Param("pageCount")Integer pageCount,@Param("currentPage")Integer currentPage,
			@Param("offset")Integer offset);
	Long getUserCountByChangeTime(@Param("updateTime")Date updateTime);
	List<String> findRoleNameList(@Param("userName") String userName);
	
	List<User> findPageListByOrganizationList(@Param("pager") Pager<User> pager, @Param("condition")JSONArray condition,@Param("uuidList") List<String> uuidList);
	Long getCountByOrganizationList(@Param("condition")JSONArray condition,@Param("uuidList") List<String> uuidList);
	
	void clearCollegeByOrganizationUuid(@Param("organizationUuid")String organizationUuid);
	void clearDeparmentByOrganizationUuid(@Param("organizationUuid")String organizationUuid);
	void clearProfessionByOrganizationUuid(@Param("organizationUuid")String organizationUuid);
	void clearClassroomByOrganizationUuid(@Param("organizationUuid")String organizationUuid);
	
	List<User> findByCollege(@Param("organizationUuid")String organizationUuid);
	List<User> findByDeparment(@Param("organizationUuid")String organizationUuid);
	List<User> findByProfession(@Param("organizationUuid")String organizationUuid);
	List<User> findByClassroom(@Param("organizationUuid")String organizationUuid);
	
	/**
	 * offset is a boxed Integer and may be null while limit is primitive;
	 * findManageUserCountByCondition takes the same four filters for the total.
	 */
	List<User> findManageUserByCondition(@Param("userName")String userName,@Param("userType")Integer userType,
			 @Param("phone")String phone,@Param("organizationUuid")String organizationUuid,
			 @Param("offset")Integer offset,@Param("limit") int limit);
	
	Long findManageUserCountByCondition(@Param("userName")String userName,@Param("userType")Integer userType,
			 @Param("phone")String phone,@Param("organizationUuid")String organizationUuid);
	
	/**
	 * Here both offset and limit are primitive ints, so neither can be null, unlike in
	 * findManageUserByCondition.
	 */
	List<User> findUnManageUserByCondition(@Param("userName")String userName,@Param("userType")Integer userType,
			 @Param("phone")String phone,@Param("organizationUuid")String organizationUuid,
			 @Param("offset")int offset,@Param("limit") int limit);
	
	Long findUnManageUserCountByCondition(@Param("userName")String userName,@Param("userType")Integer userType,
			 @Param("phone")String phone,@Param("organizationUuid")String organizationUuid);
	
	List<User> findAllUnManageUserByCondition(@Param("userName")String userName,@Param("phone")String phone,
			@Param("userType")Integer userType,@Param("organizationUuid")String organizationUuid);
	
	List<User> findAllManageUserByCondition(@Param("userName")String userName,@Param("phone")String phone,
			@Param("userType")Integer userType,@Param("organizationUuid")String organizationUuid);
	
	List<RpcUserBean> getStatisticsByProvince();
	
	List<RpcUserBean> getStatisticsByCountry();
	
	List<RpcUserBean> getStatisticsByGrade();
	
	/**
	 * educationLevel is boxed and may be null.
	 */
	List<RpcUserBean> getSexStatisticsByGrade(@Param("educationLevel") Integer educationLevel);
}
