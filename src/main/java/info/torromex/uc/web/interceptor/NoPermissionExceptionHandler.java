/*
 * Turns a NoPermissionException into a 403 response, including one thrown by
 * AuthInterceptor.preHandle. AJAX requests get a JSON body written directly; other requests render
 * the noPermission view.
 */
package info.torromex.uc.web.interceptor;

import info.torromex.uc.web.module.common.exception.NoPermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;

/**
 * 网站的无权限应答：AJAX请求得到JSON，其他请求得到拒绝页面，状态码都是403
 */
@ControllerAdvice
public class NoPermissionExceptionHandler {

	private static final String VIEW_NO_PERMISSION = "noPermission";

	@ExceptionHandler(NoPermissionException.class)
	public ModelAndView handle(NoPermissionException e, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		if (AuthInterceptor.isAjax(request)) {
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write("{\"result\":false,\"resultCode\":403,\"msg\":\"没有权限\"}");
			// Returning null after writing the body marks the request as handled in Spring MVC, so
			// no view is rendered on top of the JSON.
			return null;
		}
		return new ModelAndView(VIEW_NO_PERMISSION);
	}
}
