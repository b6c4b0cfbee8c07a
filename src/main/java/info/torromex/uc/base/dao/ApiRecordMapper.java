/*
 * MyBatis mapper for ApiRecord rows keyed by apiRecordUuid, with two reports over a startTime to
 * endTime window passed as strings: a total count and a ranking returned as TopBean rows.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.ApiRecord;
import info.torromex.uc.web.module.bussiness.bean.TopBean;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("apiRecordMapper")
public interface ApiRecordMapper extends BaseMapper {
    /**
     * Like the other write methods here, returns the affected row count; 0 means the key matched
     * nothing.
     */
    int deleteByPrimaryKey(String apiRecordUuid);

    int insert(ApiRecord record);

    int insertSelective(ApiRecord record);

    ApiRecord selectByPrimaryKey(String apiRecordUuid);

    int updateByPrimaryKeySelective(ApiRecord record);

    int updateByPrimaryKey(ApiRecord record);

    /**
     * 获取所有应用下API今日的调用总和
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 调用次数
     */
    long getTotalTodayApiRecordCount(@Param("startTime") String startTime, @Param("endTime") String endTime);

    /**
     * 获取所有应用API调用次数排行
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 返回列表
     */
    List<TopBean> getApiRecordTopData(@Param("startTime") String startTime, @Param("endTime") String endTime);
}
