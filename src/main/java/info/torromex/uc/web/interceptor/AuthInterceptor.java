/*
 * Binds the current request and response into AuthUtil before any check. It clears them in
 * afterCompletion when preHandle returns true, or in preHandle's finally when check returns false
 * or throws. Spring calls afterCompletion only for interceptors whose preHandle returned true, so
 * both paths are needed. check lets through API, /health and /loggers paths, non-controller
 * handlers, login requests and the root path. Any other request needs a login, and a method with
 * @CheckPermission also needs one of the listed permissions.
 */
package info.torromex.uc.web.interceptor;

import info.torromex.uc.web.annotation.CheckPermission;
import info.torromex.uc.web.module.common.exception.NoPermissionException;
import info.torromex.uc.web.module.security.bean.SessionBean;
import info.torromex.uc.web.util.AuthUtil;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 网站的登录与权限拦截器：为每个请求绑定AuthUtil的request/response；
 * 网站请求（非/rest、/health、/loggers）未登录时转到登录页，@CheckPermission不满足时抛出NoPermissionException
 */
public class AuthInterceptor implements HandlerInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		AuthUtil.setRequest(request);
		AuthUtil.setResponse(response);

		// 放行之外（转登录、拒绝）本拦截器的afterCompletion不会被调用，在此解绑
		boolean pass = false;
		try {
			pass = check(request, response, handler);
			return pass;
		} finally {
			if (!pass) {
				unbind();
			}
		}
	}

	private boolean check(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		// API请求由ApiInterceptor处理；静态文件（非控制器方法）直接放行
		if (isApiRequest(request) || !(handler instanceof HandlerMethod)) {
			return true;
		}
		String uri = StringUtils.substringAfter(request.getRequestURI(), request.getContextPath());
		// An empty uri occurs when the request URI is exactly the context path.
		if (AuthUtil.isLoginRequest(request) || "/".equals(uri) || StringUtils.isEmpty(uri)) {
			return true;
		}

		if (!AuthUtil.isLogin(request)) {
			// AJAX callers get a 401 JSON body because an XHR would follow a redirect silently and
			// receive the login page as data.
			if (isAjax(request)) {
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				response.setContentType("application/json;charset=UTF-8");
				response.getWriter().write("{\"result\":false,\"resultCode\":401,\"msg\":\"未登录或登录已超时\"}");
			} else {
				// The redirect keeps the context path, e.g. "/uc/login" when deployed under "/uc".
				response.sendRedirect(request.getContextPath() + "/login");
			}
			return false;
		}

		CheckPermission checkPermission = ((HandlerMethod) handler).getMethodAnnotation(CheckPermission.class);
		// Only the handler method's annotation is read. The exception thrown here is answered by
		// NoPermissionExceptionHandler with a 403.
		if (checkPermission != null && !hasAnyPermission(checkPermission.value())) {
			throw new NoPermissionException(checkPermission.value());
		}
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) throws Exception {
		unbind();
	}

	private void unbind() {
		AuthUtil.setRequest(null);
		AuthUtil.setResponse(null);
	}

	/**
	 * 权限串"a||b"：会话权限中含其中任一即通过
	 */
	private boolean hasAnyPermission(String value) {
		SessionBean sessionBean = AuthUtil.getLoginUser();
		Set<String> permissionList = sessionBean.getPermissionList();
		if (permissionList == null) {
			return false;
		}
		// split on '|' drops empty tokens, so "a||b" yields "a" and "b", and a value without '|'
		// is a single code.
		for (String code : StringUtils.split(value, "|")) {
			if (permissionList.contains(code.trim())) {
				return true;
			}
		}
		return false;
	}

	private boolean isApiRequest(HttpServletRequest request) {
		String uri = StringUtils.substringAfter(request.getRequestURI(), request.getContextPath());
		return AuthUtil.isAPI(request) || uri.equals("/health") || uri.startsWith("/loggers");
	}

	/**
	 * 是否是AJAX请求
	 */
	static boolean isAjax(HttpServletRequest request) {
		return "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"));
	}
}
