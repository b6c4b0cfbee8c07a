/*
 * Each test starts from LDAP settings posted through the settings form, a fresh local group the
 * form maps a directory department onto, and a stopped state-check job. saveSettings keeps the
 * school's existing configuration and sync mappings, then clears them. restore deletes the users,
 * custom fields and group the tests added, then writes the kept rows back to both the database and
 * the cache. The tests drive the code through the REST login, a direct run of the state-check job,
 * or a direct run of the daily sync job. They check the stored user, the processor pool and this
 * process's open sockets.
 */
package info.torromex.uc.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.cache.SchoolLdapSynInfoCacheBean;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.dao.CustomFieldMapper;
import info.torromex.uc.base.entity.CustomField;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.base.entity.LdapSynInfo;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.job.SyncLdapUserInfoJob;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.module.bussiness.service.UserFieldValueInfoService;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.system.processor.LdapConnectionManager;
import info.torromex.uc.web.module.system.processor.OpenLdapProcessorImpl;
import info.torromex.uc.web.module.system.service.LdapConfigInfoService;
import info.torromex.uc.web.module.system.service.LdapSynInfoService;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.DescryptUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A school's directory (ou=school in the slapd that scripts/services.sh starts): the settings page,
 * login of a directory user unknown to the user centre, the state check and the nightly sync. The
 * school's LDAP settings, the mapped group and the users added are removed again afterwards.
 */
public class SchoolDirectoryTest extends WebTestBase {

	/**
	 * Name of the local group created in setup; the form's group mapping points the directory
	 * department value at it, so a user logging in from that department is placed in this group.
	 */
	private static final String GROUP = "计算机学院教师(测试)";

	@Autowired
	private UserGroupService userGroupService;
	@Autowired
	private LdapConfigInfoService ldapConfigInfoService;
	@Autowired
	private LdapSynInfoService ldapSynInfoService;
	@Autowired
	private SyncLdapUserInfoJob syncLdapUserInfoJob;
	@Autowired
	private OpenLdapStateCheckScheduler openLdapStateCheckScheduler;
	@Autowired
	private DataSource dataSource;
	@Autowired
	private CustomFieldMapper customFieldMapper;
	@Autowired
	private UserFieldValueInfoService userFieldValueInfoService;

	/**
	 * The school's configuration as found before the test; restore re-inserts it only when it was
	 * not null.
	 */
	private LdapConfigInfo configBefore;
	/**
	 * The school's sync mappings as found before the test; restore re-adds them only when the list
	 * is not empty.
	 */
	private List<LdapSynInfo> synBefore;
	/**
	 * Created in each setup and deleted in restore; loginAddsTheDirectoryUser compares a new
	 * user's group against its uuid.
	 */
	private UserGroup group;
	/**
	 * Read right after the form post and before stopStateCheck removes the job, so a test can
	 * still see whether saving the settings scheduled it.
	 */
	private boolean checkScheduled;
	/**
	 * Uuids of the custom fields that addField inserts; restore deletes each one.
	 */
	private final List<String> fields = new ArrayList<String>();

	@Before
	public void saveSettings() throws Exception {
		loadRestCaches();
		configBefore = ldapConfigInfoService.findLdapConfigInfoBySchoolCode(SCHOOL);
		synBefore = ldapSynInfoService.findAllSynInfoBySchoolCode(SCHOOL);
		// Clearing the school's rows and cache entries first means the form post below, with its
		// empty config uuid, stores exactly the posted settings whatever an earlier run left.
		removeSettings();
		group = new UserGroup();
		group.setUserGroupName(GROUP);
		group.setSchoolCode(SCHOOL);
		// The group hangs under the school's root group, so the school must already have one.
		group.setFatherNodeUuid(userGroupService.findRootBySchoolCode(SCHOOL).getUserGroupUuid());
		userGroupService.add(group);
		// what the settings page posts (views/system/ldap_config.jsp)
		String[] form = { "ldapConfigInfoUuid", "", "schoolCode", SCHOOL, "serverStatus", "0", "createTime", "",
				"openLdap", "true", "serverType", "0", "caseSensitive", "true", "serverIp", "127.0.0.1", "serverPort",
				"389", "encryptMode", "1", "rootdn", ConfigUtil.getString("user.center.ldap.rootdn"), "rootpw",
				ConfigUtil.getString("user.center.ldap.rootpw"), "rootEntry", "ou=school,dc=zznet,dc=info",
				"userObjectClass", "inetOrgPerson", "userNameAttr", "uid", "userPwdAttr", "userPassword",
				"openPwdUpdate", "true", "pwdOverdueDay", "7", "anonymousLogin", "false", "userGroupName", "",
				"syncUserGroup", "true", "ldapUserGroupAttr", "departmentNumber", "zos_userGroup_0", GROUP,
				"ldap_userGroup_0", "计算机学院教师", "syncOtherAttr", "true", "zos_other_0", "realName",
				"ldap_other_0", "cn", "zos_other_1", "userType", "ldap_other_1", "employeeType", "zos_other_2",
				"email", "ldap_other_2", "mail", "zos_other_3", "studentId", "ldap_other_3", "employeeNumber" };
		// Pairs alternate name and value; a zos_ name and an ldap_ name with the same index map a
		// local field to a directory attribute. The admin session lets the post pass the
		// permission check.
		mvc.perform(params(post("/ldapConf/merge/do").session(adminSession()), form));
		// the check job reschedules itself each run and runs in this JVM: stop it for the tests
		checkScheduled = new StdSchedulerFactory().getScheduler().checkExists(new JobKey(
				OpenLdapStateCheckScheduler.JOB_NAME, "LDAP_STATE_CHECK_GROUP"));
		// Stopped only after the existence check, so checkScheduled records what the save itself
		// did.
		stopStateCheck();
	}

	@After
	public void restore() throws Exception {
		// Stopped again before the settings are deleted and re-inserted, so no check run sees the
		// rows half restored.
		stopStateCheck();
		// Both accounts the tests log in with are removed whether or not a test added them.
		deleteUsers(Arrays.asList("zhangwei", "lina"));
		for (String uuid : fields) {
			customFieldMapper.deleteByPrimaryKey(uuid);
		}
		userGroupService.deleteByUuid(group);
		removeSettings();
		// The cache is written as well as the table, because some tests below change settings
		// through the cache alone and expect the jobs to see the change.
		if (null != configBefore) {
			ldapConfigInfoService.insertLdapConfigInfo(configBefore);
			CacheManager.getLdapConfigInfoCache().save(configBefore, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
		}
		if (!synBefore.isEmpty()) {
			for (LdapSynInfo syn : synBefore) {
				ldapSynInfoService.addLdapSynInfo(syn);
			}
			// All of the kept mappings go back into the cache as one bean holding the school code.
			CacheManager.getLdapSynInfoCache().save(synBean(synBefore), CacheEnums.CACHE_PRIMARY_KEY.LDAP_SYN);
		}
	}

	@Test
	public void savingTheSettingsStartsTheStateCheck() throws Exception {
		// Read from the database, so this checks what the form post stored rather than the cache.
		LdapConfigInfo saved = ldapConfigInfoService.findLdapConfigInfoBySchoolCode(SCHOOL);
		assertEquals("ou=school,dc=zznet,dc=info", saved.getRootEntry());
		// Five rows: one for the group mapping and one for each of the four zos_other/ldap_other
		// pairs in the form.
		assertEquals(5, ldapSynInfoService.findAllSynInfoBySchoolCode(SCHOOL).size());
		// The flag was captured in setup before the job was stopped.
		assertTrue(checkScheduled);
	}

	@Test
	public void loginAddsTheDirectoryUser() throws Exception {
		// Before this call the user exists only in the directory; the assertions below check that
		// a successful login also created the local user from the entry.
		JSONObject ret = login("zhangwei", "Teacher#2024");
		assertTrue(ret.toString(), ret.getJSONObject("data").getString("accessToken").length() > 0);
		User user = userService.findUserByUserNameAndSchoolCode("zhangwei", SCHOOL);
		// The group comes from departmentNumber through the form's group mapping; real name, type
		// and student id come from cn, employeeType and employeeNumber.
		assertEquals(group.getUserGroupUuid(), user.getUserGroupUuid());
		assertEquals("张伟", user.getUserRealName());
		assertEquals(User.USER_TYPE_TEACHER, user.getUserType());
		assertEquals("T2001", user.getStudentId());
		assertEquals(Integer.valueOf(1), user.getUserSource());
		// the local password differs: the directory's password still logs in
		userService.updatePasswordByDid(user.getDid(), new DescryptUtil().encrypt("other#2024"), user.getSalt());
		// The password is checked against the directory, so the changed local hash does not block
		// the login.
		assertTrue(login("zhangwei", "Teacher#2024").getJSONObject("data").has("accessToken"));
		// a wrong directory password is refused and adds nobody; the tries, more than the pool's
		// processors, leave no connection behind
		int sockets = ldapSockets();
		// sockets is counted before the failed tries, so the check below compares against a
		// baseline taken with the same pool.
		for (int i = 0; i < 12; i++) {
			// Status -1 is the REST login's answer for the refused password.
			assertEquals(-1, login("lina", "wrong#2024").getInt("status"));
		}
		assertNull(userService.findUserByUserNameAndSchoolCode("lina", SCHOOL));
		// Any connection left open by a failed bind would raise the count of established
		// connections to port 389.
		assertTrue(sockets + " -> " + ldapSockets(), ldapSockets() <= sockets);
		// each login handed its processor back: the pool still has two free ones
		LdapConnectionManager manager = LdapConnectionManager.getInstance();
		// Two processors taken at once must be different objects; both are freed before the
		// assertion, so the pool is left as found even if it fails.
		OpenLdapProcessorImpl first = manager.getOpenLdapProcessor(), second = manager.getOpenLdapProcessor();
		manager.freeLdapProcessor(first);
		manager.freeLdapProcessor(second);
		assertNotSame(first, second);
	}

	@Test
	public void stateCheckRecordsTheServerState() throws Exception {
		// Each case starts from the opposite state: a reachable port with stored state 0 must be
		// recorded as 1, and port 1 with stored state 1 must be recorded as 0.
		assertEquals(1, checkState(389, 0));
		assertEquals(0, checkState(1, 1));
	}

	@Test
	public void nightlySyncCopiesAChangedAttribute() throws Exception {
		// Status 0 means the login succeeded; it creates the local user that the sync then
		// updates.
		assertEquals(0, login("zhangwei", "Teacher#2024").getInt("status"));
		User user = userService.findUserByUserNameAndSchoolCode("zhangwei", SCHOOL);
		// a custom field mapped to title, and an unmapped one with a value set as the admin page does
		CustomField mapped = addField("major"), unmapped = addField("hobby");
		// The value goes through updateUser like an admin edit; since no directory attribute maps
		// to this field, the sync must leave it alone.
		user.setCustomerInfo(Collections.singletonMap(unmapped.getFieldCode(), "足球"));
		userService.updateUser(user);
		List<LdapSynInfo> syn = ldapSynInfoService.findAllSynInfoBySchoolCode(SCHOOL);
		// The extra title mapping is added to the cached list only, not to the table; restore's
		// removeSettings drops it again.
		syn.add(new LdapSynInfo(mapped.getCustomFieldUuid(), "title", 2));
		CacheManager.getLdapSynInfoCache().save(synBean(syn), CacheEnums.CACHE_PRIMARY_KEY.LDAP_SYN);
		// The directory entry's mail is changed before the run and reset in finally, so a failing
		// sync still leaves the directory as the other tests expect.
		setMail("zhangwei.new@school.example");
		try {
			// Called directly on the bean, not through the scheduler, so the run finishes before
			// the asserts.
			syncLdapUserInfoJob.syncLdapUserInfoDaily();
		} finally {
			setMail("zhangwei@school.example");
		}
		user = userService.findUserByUserNameAndSchoolCode("zhangwei", SCHOOL);
		// The changed mail is copied, the type stays as it was, the mapped field receives the
		// entry's title and the unmapped field keeps its value.
		assertEquals("zhangwei.new@school.example", user.getEmail());
		assertEquals(User.USER_TYPE_TEACHER, user.getUserType());
		Map<String, String> values = userFieldValueInfoService.findUserFieldValueInfoMapByDid(user.getDid());
		assertEquals("软件工程", values.get(mapped.getFieldCode()));
		assertEquals("足球", values.get(unmapped.getFieldCode()));
	}

	@Test
	public void nightlySyncLeavesAUserWhoseEntryCannotBeRead() throws Exception {
		assertEquals(0, login("zhangwei", "Teacher#2024").getInt("status"));
		LdapConfigInfo cfg = ldapConfigInfoService.findLdapConfigInfoBySchoolCode(SCHOOL);
		// Only the cached copy points at a branch the directory does not have, so the sync cannot
		// read the user's entry; restore puts the real settings back.
		cfg.setRootEntry("ou=missing,dc=zznet,dc=info");
		CacheManager.getLdapConfigInfoCache().save(cfg, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
		syncLdapUserInfoJob.syncLdapUserInfoDaily();
		User user = userService.findUserByUserNameAndSchoolCode("zhangwei", SCHOOL);
		// An unreadable entry leaves the user in place and unchanged.
		assertEquals(User.USER_TYPE_TEACHER, user.getUserType());
	}

	@Test
	public void nightlySyncFreesItsProcessorOnce() throws Exception {
		// a run that skips LDAP does not free again the processor that the run before took and freed
		LdapConnectionManager manager = LdapConnectionManager.getInstance();
		// start from a pool that is all free
		manager.reconnectByConfig(ldapConfigInfoService.findLdapConfigInfoBySchoolCode(SCHOOL));
		// This first run takes a processor from the pool that reconnectByConfig rebuilt, and frees
		// it.
		syncLdapUserInfoJob.syncLdapUserInfoDaily();
		// Held through the second run so it is not free while that run executes.
		OpenLdapProcessorImpl taken = manager.getOpenLdapProcessor();
		// With the settings removed, the second run skips LDAP; if it freed the processor again,
		// the pool would count the held one as free and return it as next.
		removeSettings();
		syncLdapUserInfoJob.syncLdapUserInfoDaily();
		OpenLdapProcessorImpl next = manager.getOpenLdapProcessor();
		// Both are freed before the assertion so the pool is left whole even if it fails.
		manager.freeLdapProcessor(taken);
		manager.freeLdapProcessor(next);
		assertNotSame(taken, next);
	}

	/**
	 * Inserts a type 1 field straight through the mapper, with name and code made unique by the
	 * inherited tag, and records its uuid for restore.
	 */
	private CustomField addField(String code) {
		final CustomField field = new CustomField();
		field.setCustomFieldUuid(UUIDGenerator.getGUID());
		field.setSchoolCode(SCHOOL);
		field.setFieldName(code + tag);
		field.setFieldCode(code + tag);
		field.setFieldType(1);
		customFieldMapper.insert(field);
		fields.add(field.getCustomFieldUuid());
		return field;
	}

	/**
	 * sets the stored port and state, runs the state check once and returns the state it records
	 */
	private int checkState(int port, int status) throws Exception {
		// Written to both the table and the cache, so the job sees the new port and state
		// whichever one it reads.
		LdapConfigInfo cfg = ldapConfigInfoService.findLdapConfigInfoBySchoolCode(SCHOOL);
		cfg.setServerPort(port);
		cfg.setServerStatus(status);
		ldapConfigInfoService.updateLdapConfigInfoByPrimaryKey(cfg);
		CacheManager.getLdapConfigInfoCache().save(cfg, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
		// Runs the job once in this thread with no Quartz context, independent of the stopped
		// schedule.
		new LdapStateCheckJob().execute(null);
		// Read back from the database, so the result counts only if the job stored it there.
		return ldapConfigInfoService.findLdapConfigInfoBySchoolCode(SCHOOL).getServerStatus();
	}

	/**
	 * the connections this JVM holds open to slapd (port 389): its socket inodes in /proc/net/tcp(6)
	 */
	private static int ldapSockets() throws Exception {
		// Targets of this process's descriptor links; a socket shows as socket:[inode].
		List<String> inodes = new ArrayList<String>();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor can disappear between the listing and the read; the catch below
				// skips it.
				inodes.add(Files.readSymbolicLink(fd.toPath()).toString());
			} catch (IOException e) {
				// the listing's own descriptor, closed again
			}
		}
		int n = 0;
		// IPv4 and IPv6 connections are counted together.
		List<String> lines = Files.readAllLines(Paths.get("/proc/net/tcp"));
		lines.addAll(Files.readAllLines(Paths.get("/proc/net/tcp6")));
		for (String line : lines) {
			String[] f = line.trim().split("\\s+");
			// In these tables field 2 is the remote address:port in hex, field 3 the state with 01
			// meaning established, and field 9 the inode; 0185 is 389 in hex. The inode test
			// counts only this process's connections, and the header line never matches.
			n += f[2].endsWith(":0185") && "01".equals(f[3]) && inodes.contains("socket:[" + f[9] + "]") ? 1 : 0;
		}
		return n;
	}

	private void stopStateCheck() throws Exception {
		// One stop can race a run already under way that reschedules itself, so stopping repeats
		// every 100 ms until the scheduler reports no running job; any running job keeps the loop
		// going, not only the check.
		do {
			openLdapStateCheckScheduler.doStop();
			Thread.sleep(100);
		} while (!new StdSchedulerFactory().getScheduler().getCurrentlyExecutingJobs().isEmpty());
		// One more stop removes a schedule the last run may have added.
		openLdapStateCheckScheduler.doStop();
	}

	private void setMail(String mail) throws Exception {
		// Binds straight to the directory as the configured root dn, outside the program's
		// processor pool, and replaces the single mail value of the first test user's entry.
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ConfigUtil.getString("user.center.ldap.url"));
		env.put(Context.SECURITY_PRINCIPAL, ConfigUtil.getString("user.center.ldap.rootdn"));
		env.put(Context.SECURITY_CREDENTIALS, ConfigUtil.getString("user.center.ldap.rootpw"));
		DirContext ctx = new InitialDirContext(env);
		try {
			ctx.modifyAttributes("uid=zhangwei,ou=school,dc=zznet,dc=info", new ModificationItem[] {
					new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("mail", mail)) });
		} finally {
			// Closed in finally so the connection is released even when the modify fails.
			ctx.close();
		}
	}

	private void removeSettings() throws Exception {
		// Deletes the row by school code with plain SQL, then clears both cache entries using
		// beans that hold only the school code, so neither cache keeps serving the deleted
		// settings.
		new JdbcTemplate(dataSource).update("DELETE FROM LDAP_CONFIG_INFO WHERE school_code = ?", SCHOOL);
		ldapSynInfoService.deleteAllBySchoolCode(SCHOOL);
		LdapConfigInfo cfg = new LdapConfigInfo();
		cfg.setSchoolCode(SCHOOL);
		CacheManager.getLdapConfigInfoCache().delete(cfg, CacheEnums.CACHE_PRIMARY_KEY.LDAP_CONFIG);
		CacheManager.getLdapSynInfoCache().delete(synBean(null), CacheEnums.CACHE_PRIMARY_KEY.LDAP_SYN);
	}

	/**
	 * Wraps a mapping list in the cache bean for this school; removeSettings passes null because
	 * the delete uses only the school code.
	 */
	private SchoolLdapSynInfoCacheBean synBean(List<LdapSynInfo> list) {
		SchoolLdapSynInfoCacheBean bean = new SchoolLdapSynInfoCacheBean();
		bean.setSchoolCode(SCHOOL);
		bean.setLdapSynInfoList(list);
		return bean;
	}

	/**
	 * Logs in by user name through the inherited REST login helper, using the demo app's id and
	 * key.
	 */
	private JSONObject login(String userName, String password) throws Exception {
		return restLogin(DEMO_APPID, DEMO_APPKEY, "userName", userName, password);
	}
}
