/*
 * Stores each user's custom field values, keyed by did and school code. The values are read from
 * request parameters named "userCustomField_<uuid>" and checked against their CustomField
 * definitions. Updates first delete a user's rows and then insert again. Removing a field also
 * strips its code from cached users' custom info under a named lock.
 */
package info.torromex.uc.web.module.bussiness.service.impl;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.common.UCLock;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.dao.UserFieldValueInfoMapper;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.entity.UserFieldValueInfo;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.module.bussiness.service.CustomFieldService;
import info.torromex.uc.web.module.bussiness.service.UserFieldValueInfoService;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自定义用户字段服务接口 实现类
 */
@Service("userFieldValueInfoService")
public class UserFieldValueInfoServiceImpl extends BaseServiceImpl implements UserFieldValueInfoService {
    @Autowired
    private UserFieldValueInfoMapper userFieldValueInfoMapper;

    /**
     * Provides the CustomField definitions that each submitted value is checked against.
     */
    @Autowired
    private CustomFieldService customFieldService;

    @Override
    public void addUserFieldValueInfo(long did, String schoolCode, HttpServletRequest request) throws UcRuntimeException {
        UserFieldValueInfo valueInfo = null;
        CustomField customField = null;
        Enumeration<String> e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String paramName = e.nextElement();
            if (paramName.startsWith("userCustomField_")) {
                // Takes the text between the first and second underscore. For example,
                // "userCustomField_ab12_x" gives "ab12".
                String customFieldUuid = paramName.split("_")[1];
                String customFieldValue = request.getParameter(paramName);
                // Empty or missing values are skipped, so no row is stored for them.
                if (StringUtils.isNotEmpty(customFieldValue)) {
                    customField = customFieldService.findByUuid(customFieldUuid);
                    if (customField == null) {
                        throw new UcRuntimeException("自定义字段" + customFieldUuid + "不存在");
                    }
                    validCustomFieldValue(customField, customFieldValue);
                    valueInfo = new UserFieldValueInfo();
                    valueInfo.setUserFieldValueUuid(UUIDGenerator.getGUID());
                    valueInfo.setDid(did);
                    valueInfo.setSchoolCode(schoolCode);
                    valueInfo.setCustomFieldUuid(customFieldUuid);
                    valueInfo.setFieldCode(customField.getFieldCode());
                    valueInfo.setFieldValue(customFieldValue);
                    userFieldValueInfoMapper.insert(valueInfo);
                }
            }
        }
    }


    @Override
    public Map<String, String> findUserFieldValueInfoMapByDid(long did) {
        Map<String, String> valueInfoMap = new HashMap<String, String>();
        List<UserFieldValueInfo> userFieldValueInfoList = userFieldValueInfoMapper.findByDid(did);
        if (userFieldValueInfoList != null && !userFieldValueInfoList.isEmpty()) {
            for (UserFieldValueInfo valueInfo : userFieldValueInfoList) {
                valueInfoMap.put(valueInfo.getFieldCode(), valueInfo.getFieldValue());
            }
        }
        return valueInfoMap;
    }

    @Override
    public void updateUserCustomFieldValueByDid(long did, String schoolCode, HttpServletRequest request) {
        // Deletes all of the did's rows first, so a field whose parameter is now empty or absent
        // ends up with no row at all.
        userFieldValueInfoMapper.deleteByDid(did);
        this.addUserFieldValueInfo(did, schoolCode, request);
    }

    @Override
    public void deleteUserCustomFieldValueByDid(long did) {
        userFieldValueInfoMapper.deleteByDid(did);
    }

    @Override
    public void validCustomFieldValue(CustomField userCustomField, String customFieldValue) {
        // Validate type 2 requires the value to pass StringUtil.isNum.
        if (userCustomField.getValidateType() != null && userCustomField.getValidateType() == 2) {
            if (!StringUtil.isNum(customFieldValue)) {
                throw new UcRuntimeException(userCustomField.getFieldName() + "输入错误，必须是数字");
            }
        }
        // Applies when a validate type is set and the field type is 1 or 2. The string length must
        // lie within min and max, both inclusive. For example, with min 2 and max 5, "abcdef" (6)
        // fails and "ab" (2) passes.
        if (userCustomField.getValidateType() != null && (userCustomField.getFieldType() == 1 || userCustomField.getFieldType() == 2)) {
            if ((customFieldValue.length() > userCustomField.getMaxValue()) || (customFieldValue.length() < userCustomField.getMinValue())) {
                throw new UcRuntimeException(userCustomField.getFieldName() + "输入错误，字符的区间是[" + userCustomField.getMinValue() + "-" + userCustomField.getMaxValue() + "]位");
            }
        }
    }


    @Override
    public UserFieldValueInfo findUserFieldValueInfoByDidAndCustomId(long did, String customFieldUuid) {
        return userFieldValueInfoMapper.findByDidAndUuid(did, customFieldUuid);
    }

    @Override
    public List<UserFieldValueInfo> findUserFieldValueInfoListByDid(long did) {
        return userFieldValueInfoMapper.findByDid(did);
    }

    @Override
    public void deleteUserCustomFieldValueByCusUuid(String customFieldUuid) {
        // A named lock is held for the cache update and the delete, and the finally block always
        // releases it.
        UCLock ucLock = new UCLock("USER_LOCK", "5b59a707ee5672d60602bb848d9b282e");
        ucLock.lock();
        try {
            for (UserFieldValueInfo userFieldValueInfo : userFieldValueInfoMapper.findByCustomFieldUuid(customFieldUuid)) {
                long did = userFieldValueInfo.getDid();
                // Removes the field code from each cached user's custom info before the rows are
                // deleted, keeping cache and table aligned; a user not in the cache has none to remove.
                User user = CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER, CacheEnums.CACHE_SECONDARY_KEY.USER_DID, did);
                if (user == null) {
                    continue;
                }
                Map<String, String> userCustomInfo = user.getCustomerInfo();
                if (userCustomInfo != null) {
                    userCustomInfo.remove(userFieldValueInfo.getFieldCode());
                }
                user.setCustomerInfo(userCustomInfo);
                CacheManager.getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);
            }
            // The table rows for the field are deleted once, after the cache loop.
            userFieldValueInfoMapper.deleteByCustomFieldUuid(customFieldUuid);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller sees no failure and the rows
            // may remain.
            e.printStackTrace();
        } finally {
            ucLock.unlock();
        }
    }

    @Override
    public void updateUserCustomFieldValue(UserFieldValueInfo userFieldValueInfo) {
        // Replaces one field's value by deleting by did and custom field uuid, then inserting.
        // Unlike addUserFieldValueInfo, no uuid is generated here, so the caller's object is
        // inserted as given.
        userFieldValueInfoMapper.deleteByDidAndUuid(userFieldValueInfo.getDid(), userFieldValueInfo.getCustomFieldUuid());
        userFieldValueInfoMapper.insert(userFieldValueInfo);
    }

    @Override
    public void addUserCustomFieldValue(UserFieldValueInfo userFieldValueInfo) {
        userFieldValueInfoMapper.insert(userFieldValueInfo);
    }


}
