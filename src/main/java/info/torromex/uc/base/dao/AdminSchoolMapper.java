/*
 * MyBatis mapper for AdminSchool records: insert, read, update and delete by a string UUID key,
 * plus listing and removing records by admin UUID through named mapped statements.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.AdminSchool;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("/adminSchoolMapper")
public interface AdminSchoolMapper extends BaseMapper {
    int deleteByPrimaryKey(String adminSchoolUuid);

    int insert(AdminSchool record);

    int insertSelective(AdminSchool record);

    AdminSchool selectByPrimaryKey(String adminSchoolUuid);

    int updateByPrimaryKeySelective(AdminSchool record);

    int updateByPrimaryKey(AdminSchool record);


    List<AdminSchool> findByAdminId(@Param("adminUuid") String adminUuid);

    void deleteByAdminUuid(@Param("adminUuid") String adminUuid);
}
