/*
 * MyBatis mapper for SystemVersion records keyed by systemUuid, with primary-key CRUD and a read
 * of every row.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.SystemVersion;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("systemVersionMapper")
public interface SystemVersionMapper extends BaseMapper {
    int deleteByPrimaryKey(String systemUuid);

    int insert(SystemVersion record);

    int insertSelective(SystemVersion record);

    SystemVersion selectByPrimaryKey(String systemUuid);

    int updateByPrimaryKeySelective(SystemVersion record);

    int updateByPrimaryKey(SystemVersion record);

    /**
     * Returns an empty list, not null, for an empty table.
     */
    List<SystemVersion> findAll();
}
