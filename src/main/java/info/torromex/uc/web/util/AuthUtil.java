/*
 * Request helpers for login state and URL classification. setRequest and setResponse bind the
 * current request and response to the calling thread, so getSession and getLoginUser can reach
 * them without parameters; they must run earlier on the same thread. Most other checks take the
 * request URI after the context path and decide whether it is a login page, an API call, a REST
 * call under user or system, or a mobile h5 page. Further helpers clear all session attributes and
 * collect per-request message codes in a map.
 */
package info.torromex.uc.web.util;

import info.torromex.uc.web.module.security.bean.SessionBean;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class AuthUtil {
	public static void setRequest(HttpServletRequest request) {
		// The value stays bound to this thread until it is set again.
		request_local.set(request);
	}

	public static void setResponse(HttpServletResponse response) {
		response_local.set(response);
	}

	public static HttpServletRequest getRequest() {
		return request_local.get();
	}

	public static HttpServletResponse getResponse() {
		return response_local.get();
	}

	public static HttpSession getSession() {
		HttpServletRequest req = request_local.get();

		// Returns null only when no request is bound; otherwise getSession() creates a session if
		// none exists.
		return (req == null) ? null : req.getSession();
	}

	public static SessionBean getLoginUser() {
		HttpSession session = getSession();

		// The login user is whatever was stored under the "SESSION_BEAN" session attribute.
		return (SessionBean)(session == null ? null : session.getAttribute("SESSION_BEAN"));
	}

	/**
	 * 得到当前请求名称
	 * 
	 * @param req
	 * @return
	 */
	public static String getRequestURI(HttpServletRequest req) {
		// Returns the last path segment, e.g. "/uc/user/list.do" gives "list.do". split drops
		// trailing empty strings, so "/uc/user/" gives "user".
		String[] paths = req.getRequestURI().split("\\/");
		return paths[paths.length - 1];
	}

	/**
	 * 检查是否已经登录
	 * 
	 * @param req
	 * @return
	 */
	public static boolean isLogin(HttpServletRequest req) {
		HttpSession session = req.getSession();
		// getLoginUser reads the session of the request bound by setRequest, not of req, so the
		// answer depends on setRequest having run on this thread.
		if (session == null || getLoginUser() == null) {
			return false;
		}
		return true;
	}

	/**
	 * 清除会话
	 * 
	 * @param request
	 */
	public static void clearSession(HttpServletRequest request) {
		HttpSession session = request.getSession();
		// Every attribute is removed, but the session itself stays valid.
		Enumeration<?> names = session.getAttributeNames();
		while (names.hasMoreElements()) {
			String attrName = (String) names.nextElement();
			session.removeAttribute(attrName);
		}
	}

	/**
	 * 是否是登录请求
	 * 
	 * @param request
	 * @return
	 */
	public static boolean isLoginRequest(HttpServletRequest request) {
		// With context "/uc", the URI "/uc/admin-login/check" becomes "/admin-login/check" and
		// matches. "/admin-loginx" does not match, since only the exact path or the prefix with a
		// trailing slash counts.
		String uri = StringUtils.substringAfter(request.getRequestURI(),
				request.getContextPath());
		if (StringUtils.isNotEmpty(uri)
				&& (StringUtils.startsWith(uri, "/admin-login/")
						|| StringUtils.equals(uri, "/admin-login") || StringUtils
							.equals(uri, "/login"))) {
			return true;
		}
		return false;
	}

	/**
	 * 设置信息
	 * 
	 * @param type
	 * @param messageCode
	 * @param request
	 */
	public static void setMessage(String type, String messageCode,
			HttpServletRequest request) {

		// The unchecked cast assumes "r_message" holds only this map. Each type keeps one code, so
		// a later call with the same type replaces the earlier code.
		Map<String, String> messageMap = (Map<String, String>) request
				.getAttribute("r_message");
		if (messageMap == null) {
			messageMap = new HashMap<String, String>();
		}
		messageMap.put(type, messageCode);
		// Stored back because the map may have just been created.
		request.setAttribute("r_message", messageMap);
	}

	public static String getRequestURIWithJsp(HttpServletRequest req) {
		String[] paths = req.getRequestURI().split("\\/");
		// Returns the second-to-last segment, e.g. "/uc/pages/user.jsp" gives "pages"; the URI
		// needs at least two segments.
		return paths[paths.length - 2];
	}

	/**
	 * 检查是否是合法的API请求
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public static boolean isValidAPIRequest(HttpServletRequest request,
			ServletResponse response) {

		String uri = StringUtils.substringAfter(request.getRequestURI(),
				request.getContextPath());

		// This is a prefix test, so "/rest/userinfo" passes as well as "/rest/user/...".
		if (!StringUtils.startsWith(uri, "/rest/user")
				&& !StringUtils.startsWith(uri, "/rest/system")) {
			return false;
		}
		return true;
	}

	/**
	 * 是否是API
	 * 
	 * @param request
	 * @return
	 */
	public static boolean isAPI(HttpServletRequest request) {
		String uri = StringUtils.substringAfter(request.getRequestURI(),
				request.getContextPath());
		// Also a prefix test: "/restx" would count as an API call.
		if (StringUtils.isNotEmpty(uri) && StringUtils.startsWith(uri, "/rest")) {
			return true;
		}
		return false;
	}

	/**
	 * 检查是否是手机版页面
	 * 
	 * @param req
	 * @return
	 */
	public static boolean isH5(HttpServletRequest req) {
		String uri = StringUtils.substringAfter(req.getRequestURI(),
				req.getContextPath());
		// 移动版 url路径中包含 /h5
		if (uri.contains("/h5")) {
			return true;
		}
		return false;
	}

	/**
	 * Each thread sees only the request it bound itself.
	 */
	private static ThreadLocal<HttpServletRequest> request_local = new ThreadLocal<HttpServletRequest>();

	private static ThreadLocal<HttpServletResponse> response_local = new ThreadLocal<HttpServletResponse>();
}
