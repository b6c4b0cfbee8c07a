/*
 * Each test runs with data.store.type switched to ldap in ConfigUtil and put back afterwards, and
 * calls as WebTestBase's demo app. Three lists record what restore undoes: dids of users added
 * through the REST API, user names of entries written straight to LDAP, and user groups. restore
 * deletes them in that order and resets the store type even if a deletion throws. Some tests also
 * call LdapUtil directly or open a root DirContext to build their own search base.
 */
package info.torromex.uc.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.util.ConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.naming.Context;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The REST user jobs with data.store.type=ldap: users go to slapd through LdapUtil as well, and
 * passwords are checked by binding to slapd. Users added here are deleted again (from slapd too).
 */
public class LdapStoreTest extends WebTestBase {

	private String storeType;
	private final List<Long> dids = new ArrayList<Long>();
	/**
	 * User names of entries added through LdapUtil alone; restore deletes each, and
	 * pagedSearchesOnTheSharedContext looks up the first.
	 */
	private final List<String> entries = new ArrayList<String>();
	private final List<UserGroup> groups = new ArrayList<UserGroup>();

	@Autowired
	private UserGroupService userGroupService;

	@Before
	public void ldapStore() {
		loadRestCaches();
		// Defaults to mysql when unset, so restore always has a value to write back.
		storeType = ConfigUtil.getString("data.store.type", "mysql");
		ConfigUtil.put("data.store.type", "ldap");
	}

	@After
	public void restore() {
		try {
			for (Long did : dids) {
				userService.deleteByPrimaryKey(did);
			}
			for (String uid : entries) {
				LdapUtil.getInstance().delete(uid);
			}
			for (UserGroup group : groups) {
				userGroupService.deleteByUuid(group);
			}
		} finally {
			ConfigUtil.put("data.store.type", storeType);
		}
	}

	@Test
	public void addUserWritesTheLdapEntry() throws Exception {
		JSONObject user = addUser("abc123");
		User entry = LdapUtil.getInstance().findUserByUserName(user.getString("userName"));
		// The LDAP entry carries the same did as the database user, and user type 1 as addUser
		// sends.
		assertEquals(user.getLong("did"), entry.getDid().longValue());
		assertEquals(user.getString("identityCode"), entry.getIdentityCode());
		assertEquals(Integer.valueOf(1), entry.getUserType());
		// Deleting through userService also removes the LDAP entry.
		userService.deleteByPrimaryKey(user.getLong("did"));
		assertNull(LdapUtil.getInstance().findUserByUserName(user.getString("userName")));
	}

	@Test
	public void loginBindsToLdapAndGetsInfo() throws Exception {
		JSONObject user = addUser("abc123");
		// A wrong password is refused with the password error message.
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
			// Three hundred rounds of a right and a wrong login run side by side on two threads;
			// each must get its own status, 0 or -1, never the other's.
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
		// Each row is an endpoint name followed by parameter pairs; copyOfRange drops the name
		// before the call.
		String[][] queries = { { "getByUserGroup", "userGroupUuid", group },
				{ "getUserInfoBySchoolCode", "userIdentification", "userName", "userIdentificationValue", userName },
				{ "getUserInfoBySpecialCondition", "userType", "1" },
				{ "getUserByChangeTime", "changeTime", "2000-01-01 00:00:00" } };
		for (String[] q : queries) {
			String ret = call("/rest/system/" + q[0], Arrays.copyOfRange(q, 1, q.length)).toString();
			assertTrue(ret, ret.contains(userName));
		}
	}

	@Test
	public void pagedSearchesOnTheSharedContext() throws Exception {
		final LdapUtil ldap = LdapUtil.getInstance();
		final List<String> group = Collections.singletonList(groupWithMembers(3));
		// a paged count leaves its control behind; the group's member list is still whole
		assertEquals(3, ldap.getAllNumber(null, 1, group));
		assertEquals(3, ldap.getUserListByUserGroupUuid(group.get(0)).size());
		// paged counts and lookups at the same time: each count sees every member
		Callable<Integer> whole = () -> {
			int n = 0;
			for (int i = 0; i < 100; i++) {
				// An iteration scores 1 only when the count is still 3 and the first member is
				// found, so 100 iterations must score 100 in each thread.
				n += ldap.getAllNumber(null, 1, group) == 3 && null != ldap.findUserByUserName(entries.get(0)) ? 1 : 0;
			}
			return n;
		};
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			Future<Integer> a = pool.submit(whole), b = pool.submit(whole);
			assertEquals(100, a.get().intValue());
			assertEquals(100, b.get().intValue());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	public void addUserNumbersUnderTheSearchBase() throws Exception {
		// A new ou=t<tag> under the configured base, with an ou=uc child, becomes the search base,
		// so the base holds nothing but the two entries added below.
		String base = ConfigUtil.getString("user.center.ldap.searchBase"), own = "ou=t" + tag + "," + base;
		DirContext root = rootContext();
		root.createSubcontext(own, new BasicAttributes("objectClass", "organizationalUnit"));
		root.createSubcontext("ou=uc," + own, new BasicAttributes("objectClass", "organizationalUnit"));
		ConfigUtil.put("user.center.ldap.searchBase", own);
		try {
			User first = entry("a"), second = entry("b");
			// The second entry must be numbered one past the first.
			assertEquals(first.getDid() + 1, second.getDid().longValue());
		} finally {
			// Entries go first and ou=uc before its parent, since LDAP deletes only entries
			// without children; the search base is put back before the units are removed.
			LdapUtil.getInstance().delete("a" + tag);
			LdapUtil.getInstance().delete("b" + tag);
			ConfigUtil.put("user.center.ldap.searchBase", base);
			root.destroySubcontext("ou=uc," + own);
			root.destroySubcontext(own);
			root.close();
		}
	}

	/**
	 * a user group of this school with n members that are only in LDAP; all removed afterwards
	 */
	private String groupWithMembers(int n) throws Exception {
		UserGroup group = new UserGroup();
		group.setUserGroupName("G" + tag);
		group.setSchoolCode(SCHOOL);
		// The group hangs under the school's root group.
		group.setFatherNodeUuid(userGroupService.findRootBySchoolCode(SCHOOL).getUserGroupUuid());
		userGroupService.add(group);
		groups.add(group);
		for (int i = 0; i < n; i++) {
			User user = new User();
			user.setUserName("g" + i + "x" + tag);
			user.setSchoolCode(SCHOOL);
			user.setUserGroupUuid(group.getUserGroupUuid());
			// Each member gets an explicit did made of 9, its index and tag, so index 2 gives 92
			// followed by tag.
			assertTrue(LdapUtil.getInstance().addUser(user, "x", Collections.singletonMap("did", "9" + i + tag)));
			// Recorded at once so restore removes the entry even if a later step fails.
			entries.add(user.getUserName());
		}
		return group.getUserGroupUuid();
	}

	/**
	 * adds an LDAP-only user named prefix + tag through LdapUtil, which numbers it
	 */
	private User entry(String prefix) {
		User user = new User();
		user.setUserName(prefix + tag);
		user.setSchoolCode(SCHOOL);
		assertTrue(LdapUtil.getInstance().addUser(user, "x"));
		return user;
	}

	/**
	 * Binds with the configured root DN and password; used only to create and destroy the
	 * organizational units.
	 */
	private static DirContext rootContext() throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ConfigUtil.getString("user.center.ldap.url"));
		env.put(Context.SECURITY_PRINCIPAL, ConfigUtil.getString("user.center.ldap.rootdn"));
		env.put(Context.SECURITY_CREDENTIALS, ConfigUtil.getString("user.center.ldap.rootpw"));
		return new InitialDirContext(env);
	}

	/**
	 * adds a user through /rest/system/addUser; returns its fields and did
	 */
	private JSONObject addUser(String password) throws Exception {
		// n is nanoTime modulo 10^8, and the phone is 137 plus n padded to eight digits. Only the
		// name, identity code and did are returned, so lookups here go by name or identity code.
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
		// Fails early if the add did not also write the LDAP entry.
		assertNotNull(LdapUtil.getInstance().findUserByUserName(user.getString("userName")));
		return user;
	}

	private JSONObject login(JSONObject user, String password) throws Exception {
		// Logs in by user name, with the demo app's credentials.
		return restLogin(DEMO_APPID, DEMO_APPKEY, "userName", user.getString("userName"), password);
	}

	private JSONObject call(String url, String... params) throws Exception {
		return restJson(DEMO_APPID, DEMO_APPKEY, url, params);
	}
}
