/*
 * MyBatis mapper for SmPermission records keyed by smPermissionId, offering CRUD, the permissions
 * of one roleId and the root permissions.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.SmPermission;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SmPermissionMapper extends BaseMapper {
    int deleteByPrimaryKey(String smPermissionId);

    int insert(SmPermission record);

    int insertSelective(SmPermission record);

    /**
     * The read is named findByPrimaryKey, not selectByPrimaryKey; it returns null when nothing
     * matches.
     */
    SmPermission findByPrimaryKey(String smPermissionId);

    int updateByPrimaryKeySelective(SmPermission record);

    int updateByPrimaryKey(SmPermission record);

    /**
     * 根据roleId查找所有的权限
     *
     * @param id 角色ID
     * @return
     */
    List<SmPermission> findByRoleId(@Param("roleId") String id);

    List<SmPermission> findAllRoot();
}
