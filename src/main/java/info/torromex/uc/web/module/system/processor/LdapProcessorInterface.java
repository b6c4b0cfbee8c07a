/*
 * The contract an LDAP processor follows: initLdap builds its resources from a config and reports
 * success, and destroyResource releases them.
 */
package info.torromex.uc.web.module.system.processor;

import info.torromex.uc.base.entity.LdapConfigInfo;

public interface LdapProcessorInterface {
    /**
     * 初始化资源
     *
     * @return true-创建成功，false-创建失败
     */
    public boolean initLdap(LdapConfigInfo ldapConfigInfo);

    /**
     * 销毁资源
     */
    public void destroyResource();
}
