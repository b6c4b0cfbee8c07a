/*
 * Keeps a fixed list of ten LdapConnection objects, built once inside a lazily created singleton,
 * and hands them out by flagging them as busy. getLdapConnection returns the first connection that
 * reports itself free. When none is free, it returns the first connection in the list anyway, so
 * callers can end up sharing a connection that is already in use. This class only ever marks
 * connections busy.
 */
package info.torromex.uc.ldap;

import java.util.Iterator;
import java.util.LinkedList;

public class LdapConnectPool {

    /**
     * LDAP连接池
     */
    private LinkedList<LdapConnection> ldapConnectPool = null;
    /**
     * LDAP连接大小
     */
    private final static int CONNECTION_POOL_SIZE = 10;

    /**
     * LDAP连接是否正常连接
     */
    @SuppressWarnings("unused")
	private boolean isConnEstablished = false;

    /**
     * LDAP服务器host
     */
    private static final String LDAP_SERVER_HOST = "192.168.1.120";
    /**
     * LDAP服务器端口
     */
    private static final int LDAP_PORT = 389;

    /**
     * 管理员rootdn
     */
    private String rootdn;

    /**
     * 管理员密码
     */
    private String rootpw;

    /**
     * 检测连接是否需要重新连接
     */
    @SuppressWarnings("unused")
	private boolean isNeedReconnect = false;

    /**
     * 单例模式构建ldapconnpool
     */
    private static LdapConnectPool instance = null;

    /**
     * The pool and its ten connections are built on the first call, and every later call returns
     * that same instance.
     */
    public static LdapConnectPool getInstance() {
        if (instance == null) {
            instance = new LdapConnectPool();
        }
        return instance;
    }

    /**
     * ldapConnectPool构造函数
     */
    private LdapConnectPool() {
        ldapConnectPool = new LinkedList<LdapConnection>();
        // All CONNECTION_POOL_SIZE connections are created up front, so the list is never empty
        // and getFirst never throws.
        for (int i = 0; i < CONNECTION_POOL_SIZE; i++) {
            ldapConnectPool.add(new LdapConnection());
        }
    }

    /**
     * 获取空闲ldap连接，没有空闲连接时返回第一个连接
     */
    public LdapConnection getLdapConnection() {
        LdapConnection ldapConnection = null;
        Iterator<LdapConnection> itor = ldapConnectPool.iterator();
        while (itor.hasNext()) {
            ldapConnection = itor.next();
            // The scan goes in list order, so the lowest-positioned free connection wins. For
            // example, if the first three are busy, the fourth is returned and marked busy.
            if (ldapConnection.isFree()) {
                ldapConnection.setFree(false);
                return ldapConnection;
            }
        }
        // This is the fallback when every connection is busy. It hands out connection zero a
        // second time rather than blocking or growing the pool.
        ldapConnection = ldapConnectPool.getFirst();
        ldapConnection.setFree(false);
        return ldapConnection;
    }

    public void manageConnection() {

    }
}
