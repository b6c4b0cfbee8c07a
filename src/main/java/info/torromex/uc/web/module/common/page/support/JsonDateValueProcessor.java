/*
 * Json-lib processor that turns each Date into yyyy-MM-dd HH:mm:ss text, null into an empty string
 * and anything else into its toString, for array items and object fields alike.
 */
package info.torromex.uc.web.module.common.page.support;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 *
 * 日期输出转换：Date按 yyyy-MM-dd HH:mm:ss 输出，null输出空字符串
 *
 */
public class JsonDateValueProcessor implements JsonValueProcessor {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	@Override
	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	@Override
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	private Object process(Object value) {
		if (value instanceof Date) {
			// A fresh formatter on each call, since SimpleDateFormat holds mutable state that
			// threads must not share.
			return new SimpleDateFormat(PATTERN).format((Date) value);
		}
		return value == null ? "" : value.toString();
	}
}
