/*
 * MyBatis mapper for SecretKeyInfo records keyed by secretKeyUuid and also looked up by version.
 * Besides CRUD it pages with findPageList plus getCount, lists every record, and resolves one
 * record by version.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.SecretKeyInfo;
import info.torromex.uc.web.module.common.page.Pager;

import java.util.List;

import net.sf.json.JSONArray;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository("secretKeyInfoMapper")
public interface SecretKeyInfoMapper extends BaseMapper {
    int deleteByPrimaryKey(String secretKeyUuid);

    int insert(SecretKeyInfo record);

    int insertSelective(SecretKeyInfo record);

    SecretKeyInfo selectByPrimaryKey(String secretKeyUuid);

    int updateByPrimaryKeySelective(SecretKeyInfo record);

    int updateByPrimaryKey(SecretKeyInfo record);

    /**
     * Pass the same condition here and to getCount so that the page and the total describe the
     * same rows.
     */
    List<SecretKeyInfo> findPageList(@Param("pager") Pager<SecretKeyInfo> pager, @Param("condition") JSONArray condition);

    Long getCount(@Param("condition") JSONArray condition);

    /**
     * 根据版本查找加密算法和密钥
     *
     * @param secretVersion 加密版本
     * @return 加密算法和密钥
     */
    SecretKeyInfo findSecretKeyByVersion(@Param("version") String secretVersion);

    /**
     * @return 所有算法配置
     */
    List<SecretKeyInfo> findAll();
}
