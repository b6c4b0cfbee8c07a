/*
 * MyBatis mapper for stored custom-field values, each row tied to a numeric did and a custom field
 * UUID. Values are read or removed per did, per field, or per pair of the two.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.UserFieldValueInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("userFieldValueInfoMapper")
public interface UserFieldValueInfoMapper extends BaseMapper {
    void insert(UserFieldValueInfo userFieldValueInfo);

    List<UserFieldValueInfo> findByDid(long did);

    void deleteByDid(long did);

    void deleteByCustomFieldUuid(String customFieldUuid);

    void deleteByDidAndUuid(@Param("did")long did,@Param("customFieldUuid") String customFieldUuid);

    /**
     * The return type is a single object, so no match gives null and more than one matching row
     * makes MyBatis throw.
     */
    UserFieldValueInfo findByDidAndUuid(@Param("did")long did,@Param("customFieldUuid") String customFieldUuid);

    /**
     * Every row of this field UUID, one for each user holding a value.
     */
    List<UserFieldValueInfo> findByCustomFieldUuid(@Param("customFieldUuid")String customFieldUuid);
}
