/*
 * Single-instance enum that reads the user center code, name and version, and the local host IP,
 * from ConfigUtil under fixed property keys.
 */
package info.torromex.uc.base.common;

import info.torromex.uc.web.util.ConfigUtil;

public enum SystemConfig {
    instance;


    /**
     * Each getter reads its property again on every call; nothing is cached here.
     */
    public String getUserCenterCode() {
        return ConfigUtil.getString("public.config.userCenter.code");
    }

    public String getUserCenterName() {
        return ConfigUtil.getString("public.config.userCenter.name");
    }
    public String getUserCenterVersion() {
        return ConfigUtil.getString("public.config.userCenter.version");
    }

    public String getLocalHost() {
        return ConfigUtil.getString("private.config.local.host.ip");
    }
}
