/*
 * Mutable holder that passes an untyped attribute map and two password byte arrays between
 * callers; it converts and checks nothing.
 */
package info.torromex.uc.web.module.system.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: LdapAuthInfo
 */
public class LdapAuthInfo {

    /**
     * Starts as an empty HashMap, so it is non-null unless a caller sets null.
     */
    private Map authInfoMap = new HashMap();

    private byte[] encryPwd = null;
    private byte[] plainPwd = null;


    public Map getAuthInfoMap() {
        return authInfoMap;
    }

    public void setAuthInfoMap(Map authInfoMap) {
        this.authInfoMap = authInfoMap;
    }

    public byte[] getEncryPwd() {
        return encryPwd;
    }

    public void setEncryPwd(byte[] encryPwd) {
        this.encryPwd = encryPwd;
    }

    public byte[] getPlainPwd() {
        return plainPwd;
    }

    public void setPlainPwd(byte[] plainPwd) {
        this.plainPwd = plainPwd;
    }
}
