package info.torromex.uc.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.web.util.ConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The REST user jobs with data.store.type=ldap: users go to slapd through LdapUtil as well, and
 * passwords are checked by binding to slapd. Users added here are deleted again (from slapd too).
 */
public class LdapStoreTest extends WebTestBase {

	private String storeType;
	private final List<Long> dids = new ArrayList<Long>();

	@Before
	public void ldapStore() {
		loadRestCaches();
		storeType = ConfigUtil.getString("data.store.type", "mysql");
		ConfigUtil.put("data.store.type", "ldap");
	}

	@After
	public void restore() {
		try {
			for (Long did : dids) {
				userService.deleteByPrimaryKey(did);
			}
		} finally {
			ConfigUtil.put("data.store.type", storeType);
		}
	}

	@Test
	public void addUserWritesTheLdapEntry() throws Exception {
		JSONObject user = addUser("abc123");
		User entry = LdapUtil.getInstance().findUserByUserName(user.getString("userName"));
		assertEquals(user.getLong("did"), entry.getDid().longValue());
		assertEquals(user.getString("identityCode"), entry.getIdentityCode());
		assertEquals(Integer.valueOf(1), entry.getUserType());
		userService.deleteByPrimaryKey(user.getLong("did"));
		assertNull(LdapUtil.getInstance().findUserByUserName(user.getString("userName")));
	}

	@Test
	public void loginBindsToLdapAndGetsInfo() throws Exception {
		JSONObject user = addUser("abc123");
		assertEquals("密码错误", login(user, "wrong1").getJSONObject("data").get("msg"));
		String token = login(user, "abc123").getJSONObject("data").getString("accessToken");
		assertEquals(user.getString("userName"), call("/rest/user/getInfo", "accessToken", token)
				.getJSONObject("data").get("userName"));
	}

	@Test
	public void concurrentLoginsGetTheirOwnAnswers() throws Exception {
		final JSONObject right = addUser("abc123");
		final JSONObject wrong = addUser("abc123");
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			for (int i = 0; i < 300; i++) {
				Future<JSONObject> ok = pool.submit(() -> login(right, "abc123"));
				Future<JSONObject> refused = pool.submit(() -> login(wrong, "wrong1"));
				assertEquals(0, ok.get().getInt("status"));
				assertEquals(-1, refused.get().getInt("status"));
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void changePassword() throws Exception {
		JSONObject user = addUser("abc123");
		String token = login(user, "abc123").getJSONObject("data").getString("accessToken");
		JSONObject changed = call("/rest/user/updatePassword", "accessToken", token, "password", enc("abc123"),
				"newPassword", enc("def456"));
		assertEquals(changed.toString(), 0, changed.getInt("status"));
		assertEquals(-1, login(user, "abc123").getInt("status"));
		assertEquals(0, login(user, "def456").getInt("status"));
	}

	@Test
	public void lookUpByNameAndIdentityCode() throws Exception {
		JSONObject user = addUser("abc123");
		String userName = user.getString("userName");
		assertEquals(user.getString("did"), call("/rest/system/findByUserName", "userName", userName)
				.getJSONObject("data").getString("did"));
		assertEquals(userName, call("/rest/user/login/getUserByUserName", "userName", userName)
				.getJSONObject("data").get("userName"));
		assertEquals(userName, call("/rest/user/login/getUserByIdentityCode", "identityCode",
				user.getString("identityCode")).getJSONObject("data").get("userName"));
	}

	@Test
	public void pagedAndConditionalQueries() throws Exception {
		JSONObject user = addUser("abc123");
		String userName = user.getString("userName");
		String group = call("/rest/system/getUserGroup").getJSONObject("data").getString("userGroupUuid");
		String[][] queries = { { "getByUserGroup", "userGroupUuid", group },
				{ "getUserInfoBySchoolCode", "userIdentification", "userName", "userIdentificationValue", userName },
				{ "getUserInfoBySpecialCondition", "userType", "1" },
				{ "getUserByChangeTime", "changeTime", "2000-01-01 00:00:00" } };
		for (String[] q : queries) {
			String ret = call("/rest/system/" + q[0], Arrays.copyOfRange(q, 1, q.length)).toString();
			assertTrue(ret, ret.contains(userName));
		}
	}

	/**
	 * adds a user through /rest/system/addUser; returns its fields and did
	 */
	private JSONObject addUser(String password) throws Exception {
		String n = String.valueOf(System.nanoTime() % 100000000L);
		JSONObject user = new JSONObject();
		user.put("userName", "l" + n);
		user.put("identityCode", "LID" + n);
		JSONObject json = new JSONObject();
		json.put("identityCode", user.get("identityCode"));
		json.put("userType", "1");
		JSONObject ret = call("/rest/system/addUser", "userName", user.getString("userName"), "password",
				enc(password), "phone", "137" + String.format("%08d", Long.valueOf(n)), "jsonString", json.toString());
		assertEquals(ret.toString(), 0, ret.getInt("status"));
		user.put("did", ret.getJSONObject("data").get("did"));
		dids.add(user.getLong("did"));
		assertNotNull(LdapUtil.getInstance().findUserByUserName(user.getString("userName")));
		return user;
	}

	private JSONObject login(JSONObject user, String password) throws Exception {
		return restLogin(DEMO_APPID, DEMO_APPKEY, "userName", user.getString("userName"), password);
	}

	private JSONObject call(String url, String... params) throws Exception {
		return restJson(DEMO_APPID, DEMO_APPKEY, url, params);
	}
}
