/*
 * For /rest requests the checks run in a fixed order, and the first failure writes JSON and
 * returns false. First the route must exist. Then appid_appkey must be in
 * CacheMap.apiPermissionMap. Then the URI's ApiMethod must be granted to that permission in
 * apiPermissionMethodMap. Finally, for the URIs in TOKEN_URIS, the accessToken must be present in
 * the token cache. Request attributes are set only after the permission checks pass. Non-API
 * requests never fail here.
 */
package info.torromex.uc.web.interceptor;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.cache.CacheMap;
import info.torromex.uc.base.constants.UcApiErrorCode;
import info.torromex.uc.base.entity.ApiMethod;
import info.torromex.uc.base.entity.ApiPermission;
import info.torromex.uc.base.exception.UcException;
import info.torromex.uc.web.util.AuthUtil;
import info.torromex.uc.web.util.ConfigUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

/**
 * API拦截器：/rest 下的接口按 appid、appkey 校验调用方及其接口权限，并设置处理方法读取的请求属性
 * （appid、schoolCode，需要登录的接口还有 accessToken）；/loggers/{name} 设置 packageName。
 * 拒绝的请求直接返回json，不进入处理方法。
 */
public class ApiInterceptor implements HandlerInterceptor {

	/**
	 * 需要accessToken的接口
	 */
	private static final Set<String> TOKEN_URIS = new HashSet<String>(Arrays.asList(
			"/rest/user/getInfo", "/rest/user/updatePassword", "/rest/user/updatePwd"));

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		if (!AuthUtil.isAPI(request)) {
			// /loggers/{name}：日志名取自路径
			Map<?, ?> pathVariables = (Map<?, ?>) request
					.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
			if (null != pathVariables && null != pathVariables.get("name")) {
				request.setAttribute("packageName", pathVariables.get("name"));
			}
			return true;
		}
		if (!AuthUtil.isValidAPIRequest(request, response)) {
			writeJson(response, -1, "接口不存在");
			return false;
		}

		// 校验调用方
		String appid = request.getParameter("appid");
		String appkey = request.getParameter("appkey");
		ApiPermission apiPermission = null;
		// A missing appid or appkey, or a map not yet loaded, leaves apiPermission null and fails
		// the check. Appid a1 with key k1 looks up "a1_k1".
		if (StringUtils.isNotEmpty(appid) && StringUtils.isNotEmpty(appkey) && null != CacheMap.apiPermissionMap) {
			apiPermission = CacheMap.apiPermissionMap.get(appid + "_" + appkey);
		}
		if (null == apiPermission) {
			writeJson(response, -1, "appid或appkey错误");
			return false;
		}

		// 校验接口权限
		String uri = StringUtils.substringAfter(request.getRequestURI(), request.getContextPath());
		ApiMethod apiMethod = null == CacheMap.apiMethodMap ? null : CacheMap.apiMethodMap.get(uri);
		// A grant is the key apiPermissionUuid + "_" + methodUuid. An unknown URI and a missing
		// grant get the same message.
		if (null == apiMethod || null == CacheMap.apiPermissionMethodMap || !CacheMap.apiPermissionMethodMap
				.containsKey(apiPermission.getApiPermissionUuid() + "_" + apiMethod.getMethodUuid())) {
			writeJson(response, -1, "没有调用该接口的权限");
			return false;
		}

		request.setAttribute("appid", appid);
		String schoolCode = request.getParameter("schoolCode");
		// Falls back to the configured system school when the caller sends no schoolCode.
		if (StringUtils.isEmpty(schoolCode)) {
			schoolCode = ConfigUtil.getString("public.config.system.schoolCode");
		}
		request.setAttribute("schoolCode", schoolCode);

		if (TOKEN_URIS.contains(uri)) {
			String accessToken = request.getParameter("accessToken");
			try {
				checkAccessToken(accessToken);
			} catch (UcException e) {
				// The error code string becomes the JSON status through Integer.parseInt, so it
				// must be numeric.
				writeJson(response, Integer.parseInt(e.getCode()), e.getMessage());
				return false;
			}
			request.setAttribute("accessToken", accessToken);
		}
		return true;
	}

	/**
	 * accessToken须在缓存中对应一个did（登录时保存，过期或退出后不存在）
	 */
	private void checkAccessToken(String accessToken) throws UcException {
		// A missing or empty token is rejected before the cache is queried.
		if (StringUtils.isEmpty(accessToken)) {
			throw UcApiErrorCode.ACCESS_TOKEN_NOT_EXIST_ERROR.getUcException();
		}
		String did;
		try {
			did = CacheManager.getTokenCache().find(accessToken);
		} catch (Exception e) {
			throw UcApiErrorCode.ACCESS_TOKEN_QUERY_FAIL.getUcException();
		}
		if (StringUtils.isEmpty(did)) {
			throw UcApiErrorCode.DID_NOT_EXIST_ERROR.getUcException();
		}
	}

	/**
	 * Writes {"status":s,"data":{"msg":m}}. The HTTP status is not set here, so the caller learns
	 * of the rejection only from the body.
	 */
	private void writeJson(HttpServletResponse response, int status, String msg) throws IOException {
		JSONObject jsonObject = new JSONObject();
		JSONObject jo = new JSONObject();
		jsonObject.put("status", status);
		jo.put("msg", msg);
		jsonObject.put("data", jo);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(jsonObject.toString());
	}
}
