/*
 * MyBatis mapper for Organization nodes keyed by organizationUuid and linked through parent UUIDs.
 * Reads return the roots, the college-level nodes, the children of one node, or a node by name. A
 * narrow update changes only the name.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.Organization;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("organizationMapper")
public interface OrganizationMapper extends BaseMapper {
    int deleteByPrimaryKey(String organizationUuid);

    int insert(Organization record);

    int insertSelective(Organization record);

    /**
     * Returns null when no row has the key.
     */
    Organization selectByPrimaryKey(String organizationUuid);

    int updateByPrimaryKeySelective(Organization record);

    int updateByPrimaryKey(Organization record);

    /**
     * 查找所有的学院组织
     *
     * @return 学院组织结构
     */
    List<Organization> findCollegeParent();

    /**
     * 根据组织节点信息找到下级组织节点信息
     *
     * @param uuid 上级组织节点
     * @return 下级组织节点信息
     */
    List<Organization> findByParentUuid(@Param("uuid") String uuid);

    /**
     * 查找所有的部门
     *
     * @return 组织列表
     */
    List<Organization> findAllRoot();

    /**
     * 根据名称查找其对应的部门
     *
     * @param name 部门
     * @return 部门组织架构
     */
    Organization findByOrganizationName(@Param("name") String name);

    /**
     * 使用PrimaryKey来修改名称
     * @param organization
     */
    void updateNameByPrimaryKey(Organization organization);
}
