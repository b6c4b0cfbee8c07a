/*
 * MyBatis mapper for ImportResult records keyed by importResultUuid: primary-key CRUD and an
 * unfiltered read of all rows.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.ImportResult;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("importResultMapper")
public interface ImportResultMapper extends BaseMapper {
    int deleteByPrimaryKey(String importResultUuid);

    int insert(ImportResult record);

    int insertSelective(ImportResult record);

    ImportResult selectByPrimaryKey(String importResultUuid);

    int updateByPrimaryKeySelective(ImportResult record);

    int updateByPrimaryKey(ImportResult record);

    /**
     * Loads the whole table into one list, with no paging.
     */
    List<ImportResult> findAll();
}
