/*
 * Closes any Closeable while ignoring null and swallowing IOException, for use in finally blocks.
 */
package info.torromex.uc.web.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO工具类
 */
public class IOUtil {

	/**
	 * 关闭流，null忽略，关闭时的异常忽略
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
