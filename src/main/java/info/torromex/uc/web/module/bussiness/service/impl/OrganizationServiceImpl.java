/*
 * Answers queries over an organization tree stored as parent-linked rows and deletes or re-links
 * its nodes. The colleges are the children of the first root that findCollegeParent returns. Under
 * a college the levels are either department, profession and classroom, or profession and
 * classroom when no second-level node has children. Each query walks down with findByParentUuid,
 * and "-1" in a filter means any. Deletion walks a subtree depth first, clearing user columns,
 * cached users and role links before each row goes, and the class-level transaction rolls back on
 * any Exception.
 */
package info.torromex.uc.web.module.bussiness.service.impl;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.dao.OrganizationMapper;
import info.torromex.uc.base.dao.ROrganizationRoleMapper;
import info.torromex.uc.base.dao.RUserOrganizationMapper;
import info.torromex.uc.base.dao.UserMapper;
import info.torromex.uc.base.entity.Organization;
import info.torromex.uc.base.entity.ROrganizationRole;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.module.bussiness.bean.ClassroomBean;
import info.torromex.uc.web.module.bussiness.service.OrganizationService;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * organizationService Interface Implement
 *
 */
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("organizationService")
public class OrganizationServiceImpl extends BaseServiceImpl implements
        OrganizationService {

    /**
     * Every tree walk in this class goes through findByParentUuid on this mapper, which costs one
     * query per visited node.
     */
    @Autowired
    private OrganizationMapper organizationMapper;

    /**
     * Holds user-to-organization links, which are cleared for each organization before it is
     * deleted.
     */
    @Autowired
    private RUserOrganizationMapper rUserOrganizationMapper;

    /**
     * Finds users whose college, department, profession or classroom column holds an organization
     * uuid, and blanks that column in bulk.
     */
    @Autowired
    private UserMapper userMapper;

    /**
     * Holds organization-to-role links, which are replaced in roleOrganization and removed on
     * delete.
     */
    @Autowired
    private ROrganizationRoleMapper rOrganizationRoleMapper;

    @Override
    public List<Organization> findCollege() {
        // Only the first row is taken as the root. A null or empty result leaves the college list
        // empty.
        List<Organization> list = organizationMapper.findCollegeParent();
        List<Organization> resultList = new ArrayList<Organization>();
        if (null != list && list.size() > 0) {
            resultList = organizationMapper.findByParentUuid(list.get(0)
                    .getUuid());
        }
        return resultList;
    }

    @Override
    public List<Organization> findDeparment(String collegeUuid) {
        List<Organization> deparmentList = new ArrayList<Organization>();
        List<Organization> collegeList = new ArrayList<Organization>();
        // A collegeUuid of "-1" selects every college. Any other value selects one college by key,
        // and an unknown key gives an empty result.
        if (collegeUuid.equals("-1")) {
            collegeList = this.findCollege();
        } else {
            Organization college = organizationMapper.selectByPrimaryKey(collegeUuid);
            if (null != college) {
                collegeList.add(college);
            }
        }
        if (null != collegeList && collegeList.size() > 0) {
            for (Organization organization : collegeList) {
                // Set when any second-level node under this college has children, meaning the
                // college has three levels. For college A → X → Y → Z, every first-level child of
                // A is returned as a department. For A → X → Y only, A contributes nothing.
                boolean isHaveDeparment = false;
                List<Organization> firstChildList = organizationMapper.findByParentUuid(organization.getUuid());
                if (null != firstChildList && firstChildList.size() > 0) {
                    for (Organization org : firstChildList) {
                        List<Organization> secondChildList = organizationMapper.findByParentUuid(org.getUuid());
                        if (null != secondChildList && secondChildList.size() > 0) {
                            for (Organization secondOrg : secondChildList) {
                                List<Organization> thirdList = organizationMapper.findByParentUuid(secondOrg.getUuid());
                                if (null != thirdList && thirdList.size() > 0) {
                                    isHaveDeparment = true;
                                }
                            }
                        }
                    }
                }
                // The flag can only be true after firstChildList was found non-empty, so addAll
                // here never receives null.
                if (isHaveDeparment) {
                    deparmentList.addAll(firstChildList);
                }
            }
        }
        return deparmentList;
    }

    @Override
    public List<Organization> findProfession(String collegeUuid, String deparmentUuid) {
        List<Organization> professionList = new ArrayList<Organization>();
        List<Organization> collegeList = new ArrayList<Organization>();
        if (collegeUuid.equals("-1")) {
            collegeList = this.findCollege();
        } else {
            Organization college = organizationMapper.selectByPrimaryKey(collegeUuid);
            if (null != college) {
                collegeList.add(college);
            }
        }
        if (null != collegeList && collegeList.size() > 0) {
            for (Organization organization : collegeList) {
                // Per college, set from the whole college before its first level is walked, so every
                // first-level node is taken as a department or as a profession alike.
                boolean isHaveDeparment = !checkIsCollegeAsDeparment(organization.getUuid());
                List<Organization> firstChildList = organizationMapper.findByParentUuid(organization.getUuid());
                if (null != firstChildList && firstChildList.size() > 0) {
                    for (Organization org : firstChildList) {
                        List<Organization> secondChildList = organizationMapper.findByParentUuid(org.getUuid());
                        if (null != secondChildList && secondChildList.size() > 0) {
                            for (Organization secondOrg : secondChildList) {
                                List<Organization> thirdList = organizationMapper.findByParentUuid(secondOrg.getUuid());
                                if (null != thirdList && thirdList.size() > 0) {
                                    isHaveDeparment = true;
                                }
                            }
                        }
                        //有院系的
                        if (isHaveDeparment) {
                            // In a three-level college, professions sit on the second level. A
                            // deparmentUuid of "-1" takes the professions under every department,
                            // otherwise only those under the matching first-level node.
                            if (deparmentUuid.equals("-1") || org.getUuid().equals(deparmentUuid)) {
                                professionList.addAll(secondChildList);
                            }
                        }
                    }
                }
                //没有院系的
                if (!isHaveDeparment) {
                    // In a two-level college the first-level children are the professions
                    // themselves, and deparmentUuid plays no part.
                    professionList.addAll(firstChildList);
                }
            }
        }
        return professionList;
    }

    @Override
    public List<Organization> findClassroom(String collegeUuid, String deparmentUuid, String professionUuid) {
        List<Organization> classroomeList = new ArrayList<Organization>();
        List<Organization> collegeList = new ArrayList<Organization>();
        if (collegeUuid.equals("-1")) {
            collegeList = this.findCollege();
        } else {
            Organization college = organizationMapper.selectByPrimaryKey(collegeUuid);
            if (null != college) {
                collegeList.add(college);
            }
        }
        if (null != collegeList && collegeList.size() > 0) {
            for (Organization organization : collegeList) {
                // Computed from the whole college before the walk, so a two-level college never
                // reaches the three-level branch below.
                boolean isHaveDeparment = !checkIsCollegeAsDeparment(organization.getUuid());
                List<Organization> firstChildList = organizationMapper.findByParentUuid(organization.getUuid());
                if (null != firstChildList && firstChildList.size() > 0) {
                    for (Organization org : firstChildList) {
                        List<Organization> secondChildList = organizationMapper.findByParentUuid(org.getUuid());
                        if (null != secondChildList && secondChildList.size() > 0) {
                            for (Organization secondOrg : secondChildList) {
                                List<Organization> thirdList = organizationMapper.findByParentUuid(secondOrg.getUuid());
                                if (null != thirdList && thirdList.size() > 0) {
                                    isHaveDeparment = true;
                                    if (isHaveDeparment) {
                                        // Three-level filter: if both filters are "-1", every
                                        // classroom is taken. A set professionUuid matches the
                                        // second-level node and ignores deparmentUuid. Profession
                                        // "-1" with a set deparmentUuid matches the first-level
                                        // node. Example: department D, profession "-1" takes all
                                        // classrooms under every profession of D.
                                        if (deparmentUuid.equals("-1") && professionUuid.equals("-1")) {
                                            classroomeList.addAll(thirdList);
                                        }
                                        else if (!professionUuid.equals("-1") && secondOrg.getUuid().equals(professionUuid)) {
                                            classroomeList.addAll(thirdList);
                                        }
                                        else if (professionUuid.equals("-1") && org.getUuid().equals(deparmentUuid)) {
                                            classroomeList.addAll(thirdList);
                                        }
                                    }

                                }
                            }
                        }
                        // Two-level college: classrooms are the second level, and professionUuid
                        // is compared with the first-level node while deparmentUuid is ignored.
                        if (!isHaveDeparment) {
                            if (professionUuid.equals("-1") || org.getUuid().equals(professionUuid)) {
                                classroomeList.addAll(secondChildList);
                            }
                        }
                    }
                }
            }
        }

        return classroomeList;
    }

    @Override
    public boolean checkIsCollegeAsDeparment(String collegeUuid) {
        boolean isCollegeAsDeparment = true;
        List<Organization> firstChildList = organizationMapper.findByParentUuid(collegeUuid);
        if (null != firstChildList && firstChildList.size() > 0) {
            for (Organization org : firstChildList) {
                List<Organization> secondChildList = organizationMapper.findByParentUuid(org.getUuid());
                if (null != secondChildList && secondChildList.size() > 0) {
                    for (Organization secondOrg : secondChildList) {
                        List<Organization> thirdList = organizationMapper.findByParentUuid(secondOrg.getUuid());
                        if (null != thirdList && thirdList.size() > 0) {
                            isCollegeAsDeparment = false;
                        }
                    }
                }
            }
        }
        return isCollegeAsDeparment;
    }

    @Override
    public Organization selectByPrimaryKey(String uuid) {
        return organizationMapper.selectByPrimaryKey(uuid);
    }

    @Override
    public List<ClassroomBean> findApiClassroom() {
        List<ClassroomBean> resultList = new ArrayList<ClassroomBean>();
        List<Organization> collegeList = this.findCollege();
        if (null != collegeList && collegeList.size() > 0) {
            for (Organization organization : collegeList) {
                boolean isHaveDeparment = !checkIsCollegeAsDeparment(organization.getUuid());
                List<Organization> firstChildList = organizationMapper.findByParentUuid(organization.getUuid());
                if (null != firstChildList && firstChildList.size() > 0) {
                    for (Organization org : firstChildList) {
                        List<Organization> secondChildList = organizationMapper.findByParentUuid(org.getUuid());
                        if (null != secondChildList && secondChildList.size() > 0) {
                            for (Organization secondOrg : secondChildList) {
                                List<Organization> thirdList = organizationMapper.findByParentUuid(secondOrg.getUuid());
                                if (null != thirdList && thirdList.size() > 0) {
                                    isHaveDeparment = true;
                                    if (isHaveDeparment) {
                                        for (Organization classroom : thirdList) {
                                            ClassroomBean bean = new ClassroomBean();
                                            bean.setClassroomName(classroom.getName());
                                            bean.setClassroomUuid(classroom.getUuid());
                                            bean.setCollegeName(organization.getName());
                                            bean.setCollegeUuid(organization.getUuid());
                                            resultList.add(bean);
                                        }
                                    }
                                }
                            }
                        }
                        if (!isHaveDeparment) {
                            for (Organization classroom : secondChildList) {
                                ClassroomBean bean = new ClassroomBean();
                                bean.setClassroomName(classroom.getName());
                                bean.setClassroomUuid(classroom.getUuid());
                                bean.setCollegeName(organization.getName());
                                bean.setCollegeUuid(organization.getUuid());
                                resultList.add(bean);
                            }
                        }
                    }
                }
            }
        }
        return resultList;
    }

    @Override
    public Organization importUserCheckDPC(List<Organization> list, String name) {
        Organization organization = null;
        if (null != list && list.size() > 0) {
            for (Organization org : list) {
                if (org.getName().equals(name)) {
                    organization = org;
                    break;
                }
            }
        }
        return organization;
    }

    @Override
    public void addDepartment(Organization organization) {
        // A fresh GUID always replaces any uuid the caller set before the row is inserted.
        organization.setUuid(UUIDGenerator.getGUID());
        organizationMapper.insert(organization);
    }

    @Override
    public String deleteDepartment(String id) {
        // The node's own row goes first. Its children are still found afterwards, because the
        // lookup is by their parent uuid column and not through the deleted row.
        deleteOrganizarionOperation(id);
        deleteChildrenOrganization(id);
        // The result is a fixed JSON literal. Failures surface as exceptions rather than as a
        // false result.
        return "{\"result\":true}";
    }

    /**
     * Recurses depth first. Each child is fully cleared and deleted before its own children are
     * visited, so the recursion depth equals the subtree depth.
     */
    public void deleteChildrenOrganization(String id) {
        List<Organization> list = organizationMapper.findByParentUuid(id);
        if (null != list && list.size() > 0) {
            for (Organization organization : list) {
                deleteOrganizarionOperation(organization.getUuid());
                deleteChildrenOrganization(organization.getUuid());
            }
        }
    }

    public void deleteOrganizarionOperation(String id) {
        // Clears user links first, so only the per-column user references remain to be handled
        // below.
        rUserOrganizationMapper.clearOrganization(id);
        List<User> collegeUserList = userMapper.findByCollege(id);
        // The lookups run in the order college, department, profession, classroom, and only the
        // first level that finds users is blanked. For example, if any user has this id as
        // college, the department, profession and classroom columns are not checked. The mapper
        // results must be non-null lists, because size() is called directly.
        if (collegeUserList.size() == 0) {
            List<User> deparmentUserList = userMapper.findByDeparment(id);
            if (deparmentUserList.size() == 0) {
                List<User> professionUserList = userMapper.findByProfession(id);
                if (professionUserList.size() == 0) {
                    List<User> classroomUserList = userMapper.findByClassroom(id);
                    if (classroomUserList.size() > 0) {
                        // The database column is blanked in one bulk update. The loop then mirrors
                        // the empty string into each cached user.
                        userMapper.clearClassroomByOrganizationUuid(id);
                        for (User user : classroomUserList) {
                            user.setClassroom("");
                            try {
                                // A cache failure is logged per user and neither stops the loop
                                // nor rolls back the transaction.
                                CacheManager.getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);
                            } catch (Exception e) {
                                UserCenterLogger.error(e);
                            }
                        }
                    }
                } else {
                    userMapper.clearProfessionByOrganizationUuid(id);
                    for (User user : professionUserList) {
                        user.setProfession("");
                        try {
                            CacheManager.getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);
                        } catch (Exception e) {
                            UserCenterLogger.error(e);
                        }
                    }
                }
            } else {
                userMapper.clearDeparmentByOrganizationUuid(id);
                for (User user : deparmentUserList) {
                    user.setDeparment("");
                    try {
                        CacheManager.getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);
                    } catch (Exception e) {
                        UserCenterLogger.error(e);
                    }
                }
            }
        } else {
            userMapper.clearCollegeByOrganizationUuid(id);
            for (User user : collegeUserList) {
                user.setCollege("");
                try {
                    CacheManager.getUserCache().save(user, CacheEnums.CACHE_PRIMARY_KEY.USER);
                } catch (Exception e) {
                    UserCenterLogger.error(e);
                }
            }
        }

        // Role links are removed before the organization row itself.
        rOrganizationRoleMapper.deleteByOrganization(id);

        organizationMapper.deleteByPrimaryKey(id);
    }

    @Override
    public void roleOrganization(String uuid, String roles) {
        rOrganizationRoleMapper.deleteByOrganization(uuid);
        if (StringUtil.isNotEmpty(roles)) {
            String[] roleArray = roles.split(",");
            for (String roleUuid : roleArray) {
                if (StringUtil.isNotEmpty(roleUuid)) {
                    ROrganizationRole ror = new ROrganizationRole();
                    ror.setUuid(UUIDGenerator.getGUID());
                    ror.setCreateTime(new Date());
                    ror.setOrganizationUuid(uuid);
                    ror.setUpdateTime(new Date());
                    ror.setRoleUuid(roleUuid);
                    rOrganizationRoleMapper.insert(ror);
                }
            }
        }
    }
}
