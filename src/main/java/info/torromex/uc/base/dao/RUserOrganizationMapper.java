package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.RUserOrganization;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * did is a boxed Long in the delete and lookup methods but a primitive long in
 * findOrganizationUuidByDid, which therefore cannot take null. clearOrganization binds its
 * argument as "uuid".
 */
@Repository("rUserOrganizationMapper")
public interface RUserOrganizationMapper extends BaseMapper {
    int deleteByPrimaryKey(String userOrganizationUuid);

    int insert(RUserOrganization record);

    int insertSelective(RUserOrganization record);

    RUserOrganization selectByPrimaryKey(String userOrganizationUuid);

    int updateByPrimaryKeySelective(RUserOrganization record);

    int updateByPrimaryKey(RUserOrganization record);

    /**
     * 根据did删除对应的关系
     *
     * @param did did
     */
    void deleteByDid(@Param("did") Long did);

    /**
     * 根据did查找组织ID
     *
     * @param did did
     * @return 组织信息
     */
    List<String> findOrganizationUuidByDid(@Param("did") long did);

    /**
     * Returns plain strings, not entities, or an empty list when nothing matches.
     */
    List<String> findRootOrgList();

    /**
     * 清除组织下的用户组织关系
     *
     * @param organizationUuid 组织uuid
     */
    void clearOrganization(@Param("uuid") String organizationUuid);

    /**
     * 根据组织UUID和did删除对应的关系
     *
     * @param organizationUuid 组织uuid
     * @param did              did
     */
    void deleteByOrganizationUuidAndDid(@Param("organizationUuid") String organizationUuid, @Param("did") Long did);

    /**
     * 根据组织ID和Did查找用户组织关系
     *
     * @param organizationUuid 组织ID
     * @param did              did
     * @return 用户组织对应关系
     */
    RUserOrganization findByOrganizationUuidAndDid(@Param("organizationUuid") String organizationUuid, @Param("did") Long did);
}
