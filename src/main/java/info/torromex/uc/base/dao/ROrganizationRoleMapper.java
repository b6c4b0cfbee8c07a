/*
 * MyBatis mapper for ROrganizationRole rows keyed by a string UUID, with a bulk delete that
 * removes the rows of one organization UUID.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.ROrganizationRole;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("rOrganizationRoleMapper")
public interface ROrganizationRoleMapper extends BaseMapper {
    /**
     * The int-returning writes report the affected row count, so 0 means no row had this key.
     */
    int deleteByPrimaryKey(String uuid);

    int insert(ROrganizationRole record);

    int insertSelective(ROrganizationRole record);

    ROrganizationRole selectByPrimaryKey(String uuid);

    int updateByPrimaryKeySelective(ROrganizationRole record);

    int updateByPrimaryKey(ROrganizationRole record);

    /**
     * 删除部门下相应的所有
     * @param organizationUuid
     */
    void deleteByOrganization(@Param("organizationUuid") String organizationUuid);
}
