/*
 * MyBatis mapper for UserGroup rows, registered as the bean userGroupMapper. Each method runs the
 * mapped statement whose id is its name. The @Param names are how those statements refer to the
 * arguments.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.UserGroup;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("userGroupMapper")
public interface UserGroupMapper extends BaseMapper{
    /**
     * The int returned by the delete, insert and update methods is the affected row count that
     * MyBatis reports.
     */
    int deleteByPrimaryKey(String userGroupUuid);

    int insert(UserGroup record);

    int insertSelective(UserGroup record);

    UserGroup selectByPrimaryKey(String userGroupUuid);

    int updateByPrimaryKeySelective(UserGroup record);

    int updateByPrimaryKey(UserGroup record);
    
    List<UserGroup> findAllParentUserGroupBySchoolCode(@Param("schoolCode")String schoolCode);
    
    List<UserGroup> queryChilds(@Param("userGroupUuid")String userGroupUuid);
    
    List<UserGroup> findAll();
    
    /**
     * Single-row lookups like this return null when nothing matches, and MyBatis throws if the
     * statement yields more than one row.
     */
    UserGroup findByNameAndUuid(@Param("userGroupName")String userGroupName,@Param("userGroupUuid")String userGroupUuid,@Param("schoolCode")String schoolCode);
    
    UserGroup findRootBySchoolCode(@Param("schoolCode")String code);
    
    List<UserGroup> findBySchoolCode(@Param("schoolCode")String schoolCode);
    
    UserGroup findBySchoolCodeAndUserGroupName(@Param("schoolCode")String schoolCode,@Param("userGroupName") String userGroupName);
    
    long getActivateSchoolCount();
    
    
}
