/*
 * Drives the REST endpoints with MockMvc requests built by WebTestBase helpers, as a new app
 * created before each test and deleted after it. Only refusals also sends raw requests with other
 * or bad credentials. Users come from addUser, which posts to /rest/system/addUser with values
 * derived from System.nanoTime and records each did so removeApp deletes it. The call, login and
 * array helpers fill in the app's appid and appkey; passwords sent as parameters go through enc,
 * while login takes the plain password.
 */
package info.torromex.uc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.api.bean.AppidApiBean;
import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.cache.CacheMap;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.entity.ApiMethod;
import info.torromex.uc.base.entity.ApiPermission;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.util.APIUtil;
import info.torromex.uc.web.util.CacheAccessor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The /rest API through the dispatcher with ApiInterceptor in place, one test per purpose group,
 * and the interceptor's refusals. Each test calls as an app whose permission it adds (every API
 * method) and removes again.
 */
public class RestApiTest extends WebTestBase {

	/**
	 * Passed as collegeUuid to the by-college endpoints, where only a status of 0 is asserted.
	 */
	private static final String COLLEGE = "00000000000000000000000000000212";

	/**
	 * Used only in refusals, to save the user's token again with the value 1L before waiting for
	 * it to lapse.
	 */
	@SuppressWarnings("rawtypes")
	@Autowired
	private CacheAccessor cacheAccessor;

	private ApiPermission app;

	/**
	 * Dids of users added by addUser in the running test; removeApp deletes each one.
	 */
	private List<Long> dids = new ArrayList<Long>();

	@Before
	public void setUpApp() {
		// what the start thread does
		loadRestCaches();
		CacheManager.loadUser();
		// The app is granted every method in CacheMap.apiMethodMap, filled by the cache loads
		// above, so each test passes the permission check on any endpoint.
		app = addApp(new HashSet<ApiMethod>(CacheMap.apiMethodMap.values()));
	}

	@After
	public void removeApp() {
		// Runs even when a test fails, so the random app and the users it added do not pile up
		// between runs.
		apiPermissionService.deleteByPrimaryKey(app.getApiPermissionUuid());
		for (Long did : dids) {
			userService.deleteByPrimaryKey(did);
		}
	}

	@Test
	public void schoolAndOrganisationData() throws Exception {
		JSONObject list = call("/rest/system/schoolList");
		assertTrue(list.toString(), list.getJSONObject("data").getJSONArray("item").toString().contains(SCHOOL));
		// no schoolCode sent: the configured school
		assertEquals(0, call("/rest/system/getSchoolInfo").getInt("status"));
		for (String url : new String[] { "getCollegeInfoBySchoolCode", "getGradeInfoBySchoolCode",
				"getClassInfoBySchoolCode", "getUserGroup" }) {
			assertEquals(url, 0, call("/rest/system/" + url).getInt("status"));
		}
		assertEquals(0, call("/rest/system/getClassInfoByCollege", "collegeUuid", COLLEGE).getInt("status"));
		// Fixed sizes: three user types, and two statuses for user type 1.
		assertEquals(3, array("/rest/system/getUserTypeList").size());
		assertEquals(2, array("/rest/system/getUserStatusList", "userType", "1").size());
		// each appid call is counted under the caller's appid
		AppidApiBean count = (AppidApiBean) CacheManager.getAppidApiCache().find(
				CacheEnums.CACHE_PRIMARY_KEY.APPID, CacheEnums.CACHE_SECONDARY_KEY.APPID, app.getAppid());
		// The appid is new in each test, so its day count holds only this test's counted calls;
		// adding a call above may change the expected value, which is compared as a string.
		assertEquals("7", count.getDayCount());
	}

	@Test
	public void userQueries() throws Exception {
		JSONObject user = addUser("abc123");
		String did = user.getString("did");
		String userName = user.getString("userName");
		JSONObject multi = call("/rest/system/getMultiUserInfo", "didList", did);
		assertEquals(userName, multi.getJSONArray("data").getJSONObject(0).get("userName"));
		// the stored password is handed out by getPwdByUserName alone
		assertFalse(multi.toString().contains(userService.selectByPrimaryKey(user.getLong("did")).getPassword()));
		assertEquals(1, call("/rest/system/getMultiUserInfoUl", "didList", did).getJSONArray("data").size());
		// A didList that is not a number gives the generic server error body, compared as the
		// exact JSON text.
		assertEquals("{\"status\":-1,\"data\":{\"msg\":\"服务器内部异常\"}}",
				call("/rest/system/getMultiUserInfo", "didList", "abc").toString());
		String group = call("/rest/system/getUserGroup").getJSONObject("data").getString("userGroupUuid");
		assertEquals(0, call("/rest/system/getByUserGroup", "userGroupUuid", group).getInt("status"));
		assertTrue(call("/rest/system/getUserInfoBySchoolCode", "userIdentification", "userName",
				"userIdentificationValue", userName).toString().contains(userName));
		assertEquals(0, call("/rest/system/getUserInfoByCollege", "collegeUuid", COLLEGE).getInt("status"));
		assertTrue(call("/rest/system/getUserInfoBySpecialCondition", "query", userName).toString()
				.contains(userName));
		// A change time far in the past, so the user just added is among the results.
		assertTrue(call("/rest/system/getUserByChangeTime", "changeTime", "2000-01-01 00:00:00").toString()
				.contains(userName));
		JSONObject found = call("/rest/system/findByUserName", "userName", userName).getJSONObject("data");
		assertEquals(did, found.getString("did"));
		assertFalse(found.has("password") || found.has("salt"));
		// findPagedUser takes offset, limit, current and an empty search; total must count at
		// least the user just added.
		JSONObject paged = call("/rest/system/findPagedUser", "offset", "0", "limit", "10", "current", "1",
				"search", "").getJSONObject("data");
		assertTrue(paged.getInt("total") > 0);
		assertFalse(paged.toString().contains("\"salt\""));
	}

	@Test
	public void userWrites() throws Exception {
		JSONObject user = addUser("abc123");
		String did = user.getString("did");
		// jsonString carries only the fields to change; the next call reads them back.
		JSONObject update = call("/rest/system/updateUser", "did", did, "jsonString",
				"{\"userRealName\":\"张三\"}");
		assertEquals(update.toString(), 0, update.getInt("status"));
		assertEquals("张三", call("/rest/system/getMultiUserInfo", "didList", did).getJSONArray("data")
				.getJSONObject(0).get("userRealName"));
		// resetPassword sets a new password without the old one; the login that follows shows it
		// took effect.
		assertEquals(0, call("/rest/system/resetPassword", "did", did, "password", enc("reset1")).getInt("status"));
		assertEquals(0, login("userName", user.getString("userName"), "reset1").getInt("status"));
	}

	@Test
	public void endUserSession() throws Exception {
		JSONObject user = addUser("abc123");
		// Prefixing nobody gives a user name that does not exist, which yields the parameter
		// error, distinct from the wrong-password message below.
		assertEquals("参数错误，用户不存在", login("userName", "nobody" + user.getString("userName"), "abc123")
				.getJSONObject("data").get("msg"));
		assertEquals("密码错误", login("userName", user.getString("userName"), "wrong1").getJSONObject("data")
				.get("msg"));
		// the same for a user taken from a school directory while the school has no LDAP settings
		User fromLdap = userService.selectByPrimaryKey(user.getLong("did"));
		// Saved through updateUserAndCache so the logins below see the changed source.
		fromLdap.setUserSource(1);
		userService.updateUserAndCache(fromLdap);
		assertEquals("密码错误", login("userName", user.getString("userName"), "wrong1").getJSONObject("data")
				.get("msg"));
		String token = login("userName", user.getString("userName"), "abc123").getJSONObject("data")
				.getString("accessToken");
		assertEquals(user.getString("userName"), call("/rest/user/getInfo", "accessToken", token)
				.getJSONObject("data").get("userName"));
		// The change needs the current password as well as the new one, both passed through enc.
		JSONObject changed = call("/rest/user/updatePassword", "accessToken", token, "password", enc("abc123"),
				"newPassword", enc("def456"));
		assertEquals(changed.toString(), 0, changed.getInt("status"));
		// Logging in by phone, and by email below, each with the latest password, shows that both
		// updatePassword and updatePwd changed it.
		token = login("phone", user.getString("phone"), "def456").getJSONObject("data").getString("accessToken");
		assertEquals(0, call("/rest/user/updatePwd", "accessToken", token, "password", enc("def456"),
				"newPassword", enc("ghi789")).getInt("status"));
		token = login("email", user.getString("email"), "ghi789").getJSONObject("data").getString("accessToken");
		assertEquals(0, call("/rest/user/logout", "accessToken", token).getInt("status"));
		// After logout the token is refused with 1003, the same status an expired token gets in
		// refusals.
		assertEquals(1003, call("/rest/user/getInfo", "accessToken", token).getInt("status"));
	}

	@Test
	public void loginLookupsAndResetPwd() throws Exception {
		JSONObject user = addUser("abc123");
		String userName = user.getString("userName");
		assertEquals(0, call("/rest/user/login/getPwdByUserName", "userName", userName).getInt("status"));
		assertEquals(userName, call("/rest/user/login/getUserByUserName", "userName", userName)
				.getJSONObject("data").get("userName"));
		assertEquals(userName, call("/rest/user/login/getUserByIdentityCode", "identityCode",
				user.getString("identityCode")).getJSONObject("data").get("userName"));
		// The encrypted password is sent together with the current public key version.
		assertEquals(userName, call("/rest/user/login/getUserByUserNameAndPassword", "userName", userName,
				"password", enc("abc123"), "version", APIUtil.getPublicKeyInfoBean().getVersion()).getJSONObject("data").get("userName"));
		assertEquals(0, call("/rest/user/resetPwd", "userName", userName, "password", enc("new123"))
				.getInt("status"));
		assertEquals(0, login("userName", userName, "new123").getInt("status"));
	}

	@Test
	public void healthAndLoggers() throws Exception {
		assertEquals(0, JSONObject.fromObject(body(post("/health"))).getInt("status"));
		// the handler rewrites this fixed file; make it for the test when it is missing
		File dir = new File("/opt/zuc/conf");
		File file = new File(dir, "log4j2.xml");
		// The file's bytes are kept so the finally can put them back; null means the file is
		// created here and must be removed again.
		byte[] before = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		if (null == before) {
			dir.mkdirs();
			Files.write(file.toPath(), "<configuration><loggers></loggers></configuration>"
					.getBytes(StandardCharsets.UTF_8));
		}
		try {
			// Sets the named logger to debug; the file is then expected to mention the logger
			// name.
			JSONObject ret = JSONObject.fromObject(body(post("/loggers/info.torromex.uc.test").param("jsonString",
					"{\"configuredLevel\":\"debug\"}")));
			assertEquals(ret.toString(), 0, ret.getInt("status"));
			String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			assertTrue(xml, xml.contains("info.torromex.uc.test"));
		} finally {
			if (null == before) {
				file.delete();
				dir.delete();
				// File.delete removes a directory only when it is empty, so parents that hold
				// other files stay.
				dir.getParentFile().delete();
			} else {
				Files.write(file.toPath(), before);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void refusals() throws Exception {
		// An unknown appid and a wrong appkey both get this same exact body.
		String refused = "{\"status\":-1,\"data\":{\"msg\":\"appid或appkey错误\"}}";
		assertEquals(refused, body(post("/rest/system/schoolList").param("appid", "nobody").param("appkey",
				app.getAppkey())));
		assertEquals(refused, body(post("/rest/system/schoolList").param("appid", app.getAppid()).param("appkey",
				"wrong")));
		// a permission that grants one method only
		ApiPermission one = addApp(Collections.singleton(CacheMap.apiMethodMap.get("/rest/system/schoolList")));
		try {
			// A permission granting only schoolList lets that call through and refuses
			// getSchoolInfo with a permission message.
			assertEquals(0, JSONObject.fromObject(body(post("/rest/system/schoolList").param("appid",
					one.getAppid()).param("appkey", one.getAppkey()))).getInt("status"));
			assertEquals("没有调用该接口的权限", JSONObject.fromObject(body(post("/rest/system/getSchoolInfo").param(
					"appid", one.getAppid()).param("appkey", one.getAppkey()))).getJSONObject("data").get("msg"));
		} finally {
			apiPermissionService.deleteByPrimaryKey(one.getApiPermissionUuid());
		}
		// token missing, then expired
		assertEquals(1000, call("/rest/user/getInfo").getInt("status"));
		JSONObject user = addUser("abc123");
		String token = login("userName", user.getString("userName"), "abc123").getJSONObject("data")
				.getString("accessToken");
		// The token's entry is saved again with 1L, and after 1.5 s the token must be reported as
		// expired, 1003.
		cacheAccessor.save(user.getString("did"), 1L, token);
		Thread.sleep(1500);
		assertEquals(1003, call("/rest/user/getInfo", "accessToken", token).getInt("status"));
	}

	private ApiPermission addApp(Set<ApiMethod> methods) {
		ApiPermission ap = new ApiPermission();
		// An appid of test plus eight GUID characters and a whole GUID as key, so each test's app
		// is new.
		ap.setAppid("test" + UUIDGenerator.getGUID().substring(0, 8));
		ap.setAppkey(UUIDGenerator.getGUID());
		ap.setApiMethods(methods);
		apiPermissionService.add(ap);
		return ap;
	}

	/**
	 * adds a user through /rest/system/addUser; returns its fields and did
	 */
	private JSONObject addUser(String password) throws Exception {
		// n is nanoTime modulo 10^8, at most eight digits, so the phone is 139 plus n padded to
		// eight: n 42 gives 13900000042. The name, email and identity code reuse n.
		String n = String.valueOf(System.nanoTime() % 100000000L);
		JSONObject user = new JSONObject();
		user.put("userName", "t" + n);
		user.put("phone", "139" + String.format("%08d", Long.valueOf(n)));
		user.put("email", "t" + n + "@example.com");
		user.put("identityCode", "ID" + n);
		JSONObject json = new JSONObject();
		// Email, identity code and user type travel in jsonString, while user name, password and
		// phone are separate parameters.
		json.put("email", user.get("email"));
		json.put("identityCode", user.get("identityCode"));
		json.put("userType", "3");
		JSONObject ret = call("/rest/system/addUser", "userName", user.getString("userName"), "password",
				enc(password), "phone", user.getString("phone"), "jsonString", json.toString());
		assertEquals(ret.toString(), 0, ret.getInt("status"));
		// The did comes from the add response and is recorded before returning, so removeApp
		// deletes the user even if the test fails later.
		user.put("did", ret.getJSONObject("data").get("did"));
		dids.add(user.getLong("did"));
		return user;
	}

	private JSONObject login(String type, String key, String password) throws Exception {
		return restLogin(app.getAppid(), app.getAppkey(), type, key, password);
	}

	private JSONObject call(String url, String... params) throws Exception {
		return restJson(app.getAppid(), app.getAppkey(), url, params);
	}

	/**
	 * For endpoints whose body is a bare JSON array rather than a status object.
	 */
	private JSONArray array(String url, String... params) throws Exception {
		return JSONArray.fromObject(body(rest(app.getAppid(), app.getAppkey(), url, params)));
	}
}
