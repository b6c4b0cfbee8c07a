/*
 * MyBatis mapper for ApiPermission records keyed by apiPermissionUuid. findPageList and getCount
 * take the same JSONArray condition, so a page and its total match only when both get identical
 * filters. Further lookups match by UUID plus appid, or by appid and appkey.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.ApiPermission;
import info.torromex.uc.web.module.common.page.Pager;

import java.util.List;

import net.sf.json.JSONArray;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("apiPermissionMapper")
public interface ApiPermissionMapper extends BaseMapper {
    /**
     * The int results of the key-based writes are MyBatis affected-row counts.
     */
    int deleteByPrimaryKey(String apiPermissionUuid);

    int insert(ApiPermission record);

    int insertSelective(ApiPermission record);

    ApiPermission selectByPrimaryKey(String apiPermissionUuid);

    int updateByPrimaryKeySelective(ApiPermission record);

    int updateByPrimaryKey(ApiPermission record);

    /**
     * 分页查询
     *
     * @param pager
     * @param condition
     * @return
     */
    List<ApiPermission> findPageList(
            @Param("pager") Pager pager,
            @Param("condition") JSONArray condition
    );

    /**
     * 分页查询数量
     *
     * @param condition
     * @return
     */
    Long getCount(@Param("condition") JSONArray condition);

    /**
     * 根据ID和应用标识查找应用权限
     *
     * @param apiPermissionUuid
     * @param appid
     * @return
     */
    ApiPermission findByCondition(@Param("apiPermissionUuid") String apiPermissionUuid,
                                  @Param("appid") String appid
    );

    /**
     * 根据appid和appkey 查找接口权限配置信息
     *
     * @param appid
     * @param appkey
     * @return
     */
    ApiPermission findByAppidAndAppkey(@Param("appid") String appid, @Param("appkey") String appkey);

    /**
     * Returns every ApiPermission row with no paging or filter.
     */
    List<ApiPermission> findAll();
}
