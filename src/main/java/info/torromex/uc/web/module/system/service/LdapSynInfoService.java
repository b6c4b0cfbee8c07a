package info.torromex.uc.web.module.system.service;

import info.torromex.uc.base.entity.LdapSynInfo;

import java.util.List;

/**
 * LDAP映射属性配置 <br/>
 *
 */
public interface LdapSynInfoService {

	/**
     * 插入LDAP属性信息
     * @param ldapSynInfo SL_LDAP_SYNINFO
     * @return int
     */
    int addLdapSynInfo(LdapSynInfo ldapSynInfo);
    
    /**
     * 根据学校code删除同步属性
     * @param schoolCode 字符串
     */
    void deleteAllBySchoolCode(String schoolCode);

    /**
     * 根据学校code获取映射属性集合
     * @param schoolCode 字符串
     * @return List<SL_LDAP_SYNINFO>
     */
    List<LdapSynInfo> findAllSynInfoBySchoolCode(String schoolCode);

    /**
     * 根据学校code&类型获取映射属性集合
     * @param attrType 属性类型
     * @param schoolCode 字符串
     * @return List<SL_LDAP_SYNINFO>
     */
    List<LdapSynInfo> findAllSynInfoByTypeAndSchoolCode(int attrType, String schoolCode);
}
