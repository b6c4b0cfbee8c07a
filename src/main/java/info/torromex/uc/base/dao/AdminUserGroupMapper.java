/*
 * MyBatis mapper for AdminUserGroup records, shaped like the admin-school mapper: UUID-keyed
 * writes and reads, and lookup or removal by admin UUID.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.AdminUserGroup;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("adminUserGroupMapper")
public interface AdminUserGroupMapper extends BaseMapper {
    int deleteByPrimaryKey(String adminUserGroupUuid);

    int insert(AdminUserGroup record);

    int insertSelective(AdminUserGroup record);

    AdminUserGroup selectByPrimaryKey(String adminUserGroupUuid);

    int updateByPrimaryKeySelective(AdminUserGroup record);

    int updateByPrimaryKey(AdminUserGroup record);

    List<AdminUserGroup> findByAdminId(@Param("adminUuid") String adminUuid);

    /**
     * This method returns void, so callers get no count of removed rows, unlike the int-returning
     * delete by primary key.
     */
    void deleteByAdminUuid(@Param("adminUuid") String adminUuid);
}
