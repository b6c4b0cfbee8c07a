/*
 * Checks the request interceptor through MockMvc. It covers which paths pass without a session,
 * and how a missing session or a missing permission is answered for a page request and for an
 * XMLHttpRequest. It also checks that each endpoint tests the permission of its own page. Sessions
 * are built by hand around a session bean with a chosen permission set, so no login is needed.
 */
package info.torromex.uc.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.web.module.security.bean.SessionBean;
import info.torromex.uc.web.util.AuthUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class AuthInterceptorTest extends WebTestBase {

	/**
	 * 已登录admin（did 1）的会话，带给定的权限
	 */
	private static MockHttpSession session(String... permissions) {
		User user = new User();
		user.setDid(1L);
		user.setUserName("admin");
		SessionBean bean = new SessionBean();
		bean.setUser(user);
		bean.setPermissionList(new HashSet<String>(Arrays.asList(permissions)));
		MockHttpSession session = new MockHttpSession();
		// Stored under the same attribute name that LoginControllerTest reads back after a real
		// login.
		session.setAttribute("SESSION_BEAN", bean);
		return session;
	}

	@Test
	public void withoutSessionPageGoesToLoginAndAjaxGets401() throws Exception {
		// A page request without a session is redirected to the login page.
		mvc.perform(get("/log")).andExpect(redirectedUrl("/login"));
		// The same lack of a session on an XMLHttpRequest gets status 401 with a JSON result code
		// instead of a redirect.
		mvc.perform(post("/log/search").header("X-Requested-With", "XMLHttpRequest"))
				.andExpect(status().isUnauthorized()).andExpect(content().string(containsString("\"resultCode\":401")));
	}

	@Test
	public void loginPagesStaticFilesAndApiPassWithoutSession() throws Exception {
		mvc.perform(get("/login")).andExpect(view().name("login"));
		// The root path forwards to the login view.
		mvc.perform(get("/")).andExpect(forwardedUrl("login"));
		mvc.perform(get("/images/jian.png")).andExpect(status().isOk());
		mvc.perform(post("/health")).andExpect(content().string(containsString("\"status\":0")));
	}

	@Test
	public void permissionOrListPassesOthersAreRefused() throws Exception {
		// A single view permission for custom fields opens the school list for that path type, but
		// it opens neither the log page nor the log search.
		MockHttpSession session = session("p_custom_field_view");
		mvc.perform(get("/home/school_list").param("pathType", "customField").session(session))
				.andExpect(view().name("system/school_list"));
		// A refused page request gets 403 with the noPermission view; the ajax call below gets 403
		// with a JSON result code.
		mvc.perform(get("/log").session(session)).andExpect(status().isForbidden())
				.andExpect(view().name("noPermission"));
		mvc.perform(post("/log/search").session(session).header("X-Requested-With", "XMLHttpRequest"))
				.andExpect(status().isForbidden()).andExpect(content().string(containsString("\"resultCode\":403")));
		// After the refused requests, no request is left bound where AuthUtil looks it up.
		assertNull(AuthUtil.getRequest());
	}

	@Test
	public void readAndWriteEndpointsCheckTheirPagesPermission() throws Exception {
		MockHttpSession session = session("p_custom_field_view");
		// Each endpoint belongs to a different page and must refuse a session that holds only the
		// custom field view permission; the last two requests show that the matching permission
		// lets its page through.
		for (String url : new String[] { "/apiPermission/search", "/ldapConf/merge/do", "/log/search_childlog/list/x",
				"/secretKey/findBySecretKeyUuid", "/user/import/do" }) {
			mvc.perform(post(url).session(session)).andExpect(status().isForbidden());
		}
		mvc.perform(post("/school/search").session(session("p_school_view"))).andExpect(status().isOk());
		mvc.perform(get("/organization").session(session("p_organization_view"))).andExpect(view().name("system/organization_main"));
	}
}
