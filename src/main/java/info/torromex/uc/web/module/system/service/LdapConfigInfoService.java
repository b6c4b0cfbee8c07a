package info.torromex.uc.web.module.system.service;

import info.torromex.uc.base.entity.LdapConfigInfo;

import java.util.List;

/**
 * LDAP配置目录
 *
 */
public interface LdapConfigInfoService {

	/**
     * 插入LDAP配置信息
     * @param ldapConfigInfo entity
     * @return int
     */
    int insertLdapConfigInfo(LdapConfigInfo ldapConfigInfo);
    
    /**
     * 查询LDAP配置信息
     * @return List<LdapConfigInfo>
     */
    List<LdapConfigInfo> findAll();
    
    /**
     * 根据主键修改LDAP配置信息
     * @param ldapConfigInfo entity
     * @return int
     */
    int updateLdapConfigInfoByPrimaryKey(LdapConfigInfo ldapConfigInfo);
    
    /**
     * 根据uuid查询ldap配置
     * @param ldapConfigInfoUuid 字符串
     * @return SL_LDAP_CONFIGINFO
     */
    LdapConfigInfo findLdapConfigInfoByUuid(String ldapConfigInfoUuid);
    
    /**
     * 根据key&学校code获取ldap信息
     * @param ldapConfigInfoUuid String
     * @param schoolCode String
     * @return LdapConfigInfo entity
     */
    LdapConfigInfo findLdapConfigInfoByUuidAndSchoolCode(String ldapConfigInfoUuid, String schoolCode);

    /**
     * 根据学校编码查询ldap信息
     * @param schoolCode 字符串
     * @return LdapConfigInfo
     */
    LdapConfigInfo findLdapConfigInfoBySchoolCode(String schoolCode);

    /**
     * 获取ldap配置
     * @return LdapConfigInfo
     */
    LdapConfigInfo getLdapConfigInfo();
    

}
