/*
 * MyBatis mapper for AuthResult records keyed by a String authId, offering primary-key CRUD and a
 * read of all stored records.
 */
package info.torromex.uc.base.dao;

import info.torromex.uc.base.entity.AuthResult;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("authResultMapper")
public interface AuthResultMapper extends BaseMapper {
    /**
     * 查找所有的返回配置
     * @return
     */
    List<AuthResult> findAllAuthResult();

    /**
     * Returns the affected row count; 0 if authId matched no row.
     */
    int deleteByPrimaryKey(String authId);

    int insert(AuthResult record);

    int insertSelective(AuthResult record);

    AuthResult selectByPrimaryKey(String authId);

    int updateByPrimaryKeySelective(AuthResult record);

    int updateByPrimaryKey(AuthResult record);
}
