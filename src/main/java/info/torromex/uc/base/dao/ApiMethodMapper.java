/*
 * MyBatis mapper for ApiMethod records keyed by methodUuid; besides CRUD it walks the method
 * hierarchy upward from a method UUID or downward from a method code, and resolves a method from
 * its URL.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.ApiMethod;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("apiMethodMapper")
public interface ApiMethodMapper extends BaseMapper {
    /**
     * Insert, update and delete return the affected row count, so 0 means no row matched the key.
     */
    int deleteByPrimaryKey(String methodUuid);

    int insert(ApiMethod record);

    int insertSelective(ApiMethod record);

    ApiMethod selectByPrimaryKey(String methodUuid);

    int updateByPrimaryKeySelective(ApiMethod record);

    int updateByPrimaryKey(ApiMethod record);

    /**
     * 根据下级ID查找所有的上级接口
     *
     * @param methodUuid 方法UUID
     * @return 上级接口
     */
    List<ApiMethod> findAllParentMethod(@Param("methodUuid") String methodUuid);

    /**
     * 根据方法代码查找下级的所有接口
     *
     * @param methodCode 方法代码
     * @return 下级接口
     */
    List<ApiMethod> findChildList(@Param("methodCode") String methodCode);

    /**
     * 根据方法的URL找到对应的接口
     *
     * @param methodUrl 方法URL
     * @return 方法
     */
    ApiMethod getApiMethodByUrl(@Param("methodUrl") String methodUrl);

    /**
     * Unfiltered read of all ApiMethod rows; an empty table yields an empty list.
     */
    List<ApiMethod> findAll();
}
