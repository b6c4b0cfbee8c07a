package info.torromex.uc.base.dao;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 表分区Mapper
 */
@Repository("maintainDataMapper")
public interface MaintainDataMapper extends BaseMapper{
    /**
     * 创建表分区
     * @param tableName
     */
    void createTablePartition(@Param("tableName")String tableName);

    /**
     * 删除相应表的分区
     * @param tableName
     * @param partitionName
     */
    void deleteTablePartition(@Param("tableName")String tableName,
                              @Param("partitionName")String partitionName);
}
