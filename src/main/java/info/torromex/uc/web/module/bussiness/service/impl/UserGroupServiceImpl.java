/*
 * Manages the tree of user groups for a school on top of UserGroupMapper. Queries pass straight
 * through, add and update stamp ids and times, and deletion removes a group together with all of
 * its descendants. getAllChildList finds the descendants by calling queryChilds level by level.
 * After a deletion, the school's cached SchoolInfoBean gets its userGroup JSON rebuilt from the
 * school's root group, so the cache follows the database. Each public method runs in a REQUIRED
 * transaction that rolls back on any exception.
 */
package info.torromex.uc.web.module.bussiness.service.impl;

import info.torromex.uc.api.bean.SchoolInfoBean;
import info.torromex.uc.api.bean.UserGroupApiBean;
import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.dao.UserGroupMapper;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("userGroupService")
public class UserGroupServiceImpl extends BaseServiceImpl implements UserGroupService {

    @Autowired
    private UserGroupMapper userGroupMapper;

    @Override
    public List<UserGroup> findAllParentUserGroupBySchoolCode(String schoolCode) {
        return userGroupMapper.findAllParentUserGroupBySchoolCode(schoolCode);
    }

    @Override
    public List<UserGroup> queryChilds(UserGroup userGroup) {
        return userGroupMapper.queryChilds(userGroup.getUserGroupUuid());
    }

    @Override
    public List<UserGroup> findAll() {
        return userGroupMapper.findAll();
    }

    @Override
    public UserGroup findByNameAndUuid(String userGroupName, String userGroupUuid, String schoolCode) {
        return userGroupMapper.findByNameAndUuid(userGroupName, userGroupUuid, schoolCode);
    }

    @Override
    public void add(UserGroup userGroup) {
        // A new GUID is always assigned, so any uuid the caller set is overwritten; only create
        // time is stamped here.
        userGroup.setUserGroupUuid(UUIDGenerator.getGUID());
        userGroup.setCreateTime(new Date());
        userGroupMapper.insert(userGroup);
    }

    @Override
    public void update(UserGroup userGroup) {
        // Loads the stored row and copies over only name and description, so no other field sent
        // by the caller can change through this method; the row must exist, since ug is used
        // without a null check.
        UserGroup ug = userGroupMapper.selectByPrimaryKey(userGroup.getUserGroupUuid());
        ug.setUserGroupName(userGroup.getUserGroupName());
        ug.setDescription(userGroup.getDescription());
        ug.setUpdateTime(new Date());
        userGroupMapper.updateByPrimaryKey(ug);
    }

    @Override
    public UserGroup selectByPrimaryKey(String userGroupUuid) {
        return userGroupMapper.selectByPrimaryKey(userGroupUuid);
    }

    @Override
    public void deleteByUuid(UserGroup userGroup) {
        String userGroupUuid = userGroup.getUserGroupUuid();
        // The school code is read from the stored row before anything is deleted, because it is
        // needed afterwards for the root group and the cache entry.
        UserGroup dbUserGroup = userGroupMapper.selectByPrimaryKey(userGroupUuid);
        String schoolCode = dbUserGroup.getSchoolCode();
        List<UserGroup> list = new ArrayList<>();
        list = getAllChildList(list, userGroup);
        for (UserGroup ug : list) {
            userGroupMapper.deleteByPrimaryKey(ug.getUserGroupUuid());
        }
        // Descendants are removed first, then the group itself.
        userGroupMapper.deleteByPrimaryKey(userGroup.getUserGroupUuid());
        SchoolInfoBean bean = CacheManager.getSchoolCache()
                .find(CacheEnums.CACHE_PRIMARY_KEY.SCHOOL, CacheEnums.CACHE_SECONDARY_KEY.SCHOOL_SCHOOL_CODE,
                        schoolCode);
        // The root group is re-read after the deletions, so the cached JSON is built from what
        // remains in the database.
        UserGroup rootUserGroup = findRootBySchoolCode(schoolCode);
        UserGroupApiBean userGroupBean = new UserGroupApiBean(rootUserGroup);
        bean.setUserGroup(JSONObject.fromObject(userGroupBean).toString());
        // A failed cache save is only printed; the database deletions still commit.
        try {
            CacheManager.getSchoolCache().save(bean, CacheEnums.CACHE_PRIMARY_KEY.SCHOOL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Recursively appends every descendant of parentUserGroup to list and returns that same list;
     * a null or empty child list ends a branch. If A has children B and C, and B has D, the list
     * becomes B, C, D.
     */
    private List<UserGroup> getAllChildList(List<UserGroup> list, UserGroup parentUserGroup) {
        List<UserGroup> subGroups = queryChilds(parentUserGroup);
        if (null != subGroups && !subGroups.isEmpty()) {
            list.addAll(subGroups);
            for (UserGroup subUserGroup : subGroups) {
                getAllChildList(list, subUserGroup);
            }
        }
        return list;
    }


    @Override
    public UserGroup findRootBySchoolCode(String schoolCode) {
        return userGroupMapper.findRootBySchoolCode(schoolCode);
    }

    @Override
    public List<UserGroup> findBySchoolCode(String schoolCode) {
        return userGroupMapper.findBySchoolCode(schoolCode);
    }

    @Override
    public UserGroup findBySchoolCodeAndUserGroupName(String schoolCode, String userGroupName) {
        return userGroupMapper.findBySchoolCodeAndUserGroupName(schoolCode, userGroupName);
    }

    @Override
    public long getActivateSchoolCount() {
        return userGroupMapper.getActivateSchoolCount();
    }
}
