/*
 * Returns a random version-4 UUID as 32 lowercase hex characters by removing its four hyphens.
 */
package info.torromex.uc.base.util;

import java.util.UUID;

/**
 * UUID生成器
 */
public class UUIDGenerator {

	/**
	 * 32位十六进制字符的UUID（去掉横线，小写）
	 */
	public static String getGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
