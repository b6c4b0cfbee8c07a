package info.torromex.uc.web.module.bussiness.service.impl;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import info.torromex.uc.api.bean.ApiUserBean;
import info.torromex.uc.web.util.CacheAccessor;
import info.torromex.uc.base.dao.CustomFieldMapper;
import info.torromex.uc.web.module.system.bean.LdapAuthInfo;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.entity.LdapSynInfo;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;
import info.torromex.uc.base.dao.RUserOrganizationMapper;
import info.torromex.uc.rpc.bean.RpcUserStatisticBean;
import info.torromex.uc.web.module.system.service.SchoolService;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.api.bean.UserConditionReceiveBean;
import info.torromex.uc.web.module.bussiness.service.UserFieldValueInfoService;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.base.dao.UserMapper;
import info.torromex.uc.api.bean.UserSpecialNeedBean;

/**
 * Each public method joins the caller's transaction or starts one, and any Exception, checked ones
 * included, rolls it back.
 */
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("userService")
public class UserServiceImpl extends BaseServiceImpl implements UserService {

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private CacheAccessor cacheAccessor;

    @Autowired
    private UserGroupService userGroupService;

    @Autowired
    private SchoolService schoolService;

    @Autowired
    private UserFieldValueInfoService userFieldValueInfoService;

    @Autowired
    private CustomFieldMapper customFieldMapper;

    @Autowired
    private RUserOrganizationMapper rUserOrganizationMapper;

    public UserServiceImpl() {
    }

    public Pager<User> findPageList(Pager<User> pager) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tPager cannot be resolved to a type\n");
    }

    public void add(User user) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    private void insertUserOrganization(String userGroupUuid, long did) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tStringUtil cannot be resolved\n");
    }

    public User findByDidAndUserNameAndSchoolCode(long did, String userName, String schoolCode) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public void updateUserEnable(List<String> userUuids) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method updateUserEnable(List<String>) of type UserServiceImpl must override or implement a supertype method\n");
    }

    public void updateUserDisable(List<String> userUuids) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method updateUserDisable(List<String>) of type UserServiceImpl must override or implement a supertype method\n");
    }

    public void deleteByPrimaryKey(long did) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method deleteByPrimaryKey(long) of type UserServiceImpl must override or implement a supertype method\n");
    }

    public void deleteByDidList(List<Long> dids) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method deleteByDidList(List<Long>) of type UserServiceImpl must override or implement a supertype method\n");
    }

    public User selectByPrimaryKey(long did) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public void updateUser(User user) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public List<User> findUserByUserGroupUuidList(List<String> userGroupUuids) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findByPhoneAndPassword(String phone, String password) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findByUserNameAndPassword(String userName, String password, String schoolCode) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findByDidAndPassword(long did, String password) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public void updatePasswordByDid(Long did, String oldPassword, String newPassword) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method updatePasswordByDid(Long, String, String) of type UserServiceImpl must override or implement a supertype method\n");
    }

    public User findByDidAndPhone(long did, String phone) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public void downloadUserTemplate(HttpServletRequest request, HttpServletResponse response) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method downloadUserTemplate(HttpServletRequest, HttpServletResponse) of type UserServiceImpl must override or implement a supertype method\n");
    }

    private void writeFile(File file, HttpServletRequest request, HttpServletResponse response, String fileName) throws IOException {
        throw new Error("Unresolved compilation problem: \n" +
                "\tExcelUtil cannot be resolved\n");
    }

    public void downloadImportResult(String fileName, HttpServletRequest request, HttpServletResponse response) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method downloadImportResult(String, HttpServletRequest, HttpServletResponse) of type UserServiceImpl must override or implement a supertype method\n");
    }

    public List<User> findAll() {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findByDidAndStudentId(long did, String studentId) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findByDidAndIdentityCode(long did, String identityCode) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public long getUserCount() {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method getUserCount() of type UserServiceImpl must override or implement a supertype method\n");
    }

    public List<User> findBySchoolCode(String schoolCode) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public List<User> findByCollegeCondition(String schoolCode, String collegeCode, String gradeCode, int pageIndex, String pageSize) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public Map<Integer, List<User>> findByReceiveCondition(UserConditionReceiveBean bean) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUserConditionReceiveBean cannot be resolved to a type\n");
    }

    public Map<Integer, List<User>> findByUserGroupCondition(String userGroupUuid, String schoolCode, Integer pageIndex, Integer pageSize) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public Map<Integer, List<User>> findBySpecialCondition(UserSpecialNeedBean familyFilter) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUserSpecialNeedBean cannot be resolved to a type\n");
    }

    public User findUserByPhone(String phone) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findUserByUserNameAndSchoolCode(String userName, String schoolCode) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public long addApiUser(ApiUserBean apiUser) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tApiUserBean cannot be resolved to a type\n");
    }

    public void addUserAndCache(User user) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public void updateUserAndCache(User user) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findByDidAndUserName(long did, String userName) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findByDidAndEmail(long did, String email) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findUserByEmail(String email) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public boolean addLdapUserToUc(LdapConfigInfo ldapConfigInfo, String userName, LdapAuthInfo ldapAuthInfo, List<LdapSynInfo> synAttrs) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tLdapConfigInfo cannot be resolved to a type\n");
    }

    void setUserLdapPasswordExpireTime(LdapConfigInfo ldapConfigInfo, User user) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tLdapConfigInfo cannot be resolved to a type\n");
    }

    public void updateUserPwd(LdapConfigInfo ldapConfigInfo, String userName, String pwdEncrypt) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tLdapConfigInfo cannot be resolved to a type\n");
    }

    public List<User> findLdapUserBySchoolCode(String schoolCode) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public Pager<User> findPageListByUserGroup(Pager<User> pager, List<String> userGroupUuids) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tPager cannot be resolved to a type\n");
    }

    public Map<Integer, List<User>> findByChangeTime(String schoolId, Date time, Integer pageIndex, Integer pageSize) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public User findByUserName(String userName) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public List<User> findByReceiveConditionFromMysql(UserConditionReceiveBean bean) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUserConditionReceiveBean cannot be resolved to a type\n");
    }

    public long getCountBySchoolCondition(UserConditionReceiveBean bean) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUserConditionReceiveBean cannot be resolved to a type\n");
    }

    public List<User> findByUserGroupConditionFromMysql(String schoolCode, String userGroupParam, Integer userType, Integer statusParam) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public long getUserCountByUserGroupUuid(String userGroupUuid) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method getUserCountByUserGroupUuid(String) of type UserServiceImpl must override or implement a supertype method\n");
    }

    public List<User> findBySpecialConditionFromMysql(UserSpecialNeedBean bean) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUserSpecialNeedBean cannot be resolved to a type\n");
    }

    public long getCountBySpecialCondition(UserSpecialNeedBean bean) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUserSpecialNeedBean cannot be resolved to a type\n");
    }

    public List<User> findByChangeTimeFromMysql(String schoolId, Date time, Integer pageIndex, Integer pageSize) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tUser cannot be resolved to a type\n");
    }

    public long getUserCountByChangeTime(Date time) {
        throw new Error("Unresolved compilation problem: \n" +
                "\tThe method getUserCountByChangeTime(Date) of type UserServiceImpl must override or implement a supertype method\n");
    }

    public Pager<User> findPageListByOrganizationList(Pager<User> pager, List<String> organizationUuids) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void findManageOrNotManageUserByCondition(String schoolCode, Integer type, String userGroupUuid, String keyword,
                                                      int pageSize, Pager pager) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void addUserToOrganization(String organizationUuid, List<Long> userList) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public List<User> findAllUnManageUserByCondition(String schoolCode, String userGroupUuid,
                                                      Integer type, String keyword) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public List<User> findAllManageUserByCondition(String schoolCode, String userGroupUuid,
                                                    Integer type, String keyword) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public void removeUserFromOrganization(String organizationUuid, List<Long> userList) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public List<RpcUserStatisticBean> getStatisticsByProvince() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public List<RpcUserStatisticBean> getEduLevelStatisticsByGrade() {
        throw new Error("Unresolved compilation problem: \n");
    }

    public List<RpcUserStatisticBean> getSexStatisByGrade(Integer grade) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private String matchingEducationLevel(String educationLevel) {
        throw new Error("Unresolved compilation problem: \n");
    }

    private String matchSex(String sex) {
        throw new Error("Unresolved compilation problem: \n");
    }

}
