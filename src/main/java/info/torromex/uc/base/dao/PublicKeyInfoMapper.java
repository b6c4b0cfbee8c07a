/*
 * MyBatis mapper for PublicKeyInfo records keyed by publicKeyUuid, with CRUD plus
 * findPublicKeyInfo, a parameterless read of the key configuration.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.PublicKeyInfo;

import org.springframework.stereotype.Repository;

@Repository("publicKeyInfoMapper")
public interface PublicKeyInfoMapper extends BaseMapper {
    int deleteByPrimaryKey(String publicKeyUuid);

    int insert(PublicKeyInfo record);

    int insertSelective(PublicKeyInfo record);

    /**
     * Returns null when publicKeyUuid matches no row.
     */
    PublicKeyInfo selectByPrimaryKey(String publicKeyUuid);

    int updateByPrimaryKeySelective(PublicKeyInfo record);

    int updateByPrimaryKey(PublicKeyInfo record);

    /**
     * 查找公钥配置内容
     *
     * @return 公钥配置信息
     */
    PublicKeyInfo findPublicKeyInfo();
}
