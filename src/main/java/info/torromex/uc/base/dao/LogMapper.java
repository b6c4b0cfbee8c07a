/*
 * MyBatis mapper for Log records keyed by logUuid. It pages through logs with findPageList and
 * getCount over one JSONArray condition, and fetches the second-level logs under a parent logUuid.
 * It also maintains storage by creating a table partition and by deleting logs against a
 * createTime string.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.Log;
import info.torromex.uc.web.module.common.page.Pager;

import java.util.List;

import net.sf.json.JSONArray;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("logMapper")
public interface LogMapper extends BaseMapper {
    /**
     * Key-based writes return MyBatis affected-row counts.
     */
    int deleteByPrimaryKey(String logUuid);

    int insert(Log record);

    int insertSelective(Log record);

    Log selectByPrimaryKey(String logUuid);

    int updateByPrimaryKeySelective(Log record);

    int updateByPrimaryKey(Log record);

    List<Log> findPageList(@Param("pager") Pager pager,
                           @Param("condition") JSONArray condition);

    Long getCount(@Param("condition") JSONArray condition);

    /**
     * 获取相应的二级日志
     *
     * @param logUuid
     * @return
     */
    List<Log> findChildren(@Param("logUuid") String logUuid);

    void createTablePartitionByMethod(@Param("tableName") String tableName);

    /**
     * 删除日志
     * @param createTime
     */
    void deleteLogByCreateTime(@Param("createTime") String createTime);
}
