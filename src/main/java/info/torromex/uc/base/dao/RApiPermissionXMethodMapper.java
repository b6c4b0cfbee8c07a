package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.RApiPermissionXMethod;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * Link rows have no key-based delete or update here. They can only be removed as a whole set per
 * permission, through deleteByApiPermissionUuid.
 */
@Repository("rApiPermissionXMethodMapper")
public interface RApiPermissionXMethodMapper extends BaseMapper {
    int insert(RApiPermissionXMethod record);

    int insertSelective(RApiPermissionXMethod record);

    /**
     * 根据接口查看其对应的权限方法
     *
     * @param apiPermissionUuid 接口UUID
     * @return 方法列表
     */
    List<RApiPermissionXMethod> findByApiPermissionUuid(@Param("apiPermissionUuid") String apiPermissionUuid);

    /**
     * 根据接口权限id 删除其对应的方法
     *
     * @param apiPermissionUuid 权限ID
     */
    void deleteByApiPermissionUuid(@Param("apiPermissionUuid") String apiPermissionUuid);

    /**
     * 根据权限ID和方法ID查找对应关系
     * Returns a single row, so two links with the same pair make it throw.
     *
     * @param apiPermissionUuid
     * @param methodUuid
     * @return
     */
    RApiPermissionXMethod findbyApiPermissionUuidAndMethodUuid(@Param("apiPermissionUuid") String apiPermissionUuid,
                                                               @Param("methodUuid") String methodUuid);

    List<RApiPermissionXMethod> findAll();
}
