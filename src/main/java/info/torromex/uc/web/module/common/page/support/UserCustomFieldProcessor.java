/*
 * Turns bean property values into display text during json-lib serialization. Array values pass
 * through unchanged, and object properties go through process.
 */
package info.torromex.uc.web.module.common.page.support;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 *
 * 用户自定义字段输出转换
 *
 */
public class UserCustomFieldProcessor implements JsonValueProcessor
{

    @Override
    public Object processArrayValue(Object value, JsonConfig jsonConfig) {
        return value;
    }

    @Override
    public Object processObjectValue(String fieldName, Object value, JsonConfig jsonConfig) {
        return process(fieldName, value);
    }

    /**
     * Only the property "fieldType" is translated: 1, 2 and 3 map to fixed labels, and null or any
     * other number gives "未知". Every other property becomes its toString(), with null as an empty
     * string.
     */
    private Object process(String fieldName, Object value) {
        if ("fieldType".equals(fieldName)) {
            if (value == null) {
                return "未知";
            }
            Integer fieldType = (Integer)value;
            switch (fieldType) {
                case 1:
                    return "文本框";
                case 2:
                    return "文本域";
                case 3:
                    return "下拉框";
                default:
                    return "未知";
            }
        }
        return value == null ? "" : value.toString();
    }

}
