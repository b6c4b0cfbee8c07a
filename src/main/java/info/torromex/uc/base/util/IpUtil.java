/*
 * Picks a client address by checking the proxy headers in PROXY_HEADERS order. The first non-blank
 * value that is not "unknown" wins, cut to its first comma-separated entry. The connection's
 * remote address is used only when none qualifies.
 */
package info.torromex.uc.base.util;

import javax.servlet.http.HttpServletRequest;

/**
 * IP工具类
 */
public class IpUtil {

	private static final String[] PROXY_HEADERS = { "X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP",
			"WL-Proxy-Client-IP" };

	/**
	 * 取客户端真实IP：先看代理转发的请求头（X-Forwarded-For取第一个），都没有时取连接的远端地址
	 */
	public static String getRealIp(HttpServletRequest request) {
		for (String header : PROXY_HEADERS) {
			String ip = request.getHeader(header);
			if (ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim())) {
				int comma = ip.indexOf(',');
				// "a, b" gives "a". A value without a comma is returned trimmed.
				return (comma >= 0 ? ip.substring(0, comma) : ip).trim();
			}
		}
		return request.getRemoteAddr();
	}
}
