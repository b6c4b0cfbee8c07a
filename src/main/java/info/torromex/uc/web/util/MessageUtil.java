/*
 * Looks up message text in messages.properties at the class-path root, which is read once as UTF-8
 * on first use and then cached. A missing or unreadable file is logged and leaves an empty table,
 * so every lookup after that returns its key.
 */
package info.torromex.uc.web.util;

import info.torromex.uc.base.common.UserCenterLogger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取类路径根下的 messages.properties（UTF-8）
 */
public class MessageUtil {

	private static final String MESSAGES_FILE = "messages.properties";

	private static volatile Properties messages;

	/**
	 * 取消息文本，没有该key时返回key本身
	 */
	public static String getMessage(String key) {
		return getMessages().getProperty(key, key);
	}

	private static Properties getMessages() {
		// Double-checked locking: messages is assigned only once props is fully loaded, and
		// because it is volatile, other threads see the complete table.
		if (messages == null) {
			synchronized (MessageUtil.class) {
				if (messages == null) {
					Properties props = new Properties();
					InputStream in = MessageUtil.class.getClassLoader().getResourceAsStream(MESSAGES_FILE);
					if (in == null) {
						UserCenterLogger.error("类路径中没有" + MESSAGES_FILE);
					} else {
						try {
							props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
						} catch (Exception e) {
							UserCenterLogger.error("读取" + MESSAGES_FILE + "失败", e);
						} finally {
							IOUtil.closeQuietly(in);
						}
					}
					messages = props;
				}
			}
		}
		return messages;
	}
}
