/*
 * Turns one field of an exported bean into display text, and only Log beans are converted. For a
 * Log, the logType field is looked up in UserCenterLogger's log type map and any other field
 * becomes its toString, or an empty string when null. Beans of any other type give null.
 */
package info.torromex.uc.base.util.helper;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.entity.Log;
import info.torromex.uc.web.util.MessageUtil;

public class UserExportHelper {

    /**
     * Static and synchronized, so calls lock on the class and run one at a time. Returns null
     * unless the bean is a Log.
     */
    public synchronized static String getConvertValue(Object bean,
                                                      String fieldName, Object fieldValue) {
        String value = null;
        if (bean instanceof Log) {
            value = getLogValue(fieldName, fieldValue);
        }
        return value;
    }

    private static String getStatusNameValue(String fieldName,
                                             Object fieldValue) {
        String notActivated = MessageUtil.getMessage("smAdmin.option.status.notActivated");
        String activated = MessageUtil.getMessage("smAdmin.option.status.activated");
        String disabled = MessageUtil.getMessage("smAdmin.option.status.disabled");

        // Only the status field is mapped. For example, status 1 yields the activated message, 3
        // yields an empty string, and null yields the fixed unknown text.
        if (fieldName.equals("status")) {
            if (fieldValue == null) {
                return "未知";
            } else {
                // The value must be an Integer, or the cast throws ClassCastException.
                Integer status = (Integer) fieldValue;
                int statusValue = status.intValue();
                switch (statusValue) {
                    case 0:
                        return notActivated;
                    case 1:
                        return activated;
                    case 2:
                        return disabled;
                    default:
                        return "";
                }
            }
        } else {
            return (fieldValue == null ? "" : fieldValue.toString());
        }
    }

    private static String getLogValue(String fieldName, Object fieldValue) {
        if (fieldName.equals("logType")) {
            if (fieldValue == null) {
                return "未知";
            } else {
                // The value must be an Integer; its int value is the key into the log type map.
                Integer type = (Integer) fieldValue;
                int logType = type.intValue();
                return UserCenterLogger.getLogTypeMap().get(logType);
            }
        } else {
            return (fieldValue == null ? "" : fieldValue.toString());
        }
    }

}
