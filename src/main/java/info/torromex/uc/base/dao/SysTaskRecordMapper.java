package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.SysTaskRecord;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * updateToStart and updateToStartForUnfixed return the number of rows the update changed. A result
 * of 0 means the record did not meet the start conditions in the SQL, so callers should test the
 * count rather than assume the start succeeded. Both margin arguments are in seconds.
 */
@Repository("sysTaskRecordMapper")
public interface SysTaskRecordMapper extends BaseMapper {
    /**
     * taskName is the primary key, so each task has exactly one record.
     */
    int deleteByPrimaryKey(String taskName);

    int insert(SysTaskRecord record);

    int insertSelective(SysTaskRecord record);

    SysTaskRecord selectByPrimaryKey(String taskName);

    int updateByPrimaryKeySelective(SysTaskRecord record);

    int updateByPrimaryKey(SysTaskRecord record);

    /**
     * 开始
     *
     * @param taskName       任务名称
     * @param latestAccessIp 访问IP
     * @param marginSeconds  秒数
     * @return 是否更改成功
     */
    int updateToStart(@Param("taskName") String taskName, @Param("latestAccessIp") String latestAccessIp,
                      @Param("marginSeconds") long marginSeconds);

    /**
     * 开始执行任务
     *
     * @param taskName          任务名称
     * @param latestAccessIp    执行的IP地址
     * @param fixedDelaySeconds 任务多久结束上次任务后开始
     * @return 是否更改成功
     */
    int updateToStartForUnfixed(@Param("taskName") String taskName, @Param("latestAccessIp") String latestAccessIp,
                                @Param("fixedDelaySeconds") long fixedDelaySeconds);

    /**
     * 设置上次执行完毕
     *
     * @param taskName     任务名称
     * @param latestResult 最近的结果
     */
    void updateToEnd(@Param("taskName") String taskName, @Param("latestResult") boolean latestResult);

    /**
     * 查找指定任务的上次执行情况
     *
     * @param taskName 任务名称
     * @return
     */
    SysTaskRecord findPreResult(@Param("taskName") String taskName);

    /**
     * 根据运行状态查找任务
     *
     * @param taskRunning
     * @return
     */
    List<SysTaskRecord> findByStatus(@Param("taskRunning") boolean taskRunning);

    /**
     * 强制解锁任务
     *
     * @param taskName 任务名称
     */
    void forceUnlock(@Param("taskName") String taskName);
}
