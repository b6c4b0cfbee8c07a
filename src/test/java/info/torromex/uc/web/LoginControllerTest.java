/*
 * Drives the form login through MockMvc with a session that already holds a captcha. It checks the
 * message each failure puts on the request and that a captcha works only once. For a successful
 * login it checks the redirect, the new session id, the stored session bean, the home page and the
 * logout that clears it.
 */
package info.torromex.uc.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.web.module.security.bean.SessionBean;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class LoginControllerTest extends WebTestBase {

	@Test
	public void failuresShowTheirMessage() throws Exception {
		// A wrong captcha is reported before the credentials are looked at.
		formLogin(captchaSession(), "admin", "Admin@123", "zzzz").andExpect(view().name("login"))
				.andExpect(request().attribute("r_message", Collections.singletonMap("error", "err.captcha")));
		// The upper-case captcha here and the lower-case one below both get past the captcha to
		// the password check, so case is ignored.
		formLogin(captchaSession(), "admin", "wrong", "AB12")
				.andExpect(request().attribute("r_message", Collections.singletonMap("error", "common.login.name.password.wrong")));
		// An empty user name gets the same message as a wrong password.
		formLogin(captchaSession(), "", "Admin@123", "ab12")
				.andExpect(request().attribute("r_message", Collections.singletonMap("error", "common.login.name.password.wrong")));
		// 验证码用过一次即失效
		MockHttpSession session = captchaSession();
		formLogin(session, "admin", "wrong", "ab12");
		// The failed try above used up the captcha, so even the right password is refused for the
		// captcha.
		formLogin(session, "admin", "Admin@123", "ab12")
				.andExpect(request().attribute("r_message", Collections.singletonMap("error", "err.captcha")));
	}

	@Test
	public void adminLogsInReachesHomeAndLogsOut() throws Exception {
		MockHttpSession session = captchaSession();
		String idBefore = session.getId();
		formLogin(session, "admin", "Admin@123", "AB12").andExpect(redirectedUrl("/home"))
				.andExpect(flash().attribute("loginFlag", true));
		// The session id changes on login while the same session object is kept.
		assertNotEquals(idBefore, session.getId());
		SessionBean bean = (SessionBean) session.getAttribute("SESSION_BEAN");
		// A logged-in admin carries a non-empty permission set in the session bean.
		assertFalse(bean.getPermissionList().isEmpty());
		mvc.perform(get("/home").session(session)).andExpect(view().name("main"));

		mvc.perform(get("/logout").session(session)).andExpect(forwardedUrl("login"))
				.andExpect(request().attribute("r_message", Collections.singletonMap("info", "common.login.login.out.info")));
		assertNull(session.getAttribute("SESSION_BEAN"));
		// After logout the same session counts as anonymous, so pages redirect to login again.
		mvc.perform(get("/user").session(session)).andExpect(redirectedUrl("/login"));
	}
}
