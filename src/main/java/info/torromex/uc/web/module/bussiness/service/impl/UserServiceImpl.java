/*
 * Implements user management: paged and conditional queries, create, update, delete and password
 * changes, spreadsheet template and import-result downloads, organization membership, and
 * statistics grouped by grade, province or country. Add, update, enable, disable and LDAP password
 * updates finish in refreshUserCache. That method first mirrors the stored row into LDAP when the
 * data store is not mysql, then reloads the user with its custom field values into the user cache.
 * Passwords go through encrypt, and a new salt is generated whenever this class encrypts one. The
 * class-level REQUIRED transaction rolls back on any exception, so an LDAP save failure also
 * undoes the database write.
 */
package info.torromex.uc.web.module.bussiness.service.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.BeanUtils;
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
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.constants.LdapConstants;
import info.torromex.uc.base.constants.SystemConstants;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.RUserOrganization;
import info.torromex.uc.base.entity.UserFieldValueInfo;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.base.util.EncryptionMD5;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.ldap.LdapUtil;
import info.torromex.uc.rpc.bean.RpcUserBean;
import info.torromex.uc.web.module.bussiness.bean.TopBean;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.DescryptUtil;
import info.torromex.uc.web.util.IOUtil;
import info.torromex.uc.web.util.PasswordUtils;
import info.torromex.uc.web.util.SpellHelperUtil;

@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("userService")
public class UserServiceImpl extends BaseServiceImpl implements UserService {

    /**
     * 用户导入模板的列（第一个工作表首行），带*的必填
     */
    private static final String[] TEMPLATE_HEADERS = {"用户名*", "密码*", "真实姓名", "手机号", "邮箱", "学号/工号",
            "身份证号", "用户类型(教师/教工/学生)*", "性别(男/女)", "用户状态(在职/离职/在校/离校)"};

    @Autowired
    private UserMapper userMapper;

    /**
     * Holds the user cache entries written by refreshUserCache and removed by deleteByPrimaryKey.
     */
    @Autowired
    private CacheAccessor cacheAccessor;

    /**
     * Supplies a user's group: the school's root group, or for LDAP users a named or configured
     * group.
     */
    @Autowired
    private UserGroupService userGroupService;

    @Autowired
    private SchoolService schoolService;

    @Autowired
    private UserFieldValueInfoService userFieldValueInfoService;

    /**
     * Resolves custom field definitions by school and field code, or by primary key for synced
     * LDAP attributes.
     */
    @Autowired
    private CustomFieldMapper customFieldMapper;

    /**
     * Relation rows between users and organizations; they are removed with a user and managed by
     * the organization methods.
     */
    @Autowired
    private RUserOrganizationMapper rUserOrganizationMapper;

    public UserServiceImpl() {
    }

    public Pager<User> findPageList(Pager<User> pager) {
        // Rows and total use the same condition, so the page and its count agree.
        JSONArray condition = getCondition(pager);
        pager.setRows(userMapper.findPageList(pager, condition));
        pager.setTotal(userMapper.getCount(condition));
        return pager;
    }

    /**
     * Encrypts a non-empty password with a new salt, defaults the status to open and the group to
     * the school's root, then saves through addUserAndCache. An empty password leaves password and
     * salt as given, and a school without a root group leaves the group null.
     */
    public void add(User user) {
        if (StringUtil.isNotEmpty(user.getPassword())) {
            user.setSalt(PasswordUtils.generateSalt());
            user.setPassword(encrypt(user.getPassword()));
        }
        if (null == user.getStatus()) {
            user.setStatus(User.USER_OPEN);
        }
        if (StringUtil.isNullString(user.getUserGroupUuid())) {
            UserGroup root = userGroupService.findRootBySchoolCode(user.getSchoolCode());
            user.setUserGroupUuid(null == root ? null : root.getUserGroupUuid());
        }
        clearUnselected(user);
        addUserAndCache(user);
    }

    /**
     * 把用户加入组织机构（已在其中则跳过）
     */
    private void insertUserOrganization(String organizationUuid, long did) {
        // Returns without inserting when no organization is given or the pair already exists, so a
        // repeated call adds only one row.
        if (StringUtil.isNullString(organizationUuid)
                || null != rUserOrganizationMapper.findByOrganizationUuidAndDid(organizationUuid, did)) {
            return;
        }
        RUserOrganization relation = new RUserOrganization();
        relation.setUserOrganizationUuid(UUIDGenerator.getGUID());
        relation.setOrganizationUuid(organizationUuid);
        relation.setDid(did);
        rUserOrganizationMapper.insert(relation);
    }

    public User findByDidAndUserNameAndSchoolCode(long did, String userName, String schoolCode) {
        return userMapper.findByDidAndUserNameAndSchoolCode(did, userName, schoolCode);
    }

    public void updateUserEnable(List<String> userUuids) {
        // Each entry is trimmed and parsed as a Long did; a non-numeric entry throws after the
        // bulk update, which rolls the update back.
        userMapper.updateUserEnable(userUuids);
        for (String did : userUuids) {
            refreshUserCache(Long.valueOf(did.trim()));
        }
    }

    public void updateUserDisable(List<String> userUuids) {
        userMapper.updateUserDisable(userUuids);
        for (String did : userUuids) {
            refreshUserCache(Long.valueOf(did.trim()));
        }
    }

    public void deleteByPrimaryKey(long did) {
        // The row is read only in LDAP mode, and before the delete, because the LDAP entry is
        // removed by user name. A did with no row skips the LDAP step but still runs the deletes.
        User ldapUser = isLdapStore() ? userMapper.selectByPrimaryKey(did) : null;
        if (null != ldapUser) {
            LdapUtil.getInstance().delete(ldapUser.getUserName());
        }
        userMapper.deleteByPrimaryKey(did);
        // Organization links, custom field values and the USER_DID cache entry are removed along
        // with the row.
        rUserOrganizationMapper.deleteByDid(did);
        userFieldValueInfoService.deleteUserCustomFieldValueByDid(did);
        cacheAccessor.delete(CacheEnums.CACHE_PRIMARY_KEY.USER, CacheEnums.CACHE_SECONDARY_KEY.USER_DID.v, Long.valueOf(did));
    }

    public void deleteByDidList(List<Long> dids) {
        // Each did goes through deleteByPrimaryKey in the one transaction, so a failure on any did
        // rolls back the whole list.
        for (Long did : dids) {
            deleteByPrimaryKey(did);
        }
    }

    public User selectByPrimaryKey(long did) {
        return userMapper.selectByPrimaryKey(did);
    }

    /**
     * 修改用户。密码为空或与库中相同则不改（同步任务传回的是库中的密文），否则视为新的明文密码加密保存。
     * customerInfo 不为空时整体替换该用户的自定义字段值。
     */
    public void updateUser(User user) {
        User dbUser = userMapper.selectByPrimaryKey(user.getDid());
        if (null == dbUser) {
            throw new UcRuntimeException("用户不存在");
        }
        // Example: a sync job sends back the stored ciphertext, which equals dbUser's password, so
        // the else branch runs.
        if (StringUtil.isNotEmpty(user.getPassword()) && !user.getPassword().equals(dbUser.getPassword())) {
            user.setSalt(PasswordUtils.generateSalt());
            user.setPassword(encrypt(user.getPassword()));
        } else {
            // Nulling both keeps the stored password and salt, because the selective update is
            // relied on to skip null fields.
            user.setPassword(null);
            user.setSalt(null);
        }
        clearUnselected(user);
        // Pinyin is recomputed only when a real name is sent.
        if (StringUtil.isNotEmpty(user.getUserRealName())) {
            user.setUserRealNamePinYin(SpellHelperUtil.getEname(user.getUserRealName()));
        }
        user.setUpdateTime(new Date());
        userMapper.updateByPrimaryKeySelective(user);
        // A null customerInfo leaves custom values untouched. An empty map deletes them all, since
        // the delete runs and saveCustomerInfo then has nothing to add.
        if (null != user.getCustomerInfo()) {
            userFieldValueInfoService.deleteUserCustomFieldValueByDid(user.getDid());
            saveCustomerInfo(user);
        }
        // The cache refresh runs after the custom values are rewritten, so the cached user carries
        // the new values.
        refreshUserCache(user.getDid());
    }

    public List<User> findUserByUserGroupUuidList(List<String> userGroupUuids) {
        // A null or empty list returns an empty list without querying.
        if (null == userGroupUuids || userGroupUuids.isEmpty()) {
            return new ArrayList<User>();
        }
        return userMapper.findUserByUserGroupUuidList(userGroupUuids);
    }

    public User findByPhoneAndPassword(String phone, String password) {
        return userMapper.findByPhoneAndPassword(phone, password);
    }

    public User findByUserNameAndPassword(String userName, String password, String schoolCode) {
        return userMapper.findByUserNameAndPassword(userName, password, schoolCode);
    }

    public User findByDidAndPassword(long did, String password) {
        return userMapper.findByDidAndPassword(did, password);
    }

    public void updatePasswordByDid(Long did, String password, String salt) {
        // Password and salt are stored as given, without encrypt. Only saveToLdap follows, not
        // refreshUserCache, so the user cache is not updated here.
        userMapper.updatePasswordByDid(did, password, salt);
        saveToLdap(did);
    }

    public User findByDidAndPhone(long did, String phone) {
        return userMapper.findByDidAndPhone(did, phone);
    }

    /**
     * 用户导入模板：第一个工作表的首行是列名，ImportTask 从第二行起按列序读取
     */
    public void downloadUserTemplate(HttpServletRequest request, HttpServletResponse response) {
        XSSFWorkbook workbook = new XSSFWorkbook();
        OutputStream out = null;
        try {
            XSSFSheet sheet = workbook.createSheet("用户");
            Row header = sheet.createRow(0);
            for (int i = 0; i < TEMPLATE_HEADERS.length; i++) {
                header.createCell(i).setCellValue(TEMPLATE_HEADERS[i]);
                // POI column width is in 1/256 of a character, so 20 * 256 sizes each column for
                // about 20 characters.
                sheet.setColumnWidth(i, 20 * 256);
            }
            // URLEncoder turns spaces into '+', which is not read back as a space in a header file
            // name, so they become %20. The same encoded name fills both filename and the RFC 5987
            // filename* form.
            String fileName = URLEncoder.encode("用户导入模板.xlsx", "UTF-8").replace("+", "%20");
            // reset clears any headers or buffered output set earlier; it must come before
            // getOutputStream.
            response.reset();
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-Disposition", "attachment;filename=" + fileName + ";filename*=UTF-8''" + fileName);
            out = response.getOutputStream();
            workbook.write(out);
            out.flush();
        } catch (IOException e) {
            UserCenterLogger.error("下载用户导入模板失败", e);
        } finally {
            // Only the workbook is closed here; the response stream is left to the servlet
            // container.
            IOUtil.closeQuietly(workbook);
        }
    }

    private void writeFile(File file, HttpServletRequest request, HttpServletResponse response, String fileName) throws IOException {
        String encodedName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        response.reset();
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setHeader("Content-Disposition", "attachment;filename=" + encodedName + ";filename*=UTF-8''" + encodedName);
        response.setContentLength((int) file.length());
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = response.getOutputStream();
            // Copies the file in 8 KB chunks until read returns -1; only the input stream is
            // closed here.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * 导入结果文件：userCenter.file.path 下的 id.xlsx（UserController.deleteImportResult 删除的同一文件）
     */
    public void downloadImportResult(String fileName, HttpServletRequest request, HttpServletResponse response) {
        // fileName is joined into the path with .xlsx appended: for 'abc' the file is
        // <path>/abc.xlsx, and the download is named 导入结果_abc.xlsx.
        File file = new File(ConfigUtil.getString("userCenter.file.path") + "/" + fileName + ".xlsx");
        try {
            // A missing file answers 404 rather than an empty attachment.
            if (!file.isFile()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            writeFile(file, request, response, "导入结果_" + fileName + ".xlsx");
        } catch (IOException e) {
            UserCenterLogger.error("下载导入结果失败", e);
        }
    }

    /**
     * 全部用户（带自定义字段值），启动时装入用户缓存
     */
    public List<User> findAll() {
        List<User> userList = userMapper.findAll();
        // Custom field values are fetched with one call per user.
        for (User user : userList) {
            user.setCustomerInfo(userFieldValueInfoService.findUserFieldValueInfoMapByDid(user.getDid()));
        }
        return userList;
    }

    public User findByDidAndStudentId(long did, String studentId) {
        return userMapper.findByDidAndStudentId(did, studentId);
    }

    public User findByDidAndIdentityCode(long did, String identityCode) {
        return userMapper.findByDidAndIdentityCode(did, identityCode);
    }

    public long getUserCount() {
        return userMapper.getUserCount();
    }

    public List<User> findBySchoolCode(String schoolCode) {
        return userMapper.findBySchoolCode(schoolCode);
    }

    /**
     * userType：0 不限，1/2/3 教师/教工/学生（RestUCController.getUserInfoByCollege 的换算）
     */
    public List<User> findByCollegeCondition(String schoolCode, String collegeUuid, String userName, int userType, String userRealNamePinYin) {
        return userMapper.findByCollegeCondition(schoolCode, collegeUuid, userName, userType, userRealNamePinYin);
    }

    public Map<Integer, List<User>> findByReceiveCondition(UserConditionReceiveBean bean) {
        // Page, count and offset are normalized on the bean before the LDAP query.
        fillPage(bean);
        return LdapUtil.getInstance().findByReceiveCondition(bean);
    }

    /**
     * 参数顺序按调用方 RestUCController.getByUserGroup：schoolCode, userGroupUuid, currentPage, pageCount
     */
    public Map<Integer, List<User>> findByUserGroupCondition(String schoolCode, String userGroupUuid, Integer currentPage, Integer pageCount) {
        // Page and count fall back to defaults when missing or below 1, and the offset is (page -
        // 1) * count: page 3 with 20 per page starts at 40. LdapUtil takes count before page.
        int page = pageValue(currentPage, SystemConstants.DEFAULT_CURRENT_PAGE);
        int count = pageValue(pageCount, SystemConstants.DEFAULT_PAGE_COUNT);
        return LdapUtil.getInstance().findByUserGroupCondition(schoolCode, userGroupUuid, count, page, (page - 1) * count);
    }

    public Map<Integer, List<User>> findBySpecialCondition(UserSpecialNeedBean bean) {
        // Only page and count are normalized here; no offset is set on the bean, unlike
        // findBySpecialConditionFromMysql.
        bean.setCurrentPage(pageValue(bean.getCurrentPage(), SystemConstants.DEFAULT_CURRENT_PAGE));
        bean.setPageCount(pageValue(bean.getPageCount(), SystemConstants.DEFAULT_PAGE_COUNT));
        return LdapUtil.getInstance().findBySpecialCondition(bean);
    }

    public User findUserByPhone(String phone) {
        return userMapper.findUserByPhone(phone);
    }

    public User findUserByUserNameAndSchoolCode(String userName, String schoolCode) {
        return userMapper.findUserByUserNameAndSchoolCode(userName, schoolCode);
    }

    /**
     * 接口新增用户：apiUser.password 是已解密的明文；jsonString 可带 email、identityCode、userRealName、userType（1/2/3）
     */
    public long addApiUser(ApiUserBean apiUser) {
        // Builds an open student account with a new salt and the encrypted password. It joins the
        // school's root group when one exists, and the optional fields come from jsonString.
        User user = new User();
        user.setUserName(apiUser.getUserName());
        user.setPhone(apiUser.getPhone());
        user.setSchoolCode(apiUser.getSchoolCode());
        user.setSalt(PasswordUtils.generateSalt());
        user.setPassword(encrypt(apiUser.getPassword()));
        user.setStatus(User.USER_OPEN);
        user.setUserType(User.USER_TYPE_STUDENT);
        // Each optional key is copied only when present and non-empty. userType must parse as an
        // integer: '2' sets 2, while 'x' throws NumberFormatException.
        if (StringUtil.isNotEmpty(apiUser.getJsonString())) {
            JSONObject json = JSONObject.fromObject(apiUser.getJsonString());
            if (StringUtil.isNotEmpty(json.optString("email"))) {
                user.setEmail(json.getString("email"));
            }
            if (StringUtil.isNotEmpty(json.optString("identityCode"))) {
                user.setIdentityCode(json.getString("identityCode"));
            }
            if (StringUtil.isNotEmpty(json.optString("userRealName"))) {
                user.setUserRealName(json.getString("userRealName"));
            }
            if (StringUtil.isNotEmpty(json.optString("userType"))) {
                user.setUserType(Integer.valueOf(json.getString("userType")));
            }
        }
        UserGroup root = userGroupService.findRootBySchoolCode(apiUser.getSchoolCode());
        if (null != root) {
            user.setUserGroupUuid(root.getUserGroupUuid());
        }
        addUserAndCache(user);
        // Returns the did the insert left on the user object.
        return user.getDid();
    }

    /**
     * 保存已备好的用户（密码已加密），写入自定义字段值并放入用户缓存
     */
    public void addUserAndCache(User user) {
        // Create and update time share one timestamp. The insert must run first, because
        // saveCustomerInfo writes values keyed by the user's did and refreshUserCache reloads by
        // that did.
        Date now = new Date();
        if (StringUtil.isNotEmpty(user.getUserRealName())) {
            user.setUserRealNamePinYin(SpellHelperUtil.getEname(user.getUserRealName()));
        }
        user.setCreateTime(now);
        user.setUpdateTime(now);
        userMapper.insert(user);
        saveCustomerInfo(user);
        refreshUserCache(user.getDid());
    }

    /**
     * 保存已备好的用户（密码如有已加密）；customerInfo 中的字段逐个覆盖，其余自定义字段不动；缓存随之更新
     */
    public void updateUserAndCache(User user) {
        // Unlike updateUser, this leaves password, salt and unlisted custom values alone. Each map
        // entry whose field code exists for the school goes to updateUserCustomFieldValue with a
        // new uuid, and unknown codes are skipped. Empty values are passed on too, unlike in
        // saveCustomerInfo.
        user.setUpdateTime(new Date());
        userMapper.updateByPrimaryKeySelective(user);
        if (null != user.getCustomerInfo()) {
            for (Map.Entry<String, String> entry : user.getCustomerInfo().entrySet()) {
                CustomField customField = customFieldMapper.findBySchoolCodeAndFieldCode(user.getSchoolCode(), entry.getKey());
                if (null != customField) {
                    userFieldValueInfoService.updateUserCustomFieldValue(
                            newFieldValue(user, customField, entry.getValue()));
                }
            }
        }
        refreshUserCache(user.getDid());
    }

    public User findByDidAndUserName(long did, String userName) {
        return userMapper.findByDidAndUserName(did, userName);
    }

    public User findByDidAndEmail(long did, String email) {
        return userMapper.findByDidAndEmail(did, email);
    }

    public User findUserByEmail(String email) {
        return userMapper.findUserByEmail(email);
    }

    /**
     * 登录时把通过了学校LDAP认证的用户加入UC。authInfoMap：LDAPUSERGROUP（UC用户组名）、LDAPPWD（明文密码），
     * 以及同步的属性（键为 LdapSynInfo 的 ucAttrName，与 SyncLdapUserInfoJob 相同；自定义字段以其uuid为键）。
     */
    public boolean addLdapUserToUc(LdapConfigInfo ldapConfigInfo, String userName, LdapAuthInfo ldapAuthInfo, List<LdapSynInfo> synAttrs) {
        try {
            String schoolCode = ldapConfigInfo.getSchoolCode();
            Map authInfo = ldapAuthInfo.getAuthInfoMap();
            User user = new User();
            user.setUserName(userName);
            user.setSchoolCode(schoolCode);
            user.setSalt(PasswordUtils.generateSalt());
            user.setPassword(encrypt((String) authInfo.get("LDAPPWD")));
            user.setStatus(User.USER_OPEN);
            user.setUserSource(LdapConstants.USER_SOURCE_LDAP);
            user.setUserType(User.USER_TYPE_STUDENT);
            // The group is chosen in order: the group named by LDAPUSERGROUP, then the config's
            // default group uuid, then the school's root group. If none is found, the user has no
            // group.
            UserGroup userGroup = userGroupService.findBySchoolCodeAndUserGroupName(schoolCode, (String) authInfo.get("LDAPUSERGROUP"));
            if (null == userGroup && StringUtil.isNotEmpty(ldapConfigInfo.getDefaultUserGroupUuid())) {
                userGroup = userGroupService.selectByPrimaryKey(ldapConfigInfo.getDefaultUserGroupUuid());
            }
            if (null == userGroup) {
                userGroup = userGroupService.findRootBySchoolCode(schoolCode);
            }
            if (null != userGroup) {
                user.setUserGroupUuid(userGroup.getUserGroupUuid());
            }
            // Profile fields are read from fixed map keys; a missing key leaves that field null.
            user.setUserRealName((String) authInfo.get("realName"));
            user.setPhone((String) authInfo.get("phone"));
            user.setStudentId((String) authInfo.get("studentId"));
            user.setIdentityCode((String) authInfo.get("identityCode"));
            user.setCollege((String) authInfo.get("college"));
            user.setClassroom((String) authInfo.get("classRoom"));
            user.setGrade((String) authInfo.get("grade"));
            user.setEmail((String) authInfo.get("email"));
            user.setProfession((String) authInfo.get("profession"));
            // The user type stays student unless the text is 教师 or 教工.
            String userType = (String) authInfo.get("userType");
            if ("教师".equals(userType)) {
                user.setUserType(User.USER_TYPE_TEACHER);
            } else if ("教工".equals(userType)) {
                user.setUserType(User.USER_TYPE_STAFF);
            }
            String sex = (String) authInfo.get("sex");
            // 男 gives 1 and 女 gives 2. A numeric string such as '3' is stored as 3, and anything
            // else leaves sex unset.
            if ("男".equals(sex)) {
                user.setSex(1);
            } else if ("女".equals(sex)) {
                user.setSex(2);
            } else if (StringUtil.isNum(sex)) {
                user.setSex(Integer.valueOf(sex));
            }
            Map<String, String> customInfo = new HashMap<String, String>();
            if (null != synAttrs) {
                for (LdapSynInfo synInfo : synAttrs) {
                    // Only ATTR_TYPE_OTHER attributes present in authInfo are kept. Their key is a
                    // custom field primary key, which is translated to the field code that
                    // saveCustomerInfo looks up.
                    if (synInfo.getAttrType() == LdapConstants.ATTR_TYPE_OTHER && authInfo.containsKey(synInfo.getUcAttrName())) {
                        CustomField customField = customFieldMapper.findByPrimaryKey(synInfo.getUcAttrName());
                        if (null != customField) {
                            customInfo.put(customField.getFieldCode(), (String) authInfo.get(synInfo.getUcAttrName()));
                        }
                    }
                }
            }
            user.setCustomerInfo(customInfo);
            // The expiry is set before the insert, so it is saved with the row.
            setUserLdapPasswordExpireTime(ldapConfigInfo, user);
            addUserAndCache(user);
            return true;
        } catch (Exception e) {
            UserCenterLogger.error("添加LDAP用户" + userName + "到UC失败", e);
            return false;
        }
    }

    /**
     * 本地保存的LDAP密码在学校设置的天数后过期（到期后登录失败会再到学校LDAP校验）
     */
    void setUserLdapPasswordExpireTime(LdapConfigInfo ldapConfigInfo, User user) {
        // Applies only when password update is enabled and the day count is positive: 30 gives now
        // plus 30 days at the same time of day. Otherwise the user's expiry is left as it was.
        if (ldapConfigInfo.getOpenPwdUpdate() && ldapConfigInfo.getPwdOverdueDay() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, ldapConfigInfo.getPwdOverdueDay());
            user.setLdapPasswordExpireTime(calendar.getTime());
        }
    }

    /**
     * 学校LDAP认证通过后，用LDAP的明文密码更新本地密码
     */
    public void updateUserPwd(LdapConfigInfo ldapConfigInfo, String userName, String password) {
        User user = userMapper.findUserByUserNameAndSchoolCode(userName, ldapConfigInfo.getSchoolCode());
        // An unknown user is skipped silently.
        if (null == user) {
            return;
        }
        // A fresh User holds only did, salt, password, update time and possibly the expiry, so the
        // selective update touches only these fields.
        User update = new User();
        update.setDid(user.getDid());
        update.setSalt(PasswordUtils.generateSalt());
        update.setPassword(encrypt(password));
        update.setUpdateTime(new Date());
        setUserLdapPasswordExpireTime(ldapConfigInfo, update);
        userMapper.updateByPrimaryKeySelective(update);
        refreshUserCache(user.getDid());
    }

    public List<User> findLdapUserBySchoolCode(String schoolCode) {
        return userMapper.findLdapUserBySchoolCode(schoolCode);
    }

    public Pager<User> findPageListByUserGroup(Pager<User> pager, List<String> userGroupUuids) {
        // A null or empty group list returns an empty page with total 0 without querying.
        if (null == userGroupUuids || userGroupUuids.isEmpty()) {
            pager.setRows(new ArrayList<User>());
            pager.setTotal(0L);
            return pager;
        }
        JSONArray condition = getCondition(pager);
        pager.setRows(userMapper.findPageListByUserGroup(pager, condition, userGroupUuids));
        pager.setTotal(userMapper.getCountByGroup(condition, userGroupUuids));
        return pager;
    }

    /**
     * 参数按调用方 RestUCController.getUserByChangeTime：schoolCode, changeTime, currentPage, pageCount
     */
    public Map<Integer, List<User>> findByChangeTime(String schoolCode, Date time, Integer currentPage, Integer pageCount) {
        // Uses the same paging rule as findByUserGroupCondition, with count passed before page.
        int page = pageValue(currentPage, SystemConstants.DEFAULT_CURRENT_PAGE);
        int count = pageValue(pageCount, SystemConstants.DEFAULT_PAGE_COUNT);
        return LdapUtil.getInstance().findByChangeTime(schoolCode, time, count, page, (page - 1) * count);
    }

    public User findByUserName(String userName) {
        return userMapper.findUserByUserName(userName);
    }

    public List<User> findByReceiveConditionFromMysql(UserConditionReceiveBean bean) {
        // The rows are paged, while getCountBySchoolCondition counts the same bean without paging.
        fillPage(bean);
        return userMapper.findByReceiveCondition(bean);
    }

    public long getCountBySchoolCondition(UserConditionReceiveBean bean) {
        return userMapper.getCountBySchoolCondition(bean);
    }

    /**
     * 参数顺序按调用方 RestUCController.getByUserGroup：schoolCode, userGroupUuid, currentPage, pageCount
     */
    public List<User> findByUserGroupConditionFromMysql(String schoolCode, String userGroupUuid, Integer currentPage, Integer pageCount) {
        int page = pageValue(currentPage, SystemConstants.DEFAULT_CURRENT_PAGE);
        int count = pageValue(pageCount, SystemConstants.DEFAULT_PAGE_COUNT);
        return userMapper.findByUserGroupCondition(schoolCode, userGroupUuid, count, page, (page - 1) * count);
    }

    public long getUserCountByUserGroupUuid(String userGroupUuid) {
        return userMapper.getUserCountByUserGroupUuid(userGroupUuid);
    }

    public List<User> findBySpecialConditionFromMysql(UserSpecialNeedBean bean) {
        // The same normalization as fillPage, written out for UserSpecialNeedBean.
        int page = pageValue(bean.getCurrentPage(), SystemConstants.DEFAULT_CURRENT_PAGE);
        int count = pageValue(bean.getPageCount(), SystemConstants.DEFAULT_PAGE_COUNT);
        bean.setCurrentPage(page);
        bean.setPageCount(count);
        bean.setOffset((page - 1) * count);
        return userMapper.findBySpecialCondition(bean);
    }

    public long getCountBySpecialCondition(UserSpecialNeedBean bean) {
        return userMapper.getCountBySpecialCondition(bean);
    }

    /**
     * 参数按调用方 RestUCController.getUserByChangeTime：schoolCode, changeTime（可为空）, currentPage, pageCount
     */
    public List<User> findByChangeTimeFromMysql(String schoolCode, Date time, Integer currentPage, Integer pageCount) {
        int page = pageValue(currentPage, SystemConstants.DEFAULT_CURRENT_PAGE);
        int count = pageValue(pageCount, SystemConstants.DEFAULT_PAGE_COUNT);
        return userMapper.findByUserByChangeTime(schoolCode, time, count, page, (page - 1) * count);
    }

    public long getUserCountByChangeTime(Date time) {
        Long count = userMapper.getUserCountByChangeTime(time);
        // A null count from the mapper is reported as 0.
        return null == count ? 0 : count;
    }

    public Pager<User> findPageListByOrganizationList(Pager<User> pager, List<String> organizationUuids) {
        // Unlike findPageListByUserGroup, the organization list goes to the mapper as given, even
        // when empty.
        JSONArray condition = getCondition(pager);
        pager.setRows(userMapper.findPageListByOrganizationList(pager, condition, organizationUuids));
        pager.setTotal(userMapper.getCountByOrganizationList(condition, organizationUuids));
        return pager;
    }

    /**
     * 组织机构的用户管理页。参数按调用方 UserController.getUserList：userName, userType, phone, 组织uuid,
     * operationType（User.ORGANIZATION_NOT_MANAGE_USER：未在该组织的用户，否则：已在该组织的用户）, pager（current、limit）
     */
    public void findManageOrNotManageUserByCondition(String userName, Integer userType, String phone, String organizationUuid,
                                                      int operationType, Pager pager) {
        // A current page below 1 is treated as 1: current 3 with limit 10 gives offset 20. The
        // offset is also stored on pager.
        int current = pager.getCurrent() < 1 ? 1 : pager.getCurrent();
        int offset = (current - 1) * pager.getLimit();
        pager.setOffset(offset);
        // intValue is compared because ORGANIZATION_NOT_MANAGE_USER is a boxed Integer.
        if (operationType == User.ORGANIZATION_NOT_MANAGE_USER.intValue()) {
            pager.setRows(userMapper.findUnManageUserByCondition(userName, userType, phone, organizationUuid, offset, pager.getLimit()));
            pager.setTotal(userMapper.findUnManageUserCountByCondition(userName, userType, phone, organizationUuid));
        } else {
            pager.setRows(userMapper.findManageUserByCondition(userName, userType, phone, organizationUuid, offset, pager.getLimit()));
            pager.setTotal(userMapper.findManageUserCountByCondition(userName, userType, phone, organizationUuid));
        }
    }

    public void addUserToOrganization(String organizationUuid, List<Long> userList) {
        // Goes through insertUserOrganization, so dids already in the organization are skipped.
        for (Long did : userList) {
            insertUserOrganization(organizationUuid, did);
        }
    }

    /**
     * 参数按调用方 UserController.manageUser：userName, phone, userType, 组织uuid
     */
    public List<User> findAllUnManageUserByCondition(String userName, String phone,
                                                      Integer userType, String organizationUuid) {
        return userMapper.findAllUnManageUserByCondition(userName, phone, userType, organizationUuid);
    }

    public List<User> findAllManageUserByCondition(String userName, String phone,
                                                    Integer userType, String organizationUuid) {
        return userMapper.findAllManageUserByCondition(userName, phone, userType, organizationUuid);
    }

    public void removeUserFromOrganization(String organizationUuid, List<Long> userList) {
        // Deletes one relation row per did in the given organization.
        for (Long did : userList) {
            rUserOrganizationMapper.deleteByOrganizationUuidAndDid(organizationUuid, did);
        }
    }

    /**
     * 按省份、按国家的用户数（两组）
     */
    public List<RpcUserStatisticBean> getStatisticsByProvince() {
        List<RpcUserStatisticBean> result = new ArrayList<RpcUserStatisticBean>();
        // byType is false for both groups, so each item is named by the row's name, with its
        // count.
        result.add(toStatistic("省份", userMapper.getStatisticsByProvince(), false, false));
        result.add(toStatistic("国家", userMapper.getStatisticsByCountry(), false, false));
        return result;
    }

    /**
     * 每个年级一组，组内按学历层次计数
     */
    public List<RpcUserStatisticBean> getEduLevelStatisticsByGrade() {
        // Item names are the row's statisType as stored, without sex translation.
        return groupByName(userMapper.getStatisticsByGrade(), false);
    }

    /**
     * 每个年级一组，组内按性别计数；educationLevel 为 -1 或空表示不限学历层次
     */
    public List<RpcUserStatisticBean> getSexStatisByGrade(Integer educationLevel) {
        return groupByName(userMapper.getSexStatisticsByGrade(educationLevel), true);
    }

    /**
     * '1' gives 男 and '2' gives 女; anything else, including null, gives 未知.
     */
    private String matchSex(String sex) {
        if ("1".equals(sex)) {
            return "男";
        } else if ("2".equals(sex)) {
            return "女";
        }
        return "未知";
    }

    /**
     * 统计行 (name, statisType, count) 按 name 分组，组内每个 statisType 一项
     */
    private List<RpcUserStatisticBean> groupByName(List<RpcUserBean> rows, boolean sexType) {
        // LinkedHashMap keeps groups in the order their names first appear in rows. Rows (G1,1,5),
        // (G1,2,4), (G2,1,3) give G1 with two items, then G2 with one.
        Map<String, List<RpcUserBean>> groups = new LinkedHashMap<String, List<RpcUserBean>>();
        for (RpcUserBean row : rows) {
            if (!groups.containsKey(row.getName())) {
                groups.put(row.getName(), new ArrayList<RpcUserBean>());
            }
            groups.get(row.getName()).add(row);
        }
        List<RpcUserStatisticBean> result = new ArrayList<RpcUserStatisticBean>();
        for (Map.Entry<String, List<RpcUserBean>> group : groups.entrySet()) {
            result.add(toStatistic(group.getKey(), group.getValue(), true, sexType));
        }
        return result;
    }

    /**
     * byType 为 true 时每行的统计项名取 statisType（性别再经 matchSex 换成文字），否则取 name
     */
    private RpcUserStatisticBean toStatistic(String statisName, List<RpcUserBean> rows, boolean byType, boolean sexType) {
        List<TopBean> statisList = new ArrayList<TopBean>();
        for (RpcUserBean row : rows) {
            TopBean top = new TopBean();
            if (!byType) {
                top.setName(row.getName());
            } else if (sexType) {
                top.setName(matchSex(row.getStatisType()));
            } else {
                top.setName(row.getStatisType());
            }
            // A null count becomes 0.
            top.setCount(null == row.getCount() ? 0 : row.getCount());
            statisList.add(top);
        }
        RpcUserStatisticBean bean = new RpcUserStatisticBean();
        bean.setStatisName(statisName);
        bean.setStatisList(statisList);
        return bean;
    }

    /**
     * pager.search（JSON数组文本）转为查询条件，空则为null
     */
    private JSONArray getCondition(Pager<User> pager) {
        if (StringUtil.isNullString(pager.getSearch())) {
            return null;
        }
        return JSONArray.fromObject(pager.getSearch());
    }

    /**
     * Null or below 1 falls back to defaultValue: 0 gives the default, and 5 stays 5.
     */
    private int pageValue(Integer value, Integer defaultValue) {
        return (null == value || value < 1) ? defaultValue : value;
    }

    private void fillPage(UserConditionReceiveBean bean) {
        int page = pageValue(bean.getCurrentPage(), SystemConstants.DEFAULT_CURRENT_PAGE);
        int count = pageValue(bean.getPageCount(), SystemConstants.DEFAULT_PAGE_COUNT);
        bean.setCurrentPage(page);
        bean.setPageCount(count);
        // offset = (page - 1) * count: page 2 with count 15 gives offset 15.
        bean.setOffset((page - 1) * count);
    }

    /**
     * 页面下拉框的"请选择"值 -1 存为空
     */
    private void clearUnselected(User user) {
        if ("-1".equals(user.getCollege())) {
            user.setCollege("");
        }
        if ("-1".equals(user.getDeparment())) {
            user.setDeparment("");
        }
        if ("-1".equals(user.getProfession())) {
            user.setProfession("");
        }
        if ("-1".equals(user.getGrade())) {
            user.setGrade("");
        }
        if ("-1".equals(user.getClassroom())) {
            user.setClassroom("");
        }
    }

    /**
     * Any encryption error becomes UcRuntimeException without the cause, which rolls back the
     * surrounding transaction.
     */
    private String encrypt(String password) {
        try {
            return new DescryptUtil().encrypt(password);
        } catch (Exception e) {
            throw new UcRuntimeException("密码加密失败");
        }
    }

    /**
     * customerInfo（fieldCode -> 值）写入自定义字段值表，空值不存
     */
    private void saveCustomerInfo(User user) {
        if (null == user.getCustomerInfo()) {
            return;
        }
        // Skips entries whose value is empty or whose field code is not defined for the user's
        // school. The user must already have its did.
        for (Map.Entry<String, String> entry : user.getCustomerInfo().entrySet()) {
            if (StringUtil.isNullString(entry.getValue())) {
                continue;
            }
            CustomField customField = customFieldMapper.findBySchoolCodeAndFieldCode(user.getSchoolCode(), entry.getKey());
            if (null != customField) {
                userFieldValueInfoService.addUserCustomFieldValue(newFieldValue(user, customField, entry.getValue()));
            }
        }
    }

    /**
     * Each call gets a new uuid, and did and school come from the user, so the user must be saved
     * first.
     */
    private UserFieldValueInfo newFieldValue(User user, CustomField customField, String value) {
        UserFieldValueInfo valueInfo = new UserFieldValueInfo();
        valueInfo.setUserFieldValueUuid(UUIDGenerator.getGUID());
        valueInfo.setDid(user.getDid());
        valueInfo.setSchoolCode(user.getSchoolCode());
        valueInfo.setCustomFieldUuid(customField.getCustomFieldUuid());
        valueInfo.setFieldCode(customField.getFieldCode());
        valueInfo.setFieldValue(value);
        return valueInfo;
    }

    private boolean isLdapStore() {
        // Returns false when data.store.type is mysql or unset, and true for any other value.
        return !"mysql".equals(ConfigUtil.getString("data.store.type", "mysql"));
    }

    /**
     * LDAP存储模式下把库中的用户写入 LdapUtil 的LDAP（每次写库后调用，失败则抛出以回滚）：did 与库中相同；
     * userPassword 为 RestUCController 验证时绑定的 hashPassword(MD5(明文), salt)。LdapUtil 不能改名，改名时删旧条目再建。
     */
    private void saveToLdap(Long did) {
        User dbUser = isLdapStore() ? userMapper.selectByPrimaryKey(did) : null;
        if (null == dbUser) {
            return;
        }
        // 改的是副本：同一事务里再查同一did得到的是同一对象，LdapUtil.addUser 还会改它的did
        User user = new User();
        BeanUtils.copyProperties(dbUser, user);
        LdapUtil ldap = LdapUtil.getInstance();
        User ldapUser = ldap.getUserByDid(did);
        if (null != ldapUser && !user.getUserName().equals(ldapUser.getUserName())) {
            ldap.delete(ldapUser.getUserName());
            ldapUser = null;
        }
        try {
            // A blank stored password is passed on as null.
            user.setPassword(StringUtil.isNullString(user.getPassword()) ? null : PasswordUtils.hashPassword(
                    EncryptionMD5.getMD5(new DescryptUtil().decrypt(user.getPassword())), user.getSalt()));
        } catch (Exception e) {
            throw new UcRuntimeException("密码解密失败");
        }
        // A missing entry is added with the did as an extra attribute; an existing one is updated
        // in place.
        boolean saved = null == ldapUser
                ? ldap.addUser(user, user.getPassword(), Collections.singletonMap("did", String.valueOf(did)))
                : ldap.updateUser(user);
        if (!saved) {
            throw new UcRuntimeException("保存用户" + user.getUserName() + "到LDAP失败");
        }
    }

    /**
     * 用库中的用户（带自定义字段值）覆盖用户缓存 USER_did
     */
    private void refreshUserCache(Long did) {
        // saveToLdap runs first, so an LDAP failure throws before the cache is touched, while a
        // cache failure is only logged. A did with no row leaves the cache as it was.
        saveToLdap(did);
        User user = userMapper.selectByPrimaryKey(did);
        if (null == user) {
            return;
        }
        // Custom values are attached so the cached user matches what findAll loads.
        user.setCustomerInfo(userFieldValueInfoService.findUserFieldValueInfoMapByDid(did));
        try {
            cacheAccessor.save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);
        } catch (Exception e) {
            UserCenterLogger.error("更新用户缓存失败，did:" + did, e);
        }
    }

}
