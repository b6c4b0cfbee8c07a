/*
 * MyBatis mapper for LdapConfigInfo records, read by UUID, by school code, or by UUID and school
 * code together.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.LdapConfigInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("ldapConfigInfoMapper")
public interface LdapConfigInfoMapper extends BaseMapper {

    int insert(LdapConfigInfo ldapConfigInfo);

    List<LdapConfigInfo> findAll();

    int updateByPrimaryKey(LdapConfigInfo ldapConfigInfo);

    LdapConfigInfo findByPrimaryKey(String ldapConfigInfoUuid);

    LdapConfigInfo findByKeyAndSchoolCode(@Param("ldapConfigInfoUuid") String ldapConfigInfoUuid,
                                          @Param("schoolCode") String schoolCode);

    LdapConfigInfo findBySchoolCode(String schoolCode);
}
