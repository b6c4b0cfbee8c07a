package info.torromex.uc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.web.module.bussiness.service.ApiPermissionService;
import info.torromex.uc.web.module.bussiness.service.UserService;
import info.torromex.uc.web.module.system.service.SecretKeyService;
import info.torromex.uc.web.util.APIUtil;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.RSAEncrypUtil;

import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program's own two contexts (root and dispatcher), against the services that
 * scripts/services.sh starts, with MockMvc over the dispatcher and its interceptors.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
		@ContextConfiguration(name = "root", locations = "classpath:spring/applicationContext.xml"),
		@ContextConfiguration(name = "mvc", locations = "classpath:spring/spring-mvc.xml") })
public abstract class WebTestBase {

	/** this installation's school code (read once the configuration is loaded) */
	protected static String SCHOOL;

	/** API caller uc-demo from seed.sql */
	protected static final String DEMO_APPID = "uc-demo";
	protected static final String DEMO_APPKEY = "97eb3fcb97d08efea43cb1e192dd7570";

	@Autowired
	protected WebApplicationContext wac;
	@Autowired
	protected UserService userService;
	@Autowired
	protected ApiPermissionService apiPermissionService;
	@Autowired
	protected SecretKeyService secretKeyService;

	protected MockMvc mvc;

	/** tells apart the names a test makes */
	protected final String tag = String.valueOf(System.nanoTime() % 100000000L);

	@BeforeClass
	public static void loadConfig() {
		ConfigUtil.loadConfigure();
		SCHOOL = ConfigUtil.getString("public.config.system.schoolCode");
	}

	@Before
	public void setUpMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
	}

	/** what the start thread loads for /rest: keys, API permissions, schools */
	protected void loadRestCaches() {
		secretKeyService.initSecretKeyInfo();
		apiPermissionService.loadAPiPermissionMethodCache();
		CacheManager.loadSchool();
	}

	/** a session holding the captcha text ab12 */
	protected static MockHttpSession captchaSession() {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("KAPTCHA", "ab12");
		return session;
	}

	protected ResultActions formLogin(MockHttpSession session, String name, String password, String code) throws Exception {
		return mvc.perform(post("/login").session(session).param("loginName", name).param("password", password)
				.param("validCode", code));
	}

	/** admin logged in through LoginController: a session with its SESSION_BEAN */
	protected MockHttpSession adminSession() throws Exception {
		MockHttpSession session = captchaSession();
		formLogin(session, "admin", "Admin@123", "ab12").andExpect(redirectedUrl("/home"));
		return session;
	}

	/** adds name/value pairs to the request */
	protected static MockHttpServletRequestBuilder params(MockHttpServletRequestBuilder req, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			req.param(pairs[i], pairs[i + 1]);
		}
		return req;
	}

	/** the response body, read as UTF-8 unless the response names its charset */
	protected String body(MockHttpServletRequestBuilder req) throws Exception {
		return mvc.perform(req).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	/** a password as API callers send it: RSA with the current public key */
	protected static String enc(String plain) throws Exception {
		return RSAEncrypUtil.RSAEncode(plain, APIUtil.getPublicKeyInfoBean().getPublicKey());
	}

	/** a /rest call as appid/appkey, with the public key version header */
	protected static MockHttpServletRequestBuilder rest(String appid, String appkey, String url, String... pairs) {
		return params(post(url).header("version", APIUtil.getPublicKeyInfoBean().getVersion()).param("appid", appid)
				.param("appkey", appkey), pairs);
	}

	protected JSONObject restJson(String appid, String appkey, String url, String... pairs) throws Exception {
		return JSONObject.fromObject(body(rest(appid, appkey, url, pairs)));
	}

	/** /rest/user/login with an RSA-encrypted password */
	protected JSONObject restLogin(String appid, String appkey, String type, String key, String password) throws Exception {
		return restJson(appid, appkey, "/rest/user/login", "loginType", type, "loginKey", key, "password", enc(password));
	}

	/** deletes this school's users of these names, where they exist */
	protected void deleteUsers(Iterable<String> names) {
		for (String name : names) {
			User user = userService.findUserByUserNameAndSchoolCode(name, SCHOOL);
			if (null != user) {
				userService.deleteByPrimaryKey(user.getDid());
			}
		}
	}
}
