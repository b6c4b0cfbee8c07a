/*
 * Bare mutable free flag for one pooled LDAP connection. It is true until setFree(false) marks the
 * connection taken.
 */
package info.torromex.uc.ldap;

/**
 * LDAP连接池中的一个连接，记录其是否空闲
 */
public class LdapConnection {

    /**
     * 是否空闲，新建的连接是空闲的
     */
    private boolean free = true;

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
