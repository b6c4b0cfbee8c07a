/*
 * Exercises user management through the web controllers and the services behind them. It covers
 * adding and editing via /user/merge/do, search, uniqueness checks, enable and disable, and single
 * and bulk delete. It also covers RPC login checking, grade statistics and custom field deletion.
 * Users are created either through the page or directly with userService.add, and each name goes
 * into created before creation so the @After hook can remove it even when a step fails. Several
 * tests read the user cache alongside the database to check that both change together.
 */
package info.torromex.uc.web.module.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.util.EncryptionMD5;
import info.torromex.uc.rpc.api.RpcCasService;
import info.torromex.uc.rpc.api.RpcZidService;
import info.torromex.uc.rpc.bean.RpcUserStatisticBean;
import info.torromex.uc.web.module.bussiness.bean.TopBean;
import info.torromex.uc.web.module.bussiness.service.CustomFieldService;
import info.torromex.uc.web.module.bussiness.service.UserFieldValueInfoService;
import info.torromex.uc.web.util.ConfigUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * 用户管理（/user）、RPC登录校验和统计，经程序自己的控制器和服务
 */
public class UserServiceTest extends WebTestBase {

	@Autowired
	private RpcCasService rpcCasService;

	@Autowired
	private RpcZidService rpcZidService;

	@Autowired
	private CustomFieldService customFieldService;

	@Autowired
	private UserFieldValueInfoService userFieldValueInfoService;

	private final List<String> created = new ArrayList<String>();

	@After
	public void removeUsers() {
		deleteUsers(created);
	}

	/**
	 * Posts the add form and expects a redirect to /user, then reads the user back by name and
	 * school. The name is recorded first so cleanup still removes it if the post fails.
	 */
	private User addThroughPage(MockHttpSession session, String name, String phone) throws Exception {
		created.add(name);
		mvc.perform(post("/user/merge/do").session(session).param("userName", name).param("password", "pw" + tag)
				.param("phone", phone).param("email", name + "@t.example").param("userType", "3").param("sex", "1")
				.param("college", "-1")).andExpect(redirectedUrl("/user"));
		return userService.findUserByUserNameAndSchoolCode(name, SCHOOL);
	}

	/**
	 * Posts a uniqueness check and returns the raw response body. did names the user to leave out
	 * of the match, and -1 leaves no one out.
	 */
	private String check(MockHttpSession session, String url, String did, String key, String value) throws Exception {
		return mvc.perform(post(url).session(session).param("did", did).param(key, value).param("schoolCode", SCHOOL))
				.andReturn().getResponse().getContentAsString();
	}

	@Test
	public void addSearchAndUniquenessChecks() throws Exception {
		MockHttpSession session = adminSession();
		User a = addThroughPage(session, "uta" + tag, "139" + tag);
		addThroughPage(session, "utb" + tag, "138" + tag);
		assertEquals(User.USER_OPEN, a.getStatus());
		// The form sent college -1, and the test expects it to be stored as an empty string.
		assertEquals("", a.getCollege());
		assertTrue(a.getPassword().length() > 0 && !a.getPassword().equals("pw" + tag));

		// The search parameter is a JSON list of key/value filters. The sex filter of -1 must not
		// exclude a user of sex 1, so only the phone decides and total must be 1.
		String json = mvc.perform(post("/user/search").session(session).param("offset", "0").param("limit", "10")
				.param("search", "[{\"key\":\"phone\",\"value\":\"139" + tag + "\"},{\"key\":\"sex\",\"value\":\"-1\"}]"))
				.andReturn().getResponse().getContentAsString();
		JSONObject page = JSONObject.fromObject(json);
		assertEquals(1, page.getInt("total"));
		assertEquals("uta" + tag, page.getJSONArray("rows").getJSONObject(0).getString("userName"));

		String self = String.valueOf(a.getDid());
		// true means another user already holds the value. With did -1 the user's own name and
		// phone count as taken, with its own did they do not, and an unused email gives false.
		assertEquals("true", check(session, "/user/checkIsExistUserName", "-1", "userName", "uta" + tag));
		assertEquals("false", check(session, "/user/checkIsExistUserName", self, "userName", "uta" + tag));
		assertEquals("true", check(session, "/user/checkIsExistPhone", "-1", "phone", "139" + tag));
		assertEquals("false", check(session, "/user/checkIsExistPhone", self, "phone", "139" + tag));
		assertEquals("true", check(session, "/user/checkIsExistEmail", "-1", "email", "uta" + tag + "@t.example"));
		assertEquals("false", check(session, "/user/checkIsExistEmail", "-1", "email", "none" + tag + "@t.example"));
	}

	@Test
	public void editDisableEnableKeepDatabaseAndCacheInStep() throws Exception {
		MockHttpSession session = adminSession();
		User a = addThroughPage(session, "utc" + tag, "137" + tag);
		String did = String.valueOf(a.getDid());

		// Edits by did with an empty password and no phone. The checks below expect the old
		// password hash and phone to remain, and the cache entry to carry the new real name.
		mvc.perform(post("/user/merge/do").session(session).param("did", did).param("userName", "utc" + tag)
				.param("userRealName", "张三").param("password", "")).andExpect(redirectedUrl("/user"));
		User edited = userService.selectByPrimaryKey(a.getDid());
		assertEquals("张三", edited.getUserRealName());
		assertEquals(a.getPassword(), edited.getPassword());
		assertEquals("137" + tag, edited.getPhone());
		User cached = (User) CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
				CacheEnums.CACHE_SECONDARY_KEY.USER_DID, a.getDid());
		assertEquals("张三", cached.getUserRealName());

		// ids carries the did. Both the database row and the cached user must show each status
		// switch.
		mvc.perform(post("/user/disable").session(session).param("ids", did)).andExpect(content().string("{\"result\":true}"));
		assertEquals(User.USER_CLOSE, userService.selectByPrimaryKey(a.getDid()).getStatus());
		mvc.perform(post("/user/enable").session(session).param("ids", did)).andExpect(content().string("{\"result\":true}"));
		assertEquals(User.USER_OPEN, userService.selectByPrimaryKey(a.getDid()).getStatus());
		assertEquals(User.USER_OPEN, ((User) CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
				CacheEnums.CACHE_SECONDARY_KEY.USER_DID, a.getDid())).getStatus());
	}

	@Test
	public void deleteSingleAndSeveral() throws Exception {
		MockHttpSession session = adminSession();
		User a = addThroughPage(session, "utd" + tag, "136" + tag);
		User b = addThroughPage(session, "ute" + tag, "135" + tag);
		User c = addThroughPage(session, "utf" + tag, "134" + tag);

		// deleteSingle takes a JSON object with did as a string, while delete takes an array with
		// numeric dids. The second response is not checked; instead, the loop checks that all
		// three users are gone from both the database and the cache.
		mvc.perform(post("/user/deleteSingle").session(session).param("jsonData", "{\"did\":\"" + a.getDid() + "\"}"))
				.andExpect(content().string("{\"result\":true}"));
		mvc.perform(post("/user/delete").session(session)
				.param("jsonData", "[{\"did\":" + b.getDid() + "},{\"did\":" + c.getDid() + "}]"));
		for (User user : new User[] { a, b, c }) {
			assertNull(userService.selectByPrimaryKey(user.getDid()));
			assertNull(CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
					CacheEnums.CACHE_SECONDARY_KEY.USER_DID, user.getDid()));
		}
	}

	@Test
	public void rpcLoginNeedsRightPasswordAndKey() throws Exception {
		String name = "utg" + tag;
		String pwd = "pw" + tag;
		User user = new User();
		user.setUserName(name);
		user.setPassword(pwd);
		user.setSchoolCode(SCHOOL);
		created.add(name);
		userService.add(user);
		// The key is read from configuration, with a fallback when it is unset. The signature is
		// the MD5 of the name, password and key joined in that order.
		String key = ConfigUtil.getString("rpc.encrypKey", "RPC_KEY_PLACEHOLDER");

		// The right password with a matching signature gives status 0. A wrong password signed
		// consistently, or the right password signed with a different key, gives -1.
		assertEquals(0, JSONObject.fromObject(rpcCasService.isLoginSuc(name, pwd, EncryptionMD5.getMD5(name + pwd + key))).getInt("status"));
		assertEquals(-1, JSONObject.fromObject(rpcCasService.isLoginSuc(name, "bad", EncryptionMD5.getMD5(name + "bad" + key))).getInt("status"));
		assertEquals(-1, JSONObject.fromObject(rpcCasService.isLoginSuc(name, pwd, EncryptionMD5.getMD5(name + pwd + "other"))).getInt("status"));
	}

	private void addStatUser(String name, int sex, String grade, String identityCode) {
		User user = new User();
		user.setUserName(name);
		user.setPassword("pw");
		user.setSchoolCode(SCHOOL);
		user.setSex(sex);
		user.setGrade(grade);
		user.setIdentityCode(identityCode);
		created.add(name);
		userService.add(user);
	}

	/**
	 * Finds the named group and returns the count of the first item with the given name in it, or
	 * 0 when the group or the item is missing.
	 */
	private static long count(List<RpcUserStatisticBean> groups, String group, String item) {
		for (RpcUserStatisticBean bean : groups) {
			if (bean.getStatisName().equals(group)) {
				for (TopBean top : bean.getStatisList()) {
					if (top.getName().equals(item)) {
						return top.getCount();
					}
				}
			}
		}
		return 0;
	}

	@Test
	public void statisticsCountTheUsersMade() {
		String grade = "utgrade" + tag;
		// Sex values 1 and 2 are checked below as 男 and 女, giving 1 and 2 for this grade. The
		// third user has no identity code.
		addStatUser("uth" + tag, 1, grade, "990101200001011234");
		addStatUser("uti" + tag, 2, grade, "99010120000101123X");
		addStatUser("utj" + tag, 2, grade, null);

		List<RpcUserStatisticBean> bySex = rpcZidService.getSexStatisticsByGrade(-1);
		assertEquals(1, count(bySex, grade, "男"));
		assertEquals(2, count(bySex, grade, "女"));
		assertEquals(0, count(rpcZidService.getSexStatisticsByGrade(5), grade, "女"));
		// None of the three users has an education level set, so all 3 are expected under 未知.
		assertEquals(3, count(rpcZidService.getEduLevelStatisticsByGrade(), grade, "未知"));
		List<RpcUserStatisticBean> byPlace = rpcZidService.getStatisticsByProvince();
		// Of the three users, the two whose identity codes start with 99 are expected under
		// province 99. The country check only asserts a lower bound, so other users counted under
		// 中国 do not break it.
		assertEquals(2, count(byPlace, "省份", "99"));
		assertNotNull(byPlace.get(1).getStatisList());
		assertTrue(count(byPlace, "国家", "中国") >= 2);
	}

	@Test
	public void deletingCustomFieldClearsEveryUsersValues() {
		// Deleting the custom field must clear the stored values in the database for each user and
		// remove the key from each cached user's map.
		CustomField field = new CustomField();
		field.setCustomFieldUuid("cf" + tag);
		field.setFieldName("删" + tag);
		field.setFieldCode("del" + tag);
		field.setFieldType(1);
		field.setSchoolCode(SCHOOL);
		customFieldService.addUserCustomField(field);
		List<Long> dids = new ArrayList<Long>();
		for (String name : new String[] { "utk" + tag, "utl" + tag, "utm" + tag }) {
			User user = new User();
			user.setUserName(name);
			user.setPassword("pw");
			user.setSchoolCode(SCHOOL);
			// Each user gets a value for the new field code, so the deletion has something to
			// clear.
			user.setCustomerInfo(Collections.singletonMap("del" + tag, "v"));
			created.add(name);
			userService.add(user);
			dids.add(user.getDid());
		}
		// the last user is not in the user cache
		CacheManager.getUserCache().delete(CacheEnums.CACHE_PRIMARY_KEY.USER, CacheEnums.CACHE_SECONDARY_KEY.USER_DID.v, dids.get(2));
		customFieldService.deleteUserCustomField(new String[] { "cf" + tag });
		// The database check covers all three users, including the one evicted from the cache.
		for (Long did : dids) {
			assertTrue(userFieldValueInfoService.findUserFieldValueInfoListByDid(did).isEmpty());
		}
		// The third user was evicted, so the cache check covers only the first two.
		for (Long did : dids.subList(0, 2)) {
			assertFalse(((User) CacheManager.getUserCache().find(CacheEnums.CACHE_PRIMARY_KEY.USER,
					CacheEnums.CACHE_SECONDARY_KEY.USER_DID, did)).getCustomerInfo().containsKey("del" + tag));
		}
	}
}
