/*
 * MyBatis mapper for UcGrade records keyed by ucGradeId, with CRUD, a full list of grades and a
 * lookup by gradeName.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.UcGrade;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("ucGradeMapper")
public interface UcGradeMapper extends BaseMapper {
    int deleteByPrimaryKey(String ucGradeId);

    int insert(UcGrade record);

    int insertSelective(UcGrade record);

    UcGrade selectByPrimaryKey(String ucGradeId);

    int updateByPrimaryKeySelective(UcGrade record);

    int updateByPrimaryKey(UcGrade record);

    /**
     * 查询所有的年级
     *
     * @return 年级列表
     */
    List<UcGrade> findAll();

    /**
     * Returns one grade or null; duplicate names would make MyBatis throw.
     */
    UcGrade findByGradeName(@Param("gradeName") String gradeName);
}
