/*
 * MyBatis mapper for LdapSynInfo rows grouped by schoolCode: insert rows, list or bulk delete them
 * by school, and filter them by an int attrType or by ucAttrName.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.LdapSynInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("ldapSynInfoMapper")
public interface LdapSynInfoMapper extends BaseMapper {

    int insert(LdapSynInfo ldapSynInfo);

    List<LdapSynInfo> findAllBySchoolCode(String schoolCode);

    void deleteAllBySchoolCode(String schoolCode);

    List<LdapSynInfo> selectByAttrTypeAndSchoolCode(@Param("attrType") int attrType,
                                                    @Param("schoolCode") String schoolCode);

    /**
     * Returns one object, so more than one match for the name and school makes MyBatis throw.
     */
    LdapSynInfo selectByAttrNameAndSchoolCode(@Param("ucAttrName") String ucAttrName,
                                              @Param("schoolCode") String schoolCode);

    List<LdapSynInfo> findAll();
}
