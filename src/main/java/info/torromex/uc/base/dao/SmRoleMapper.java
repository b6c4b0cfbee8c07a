/*
 * Declares SmRole queries by primary key, by role name and by user name, registered as the
 * repository bean smRoleMapper.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.SmRole;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("smRoleMapper")
public interface SmRoleMapper extends BaseMapper {

    SmRole findByPrimaryKey(String roleUuid);

    /**
     * 根据角色名称查询角色，没有时返回null
     *
     * @param roleName 角色名称
     * @return
     */
    SmRole findByRoleName(@Param("roleName") String roleName);

    /**
     * 查询某个用户（用户名）所在部门绑定的所有角色
     *
     * @param userName 用户名
     * @return
     */
    List<SmRole> findUserRoleList(@Param("userName") String userName);
}
