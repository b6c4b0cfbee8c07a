/*
 * Cache value that groups one school's LDAP sync records under its school code;
 * CacheManager.loadSchoolLdapSynInfoCache builds one for each distinct code and stores it under
 * CACHE_PRIMARY_KEY.LDAP_SYN.
 */
package info.torromex.uc.base.cache;

import info.torromex.uc.base.entity.LdapSynInfo;

import java.io.Serializable;
import java.util.List;

public class SchoolLdapSynInfoCacheBean implements Serializable{

    private String schoolCode;
    
    private List<LdapSynInfo> ldapSynInfoList;

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public List<LdapSynInfo> getLdapSynInfoList() {
        return ldapSynInfoList;
    }

    public void setLdapSynInfoList(List<LdapSynInfo> ldapSynInfoList) {
        this.ldapSynInfoList = ldapSynInfoList;
    }
    
}
