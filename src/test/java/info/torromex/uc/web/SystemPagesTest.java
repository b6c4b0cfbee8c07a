/*
 * Runs the main work of each system page through the controllers with MockMvc as the logged-in
 * admin. It covers the dashboard figures, the school list and deploy flags, the log search with
 * child logs and export, adding, finding and deleting a secret key, the organization tree with
 * roles and members, and the LDAP settings of another school code. The before method gives each
 * test a fresh admin session, and postText sends form parameters with it. Most tests check both
 * the reply and the rows behind it.
 */
package info.torromex.uc.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.dao.OrganizationMapper;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.entity.Organization;
import info.torromex.uc.base.entity.School;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.web.module.bussiness.service.ApiRecordService;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.system.service.LdapConfigInfoService;
import info.torromex.uc.web.module.system.service.SchoolService;

import java.util.Collections;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * 各系统页面的主要工作，以登录的admin会话
 */
public class SystemPagesTest extends WebTestBase {

	@Autowired
	private SchoolService schoolService;
	@Autowired
	private ApiRecordService apiRecordService;
	@Autowired
	private OrganizationMapper organizationMapper;
	@Autowired
	private LdapConfigInfoService ldapConfigInfoService;

	private MockHttpSession session;

	@Before
	public void logIn() throws Exception {
		session = adminSession();
	}

	/**
	 * Posts alternating name/value strings as form parameters with the admin session and returns
	 * the reply body as text.
	 */
	private String postText(String url, String... params) throws Exception {
		return body(params(post(url).session(session), params));
	}

	/**
	 * Builds the one-item JSON search list the list endpoints take; key and value are inserted
	 * without escaping, so neither may contain a quote.
	 */
	private static String search(String key, String value) {
		return "[{\"key\":\"" + key + "\",\"value\":\"" + value + "\"}]";
	}

	@Test
	public void dashboardFigures() throws Exception {
		// Today's count is read before and after inserting one record, so records already present
		// do not affect the check.
		long before = Long.parseLong(postText("/home/getTotalTodayApiRecordCount"));
		apiRecordService.insertApiRecord("getInfo");
		assertEquals(before + 1, Long.parseLong(postText("/home/getTotalTodayApiRecordCount")));
		assertEquals(30, JSONArray.fromObject(postText("/home/getTotalApiRecord")).getJSONObject(0).size());
		// 排行来自API调用的缓存统计，这里只看应答是列表
		for (String url : new String[] { "/home/getSchoolUserApiTopData", "/home/getAppidTopData", "/home/getApiRecordTopData" }) {
			JSONArray.fromObject(postText(url, "type", "week"));
		}
		mvc.perform(post("/home/getSystemVersion").session(session)).andExpect(content().string(containsString("\"systemVersionValue\"")));
	}

	@Test
	public void schoolsListSearchDeploy() throws Exception {
		School school = schoolService.findBySchoolCode(SCHOOL);
		mvc.perform(get("/school").session(session)).andExpect(view().name("bussiness/school_main"));
		// For the ldapConf path type the school list sets isLdap in the model.
		mvc.perform(get("/home/school_list").param("pathType", "ldapConf").session(session))
				.andExpect(model().attribute("isLdap", true));
		mvc.perform(post("/school/search").param("search", search("schoolName", school.getSchoolName())).session(session))
				.andExpect(content().string(containsString("\"schoolCode\":\"" + school.getSchoolCode() + "\"")));
		// Undeploy then deploy, with haveManage checked as 0 and then 1, so the school is left
		// deployed.
		postText("/school/setUndeployBatchSchool", "ids", String.valueOf(school.getSchoolId()));
		assertEquals(0, schoolService.selectByPrimaryKey(school.getSchoolId()).getHaveManage().intValue());
		postText("/school/setDeployBatchSchool", "ids", String.valueOf(school.getSchoolId()));
		assertEquals(1, schoolService.selectByPrimaryKey(school.getSchoolId()).getHaveManage().intValue());
	}

	@Test
	public void logsSearchChildDetailExport() throws Exception {
		mvc.perform(get("/log").session(session)).andExpect(view().name("system/log/log_main"))
				.andExpect(model().attributeExists("defaultTimeFrom", "logTypes"));
		// 部署学校写一条带子日志的管理日志，操作人取自会话（拦截器绑定的请求）
		School school = schoolService.findBySchoolCode(SCHOOL);
		postText("/school/setDeployBatchSchool", "ids", String.valueOf(school.getSchoolId()));
		// The deploy above writes a log with this message; row 0 of the matching rows is taken.
		JSONObject log = JSONObject.fromObject(postText("/log/search", "search", search("msg", "设置已部署学校")))
				.getJSONArray("rows").getJSONObject(0);
		// The operator name comes from the admin session.
		assertEquals("admin", log.getString("operator"));
		String uuid = log.getString("logUuid");
		MvcResult children = mvc.perform(post("/log/search_childlog/list/" + uuid).session(session))
				.andExpect(view().name("system/log/child_log")).andReturn();
		// Deploying one school writes exactly one child log.
		assertEquals(1, ((List<?>) children.getModelAndView().getModel().get("childlogbeans")).size());
		mvc.perform(get("/log/detail/" + uuid).session(session)).andExpect(model().attributeExists("logBean"));

		// The export is first prepared by a POST whose JSON body carries the search as an escaped
		// string, then fetched by GET as an xlsx download, so the two calls must run in this
		// order.
		mvc.perform(post("/log/export").session(session).contentType(MediaType.APPLICATION_JSON)
				.content("{\"offset\":0,\"limit\":10,\"search\":\"" + search("msg", "设置已部署学校").replace("\"", "\\\"") + "\"}"))
				.andExpect(content().string(containsString("\"status\":\"0\"")));
		mvc.perform(get("/log/export").session(session))
				.andExpect(content().contentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
	}

	@Test
	public void secretKeyAddFindDelete() throws Exception {
		// A time-based version makes the key unique per run; the test checks that the version is
		// free, taken after add, and free again after delete.
		String version = "test" + System.currentTimeMillis();
		assertEquals("false", postText("/secretKey/checkIsExistVersion", "version", version));
		mvc.perform(post("/secretKey/add").param("version", version).param("privateKey", "abc").session(session))
				.andExpect(content().string(containsString("\"resultCode\":200")));
		assertEquals("true", postText("/secretKey/checkIsExistVersion", "version", version));
		String uuid = JSONObject.fromObject(postText("/secretKey/search", "search", search("version", version)))
				.getJSONArray("rows").getJSONObject(0).getString("secretKeyUuid");
		mvc.perform(post("/secretKey/findBySecretKeyUuid").param("secretKeyUuid", uuid).session(session))
				.andExpect(content().string(containsString("\"privateKey\":\"abc\"")));
		mvc.perform(post("/secretKey/deleteSingle").param("jsonData", "{\"secretKeyUuid\":\"" + uuid + "\"}").session(session))
				.andExpect(content().string(containsString("\"result\":true")));
		assertEquals("false", postText("/secretKey/checkIsExistVersion", "version", version));
	}

	@Test
	public void organizationTreeRolesAndUsers() throws Exception {
		mvc.perform(get("/organization").session(session)).andExpect(view().name("system/organization_main"));
		mvc.perform(post("/organization/findOrganizationAsTree").session(session)).andExpect(content().string(containsString("\"uuid\"")));
		String name = "测试机构" + System.currentTimeMillis();
		// The new organization goes under a fixed parent; its uuid is then found by matching the
		// unique name among that parent's children.
		postText("/organization/addDepartment", "name", name, "parentUuid", "11111111111111111111111111111111");
		String uuid = null;
		for (Organization child : organizationMapper.findByParentUuid("11111111111111111111111111111111")) {
			if (name.equals(child.getName())) {
				uuid = child.getUuid();
			}
		}
		postText("/organization/editDepartment", "uuid", uuid, "name", name + "改");
		assertEquals(name + "改", organizationMapper.selectByPrimaryKey(uuid).getName());
		// Assigning an empty role list must still succeed.
		mvc.perform(post("/organization/roleOrganization").param("uuid", uuid).param("roles", "").session(session))
				.andExpect(content().string(containsString("\"result\":true")));

		// 把admin加入新机构，再移除
		postText("/user/manageUser", "uuid", uuid, "operationType", "0", "dids", "1");
		// For manageUser, operationType 0 adds the dids and 1 removes them; for findUserList, 1
		// lists members and 0 lists non-members, as the view names show.
		MvcResult managed = mvc.perform(post("/user/findUserList").param("current", "1").param("uuid", uuid)
				.param("operationType", "1").session(session)).andExpect(view().name("system/manageUser_html")).andReturn();
		List<User> rows = ((Pager<User>) managed.getModelAndView().getModel().get("pager")).getRows();
		// admin, did 1, is the only member of the new organization, so it is the first row.
		assertEquals(Long.valueOf(1), rows.get(0).getDid());
		postText("/user/manageUser", "uuid", uuid, "operationType", "1", "dids", "1");
		MvcResult unmanaged = mvc.perform(post("/user/findUserList").param("current", "1").param("uuid", uuid)
				.param("operationType", "0").session(session)).andExpect(view().name("system/unManageUser_html")).andReturn();
		assertTrue(((Pager<?>) unmanaged.getModelAndView().getModel().get("pager")).getTotal() > 0);

		mvc.perform(post("/organization/deleteDepartment").param("id", uuid).session(session))
				.andExpect(content().string(containsString("\"result\":true")));
		// Deleting through the page removes the row itself.
		assertNull(organizationMapper.selectByPrimaryKey(uuid));
	}

	@Test
	public void ldapSettingsShowAndSave() throws Exception {
		// The bare settings page redirects to the single page of the inherited school code.
		mvc.perform(get("/ldapConf").session(session)).andExpect(redirectedUrl("/ldapConf/single/ldapConf/" + SCHOOL));
		mvc.perform(get("/ldapConf/single/ldapConf/" + SCHOOL).session(session))
				.andExpect(view().name("system/ldap_config")).andExpect(model().attributeExists("ldapConfigInfo", "systemFieldMap"));
		// 另一个学校代码的设置：保存后再打开能看到
		String other = "90001";
		// Reading the current row first lets the post update a row that an earlier run saved
		// instead of adding another.
		LdapConfigInfo saved = ldapConfigInfoService.findLdapConfigInfoBySchoolCode(other);
		// 默认用户组选（不设置）：已存的默认用户组被清除
		mvc.perform(post("/ldapConf/merge/do").session(session).param("schoolCode", other).param("openLdap", "false").param("rootdn", "cn=admin")
				.param("serverIp", "127.0.0.1").param("defaultUserGroupUuid", "old").param("userGroupName", "")
				.param("ldapConfigInfoUuid", null == saved ? "" : saved.getLdapConfigInfoUuid())
				.param("zos_other_1", "realName").param("ldap_other_1", "cn"))
				.andExpect(redirectedUrl("/ldapConf/single/ldapConf/" + other)).andExpect(flash().attribute("msg", "success"));
		mvc.perform(get("/ldapConf/single/ldapConf/" + other).session(session))
				.andExpect(model().attribute("otherAttrMap", Collections.singletonMap("realName", "cn")));
		assertEquals("127.0.0.1", ldapConfigInfoService.findLdapConfigInfoBySchoolCode(other).getServerIp());
		assertNull(ldapConfigInfoService.findLdapConfigInfoBySchoolCode(other).getDefaultUserGroupUuid());
	}
}
