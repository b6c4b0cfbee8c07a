/*
 * Loads key-value settings from a fixed list of properties files into one static map and serves
 * typed lookups with defaults. loadConfigure must run before the getters see file values; until
 * then each getter returns its default. Files are read in list order into the same map, so a key
 * in a later file overwrites the same key from an earlier file.
 */
package info.torromex.uc.web.util;

import info.torromex.uc.base.common.UserCenterLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class ConfigUtil {

    /**
     * The order matters: a key in jdbc.properties wins over the same key in common.properties.
     */
    private static List<String> propertyList = new ArrayList<String>();

    private static Map<String, String> configMap = null;

    static {
        propertyList.add("common.properties");

        // 系统配置
        propertyList.add("system-config.properties");

        propertyList.add("ldap.properties");
        propertyList.add("redis.properties");

        // 数据源配置
        propertyList.add("jdbc.properties");

        configMap = new HashMap<String, String>();
    }

    public static void loadConfigure() {
        loadConfigFromFile();
    }

    private static void loadConfigFromFile() {
        for (String property : propertyList) {
            Properties props = new Properties();
            // Each file is looked for in the fixed directory first, and under the PathUtil
            // property path only when it is absent there.
            File configFile = new File("/opt/zuc/conf", property);

            if (!configFile.exists()) {
                configFile = new File(PathUtil.getPropertyPath(), property);
            }

            // A file found in neither place is skipped silently; props stays empty, so the loop
            // below adds nothing.
            if (configFile.exists()) {
                FileInputStream in = null;

                try {
                    in = new FileInputStream(configFile);
                    props.load(in);
                } catch (Throwable e) {
                    // A read failure is logged rather than thrown, so one bad file does not stop
                    // the remaining files from loading.
                    UserCenterLogger.error("", e);
                } finally {
                    IOUtil.closeQuietly(in);
                }
            }

            for (Map.Entry<Object, Object> e : props.entrySet()) {
                try {

                    String key = (String) e.getKey();
                    String value = (String) e.getValue();

                    // Keys that are empty are dropped inside put.
                    put(key, value);
                } catch (Throwable ex) {
                    UserCenterLogger
                            .error("parse common.properties failed.", ex);
                }
            }
        }
    }

    public static void put(String key, String value) {
        if (StringUtils.isNotEmpty(key)) {
            // A repeated key replaces the earlier value.
            configMap.put(key, value);

            // 配置中含有密码等敏感信息，只记录key
            UserCenterLogger.debug("put config.key:" + key);
        }
    }

    public static Integer getInt(String key, Integer defaultValue) {
        String value = configMap.get(key);
        Integer returnInt = defaultValue;

        // A non-numeric value throws NumberFormatException instead of falling back to the default.
        if (value != null)
            returnInt = Integer.parseInt(value);
        return returnInt;
    }

    public static Integer getInt(String key) {
        return getInt(key, null);
    }

    public static String getString(String key, String defaultValue) {
        String value = configMap.get(key);
        return value == null ? defaultValue : value;
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static Boolean getBoolean(String key, Boolean defaultValue) {
        String value = configMap.get(key);

        // 1 and 0 are read as true and false. Any other non-null value goes to Boolean.valueOf, so
        // a value such as yes gives false.
        if ("1".equals(value) || "0".equals(value)) {
            return "1".equals(value);
        }

        return value == null ? defaultValue : Boolean.valueOf(value);
    }

    public static Boolean getBoolean(String key) {
        return getBoolean(key, null);
    }

    public static boolean isAutoUpgradeEnable() {
        // When the key is absent, auto-upgrade is treated as enabled.
        return getBoolean("system.auto.upgrade.enable", true);
    }

    public static String getAutoUpgradeBasePath() {
        return getString("z-uc.auto.upgrade.base.path", "/opt/z-uc/upgrade/");
    }
}
