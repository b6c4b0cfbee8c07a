/*
 * MyBatis mapper for School records keyed by an Integer schoolId. Schools are also found by
 * schoolCode or schoolName, and listed in full or in pages via findPageList and getCount over one
 * JSONArray condition. updateSchoolHaveManage sets their haveManage flag.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.School;
import info.torromex.uc.web.module.common.page.Pager;

import java.util.List;

import net.sf.json.JSONArray;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("schoolMapper")
public interface SchoolMapper extends BaseMapper {
    int deleteByPrimaryKey(Integer schoolId);

    int insert(School record);

    int insertSelective(School record);

    School selectByPrimaryKey(Integer schoolId);

    int updateByPrimaryKeySelective(School record);

    int updateByPrimaryKey(School record);

    List<School> findAll();

    School findBySchoolCode(@Param("schoolCode") String schoolCode);

    School findBySchoolName(@Param("schoolName") String schoolName);

    List<School> findPageList(@Param("pager") Pager<School> pager, @Param("condition") JSONArray condition);

    Long getCount(@Param("condition") JSONArray condition);

    /**
     * haveManage is an int written for the given schoolId; nothing is returned.
     */
    void updateSchoolHaveManage(@Param("schoolId") Integer schoolId, @Param("haveManage") int haveManage);
}
