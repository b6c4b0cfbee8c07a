/*
 * Exercises the user, user group, custom field and API permission pages through MockMvc as the
 * logged-in admin, checking both replies and stored rows. Each row a test creates registers an
 * undo lambda in cleanUps right after the insert. cleanUp runs them newest first, so a class goes
 * before its profession and department, and a user goes before the custom field it holds a value
 * for. The before method loads the API permission method cache and opens the admin session; org,
 * addField and postText are shared by all tests.
 */
package info.torromex.uc.web.module.bussiness;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.cache.CacheMap;
import info.torromex.uc.base.dao.CustomFieldMapper;
import info.torromex.uc.base.dao.OrganizationMapper;
import info.torromex.uc.base.dao.RApiPermissionXMethodMapper;
import info.torromex.uc.base.entity.ApiPermission;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.Organization;
import info.torromex.uc.base.entity.RApiPermissionXMethod;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.exception.UcRuntimeException;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.util.NestedServletException;

/**
 * 用户、用户组、自定义字段、API权限各页面的主要工作，以登录的admin会话经程序自己的控制器
 */
public class BussinessPagesTest extends WebTestBase {

	/**
	 * Uuid of a college organization that the tests use as the parent of the departments they add.
	 */
	private static final String COLLEGE = "00000000000000000000000000000212";
	/**
	 * Uuids of two API methods that the API permission test links to its permission.
	 */
	private static final String SCHOOL_LIST = "00000000000000000000000000000701";
	private static final String SCHOOL_INFO = "00000000000000000000000000000702";

	@Autowired
	private UserGroupService userGroupService;
	@Autowired
	private CustomFieldMapper customFieldMapper;
	@Autowired
	private OrganizationMapper organizationMapper;
	@Autowired
	private RApiPermissionXMethodMapper rapxmMapper;
	@Autowired
	private DataSource dataSource;

	/**
	 * Undo steps run in reverse order by cleanUp; each one is added only after its insert has
	 * succeeded.
	 */
	private final List<Runnable> cleanUps = new ArrayList<Runnable>();
	private MockHttpSession session;

	@Before
	public void logIn() throws Exception {
		apiPermissionService.loadAPiPermissionMethodCache(); // 启动线程所做
		session = adminSession();
	}

	@After
	public void cleanUp() {
		for (int i = cleanUps.size() - 1; i >= 0; i--) {
			cleanUps.get(i).run();
		}
	}

	private String postText(String url, String... params) throws Exception {
		return body(params(post(url).session(session), params));
	}

	/**
	 * Inserts the organization directly through the mapper, outside any page, and registers its
	 * deletion.
	 */
	private void org(final String uuid, String name, String parent) {
		Organization o = new Organization();
		o.setUuid(uuid);
		o.setName(name);
		o.setParentUuid(parent);
		organizationMapper.insert(o);
		cleanUps.add(() -> organizationMapper.deleteByPrimaryKey(uuid));
	}

	/**
	 * Posts the add form, expects exactly the 200 reply, then reads the field back by params[1],
	 * so callers must pass fieldName as the first pair and the name must be unique within the
	 * school.
	 */
	private CustomField addField(String... params) throws Exception {
		assertEquals("{\"resultCode\":200}", postText("/customField/add/do", params));
		final CustomField field = customFieldMapper.findBySchoolCodeAndFieldName(SCHOOL, params[1]);
		cleanUps.add(() -> customFieldMapper.deleteByPrimaryKey(field.getCustomFieldUuid()));
		return field;
	}

	@Test
	public void userPagesCascadeAndCustomFieldValues() throws Exception {
		mvc.perform(get("/user").session(session)).andExpect(view().name("bussiness/user/user_main"));
		mvc.perform(get("/user/import").session(session)).andExpect(view().name("bussiness/user/user_import"));
		mvc.perform(get("/user/add").session(session)).andExpect(model().attribute("action", "add"));
		// User 1's detail page is read-only and lists its organization uuids, each after a comma.
		mvc.perform(get("/user/detail/1").session(session)).andExpect(model().attribute("readonly", true))
				.andExpect(model().attribute("organizations", ",11111111111111111111111111111111"));
		// The status list depends on the user type: the one for type 1 contains the in-service
		// status and the one for type 3 does not.
		assertTrue(postText("/user/getUserStatusJson", "userType", "1").contains("在职"));
		assertFalse(postText("/user/getUserStatusJson", "userType", "3").contains("在职"));

		// 学院 > 系 > 专业 > 班级
		org("d" + tag, "系" + tag, COLLEGE);
		// Uuids and names carry the inherited tag, so they do not collide with existing rows.
		org("p" + tag, "专业" + tag, "d" + tag);
		org("c" + tag, "班级" + tag, "p" + tag);
		assertTrue(postText("/user/getCollege").contains(COLLEGE));
		// false because the college has its own departments under it.
		assertEquals("{\"result\":false}", postText("/user/checkIsCollegeAsDeparment", "collegeUuid", COLLEGE));
		assertTrue(postText("/user/getDeparment", "collegeUuid", COLLEGE).contains("d" + tag));
		assertTrue(postText("/user/getProfession", "collegeUuid", COLLEGE, "deparmentUuid", "d" + tag).contains("p" + tag));
		// A profession of -1 stands for any profession, so the class is found from the department
		// alone.
		assertTrue(postText("/user/getClassroom", "collegeUuid", COLLEGE, "deparmentUuid", "d" + tag, "professionUuid", "-1")
				.contains("c" + tag));

		// 文本域字段的长度 2..4 在添加用户时校验
		CustomField area = addField("fieldName", "备注" + tag, "fieldCode", "note" + tag, "fieldType", "2", "validateType", "1",
				"schoolCode", SCHOOL, "minValue", "2", "maxValue", "4");
		// A five-character value breaks the 2..4 length rule: the controller throws
		// UcRuntimeException, which MockMvc passes on wrapped in NestedServletException.
		final String name = "upt" + tag;
		try {
			mvc.perform(post("/user/merge/do").session(session).param("userName", name).param("password", "pw")
					.param("userCustomField_" + area.getCustomFieldUuid(), "abcdef"));
			fail("too long value accepted");
		} catch (NestedServletException e) {
			assertTrue(e.getCause() instanceof UcRuntimeException);
		}
		// Three characters fit 2..4, so the user is saved with its class and the reply redirects
		// to the user list.
		mvc.perform(post("/user/merge/do").session(session).param("userName", name).param("password", "pw")
				.param("classroom", "c" + tag).param("userCustomField_" + area.getCustomFieldUuid(), "abc"))
				.andExpect(redirectedUrl("/user"));
		final User user = userService.findUserByUserNameAndSchoolCode(name, SCHOOL);
		// Registered after the field's cleanup, so the user is deleted before the field its value
		// refers to.
		cleanUps.add(() -> userService.deleteByPrimaryKey(user.getDid()));
		assertTrue(postText("/user/getUserCustomValue", "did", String.valueOf(user.getDid())).contains("\"fieldValue\":\"abc\""));
		// The edit page derives the class again from the stored user.
		mvc.perform(get("/user/edit/" + user.getDid()).session(session)).andExpect(model().attribute("classroomUuid", "c" + tag));
		// 未选用户类型的用户也能经接口读出
		loadRestCaches();
		assertEquals(0, restJson(DEMO_APPID, DEMO_APPKEY, "/rest/system/getMultiUserInfo", "didList",
				String.valueOf(user.getDid())).getInt("status"));
		// 用户列表的年级名取自年级表
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO UC_GRADE (uuid, grade_name) VALUES (?, ?)", "g" + tag, "年级" + tag);
		cleanUps.add(() -> jdbc.update("DELETE FROM UC_GRADE WHERE uuid = ?", "g" + tag));
		// The grade is set with plain SQL because the user form posted above sets none.
		jdbc.update("UPDATE USER SET grade = ? WHERE did = ?", "g" + tag, user.getDid());
		assertTrue(postText("/user/search", "search", "[{\"key\":\"userName\",\"value\":\"" + name + "\"}]")
				.contains("\"grade\":\"年级" + tag + "\""));
	}

	@Test
	public void userGroupTreeAddEditCheckDelete() throws Exception {
		UserGroup root = userGroupService.findRootBySchoolCode(SCHOOL);
		mvc.perform(get("/userGroup").session(session)).andExpect(view().name("bussiness/userGroup_main"))
				.andExpect(model().attribute("schoolCode", SCHOOL));
		String name = "组" + tag;
		// Without a parent the add is refused with 202 and an empty parentId.
		assertEquals("{\"resultCode\":202,\"parentId\":\"\"}", postText("/userGroup/add", "userGroupName", name,
				"fatherNodeUuid", "", "schoolCode", SCHOOL));
		assertTrue(postText("/userGroup/add", "userGroupName", name, "description", "d", "fatherNodeUuid",
				root.getUserGroupUuid(), "schoolCode", SCHOOL).contains("\"resultCode\":200"));
		final UserGroup group = userGroupService.findBySchoolCodeAndUserGroupName(SCHOOL, name);
		// Existence is checked first because the test itself deletes the group when it succeeds.
		cleanUps.add(() -> {
			if (userGroupService.selectByPrimaryKey(group.getUserGroupUuid()) != null) {
				userGroupService.deleteByUuid(group);
			}
		});
		String id = group.getUserGroupUuid();
		// 1 means the name is taken by another group; 0 means the only match is the group being
		// edited.
		assertEquals("{\"result\":1}", postText("/userGroup/check", "userGroupName", name, "userGroupUuid", "", "schoolCode", SCHOOL));
		assertEquals("{\"result\":0}", postText("/userGroup/check", "userGroupName", name, "userGroupUuid", id, "schoolCode", SCHOOL));
		JSONObject tree = JSONObject.fromObject(postText("/userGroup/getTreeTableData", "schoolCode", SCHOOL));
		// The tree's nodeID map lists children under each parent uuid; the new group must be among
		// the root's children.
		assertTrue(tree.getJSONObject("nodeID").getJSONArray(root.getUserGroupUuid()).toString().contains(id));
		assertTrue(postText("/userGroup/find/all_group").contains(id));
		// 用户表单的用户组选择带子用户组
		assertTrue(body(get("/user/getAdminUserGroup").session(session)).contains(id));

		postText("/userGroup/update", "userGroupUuid", id, "userGroupName", name + "改", "description", "新描述",
				"fatherNodeUuid", root.getUserGroupUuid(), "schoolCode", SCHOOL);
		assertTrue(postText("/userGroup/search/" + id).contains("新描述"));
		// Deleting the root group is refused with 201, while the new group is deleted with 200.
		assertEquals("{\"resultCode\":201}", postText("/userGroup/deleteUserGroup", "userGroupUuid", root.getUserGroupUuid()));
		assertTrue(postText("/userGroup/deleteUserGroup", "userGroupUuid", id).contains("\"resultCode\":200"));
		assertNull(userGroupService.selectByPrimaryKey(id));
	}

	@Test
	public void customFieldTypeRulesChecksExportDelete() throws Exception {
		mvc.perform(get("/customField").session(session)).andExpect(redirectedUrl("/customField/single/" + SCHOOL));
		mvc.perform(get("/customField/single/" + SCHOOL).session(session)).andExpect(view().name("bussiness/custom/custom_field"));
		// 文本框：长度默认 0..128，文本域大小和选项清空
		CustomField text = addField("fieldName", "文本" + tag, "fieldCode", "t" + tag, "fieldType", "1", "validateType", "2",
				"schoolCode", SCHOOL, "selectValue", "x,y", "textareaRowSize", "5");
		assertEquals(Integer.valueOf(0), text.getMinValue());
		assertEquals(Integer.valueOf(128), text.getMaxValue());
		assertNull(text.getTextareaRowSize());
		assertEquals("", text.getSelectValue());
		// 下拉框：保留选项，长度和校验清空
		CustomField select = addField("fieldName", "下拉" + tag, "fieldCode", "s" + tag, "fieldType", "3", "validateType", "2",
				"schoolCode", SCHOOL, "selectValue", "甲,乙", "maxValue", "9");
		assertEquals("甲,乙", select.getSelectValue());
		assertNull(select.getMaxValue());
		assertNull(select.getValidateType());
		// The stored options are split on the comma for the edit form.
		mvc.perform(get("/customField/edit/" + select.getCustomFieldUuid()).session(session))
				.andExpect(model().attribute("isUpdate", true)).andExpect(model().attribute("selValues", new String[] { "甲", "乙" }));

		JSONObject page = JSONObject.fromObject(postText("/customField/search/" + SCHOOL, "limit", "100"));
		// The search reply shows the type's display name, not its number.
		assertTrue(page.getJSONArray("rows").toString().contains("\"fieldType\":\"下拉框\""));
		// checkFieldName answers 1 for a name that is taken; checkFieldCode answers 0 for a free
		// code.
		assertEquals("{\"result\":1}", postText("/customField/checkFieldName", "fieldName", "文本" + tag, "schoolCode", SCHOOL));
		assertEquals("{\"result\":0}", postText("/customField/checkFieldCode", "fieldCode", "none" + tag, "schoolCode", SCHOOL));
		// 修改：文本框改为文本域，取默认大小
		postText("/customField/add/do", "customFieldUuid", text.getCustomFieldUuid(), "fieldType", "2", "validateType", "1",
				"maxValue", "20");
		// The edit posted only the changed settings; the name survives, the maximum becomes 20 and
		// the row size takes the default 3.
		CustomField edited = customFieldMapper.findByPrimaryKey(text.getCustomFieldUuid());
		assertEquals(Integer.valueOf(20), edited.getMaxValue());
		assertEquals(Integer.valueOf(3), edited.getTextareaRowSize());
		assertEquals("文本" + tag, edited.getFieldName());

		// Filters on the school and on the inherited tag in the field code; the all-pages delete
		// below relies on this filter still matching the text field.
		String search = "[{\"key\":\"schoolCode\",\"value\":\"" + SCHOOL + "\"},{\"key\":\"fieldCode\",\"value\":\"" + tag + "\"}]";
		// As with the log export, a POST prepares the export and the GET then downloads it.
		assertTrue(postText("/customField/export", "searchItems", search).contains("\"status\":\"0\""));
		mvc.perform(get("/customField/export").session(session))
				.andExpect(content().contentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));

		assertEquals("{\"result\":true}", postText("/customField/deleteCustomField", "jsonData",
				"{\"customFieldUuid\":\"" + select.getCustomFieldUuid() + "\"}"));
		// An empty id list together with isCheckAllpages deletes every field that matches the
		// search; the registered cleanups for both fields then find nothing left to delete.
		postText("/customField/multideleteCustomField", "jsonData", "[]", "isCheckAllpages", "true", "searchItems", search);
		assertNull(customFieldMapper.findByPrimaryKey(select.getCustomFieldUuid()));
		assertNull(customFieldMapper.findByPrimaryKey(text.getCustomFieldUuid()));
	}

	@Test
	public void apiPermissionMethodLinksAndCache() throws Exception {
		mvc.perform(get("/apiPermission").session(session)).andExpect(view().name("bussiness/apiPermission/apiPermission_main"));
		mvc.perform(get("/apiPermission/add").session(session)).andExpect(model().attribute("action", "add"));
		String appid = "page" + tag;
		// Empty uuid checks whether the appid is taken; the appkey k differs from the stored k1
		// and yet the answer below is true, so the appid alone decides. With the permission's own
		// uuid it ignores itself.
		assertEquals("false", postText("/apiPermission/isExist", "apiPermissionUuid", "", "appid", appid, "appkey", "k"));
		// Form fields bind through the apiPermission. prefix; the selected methods are
		// comma-separated uuids.
		mvc.perform(post("/apiPermission/merge/do").session(session).param("apiPermission.appid", appid)
				.param("apiPermission.appkey", "k1").param("selectedAPImethods", SCHOOL_LIST + "," + SCHOOL_INFO))
				.andExpect(redirectedUrl("/apiPermission"));
		final ApiPermission ap = apiPermissionService.findByAppidAndAppkey(appid, "k1");
		cleanUps.add(() -> {
			if (apiPermissionService.findByUuid(ap.getApiPermissionUuid()) != null) {
				apiPermissionService.deleteByPrimaryKey(ap.getApiPermissionUuid());
			}
		});
		String uuid = ap.getApiPermissionUuid();
		assertEquals(2, rapxmMapper.findByApiPermissionUuid(uuid).size());
		// Saving updates the in-memory maps: permissions are keyed appid_appkey and method links
		// are keyed permissionUuid_methodUuid.
		assertTrue(CacheMap.apiPermissionMap.containsKey(appid + "_k1"));
		assertTrue(CacheMap.apiPermissionMethodMap.containsKey(uuid + "_" + SCHOOL_INFO));
		assertEquals("true", postText("/apiPermission/isExist", "apiPermissionUuid", "", "appid", appid, "appkey", "k"));
		assertEquals("false", postText("/apiPermission/isExist", "apiPermissionUuid", uuid, "appid", appid, "appkey", "k"));
		assertTrue(postText("/apiPermission/search", "search", "[{\"key\":\"appid\",\"value\":\"" + appid + "\"}]")
				.contains("获取学校信息"));
		// The edit tree marks each linked method as opened and selected.
		mvc.perform(get("/apiPermission/edit/" + uuid).session(session)).andExpect(model().attribute("readonly", false))
				.andExpect(model().attribute("apiMethodList", containsString("\"id\":\"" + SCHOOL_LIST + "\",\"state\":{\"opened\":true,\"selected\":true}")));

		// 修改：新的appid/appkey和接口生效，旧的从缓存中移除，创建时间不变
		mvc.perform(post("/apiPermission/merge/do").session(session).param("apiPermission.apiPermissionUuid", uuid)
				.param("apiPermission.appid", appid + "x").param("apiPermission.appkey", "k2")
				.param("selectedAPImethods", SCHOOL_LIST)).andExpect(redirectedUrl("/apiPermission"));
		ApiPermission edited = apiPermissionService.findByUuid(uuid);
		assertEquals(appid + "x", edited.getAppid());
		assertEquals("k2", edited.getAppkey());
		// The create time is kept across the edit.
		assertNotNull(edited.getCreateTime());
		List<RApiPermissionXMethod> links = rapxmMapper.findByApiPermissionUuid(uuid);
		assertEquals(1, links.size());
		assertEquals(SCHOOL_LIST, links.get(0).getMethodUuid());
		assertFalse(CacheMap.apiPermissionMap.containsKey(appid + "_k1"));
		assertTrue(CacheMap.apiPermissionMap.containsKey(appid + "x_k2"));
		assertFalse(CacheMap.apiPermissionMethodMap.containsKey(uuid + "_" + SCHOOL_INFO));

		// Deleting removes the row, its method links and its cache entry.
		postText("/apiPermission/delete", "jsonData", "[{\"apiPermissionUuid\":\"" + uuid + "\"}]");
		assertNull(apiPermissionService.findByUuid(uuid));
		assertTrue(rapxmMapper.findByApiPermissionUuid(uuid).isEmpty());
		assertFalse(CacheMap.apiPermissionMap.containsKey(appid + "x_k2"));
	}

	@Test
	public void organisationTreeWithDepartmentsOfUnevenDepth() throws Exception {
		// 学院 > 系A > 专业A（尚无班级），系B > 专业B > 班级B
		String college = "col" + tag;
		org(college, "学院" + tag, "00000000000000000000000000000211");
		org("da" + tag, "系A" + tag, college);
		org("pa" + tag, "专业A" + tag, "da" + tag);
		org("db" + tag, "系B" + tag, college);
		org("pb" + tag, "专业B" + tag, "db" + tag);
		org("cb" + tag, "班级B" + tag, "pb" + tag);
		// A department of -1 collects professions from every department of the college, including
		// the one that has no classes yet.
		String professions = postText("/user/getProfession", "collegeUuid", college, "deparmentUuid", "-1");
		assertTrue(professions, professions.contains("pa" + tag) && professions.contains("pb" + tag));
		// Across all departments and professions only real classes are listed; the class-less
		// profession is not put in their place.
		String classrooms = postText("/user/getClassroom", "collegeUuid", college, "deparmentUuid", "-1", "professionUuid", "-1");
		assertTrue(classrooms, classrooms.contains("cb" + tag) && !classrooms.contains("pa" + tag));
		loadRestCaches();
		// The REST class list behaves the same way: the class at the end of the deeper branch is
		// listed and the profession at the end of the shorter one is not.
		String all = restJson(DEMO_APPID, DEMO_APPKEY, "/rest/system/getClassInfoBySchoolCode").toString();
		assertTrue(all, all.contains("cb" + tag) && !all.contains("pa" + tag));
	}
}
