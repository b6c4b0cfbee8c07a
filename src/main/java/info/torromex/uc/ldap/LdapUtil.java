/*
 * Reads, creates, updates and deletes LDAP user entries of objectClass zznet through one
 * admin-bound connection, and checks passwords with a second connection. Entries become User
 * objects through mapFromAttributes. Filters are built from JSON conditions, request beans or
 * plain arguments, with each text value passed through escapeFilterValue, and group uuids are
 * turned into group names through the userGroupMapper bean. List queries pull every match from the
 * server with the paged-results control, then sort and cut the list into pages in memory, numbered
 * from 1. All public operations are synchronized on the single instance and share its ctx, whose
 * request controls each paged or sorted search changes. A failed write closes both contexts so
 * that the next call binds again, and new entries get the did from getLastedDid plus one, under
 * ou=uc below the configured search base.
 */
package info.torromex.uc.ldap;

import info.torromex.uc.api.bean.UserConditionReceiveBean;
import info.torromex.uc.api.bean.UserSpecialNeedBean;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.dao.UserGroupMapper;
import info.torromex.uc.base.entity.User;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.base.util.DateUtil;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.base.util.StringUtil;
import info.torromex.uc.web.util.ConfigUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.SortControl;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * ldap操作工具类
 */
public class LdapUtil {
	/** 连接LDAP使用的工厂类 */
	private static String FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	
	/** 访问LDAP的上下文，分页时使用LdapContext */
	private LdapContext ctx = null;
	
	/** 用于登录验证的Ldap连接 */
	private InitialLdapContext initLdapCtx = null;

	/** 连接LDAP的控制类 */
	private final Control[] connCtls = null;

	/** 指定要查询的属性字段 */
	private String[] returnAttrs = { "sn",// 真实姓名
			"uid",// 登录名
			"telephoneNumber", // 手机号码
			"ucSchoolCode", // 学校编码
			"ldapUserGroup",// 用户所在用户组名
			"ucUserType", // 用户类型
			"ucUserStatus", // 用户状态
			"ucStatus",// 用户启用状态
			"ucSex",// 用户性别
			"ucCollege", // 用户学院
			"ucEmail", // 用户邮箱 
			"ucGrade", //用户年级
			"ucClassroom", //用户班级
			"ucStudentId", //用户学号
			"ucIdentityCode",//用户身份证号码
			"did", //用户did
			"ucCreateTime", //用户创建时间
			"ucSource",//用户来源
			"ucpwdExpireTime",//账号过期时间
			"realNamePinyin",//真实名称的拼音
			"salt",
			"ucUpdateTime" }; // 更新时间
	
	/**
	 * The instance is built when the class loads, so the constructor's bind happens then. All
	 * callers share its ctx, whose request controls the paged methods change, so the methods that
	 * use it run one caller at a time.
	 */
	private static LdapUtil instance = new LdapUtil();

	/**
	 * 获取类实例
	 * 
	 * @return LdapUtil {@link LdapUtil}
	 */
	public static LdapUtil getInstance() {
		// Returns the instance built when the class loads; a new one, with its own bind, is made
		// only while the field is null.
		if(instance == null) {
			instance = new LdapUtil();
		}
		return instance;
	}

	/**
	 * 构造方法，初始化连接
	 */
	private LdapUtil() {
		// Binds at construction. A failed bind is logged and leaves ctx null until a later
		// initConnect succeeds.
		initConnect();
	}

	/**
	 * 初始化连接
	 */
	private void initConnect() {
		// Binds ctx with simple authentication as the admin DN from configuration, using the JDK
		// LDAP provider named in FACTORY. No connection controls are sent, because connCtls is
		// always null. The environment is built on every call but used only while ctx is null, so
		// the many callers that run this before each operation pay nothing once the bind is in
		// place.
		Hashtable<String, String> env = new Hashtable<String, String>();
		// 配置文件中获取ldap的url地址
		String URL = ConfigUtil.getString("user.center.ldap.url");
		// 管理员账户
		String rootdn = ConfigUtil.getString("user.center.ldap.rootdn", "cn=admin,dc=zznet,dc=info");
		// 管理员密码
		String rootpw = ConfigUtil.getString("user.center.ldap.rootpw");

		env.put(Context.INITIAL_CONTEXT_FACTORY, FACTORY);
		env.put(Context.PROVIDER_URL, URL);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, rootdn);
		env.put(Context.SECURITY_CREDENTIALS, rootpw);

		try {
			// Keeps an existing bind. Only closeContext or a failed first bind leaves ctx null and
			// lets this line bind again.
			if (null == ctx) {
				// 建立与LDAP的连接
				ctx = new InitialLdapContext(env, connCtls);
			}
		} catch (AuthenticationException e) {
			// Errors are printed and logged but not rethrown, so ctx stays null and the next call
			// to initConnect tries the bind again.
			e.printStackTrace();
			UserCenterLogger.error("初始化LDAP连接时出错" + e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭连接
	 */
	private void closeContext() {
		// Closes and clears both the admin context and the authentication context. Close errors
		// are printed and ignored, so both fields end up null either way, and the next initConnect
		// or authenricate call binds a fresh connection.
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException e) {
				e.printStackTrace();
			}
			// 置空，以便下次重新建立连接
			ctx = null;
		}
		if (initLdapCtx != null) {
			try {
				// 关闭连接
				initLdapCtx.close();
			} catch (NamingException nex) {
				nex.printStackTrace();
			}
			initLdapCtx = null;
		}
	}

	/**
	 * 分页获取用户信息，每页显示pageLimit条
	 * 
	 * @param current
	 *            显示第几页数据 从1开始算
	 * @param searchCondition
	 *            查询条件
	 * @param pageLimit
	 *            每页显示条数
	 * @return List<User> 第current页的用户列表
	 * @throws IOException
	 * @throws NamingException
	 */
	public synchronized List<User> getPagedLdapUser(int current, JSONArray searchCondition, int pageLimit) throws IOException, NamingException {
		// Reads every matching entry, not just the requested page. The server is asked for pages
		// of pageLimit entries, all of which are collected, sorted newest first and cut again into
		// pages of pageLimit in memory. Page current is then looked up in a map keyed 1 to n.
		Map<Integer, List<User>> mapping = new HashMap<Integer, List<User>>();
		
		// 创建搜索控制器
		SearchControls searchCtls = new SearchControls();

		// 设置查询返回字段
		searchCtls.setReturningAttributes(this.returnAttrs);

		// 设置查询范围
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		// Search for objects using the filter
		int totalResults = 0;
		// The cookie returned with each server page tells the server where the next page starts;
		// an empty cookie ends the loop.
		byte[] cookie = null;

		// Create the search controls
		Control[] ctls = new Control[] { new PagedResultsControl(pageLimit, false) };

		// Rebinds if an earlier failure closed the connection. The request controls below must be
		// set after this, because they belong to the ctx object and a new ctx starts without them.
		if (ctx == null) {
			// 重建连接
			this.initConnect();
		}
		// 设置分页控制
		ctx.setRequestControls(ctls);
		// A null group list means no group restriction, so the filter comes only from the JSON
		// conditions.
		String searchFilter = getSearchFilter(searchCondition,null); // 获取查询规则
		String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
		List<User> userList = new ArrayList<User>();
		// Each search call is one server round trip that returns at most pageLimit entries.
		// Afterwards the response cookie is read and sent back in a new paged control, so the next
		// search carries on where this one stopped. parseControls turns a missing cookie into an
		// empty array, so the loop also ends when the server sends no paged response.
		do {
			// 查询用户
			NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
			// 循环保存用户
			while (results != null && results.hasMoreElements()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();
				// dataConvert returns null when reading attributes throws a NamingException, and
				// that null is added to the list like any other user.
				User user = dataConvert(attrs);
				userList.add(user);
				totalResults++;
			}
			// Examine the paged results control response
			cookie = parseControls(ctx.getResponseControls());
			ctx.setRequestControls(new Control[] { new PagedResultsControl(pageLimit, cookie, false) });
		} while (cookie != null && cookie.length != 0);
		
		if(userList != null){
			try{
				 // Sorts newest first by createTime. A user without a create time, or a null
				 // entry, makes the comparator throw; the exception is logged and paging goes on
				 // with the list as it then stands.
				 Collections.sort(userList, new Comparator<User>() {
	                  @Override
	                  public int compare(User o1, User o2) {	                     	                	
	                     // Returns 1 when o2 was created later than o1, so o2 comes first.
	                     // Example: o1 at 1000 ms and o2 at 2000 ms gives 2000 - 1000 = 1000 > 0,
	                     // so the result is 1 and o2 sorts before o1.
	                     if((o2.getCreateTime().getTime() - (o1.getCreateTime().getTime()) == 0)){
	                    	 return 0;
	                     }
	                     else if((o2.getCreateTime().getTime() - (o1.getCreateTime().getTime()) > 0)){
	                    	 return 1;
	                     }
	                     else
	                     {
	                    	 return -1;
	                     }	
	                  }
	             });
			}catch(Exception e){
				UserCenterLogger.error(e);
			}
			
		}
		
		// Example: 25 users with pageLimit 10 give blocks of 10, 10 and 5, keyed 1, 2 and 3.
		// current 2 returns users 11 to 20 of the sorted list, while current 0 or 4 returns null.
		List<List<User>> pageLimitList = subList(userList, pageLimit);
		for (int i = 0; i < pageLimitList.size(); i++) {
			mapping.put(i + 1, pageLimitList.get(i));
		}
		return mapping.get(current);
	}
	
	/**
	 * 传入的数据对象进行分割
	 * @param list 传入的数据对象
	 * @param blockSize 每块的大小数值
	 * @return
	 */
	public List<List<User>> subList(List<User> list, int blockSize) {
		// Splits list into consecutive blocks of blockSize, and the last block holds the
		// remainder. The blocks are subList views backed by list, so a later change to list shows
		// up in them.
		List<List<User>> lists = new ArrayList<List<User>>();
		// A null list or a blockSize of zero or less gives no blocks, so a caller that looks up
		// page 1 gets null.
		if (list != null && blockSize > 0) {
			int listSize = list.size();
			// A list that fits in one block is returned whole as the only block. An empty list
			// therefore gives one empty block, and page 1 becomes an empty list rather than null.
			if (listSize <= blockSize) {
				lists.add(list);
				return lists;
			}

			// Example: 23 items with blockSize 10 give batchSize 2 and remain 3, so the blocks are
			// [0,10), [10,20) and [20,23).
			int batchSize = listSize / blockSize;
			int remain = listSize % blockSize;

			for (int i = 0; i < batchSize; i++) {
				int fromIndex = i * blockSize;
				int toIndex = fromIndex + blockSize;
				lists.add(list.subList(fromIndex, toIndex));
			}
			if (remain > 0) {
				lists.add(list.subList(listSize - remain, listSize));
			}
		}
		return lists;
	}

	/**
	 * 分页获取有权限的用户信息，每页显示pageLimit条
	 * 
	 * @param current
	 *            显示第几页数据 从1开始算
	 * @param searchCondition
	 *            查询条件
	 * @param pageLimit
	 *            每页显示条数
	 * @param userGroupUuidList 用户组Uuid列表
	 * @return List<User> 第current页的用户列表
	 * @throws IOException
	 * @throws NamingException
	 */
	public synchronized List<User> getPagedUserByPermit(int current, JSONArray searchCondition, int pageLimit,List<String> userGroupUuidList) throws IOException, NamingException {
		// Same paging and newest-first sorting as getPagedLdapUser. The difference is the filter,
		// which also requires membership in at least one of the listed groups.
		Map<Integer, List<User>> mapping = new HashMap<Integer, List<User>>();
		
		// 创建搜索控制器
		SearchControls searchCtls = new SearchControls();

		// 设置查询返回字段
		searchCtls.setReturningAttributes(this.returnAttrs);

		// 设置查询范围
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		// Search for objects using the filter
		int totalResults = 0;
		byte[] cookie = null;

		// Create the search controls
		Control[] ctls = new Control[] { new PagedResultsControl(pageLimit, false) };

		if (ctx == null) {
			// 重建连接
			this.initConnect();
		}
		// 设置分页控制
		ctx.setRequestControls(ctls);
		// userGroupUuidList adds an OR over the names of the groups that exist in the database;
		// uuids with no group row add nothing.
		String searchFilter = getSearchFilter(searchCondition,userGroupUuidList); // 获取查询规则
		String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
		List<User> userList = new ArrayList<User>();
		// Server pages are read until the cookie comes back empty, exactly as in getPagedLdapUser.
		do {
			// 查询用户
			NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
			// 循环保存用户
			while (results != null && results.hasMoreElements()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();
				User user = dataConvert(attrs);
				userList.add(user);
				totalResults++;
			}
			// Examine the paged results control response
			cookie = parseControls(ctx.getResponseControls());
			ctx.setRequestControls(new Control[] { new PagedResultsControl(pageLimit, cookie, false) });
		} while (cookie != null && cookie.length != 0);
		
		// userList is created just above, so this block always runs; only the comparator can fail.
		if(userList != null){
			try{
				 Collections.sort(userList, new Comparator<User>() {
	                  @Override
	                  public int compare(User o1, User o2) {	                     	                	
	                     if((o2.getCreateTime().getTime() - (o1.getCreateTime().getTime()) == 0)){
	                    	 return 0;
	                     }
	                     else if((o2.getCreateTime().getTime() - (o1.getCreateTime().getTime()) > 0)){
	                    	 return 1;
	                     }
	                     else
	                     {
	                    	 return -1;
	                     }	
	                  }
	             });
			}catch(Exception e){
				UserCenterLogger.error(e);
			}
			
		}
		
		// Pages are cut with the same size the server used, and the requested page is null when
		// current is outside 1 to n.
		List<List<User>> pageLimitList = subList(userList, pageLimit);
		for (int i = 0; i < pageLimitList.size(); i++) {
			mapping.put(i + 1, pageLimitList.get(i));
		}
		return mapping.get(current);
	}
	
	

	/**
	 * 获取所有的用户
	 * @param pageLimit  每次获取的条数
	 */
	public synchronized List<User> getAllLdapUser(int pageLimit) {
		// Returns every entry of objectClass zznet, read in server pages of pageLimit and left
		// unsorted. On an IO or naming error the error is logged and the users read so far are
		// returned, because userList is filled as results arrive.
		List<User> userList = new ArrayList<User>();
		try {
			SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(this.returnAttrs);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// Search for objects using the filter
			int totalResults = 0;
			byte[] cookie = null;

			// Create the search controls
			Control[] ctls = new Control[] { new PagedResultsControl(pageLimit, false) };

			if (ctx == null) {
				// 重建连接
				this.initConnect();
			}
			// 设置分页控制
			ctx.setRequestControls(ctls);
			// Null conditions and a null group list give the filter (&(objectClass=zznet)), which
			// matches every user entry.
			String searchFilter =this.getSearchFilter(null,null);
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			do {
				// 查询用户
				NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
				// 循环保存用户
				while (results != null && results.hasMoreElements()) {
					SearchResult sr = results.next();
					Attributes attrs = sr.getAttributes();
					User user = dataConvert(attrs);
					userList.add(user);
					totalResults++;
				}
				// Examine the paged results control response
				cookie = parseControls(ctx.getResponseControls());
				ctx.setRequestControls(new Control[] { new PagedResultsControl(pageLimit, cookie, false) });
			} while (cookie != null && cookie.length != 0);
			// A normal finish returns here; the return after the catch blocks hands back whatever
			// was collected before a failure.
			return userList;
		} catch (IOException ex) {
			UserCenterLogger.error("获取所有用户时发生IO异常："+ex);
		} catch (NamingException nx) {
			UserCenterLogger.error("获取所有用户时发生异常："+nx);
		} 
		return userList;
	}
	
	/**
	 * 按照学校的编码去进行查询
	 * @param pageLimit
	 * @param schoolCode
	 * @return
	 */
	public synchronized List<User> getAllLdapUserBySchoolCode(int pageLimit,String schoolCode) {
		// Uses the same fetch loop as getAllLdapUser, with the filter narrowed to the school and
		// to ucSource=1. An empty schoolCode drops the school term, so every user with source 1 is
		// returned.
		List<User> userList = new ArrayList<User>();
		try {
			SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(this.returnAttrs);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// Search for objects using the filter
			int totalResults = 0;
			byte[] cookie = null;

			// Create the search controls
			Control[] ctls = new Control[] { new PagedResultsControl(pageLimit, false) };

			if (ctx == null) {
				// 重建连接
				this.initConnect();
			}
			// 设置分页控制
			ctx.setRequestControls(ctls);
			// getLdapUserSearchFilter always adds the ucSource=1 term, even when no school code is
			// given.
			String searchFilter =this.getLdapUserSearchFilter(schoolCode);
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			do {
				// 查询用户
				NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
				// 循环保存用户
				while (results != null && results.hasMoreElements()) {
					SearchResult sr = results.next();
					Attributes attrs = sr.getAttributes();
					User user = dataConvert(attrs);
					userList.add(user);
					totalResults++;
				}
				// Examine the paged results control response
				cookie = parseControls(ctx.getResponseControls());
				ctx.setRequestControls(new Control[] { new PagedResultsControl(pageLimit, cookie, false) });
			} while (cookie != null && cookie.length != 0);
			return userList;
		} catch (IOException ex) {
			UserCenterLogger.error("获取所有用户时发生IO异常："+ex);
		} catch (NamingException nx) {
			nx.printStackTrace();
			UserCenterLogger.error("获取所有用户时发生异常："+nx);
		} 
		return userList;
	}

	/**
	 * 获取查询的字符串
	 * 
	 * @param searchCondition
	 * @param userGroupUuidList
	 * @return
	 */
	private String getSearchFilter(JSONArray searchCondition,List<String> userGroupUuidList) {
		// Builds an AND filter that always starts with objectClass=zznet and adds one term for
		// each condition it recognises. Each JSON element carries one key and one value and is
		// placed in a one-entry map, so an element adds at most one term. Keys not handled below
		// are ignored.
		StringBuilder sb = new StringBuilder();
		sb.append("(&(objectClass=zznet)");
		if (searchCondition != null) {
			for (int i = 0; i < searchCondition.size(); i++) {
				JSONObject obj = searchCondition.getJSONObject(i);
				if (obj != null) {
					Map<String, String> map = new HashMap<String, String>();
					// Both fields are cast to String, so a number or other non-string value throws
					// ClassCastException out of this method.
					map.put((String) obj.get("key"), (String) obj.get("value"));
					// 拼接用户名
					if (map.containsKey("userName") && StringUtils.isNotEmpty(map.get("userName"))) {
						String userName = map.get("userName");

						if (StringUtils.isNotEmpty(userName)) {
							// Example: a userName value of a(b gives (uid=a\28b), so the whole
							// filter for that single condition is
							// (&(objectClass=zznet)(uid=a\28b)).
							sb.append("(uid=" + escapeFilterValue(userName) + ")");
						}
					}
					// 拼接手机号码
					if (map.containsKey("phone") && StringUtils.isNotEmpty(map.get("phone"))) {
						String phone = map.get("phone");
						if (StringUtils.isNotEmpty(phone)) {
							sb.append("(telephoneNumber=" + escapeFilterValue(phone) + ")");
						}
					}
					// 拼接所在学院
					if (map.containsKey("college") && StringUtils.isNotEmpty(map.get("college"))) {
						String college = map.get("college");
						// A value of -1 adds no term. The grade, classroom, school, sex, type and
						// status conditions below follow the same rule.
						if (StringUtils.isNotEmpty(college) && !college.equals("-1")) {
							sb.append("(ucCollege=" + escapeFilterValue(college) + ")");
						}
					}
					//拼接所在年级
					if (map.containsKey("grade") && StringUtils.isNotEmpty(map.get("grade"))) {
						String grade = map.get("grade");
						if (StringUtils.isNotEmpty(grade) && !grade.equals("-1")) {
							sb.append("(ucGrade=" + escapeFilterValue(grade) + ")");
						}
					}
					//拼接学生所在班级
					if (map.containsKey("classroom") && StringUtils.isNotEmpty(map.get("classroom"))) {
						String classroom = map.get("classroom");
						if (StringUtils.isNotEmpty(classroom) && !classroom.equals("-1")) {
							sb.append("(ucClassroom=" + escapeFilterValue(classroom) + ")");
						}
					}
					//拼接所在用户组
					if (map.containsKey("userGroupUuid") && StringUtils.isNotEmpty(map.get("userGroupUuid"))) {
						String userGroupUuid = map.get("userGroupUuid");
						if (StringUtils.isNotEmpty(userGroupUuid)) {
							// The uuid is turned into its group name because addUser stores the
							// name, not the uuid, in ldapUserGroup. An unknown uuid adds no term.
							UserGroupMapper userGroupMapper = (UserGroupMapper) SpringContextUtil.getBean("userGroupMapper");
							UserGroup userGroup = userGroupMapper.selectByPrimaryKey(userGroupUuid);
							if (userGroup != null) {
								sb.append("(ldapUserGroup=" + escapeFilterValue(userGroup.getUserGroupName()) + ")");
							}
						}
					}
					// 拼接学校code
					if (map.containsKey("schoolCode") && StringUtils.isNotEmpty(map.get("schoolCode"))) {
						// The school term narrows the search to one ucSchoolCode value, combined
						// by AND with any other conditions.
						String schoolCode = map.get("schoolCode");
						if (StringUtils.isNotEmpty(schoolCode) && !schoolCode.equals("-1")) {
							sb.append("(ucSchoolCode=" + escapeFilterValue(schoolCode) + ")");
						}
					}
					// 拼接用户性别
					if (map.containsKey("sex") && StringUtils.isNotEmpty(map.get("sex"))) {
						String sex = map.get("sex");
						if (StringUtils.isNotEmpty(sex) && !sex.equals("-1")) {
							// Sex codes 1 and 2 map to the stored values 男 and 女; any other code
							// adds no term.
							if (sex.equals("1")) {
								sb.append("(ucSex=男)");
							} else if (sex.equals("2")) {
								sb.append("(ucSex=女)");
							}
						}
					}
					// 拼接用户类型
					if (map.containsKey("userType") && StringUtils.isNotEmpty(map.get("userType"))) {
						String userType = map.get("userType");
						if (StringUtils.isNotEmpty(userType) && !userType.equals("-1")) {
							// Integer.parseInt throws NumberFormatException for a non-numeric
							// value, and that exception is unchecked and leaves this method.
							// getUserType always returns a string, with unknown codes mapped to
							// 学生.
							String userTypeStr = getUserType(Integer.parseInt(userType));
							if (userTypeStr != null) {
								sb.append("(ucUserType=" + userTypeStr + ")");
							}
						}
					}
					// 拼接用户状态
					if (map.containsKey("userStatus") && StringUtils.isNotEmpty(map.get("userStatus"))) {
						String userStatus = map.get("userStatus");
						if (StringUtils.isNotEmpty(userStatus) && !userStatus.equals("-1")) {
							// Status codes go through getUserStatus: 1 becomes 在职, 2 離职-free text
							// 离职, 4 离校, and any other code 在校.
							String userStatusStr = getUserStatus(Integer.parseInt(userStatus));
							if (userStatusStr != null) {
								sb.append("(ucUserStatus=" + userStatusStr + ")");
							}
						}
					}
				}
			}
		}
		//处理用户组
		if(userGroupUuidList != null && userGroupUuidList.size()>0){
			// The group restriction is an OR of the resolved group names nested inside the outer
			// AND. Example: groups named A and B give
			// (&(objectClass=zznet)(|(ldapUserGroup=A)(ldapUserGroup=B))).
			sb.append("(|");
			UserGroupMapper userGroupMapper = (UserGroupMapper) SpringContextUtil.getBean("userGroupMapper");
			for(String userGroupUuid : userGroupUuidList){
				UserGroup userGroup = userGroupMapper.selectByPrimaryKey(userGroupUuid);
				if (userGroup != null) {
					sb.append("(ldapUserGroup=" + escapeFilterValue(userGroup.getUserGroupName()) + ")");
				}
			}
			sb.append(")");
		}
		// Closes the outer AND that was opened at the start.
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * 有条件的查询用户
	 * @param bean
	 * @return
	 */
	private String getSpecialSearchFilter(UserSpecialNeedBean bean) {
		// Builds the AND filter for findBySpecialCondition from the bean's non-null fields. A null
		// bean gives (&(objectClass=zznet)), which matches every user.
		StringBuilder sb = new StringBuilder();
		sb.append("(&(objectClass=zznet)");
		if (bean != null) {
			//学校code
			if (StringUtils.isNotEmpty(bean.getSchoolCode())) {
				sb.append("(ucSchoolCode=" + escapeFilterValue(bean.getSchoolCode()) + ")");
			}
			//用户类型
			if (bean.getUserType()!= null && bean.getUserType()!= 3 ) {
				String userTypeStr = getUserType(bean.getUserType());
				if (userTypeStr != null) {
					sb.append("(ucUserType=" + userTypeStr + ")");
				}
			}
			//性别
			if (bean.getSex() != null) {
				// Sex 1 and 2 become 男 and 女, and other values add no term, as in getSearchFilter.
				if (bean.getSex() == 1) {
					sb.append("(ucSex=男)");
				} else if (bean.getSex() == 2) {
					sb.append("(ucSex=女)");
				}
			}
			//学院
			if (StringUtils.isNotEmpty(bean.getCollegeUuid())) {
				sb.append("(ucCollege=" + escapeFilterValue(bean.getCollegeUuid()) + ")");
			}
			//用户状态
			if(bean.getUserStatus() != null){
				// A status that is not one of the listed codes is still sent, as 在校, because
				// getUserStatus never returns null.
				String userStatusStr = getUserStatus(bean.getUserStatus());
				if (userStatusStr != null) {
					sb.append("(ucUserStatus=" + userStatusStr + ")");
				}	
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * 获取指定学校下来源(ucSource)为1的用户的查询字符串
	 * @param schoolCode
	 * @return
	 */
	private String getLdapUserSearchFilter(String schoolCode) {
		// Example: school code S1 gives (&(objectClass=zznet)(ucSchoolCode=S1)(ucSource=1)). The
		// ucSource term is added whether or not a school code is given.
		StringBuilder sb = new StringBuilder();
		sb.append("(&(objectClass=zznet)");
		// 拼接学校code
		if (StringUtils.isNotEmpty(schoolCode)) {
			sb.append("(ucSchoolCode=" + escapeFilterValue(schoolCode) + ")");
		}
		sb.append("(ucSource=1)");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * 获取查询的字符串
	 * 
	 * @param schoolCode  学校code
	 * @param collegeUuid 学院Uuid
	 * @param userName   用户名
	 * @param userType 用户类型
	 * @param userRealNamePinYin 真实姓名的拼音
	 * @return
	 */
	private String getSearchFilterByCondition(String schoolCode, String collegeUuid, String userName, int userType,String userRealNamePinYin) {
		// Only the school, type, user name and pinyin arguments add terms, and a userType of 0
		// adds no type term.
		StringBuilder sb = new StringBuilder();
		sb.append("(&(objectClass=zznet)");
		// 拼接学校code
		if (StringUtils.isNotEmpty(schoolCode)) {
			sb.append("(ucSchoolCode=" + escapeFilterValue(schoolCode) + ")");
		}
		// 拼接用户类型
		if (userType!= 0) {
			String userTypeStr = getUserType(userType);
			if (userTypeStr != null) {
				sb.append("(ucUserType=" + userTypeStr + ")");
			}
		}
		// 拼接用户名
		if (StringUtils.isNotEmpty(userName)) {
			sb.append("(uid=" + escapeFilterValue(userName) + ")");
		}
		//拼接真实姓名的拼音
		if(StringUtils.isNotEmpty(userRealNamePinYin)){
			sb.append("(realNamePinyin=" + escapeFilterValue(userRealNamePinYin)+")");
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * 转换属性
	 * 
	 * @param attrs
	 * @return
	 */
	private User dataConvert(Attributes attrs) {
		// Only NamingException is caught, and in that case the result is null. Number parse errors
		// from mapFromAttributes are unchecked and pass on to the caller.
		User user = null;
		try {
			user = mapFromAttributes(attrs);
		} catch (NamingException e) {
			e.printStackTrace();
			UserCenterLogger.error("将用户的属性做转换时出错："+e);
		}
		return user;
	}

	/**
	 * mapFromAttributes
	 * 
	 * @param attrs
	 * @return
	 * @throws NamingException
	 */
	private User mapFromAttributes(Attributes attrs) throws NamingException {
		// Copies each attribute that is present onto a new User and leaves absent ones at the User
		// defaults; each attribute is read as its first value cast to String. Paged searches
		// request returnAttrs, which lacks profession, so profession is filled only by lookups
		// that return every attribute, such as the single-user lookups below.
		User person = new User();
		if (attrs.get("uid") != null) {
			person.setUserName((String) attrs.get("uid").get());
		}
		if (attrs.get("sn") != null) {
			person.setUserRealName((String) attrs.get("sn").get());
		}
		if(attrs.get("telephoneNumber") != null){
			person.setPhone((String) attrs.get("telephoneNumber").get());
		}
		if(attrs.get("ucSchoolCode") != null){
			person.setSchoolCode((String) attrs.get("ucSchoolCode").get());
		}
		if(attrs.get("ldapUserGroup") != null){
			// The group is looked up by school and name, which is why ucSchoolCode is read before
			// ldapUserGroup. When the name has no group in that school, the first group from
			// findAllParentUserGroupBySchoolCode is used; if that list is empty too, the group
			// uuid stays unset.
			String userGroupName = (String)attrs.get("ldapUserGroup").get();
			UserGroupMapper userGroupMapper = (UserGroupMapper) SpringContextUtil.getBean("userGroupMapper");
			UserGroup userGroup = userGroupMapper.findBySchoolCodeAndUserGroupName(person.getSchoolCode(), userGroupName);
			if(userGroup == null){
				List<UserGroup> userGroupList = userGroupMapper.findAllParentUserGroupBySchoolCode(person.getSchoolCode());
				if(userGroupList != null && userGroupList.size()>0){
					userGroup = userGroupMapper.findAllParentUserGroupBySchoolCode(person.getSchoolCode()).get(0);
				}
			}
			if(userGroup != null){
				person.setUserGroupUuid(userGroup.getUserGroupUuid());
			}
		}
		if(attrs.get("ucUserType") != null){
			String userType = (String)attrs.get("ucUserType").get();
			
			// Stored type text maps back to a code: 教师 and 教工 get their own constants and any
			// other text gets USER_TYPE_STUDENT.
			person.setUserType(getUserType(userType));
		}
		if(attrs.get("ucUserStatus") != null){
			String userStatus = (String)attrs.get("ucUserStatus").get();
			person.setUserStatus(getUserStatus(userStatus));
		}
		if(attrs.get("ucStatus") != null){
			String status = (String)attrs.get("ucStatus").get();
			// Only the exact text 启用 counts as open; any other value, including 禁用, gives
			// USER_CLOSE.
			if(status.equals("启用")){
				person.setStatus(User.USER_OPEN);
			}else{
				person.setStatus(User.USER_CLOSE);
			}
		}
		if(attrs.get("ucSex") != null){
			String sex = (String)attrs.get("ucSex").get();
			// Only 男 gives 1; every other stored value gives 2.
			if(sex.equals("男")){
				person.setSex(1);
			}else{
				person.setSex(2);
			}
		}
		if(attrs.get("ucCollege") != null){
			person.setCollege((String)attrs.get("ucCollege").get());
		}
		if(attrs.get("ucEmail") != null){
			person.setEmail((String)attrs.get("ucEmail").get());
		}
		if(attrs.get("ucGrade") != null){
			person.setGrade((String)attrs.get("ucGrade").get());
		}
		if(attrs.get("ucClassroom") != null){
			person.setClassroom((String)attrs.get("ucClassroom").get());
		}
		if(attrs.get("ucStudentId") != null){
			person.setStudentId((String)attrs.get("ucStudentId").get());
		}
		if(attrs.get("ucIdentityCode") != null){
			person.setIdentityCode((String)attrs.get("ucIdentityCode").get());
		}
		if(attrs.get("did") != null){
			String didStr = (String)attrs.get("did").get();
			// did and the timestamps are stored as decimal text, so a value that is not a number
			// throws NumberFormatException.
			person.setDid(Long.parseLong(didStr));
		}
		if(attrs.get("ucCreateTime") != null){
			String dateSn = (String)attrs.get("ucCreateTime").get();
			// Times are stored as epoch milliseconds in text, the form addUser writes with
			// getTime(). Example: the text 1000 becomes a Date one second after the epoch.
			Date date = new Date(Long.parseLong(dateSn));
			person.setCreateTime(date);
		}
		if(attrs.get("ucUpdateTime") != null){
			String dateSn = (String)attrs.get("ucUpdateTime").get();
			Date date = new Date(Long.parseLong(dateSn));
			person.setUpdateTime(date);
		}
		//用户来源
		if(attrs.get("ucSource") != null){
			String source = (String)attrs.get("ucSource").get();
			person.setUserSource(Integer.parseInt(source));
		}
		//账号过期时间
		if(attrs.get("ucpwdExpireTime") != null){
			String dateExpire = (String)attrs.get("ucpwdExpireTime").get();
			Date date = new Date(Long.parseLong(dateExpire));
			person.setLdapPasswordExpireTime(date);
		}
		//真实名称的拼音
		if(attrs.get("realNamePinyin") != null){
			person.setUserRealNamePinYin((String)attrs.get("realNamePinyin").get());
		}
		if(attrs.get("salt") != null){
			person.setSalt((String)attrs.get("salt").get());
		}
		//用户所学的专业
		if(attrs.get("profession") != null){
			person.setProfession((String)attrs.get("profession").get());
		}
		return person;
	}

	/**
	 * 加载cookie
	 * 
	 * @param controls
	 * @return
	 * @throws NamingException
	 */
	private byte[] parseControls(Control[] controls) throws NamingException {
		// Takes the cookie from the PagedResultsResponseControl among the response controls. With
		// no such control, or null controls, it returns an empty array, which the paged loops
		// treat as the last page.
		byte[] cookie = null;
		if (controls != null) {
			for (int i = 0; i < controls.length; i++) {
				if (controls[i] instanceof PagedResultsResponseControl) {
					PagedResultsResponseControl prrc = (PagedResultsResponseControl) controls[i];
					cookie = prrc.getCookie();
				}
			}
		}
		return (cookie == null) ? new byte[0] : cookie;
	}

	/**
	 * 转义LDAP过滤条件值中的特殊字符
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeFilterValue(String value) {
		// Escapes the five characters that have meaning inside an LDAP filter value, writing each
		// as a backslash and two hex digits, and leaves all others as they are. Example: a*b)
		// becomes a\2ab\29. A null value returns null, which the callers' string concatenation
		// turns into the text null.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 根据用户名获取用户
	 * 
	 * @param userName
	 *            登录名
	 * @return User {@link User}
	 */
	public synchronized User getUserByLdap(String userName) {
		// Looks up one user by uid. countLimit 1 stops after the first match and the 5000 ms time
		// limit caps the wait. No returning attributes are set, so every attribute of the entry,
		// profession included, is read. Any error is logged and null is returned.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(uid=" + escapeFilterValue(userName) + "))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			// An empty result is logged at debug level and returns null, the same value the error
			// path gives.
			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据用户名" + userName + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据用户名" + userName + "查找用户时出错：", ex);
		} 
		return user;
	}

	/**
	 * 根据did获取用户
	 * 
	 * @param did
	 *            用户did
	 * @return User {@link User}
	 */
	public synchronized User getUserByDid(long did) {
		// did is a long, so it goes into the filter unescaped; otherwise the lookup works like
		// getUserByLdap.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(did=" + did + "))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据DID" + did + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据did" + did + "查找用户时出错："+ex);
		} 
		return user;
	}

	/**
	 * 根据用户的did和userName获取用户
	 * 
	 * @param did
	 *            用户did
	 * @param userName
	 *            用户登录名
	 * @return User {@link User}
	 */
	public synchronized User getUserByDidAndUserName(long did, String userName) {
		// Matches only when the did and the uid belong to the same entry.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(did=" + did + ")(uid=" + escapeFilterValue(userName) + "))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据DID和用户名" + userName + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据did和用户名" + userName + "查找用户时出错："+ex);
		} 
		
		return user;
	}

	/**
	 * 根据Email与did获取用户
	 * 
	 * @param email
	 *            用户邮箱
	 * @param did
	 *            用户did
	 * @return User {@link User}
	 */
	public synchronized User getUserByEmail(String email, long did) {
		// Looks for an entry with this email whose did differs from the given one, so the user's
		// own entry never matches. A non-null result means another user already has the email.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(ucEmail=" + escapeFilterValue(email) + ")(!(did=" + did + ")))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据email" + email + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据email" + email + "查找用户时出错:"+ex);
		} 
		return user;
	}
	/**
	 * 根据用户名和学校id获取用户
	 * @param userName 用户名
	 * @param schoolCode 学校id
	 * @param did 除去did
	 * @return
	 */
	public synchronized User findByAndUserNameAndSchoolCode(String userName, String schoolCode, long did) {
		// Finds an entry other than the one with the given did that has the same uid in the same
		// school. Returns null when there is no such entry or the search fails.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(uid=" + escapeFilterValue(userName) + ")(ucSchoolCode=" + escapeFilterValue(schoolCode)
					+ ")(!(did=" + did + ")))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据用户名" + userName + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据用户名" + userName + "查找用户时出错:" + ex);
		} 
		return user;
	}
	
	/**
	 * 根据用户名和学校id获取用户
	 * @param userName 用户名
	 * @param schoolCode 学校id
	 * @return
	 */
	public synchronized User findUserByUserNameAndSchoolCode(String userName, String schoolCode) {
		// Same as findByAndUserNameAndSchoolCode without excluding a did, so the caller's own
		// entry can match.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(uid=" + escapeFilterValue(userName) + ")(ucSchoolCode=" + escapeFilterValue(schoolCode) + "))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据用户名" + userName + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据用户名" + userName + "和学校Code,查找用户时出错:" + ex);
		} 
		return user;
	}
	
	/**
	 * 根据用户学号查找用户
	 * @param studentId 用户的学号
	 * @param did
	 * @return
	 */
	public synchronized User findByStudentId(String studentId, long did){
		// Looks for a different user, by did, with the same student id; the id is escaped before
		// it goes into the filter.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(ucStudentId=" + escapeFilterValue(studentId) + ")(!(did=" + did + ")))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据学号" + "="+studentId+ "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据DID和学号：" + studentId + "查找用户时出错:" + ex);
		} 
		return user;
	}
	
	/**
	 * 根据用户email查找用户
	 * @param email 用户的email
	 * @return
	 */
	public synchronized User findByEmail(String email){
		// Email lookup without a did exclusion, so it can return the caller's own entry.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(ucEmail=" + escapeFilterValue(email) + "))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据" +"email"+ "=" + email + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据email=" + email + "查找用户时出错" + ex);
		} 
		return user;
	}
	
	/**
	 * 根据用户身份证号查找用户
	 * @param idCode 用户的身份证号
	 * @param did
	 * @return
	 */
	public synchronized User findByIdentityCode(String idCode, long did){
		// Looks for a different user, by did, with the same identity code.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(ucIdentityCode=" + escapeFilterValue(idCode) + ")(!(did=" + did + ")))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据" +"身份证号"+ "=" + idCode + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据DID,身份证号=" + idCode + "查找用户时出错:" + ex);
		} 
		return user;
	}
	
	/**
	 * 根据手机号码查找用户
	 * @param phone 手机号码
	 * @param did 除去did
	 * @return
	 */
	public synchronized User findByPhone(String phone, long did){
		// Looks for a different user, by did, with the same telephoneNumber.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(telephoneNumber=" + escapeFilterValue(phone) + ")(!(did=" + did + ")))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据" +"手机号"+ "=" + phone + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据Did和手机号=" + phone + "查找用户时出错：" + ex);
		} 
		return user;
	}

	/**
	 * 传入多个用户组下是否存在用户
	 * @param userGroupUuidList 多个用户组
	 * @return
	 */
	public synchronized List<User> findUserByUserGroupUuidList(List<String> userGroupUuidList) {
		// Collects the users of every listed group, running one uncapped search per group that
		// exists in the database. A user is added once for each listed group whose name matches,
		// so two uuids with the same group name list that user twice. An error stops the loop and
		// the users found before it are returned.
		List<User> userList = new ArrayList<User>();
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {
			if(userGroupUuidList != null && userGroupUuidList.size()>0){
				UserGroup userGroup = null;
				UserGroupMapper userGroupMapper = (UserGroupMapper)SpringContextUtil.getBean("userGroupMapper");
				for(String userGroupUuid:userGroupUuidList){
					userGroup = userGroupMapper.selectByPrimaryKey(userGroupUuid);
					if(userGroup != null){
						/** 搜索约束，最长时间，搜索范围 */
						SearchControls constraints = new SearchControls();
						constraints.setTimeLimit(5000);
						constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

						/** 定义过滤搜索内容 */
						String searchFilter = "(&(objectClass=zznet)(ldapUserGroup="+escapeFilterValue(userGroup.getUserGroupName())+"))";
						
						String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

						// A paged search leaves its control on the shared ctx, which would cut this
						// search to its first page.
						ctx.setRequestControls(null);
						NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

						// No count limit is set, so every member of the group is read within the
						// 5000 ms time limit.
						while (en != null && en.hasMoreElements()) {
							SearchResult sr = en.next();
							Attributes attrs = sr.getAttributes();
							user = dataConvert(attrs);
							userList.add(user);
						}
					}
					
				}

			}
		} catch (Exception ex) {
			UserCenterLogger.error("删除用户组时查询该用户组下是否存在用户时出错",ex);
		} 
		return userList;
	}
	
	
	/**
	 * 根据用户组Uuid获取该用户组下的所有用户
	 * @param userGroupUuid
	 * @return
	 */
	public synchronized List<User> getUserListByUserGroupUuid(String userGroupUuid) {
		// Returns every user whose ldapUserGroup equals the name of the given group; an unknown
		// uuid gives an empty list.
		List<User> userList = new ArrayList<User>();
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {
			UserGroup userGroup = null;
			UserGroupMapper userGroupMapper = (UserGroupMapper)SpringContextUtil.getBean("userGroupMapper");
			userGroup = userGroupMapper.selectByPrimaryKey(userGroupUuid);
			// Without a group row there is no name to search for, so the list stays empty.
			if(userGroup != null){
				/** 搜索约束，最长时间，搜索范围 */
				SearchControls constraints = new SearchControls();
				constraints.setTimeLimit(5000);
				constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

				/** 定义过滤搜索内容 */
				String searchFilter = "(&(objectClass=zznet)(ldapUserGroup="+escapeFilterValue(userGroup.getUserGroupName())+"))";
				
				String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

				// A paged search leaves its control on the shared ctx, which would cut this search to
				// its first page.
				ctx.setRequestControls(null);
				NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);
				while (en != null && en.hasMore()) {
					SearchResult sr  = en.next();
					Attributes attrs = sr.getAttributes();
					user = dataConvert(attrs);
					userList.add(user);
				}
				
			}
		} catch (Exception ex) {
			UserCenterLogger.error("获取某用户组下的用户个数时出错",ex);
		} 
		return userList;
	}
	
	

	/**
	 * 根据登录名获取用户的DN
	 * 
	 */
	private String getUserDN(String uid) {
		// Builds the full DN by appending the search base to the result name, which is relative to
		// that base. Example: a result named uid=tom,ou=uc under the base dc=zznet,dc=info gives
		// uid=tom,ou=uc,dc=zznet,dc=info. Returns an empty string when nothing matches or the
		// search fails.
		String userDN = "";
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(uid=" + escapeFilterValue(uid) + "))";
			
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);
			while (en != null && en.hasMoreElements()) // Make sure there is
														// something in the enum
			{
				Object obj = en.nextElement();
				// Only SearchResult objects add to the DN, and countLimit 1 limits the loop to one
				// result.
				if (obj instanceof SearchResult) {
					SearchResult si = (SearchResult) obj;
					// 拼接完整的DN
					userDN += si.getName();
					userDN += ",";
					userDN += searchBase;
					UserCenterLogger.debug(userDN);
				}
			}
		} catch (Exception e) {
			UserCenterLogger.error("根据UID查找用户DN时产生异常", e);
			e.printStackTrace();
		}
		return userDN;
	}

	/**
	 * 验证用户合法性，使用InitialLdapContext进行验证
	 * 
	 * @param UID
	 * @param password
	 * @return
	 */
	public synchronized boolean authenricate(String UID, String password) {
		boolean valide = false;
		// getUserDN uses the admin ctx to find the entry; only the bind below checks the password.
		String userDN = this.getUserDN(UID);
		// 空DN或空密码会被当作匿名绑定而成功，直接视为验证失败
		if (StringUtils.isEmpty(userDN) || StringUtils.isEmpty(password)) {
			return false;
		}
		try {
			// Authentication uses its own context so the admin-bound ctx is never rebound with
			// user credentials. The first call binds through initCtx. Later calls swap in the new
			// principal and credentials and rebind the same connection, one caller at a time.
			if (initLdapCtx == null) {
				// The first check binds a new context and keeps it open, so later checks can reuse
				// it.
				initLdapCtx = initCtx(userDN, password);
			} else {
				// 每次做验证时修改一次认证资料达到复用
				initLdapCtx.addToEnvironment(Context.SECURITY_PRINCIPAL, userDN);
				// Both environment entries must be changed before the reconnect, which binds with
				// the environment as it then stands.
				initLdapCtx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
				// 重连
				initLdapCtx.reconnect(connCtls);
			}
			// Reaching here means the server accepted the bind or reconnect made with the user's
			// DN and password.
			valide = true;
		} catch (AuthenticationException e) {
			// A rejected password keeps initLdapCtx for reuse. Any other error clears it below, so
			// the next call builds a fresh context through initCtx.
			UserCenterLogger.error(userDN + " 验证失败" + e);
			valide = false;
		} catch (Exception e) {
			UserCenterLogger.error(userDN + " 验证失败" + e);
			valide = false;
			initLdapCtx = null;
		}
		return valide;
	}

	/**
	 * 用法一的单独验证方法
	 * 
	 * @param dn
	 * @param password
	 * @return
	 * @throws NamingException
	 */
	private InitialLdapContext initCtx(String dn, String password) throws NamingException {
		// Builds a context bound as the given DN, separate from ctx and with no request controls.
		// The constructor performs the bind, so a wrong password throws AuthenticationException
		// here.
		Hashtable mEnvironment = new Hashtable();

		mEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		mEnvironment.put(Context.PROVIDER_URL, ConfigUtil.getString("user.center.ldap.url"));
		mEnvironment.put(Context.SECURITY_AUTHENTICATION, "simple");
		mEnvironment.put(Context.SECURITY_PRINCIPAL, dn);
		mEnvironment.put(Context.SECURITY_CREDENTIALS, password);

		return new InitialLdapContext(mEnvironment, null);
	}

	/**
	 * 添加用户
	 * 
	 * @param user
	 *            {@link User}
	 * @param pwd
	 *            密码
	 */
	public synchronized boolean addUser(User user, String pwd) {
		// Builds the entry's attributes from the non-empty fields of user and creates the entry at
		// uid=<userName>,ou=uc,<searchBase>. The did given is the result of getLastedDid plus one,
		// and it is also written back onto user, so callers see the new did once the add succeeds.
		// Any NamingException, including one from getLastedDid, is logged, both contexts are
		// closed and false is returned.
		try {
			// 确保连接已初始化
			initConnect();
			BasicAttributes attrsbu = new BasicAttributes();
			// The object classes include zznet, which every filter in this class requires, so an
			// entry made here is found by all the searches.
			BasicAttribute objclassSet = new BasicAttribute("objectclass");
			objclassSet.add("top");
			objclassSet.add("person");
			objclassSet.add("organizationalPerson");
			objclassSet.add("inetOrgPerson");
			objclassSet.add("zznet");
			attrsbu.put(objclassSet);
			// sn是必填字段，如果没有设置真实名称，默认用username即可
			if (StringUtils.isNotEmpty(user.getUserRealName())) {
				attrsbu.put("sn", user.getUserRealName());
			} else {
				attrsbu.put("sn", user.getUserName());
			}
			//cn , CommonName 同更新密码时保持一致，登陆名
			if(StringUtils.isNotEmpty(user.getUserName())){
				attrsbu.put("cn", user.getUserName());
			}
			//用户登陆名
			if (StringUtils.isNotEmpty(user.getUserName())) {
				attrsbu.put("uid", user.getUserName());
			}
			//手机号码
			if (StringUtils.isNotEmpty(user.getPhone())) {
				attrsbu.put("telephoneNumber", user.getPhone());
			}
			//用户密码
			if (StringUtils.isNotEmpty(pwd)) {
				attrsbu.put("userPassword", pwd);
			}
			//学校code
			if (StringUtils.isNotEmpty(user.getSchoolCode())) {
				attrsbu.put("ucSchoolCode", user.getSchoolCode());
			}
			//用户所在的用户组
			if (StringUtil.isNotEmpty(user.getUserGroupUuid())) {
				UserGroupMapper userGroupMapper = (UserGroupMapper)SpringContextUtil.getBean("userGroupMapper");
				
				UserGroup userGroup = userGroupMapper.selectByPrimaryKey(user.getUserGroupUuid());
				if(userGroup != null){
					attrsbu.put("ldapUserGroup", userGroup.getUserGroupName());
				}
			}
			// 用户类型：教师，学生，教工
			String userType = "学生";
			// ucUserType is written only when the type is non-null, and the status, user status
			// and sex below follow the same rule.
			if (user.getUserType() != null) {
				userType = getUserType(user.getUserType());
				attrsbu.put("ucUserType", userType);
			}
			// 用户启用状态：启用，禁用
			String status = "启用";
			if (user.getStatus() != null) {
				status = getStatus(user.getStatus());
				attrsbu.put("ucStatus", status);
			}
			// 用户状态：在职，离职
			String userStatus = "在校";
			if (user.getUserStatus() != null) {
				userStatus = getUserStatus(user.getUserStatus());
				attrsbu.put("ucUserStatus", userStatus);
			}
			//拼接用户性别
			String sex = "男";
			if(user.getSex() != null){
				sex = getUserSex(user.getSex());
				attrsbu.put("ucSex", sex);
			}
			//拼接用户学院
			if (StringUtils.isNotEmpty(user.getCollege())) {
				attrsbu.put("ucCollege", user.getCollege());
			}
			//拼接用户邮箱
			if (StringUtils.isNotEmpty(user.getEmail())) {
				attrsbu.put("ucEmail", user.getEmail());
			}
			//拼接用户年级
			if (StringUtils.isNotEmpty(user.getGrade())) {
				attrsbu.put("ucGrade", user.getGrade());
			}
			//拼接用户班级
			if (StringUtils.isNotEmpty(user.getClassroom())) {
				attrsbu.put("ucClassroom", user.getClassroom());
			}
			//拼接用户学号
			if (StringUtils.isNotEmpty(user.getStudentId())) {
				attrsbu.put("ucStudentId", user.getStudentId());
			}
			//拼接用户身份证号
			if (StringUtils.isNotEmpty(user.getIdentityCode())) {
				attrsbu.put("ucIdentityCode", user.getIdentityCode());
			}
			//拼接用户手机
			if (StringUtils.isNotEmpty(user.getPhone())) {
				attrsbu.put("telephoneNumber", user.getPhone());
			}
			//添加时间
			attrsbu.put("ucCreateTime", new Date().getTime()+"");
			//更新时间
			attrsbu.put("ucUpdateTime", new Date().getTime()+"");
			//同步用户did
			long did = getLastedDid();
			//修改上下文中的user的did
			attrsbu.put("did", (did+1)+"");
			// Example: when getLastedDid returns 41, the entry and user both get did 42. The
			// method is synchronized, so two adds in this process run one after the other.
			user.setDid(did+1);
			//用户来源
			if (user.getUserSource() != null) {
				// The source is written as decimal text, which mapFromAttributes parses back with
				// Integer.parseInt.
				attrsbu.put("ucSource", user.getUserSource() + "");
			}
			//过期时间
			if (user.getLdapPasswordExpireTime() != null) {
				// The expiry time is stored as epoch milliseconds in text, the form
				// mapFromAttributes parses back.
				attrsbu.put("ucpwdExpireTime", user.getLdapPasswordExpireTime().getTime()+"");
			}
			//真实名称的拼音
			if (StringUtils.isNotEmpty(user.getUserRealNamePinYin())) {
				attrsbu.put("realNamePinyin", user.getUserRealNamePinYin());
			}
			//密码的salt
			if (StringUtils.isNotEmpty(user.getSalt())) {
				attrsbu.put("salt", user.getSalt());
			}
			
			// New entries go directly under ou=uc, the level getLastedDid reads when it looks for
			// the latest did.
			String parentDn = "ou=uc";
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			// The uid part of the DN is the raw user name, and the create fails if an entry with
			// that DN already exists.
			ctx.createSubcontext("uid=" + user.getUserName() + "," + parentDn +","+ searchBase, attrsbu);
			return true;
		} catch (NamingException ex) {
			UserCenterLogger.error(ex);
			UserCenterLogger.error("添加用户" + user.getUserName() + "到LDAP失败！！！！");
			// Closing both contexts makes the next call bind again, so a broken connection is
			// replaced.
			closeContext();
			return false;
		}
	}
	
	/**
	 * 添加用户,商户的接口，有自定义的字段
	 * @param user
	 * @param pwd
	 * @param ldapCustomFieldMap 存在LDAP的自定义的字段
	 * @return
	 */
	public synchronized boolean addUser(User user, String pwd,Map<String,String> ldapCustomFieldMap) {
		// Works like addUser(User, String) but writes no ucUpdateTime and adds the caller's extra
		// attributes last. A custom key equal to a standard attribute id replaces that attribute,
		// because BasicAttributes.put replaces an attribute with the same id.
		try {
			// 确保连接已初始化
			initConnect();
			BasicAttributes attrsbu = new BasicAttributes();
			BasicAttribute objclassSet = new BasicAttribute("objectclass");
			objclassSet.add("top");
			objclassSet.add("person");
			objclassSet.add("organizationalPerson");
			objclassSet.add("inetOrgPerson");
			objclassSet.add("zznet");
			attrsbu.put(objclassSet);
			// sn是必填字段，如果没有设置真实名称，默认用username即可
			if (StringUtils.isNotEmpty(user.getUserRealName())) {
				attrsbu.put("sn", user.getUserRealName());
			} else {
				attrsbu.put("sn", user.getUserName());
			}
			//cn , CommonName 同更新密码时保持一致，登陆名
			if(StringUtils.isNotEmpty(user.getUserName())){
				attrsbu.put("cn", user.getUserName());
			}
			//用户登陆名
			if (StringUtils.isNotEmpty(user.getUserName())) {
				attrsbu.put("uid", user.getUserName());
			}
			//手机号码
			if (StringUtils.isNotEmpty(user.getPhone())) {
				attrsbu.put("telephoneNumber", user.getPhone());
			}
			//用户密码
			if (StringUtils.isNotEmpty(pwd)) {
				attrsbu.put("userPassword", pwd);
			}
			//学校code
			if (StringUtils.isNotEmpty(user.getSchoolCode())) {
				attrsbu.put("ucSchoolCode", user.getSchoolCode());
			}
			//用户所在的用户组
			if (StringUtil.isNotEmpty(user.getUserGroupUuid())) {
				UserGroupMapper userGroupMapper = (UserGroupMapper)SpringContextUtil.getBean("userGroupMapper");
				
				UserGroup userGroup = userGroupMapper.selectByPrimaryKey(user.getUserGroupUuid());
				if(userGroup != null){
					attrsbu.put("ldapUserGroup", userGroup.getUserGroupName());
				}
			}
			// 用户类型：教师，学生，教工
			String userType = "学生";
			if (user.getUserType() != null) {
				userType = getUserType(user.getUserType());
				attrsbu.put("ucUserType", userType);
			}
			// 用户启用状态：启用，禁用
			String status = "启用";
			if (user.getStatus() != null) {
				status = getStatus(user.getStatus());
				attrsbu.put("ucStatus", status);
			}
			// 用户状态：在职，离职
			String userStatus = "在校";
			if (user.getUserStatus() != null) {
				userStatus = getUserStatus(user.getUserStatus());
				attrsbu.put("ucUserStatus", userStatus);
			}
			//拼接用户性别
			String sex = "男";
			if(user.getSex() != null){
				sex = getUserSex(user.getSex());
				attrsbu.put("ucSex", sex);
			}
			//拼接用户学院
			if (StringUtils.isNotEmpty(user.getCollege())) {
				attrsbu.put("ucCollege", user.getCollege());
			}
			//拼接用户邮箱
			if (StringUtils.isNotEmpty(user.getEmail())) {
				attrsbu.put("ucEmail", user.getEmail());
			}
			//拼接用户年级
			if (StringUtils.isNotEmpty(user.getGrade())) {
				attrsbu.put("ucGrade", user.getGrade());
			}
			//拼接用户班级
			if (StringUtils.isNotEmpty(user.getClassroom())) {
				attrsbu.put("ucClassroom", user.getClassroom());
			}
			//拼接用户学号
			if (StringUtils.isNotEmpty(user.getStudentId())) {
				attrsbu.put("ucStudentId", user.getStudentId());
			}
			//拼接用户身份证号
			if (StringUtils.isNotEmpty(user.getIdentityCode())) {
				attrsbu.put("ucIdentityCode", user.getIdentityCode());
			}
			//拼接用户手机
			if (StringUtils.isNotEmpty(user.getPhone())) {
				attrsbu.put("telephoneNumber", user.getPhone());
			}
			//添加时间
			attrsbu.put("ucCreateTime", new Date().getTime()+"");
			//同步用户did
			long did = getLastedDid();
			//修改上下文中的user的did
			attrsbu.put("did", (did+1)+"");
			user.setDid(did+1);
			//用户来源
			if (user.getUserSource() != null) {
				attrsbu.put("ucSource", user.getUserSource() + "");
			}
			//过期时间
			if (user.getLdapPasswordExpireTime() != null) {
				attrsbu.put("ucpwdExpireTime", user.getLdapPasswordExpireTime().getTime()+"");
			}
			//真实名称的拼音
			if (StringUtils.isNotEmpty(user.getUserRealNamePinYin())) {
				attrsbu.put("realNamePinyin", user.getUserRealNamePinYin());
			}
			//密码的salt
			if (StringUtils.isNotEmpty(user.getSalt())) {
				attrsbu.put("salt", user.getSalt());
			}
			//自定义字段导入LDAP
			if(ldapCustomFieldMap != null){
				for (Map.Entry<String, String> entry : ldapCustomFieldMap.entrySet()) {
					// Entries with an empty key or an empty value are skipped.
					if (StringUtils.isNotEmpty(entry.getKey()) && StringUtils.isNotEmpty(entry.getValue())) {
						attrsbu.put(entry.getKey(), entry.getValue());
					}
				}
			}
			
			// The entry's placement is the same as in addUser(User, String), so getLastedDid sees
			// it too.
			String parentDn = "ou=uc";
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			ctx.createSubcontext("uid=" + user.getUserName() + "," + parentDn +","+ searchBase, attrsbu);
			return true;
		} catch (NamingException ex) {
			UserCenterLogger.error("添加用户" + user.getUserName() + "到LDAP失败！！！！", ex);
			closeContext();
			return false;
		}
	}

	/**
	 * 根据用户did更改用户的密码
	 * 
	 * @param did
	 *            用户did
	 * @param npwd
	 *            新密码
	 * @param salt
	 *            密码的salt
	 * @return true:修改成功 false:修改失败
	 */
	public synchronized boolean updatePwdByDid(Long did, String npwd,String salt) {
		// 1.查出用户是否存在，查出用户名
		User user = getUserByDid(did);
		// Finds the entry by did, then replaces userPassword, salt and ucUpdateTime in a single
		// modify call. Returns false when no user has that did or when the modify fails, and in
		// the failure case both contexts are closed.
		if (user != null) {
			// 获取用户DN
			String userDN = this.getUserDN(user.getUserName());
			/** 密码修改 */
			List<ModificationItem> modifyList = new ArrayList<ModificationItem>();
			// 改密码
			Attribute modifyPwd = new BasicAttribute("userPassword", npwd);
			// The password is written as passed in, and it replaces every earlier userPassword
			// value.
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyPwd));
			//改salt
			Attribute modifySalt = new BasicAttribute("salt", salt);
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifySalt));
			//更新时间
			Attribute modifyUpTime = new BasicAttribute("ucUpdateTime", new Date().getTime()+"");
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyUpTime));
			ModificationItem[] modItems = null;
			// The three items above are always present, so the array always has three entries.
			if (modifyList != null && modifyList.size() > 0) {
				modItems = new ModificationItem[modifyList.size()];
				for (int i = 0; i < modifyList.size(); i++) {
					modItems[i] = modifyList.get(i);
				}

			}
			try {
				// userDN comes from the admin-side uid lookup, and the modify runs on the admin
				// ctx.
				ctx.modifyAttributes(userDN, modItems);
				return true;
			} catch (NamingException e) {
				e.printStackTrace();
				UserCenterLogger.error("修改用户密码失败", e);
				closeContext();
				return false;
			}
		}
		return false;
	}

	/**
	 * 更新用户信息,根据登录名查找用户DN后更新
	 * 
	 * @param user
	 *            {@link User}
	 */
	public synchronized boolean updateUser(User user) {
		// 获取用户DN
		String userDN = this.getUserDN(user.getUserName());
		// Replaces attributes of the entry found by the user's uid. Type, user status, enable
		// status, sex and ucUpdateTime are always written, with 学生, 在校, 启用 and 男 standing in for
		// null fields, so a partly filled User resets those four. Other fields are written only
		// when non-empty, so an empty field leaves the stored value as it is, and no attribute is
		// ever removed.
		List<ModificationItem> modifyList = new ArrayList<ModificationItem>();
		// 改用户所在用户组，如果更改的用户组没有信息，那么该不能更改
		UserGroupMapper userGroupMapper = (UserGroupMapper)SpringContextUtil.getBean("userGroupMapper");
		// An unknown or missing group leaves ldapUserGroup unchanged.
		UserGroup userGroup = userGroupMapper.selectByPrimaryKey(user.getUserGroupUuid());
		if (userGroup != null) {
			Attribute modifyUserGroup = new BasicAttribute("ldapUserGroup", userGroup.getUserGroupName());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyUserGroup));
		}
		//改用户类型
		String userType = "学生";
		if (user.getUserType() != null) {
			userType = getUserType(user.getUserType());
		}
		Attribute modifyUserType = new BasicAttribute("ucUserType", userType);
		modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyUserType));
		//改用户状态
		String userStatus = "在校";
		if (user.getUserStatus() != null) {
			userStatus = getUserStatus(user.getUserStatus());
		}
		Attribute modifyUserStatus = new BasicAttribute("ucUserStatus", userStatus);
		modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyUserStatus));
		//改用户启用状态
		String status = "启用";
		if (user.getStatus() != null) {
			status = getStatus(user.getStatus());
		}
		Attribute modifyStatus = new BasicAttribute("ucStatus", status);
		modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyStatus));
		//改用户性别
		String userSex = "男";
		if (user.getSex() != null) {
			userSex = getUserSex(user.getSex());
		}
		Attribute modifyUserSex = new BasicAttribute("ucSex", userSex);
		modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyUserSex));
		//改用户学院
		if(StringUtils.isNotEmpty(user.getCollege())){
			Attribute modifyCollege = new BasicAttribute("ucCollege", user.getCollege());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyCollege));
		}
		//改用户邮箱
		if(StringUtils.isNotEmpty(user.getEmail())){
			Attribute modifyEamil = new BasicAttribute("ucEmail", user.getEmail());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyEamil));
		}
		//改用户年级
		if(StringUtils.isNotEmpty(user.getGrade())){
			Attribute modifyGrade = new BasicAttribute("ucGrade", user.getGrade());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyGrade));
		}
		//改用户班级
		if(StringUtils.isNotEmpty(user.getClassroom())){
			// LDAP compares attribute names without regard to case, so ucClassRoom names the same
			// attribute that is read back as ucClassroom.
			Attribute modifyClassroom = new BasicAttribute("ucClassRoom", user.getClassroom());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyClassroom));
		}
		//改用户学号
		if(StringUtils.isNotEmpty(user.getStudentId())){
			Attribute modifyStudentId = new BasicAttribute("ucStudentId", user.getStudentId());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyStudentId));
		}
		//改用户身份证
		if(StringUtils.isNotEmpty(user.getIdentityCode())){
			Attribute modifyIdCode = new BasicAttribute("ucIdentityCode", user.getIdentityCode());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyIdCode));
		}
		//改用户手机
		if(StringUtils.isNotEmpty(user.getPhone())){
			Attribute modifyPhone = new BasicAttribute("telephoneNumber", user.getPhone());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyPhone));
		}
		//修改用户的真实名称
		if(StringUtils.isNotEmpty(user.getUserRealName())){
			Attribute modifyRealName = new BasicAttribute("sn", user.getUserRealName());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyRealName));
		}
		if(user.getLdapPasswordExpireTime() != null){
			Attribute modifypwdExpire = new BasicAttribute("ucpwdExpireTime", user.getLdapPasswordExpireTime().getTime()+"");
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifypwdExpire));
		}
		//修改用户真实名字的拼音
		if(StringUtils.isNotEmpty(user.getUserRealNamePinYin())){
			Attribute modifyRealNamePinyin = new BasicAttribute("realNamePinyin",user.getUserRealNamePinYin());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyRealNamePinyin));
		}
		//修改用户密码
		if(StringUtils.isNotEmpty(user.getPassword())){
			Attribute modifyPwd = new BasicAttribute("userPassword", user.getPassword());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyPwd));
		}
		//修改用户的密码的盐值
		if(StringUtils.isNotEmpty(user.getSalt())){
			Attribute modifySalt = new BasicAttribute("salt", user.getSalt());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifySalt));
		}
		//更新时间
		Attribute modifyUpTime = new BasicAttribute("ucUpdateTime", new Date().getTime()+"");
		modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyUpTime));
		//修改用户所学专业
		if(StringUtils.isNotEmpty(user.getProfession())){
			Attribute modifyProfession = new BasicAttribute("profession", user.getProfession());
			modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyProfession));
		}
		
		
		ModificationItem[] modItems = null;
		// At least five items are always added, so modItems is never null here.
		if (modifyList != null && modifyList.size() > 0) {
			modItems = new ModificationItem[modifyList.size()];
			for (int i = 0; i < modifyList.size(); i++) {
				modItems[i] = modifyList.get(i);
			}
		}

		try {
			if(modItems != null){
				ctx.modifyAttributes(userDN, modItems);
			}
			return true;

		} catch (NamingException e) {
			e.printStackTrace();
			UserCenterLogger.error("更新用户" + user.getUserName() + "信息时出错",e);
			closeContext();
			return false;
		}
	}

	/**
	 * 更新用户启用状态
	 * 
	 * @param user
	 *            {@link User}
	 */
	public synchronized boolean updateStatus(User user) {
		// 获取用户DN
		String userDN = this.getUserDN(user.getUserName());
		// Writes only ucStatus and ucUpdateTime, and a null status is written as 启用.
		List<ModificationItem> modifyList = new ArrayList<ModificationItem>();
		String status = "启用";
		if (user.getStatus() != null) {
			status = getStatus(user.getStatus());
		}
		// getStatus maps USER_CLOSE to 禁用 and every other value to 启用.
		Attribute modifyStatus = new BasicAttribute("ucStatus", status);
		modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyStatus));
		//更新时间
		Attribute modifyUpTime = new BasicAttribute("ucUpdateTime", new Date().getTime()+"");
		modifyList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modifyUpTime));

		ModificationItem[] modItems = null;
		if (modifyList != null && modifyList.size() > 0) {
			modItems = new ModificationItem[modifyList.size()];
			for (int i = 0; i < modifyList.size(); i++) {
				modItems[i] = modifyList.get(i);

			}
		}

		try {
			if(modItems != null){
				ctx.modifyAttributes(userDN, modItems);
			}
			return true;

		} catch (NamingException e) {
			e.printStackTrace();
			UserCenterLogger.error("修改用户启动状态时发生错误。"+e);
			closeContext();
			return false;
		}
	}

	/**
	 * 根据登录名删除用户
	 * 
	 * @param uid
	 *            登录名
	 */
	public synchronized void delete(String uid) {
		// Removes the entry found by uid. An unknown uid does nothing, and errors are logged
		// rather than thrown, so the caller cannot tell whether the entry was removed.
		try {
			String userDN = getUserDN(uid);
			if (userDN != null && !userDN.equals("")) {
				ctx.destroySubcontext(userDN);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UserCenterLogger.error("删除用户"+uid+"时发生错误。"+e);
		}
	}
	
	/**
	 * 获取最后一个did的id
	 * @return
	 */
	public synchronized Long getLastedDid() throws NamingException {
		// Reads the direct children of ou=uc under the search base, asks the server to sort them
		// by ucCreateTime and returns the did of the last one read; when the sort is honoured,
		// that is the most recently created entry. Returns 1 when no child has a did, so the first
		// add gets did 2.
		long ret = 1;
		NamingEnumeration<SearchResult> en = null;
		try {
			initConnect();
			List<Long> didList = new ArrayList<Long>();
			SearchControls searchCtls = new SearchControls();
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// The second SortControl argument is its criticality, not the direction. false lets a
			// server that cannot sort still return results, and the key is sorted ascending. The
			// control stays set on ctx after this method, so later searches that do not set their
			// own controls carry it.
			String sortKey = "ucCreateTime";
			// Create a sort key, marking it as ascending

			ctx.setRequestControls(new Control[] { new SortControl(sortKey, false) });

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet))";

			// Specify the search base
			String searchBase = "ou=uc," + ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info");

			// Perform the search
			en = ctx.search(searchBase, searchFilter, new SearchControls());
			// The search passes fresh SearchControls, not searchCtls, so it uses the default
			// one-level scope and returns all attributes. Only direct children of ou=uc under the
			// searchBase setting are read, which is where addUser places new entries.
			while (en != null && en.hasMore()) {// Make sure there is something in the enum
				SearchResult sr  = en.next();
				Attributes attrs = sr.getAttributes();
				long did = 1;
				// Entries without a did are skipped and do not change the result.
				if (attrs.get("did") != null) {
					did = Long.parseLong((String) attrs.get("did").get());
					didList.add(did);
				}
			}
			if (didList != null && didList.size() > 0) {
				// Example: children created in order with dids 5, 6 and 7 give 7, and addUser then
				// writes 8.
				ret = didList.get(didList.size() - 1);
			}
			return ret;
		} catch (Exception ex) {
			UserCenterLogger.error("获取最新的DID时出错", ex);
			// Any error, including a non-numeric did, fails the caller's add: returning 1 would
			// hand out did 2 again.
			throw (NamingException) new NamingException("获取最新的DID时出错").initCause(ex);
		}
	}
	
	
	/**
	 * 根据条件查询用户,分页查询
	 * @param bean 查询条件
	 * @return key：总条数，value：当前页的用户列表
	 */
	public synchronized Map<Integer, List<User>> findBySpecialCondition(UserSpecialNeedBean bean) {
		// Reads every match in server pages of 10, sorts by did descending, cuts the list into
		// pages of bean.getPageCount() and returns a one-entry map from the total match count to
		// page bean.getCurrentPage(). Example: 23 matches with page size 10 and current page 3
		// give {23: the last 3 users}, and a page past the end maps 23 to null. On an error the
		// map is empty.
		Map<Integer, List<User>> resultMap = new HashMap<Integer, List<User>>();
		Map<Integer, List<User>> mapping = new HashMap<Integer, List<User>>();
		List<User> retUserList = new ArrayList<User>();
		try {
			SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(this.returnAttrs);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Search for objects using the filter
			byte[] cookie = null;
			// Create the search controls
			Control[] ctls = new Control[] { new PagedResultsControl(10, false) };
			if (ctx == null) {
				initConnect();// 重建连接
			}
			// The first paged control has no cookie; the loop below replaces it after every server
			// page.
			ctx.setRequestControls(ctls);
			int totalResults = 0;
			String searchFilter = getSpecialSearchFilter(bean);// 获取查询规则
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			List<User> userList = new ArrayList<User>();
			do {
				// 查询用户
				NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
				// 循环保存用户
				while (results != null && results.hasMoreElements()) {
					SearchResult sr = results.next();
					Attributes attrs = sr.getAttributes();
					User user = dataConvert(attrs);
					userList.add(user);
					totalResults++;
				}
				// Examine the paged results control response
				cookie = parseControls(ctx.getResponseControls());
				// The server page size here is a fixed 10, while the in-memory page size comes
				// from the bean.
				ctx.setRequestControls(new Control[] { new PagedResultsControl(10, cookie, false) });
			} while (cookie != null && cookie.length != 0);

			if (userList != null) {
				try {
					Collections.sort(userList, new Comparator<User>() {

						@Override
						public int compare(User o1, User o2) {
							// The larger did sorts first. A user without a did throws here, and
							// the exception is logged with the list left as it stands.
							if ((o2.getDid().longValue() - (o1.getDid().longValue()) == 0)) {
								return 0;
							} else if ((o2.getDid() - (o1.getDid()) > 0)) {
								return 1;
							} else {
								return -1;
							}
						}
					});
				} catch (Exception e) {
					UserCenterLogger.error(e);
				}
			}

			// bean.getPageCount() must be positive, otherwise subList gives no pages and the page
			// below is null.
			List<List<User>> pageLimitList = subList(userList,bean.getPageCount());
			for (int i = 0; i < pageLimitList.size(); i++) {
				mapping.put(i + 1, pageLimitList.get(i));
			}
			// The total is counted before paging, so the map key is the number of all matches, not
			// the size of this page.
			retUserList = mapping.get(bean.getCurrentPage());
			// 统计数据（用于分页）
			resultMap.put(totalResults, retUserList);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
			UserCenterLogger.error("根据条件查询用户列表出错："+e);
		}
		return resultMap;
	}
  /**
   * 通过条件查询用户
   * @param schoolCode  学校编码
   * @param collegeUuid 学院Uuid
   * @param userName    用户名
   * @param type    用户类型
   * @param userRealNamePinYin 用户真实名称的拼音
   * @return
   */
	public synchronized List<User> getUserByCondition(String schoolCode, String collegeUuid, String userName, int type,String userRealNamePinYin) {
		// Reads every match in server pages of 50, without sorting or paging. Errors are printed
		// and the users read so far are returned.
		List<User> userList = new ArrayList<User>();
		try {
			SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(this.returnAttrs);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Search for objects using the filter
			byte[] cookie = null;
			// Create the search controls
			Control[] ctls = new Control[] { new PagedResultsControl(50, false) };
			if (ctx == null) {
				initConnect();// 重建连接
			}
			ctx.setRequestControls(ctls);
			int totalResults = 0;
			// collegeUuid is passed along, but getSearchFilterByCondition adds terms only for
			// school, type, user name and pinyin.
			String searchFilter = getSearchFilterByCondition(schoolCode, collegeUuid, userName, type,userRealNamePinYin);// 获取查询规则
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			do {
				// 查询用户
				NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
				// 循环保存用户
				while (results != null && results.hasMoreElements()) {
					SearchResult sr = results.next();
					Attributes attrs = sr.getAttributes();
					User user = dataConvert(attrs);
					userList.add(user);
					totalResults++;
				}
				// Examine the paged results control response
				cookie = parseControls(ctx.getResponseControls());
				// Same cookie hand-off as the other paged loops, with a fixed page size of 50.
				ctx.setRequestControls(new Control[] { new PagedResultsControl(50, cookie, false) });
			} while (cookie != null && cookie.length != 0);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
			UserCenterLogger.error("根据条件查询用户列表出错："+e);
		}
		return userList;
	
	}
	/**
	 * 获取查询的字符串（商户）
	 * 
	 * @param bean
	 * @return
	 */
	private String getSearchFilterBySchoolCondition(UserConditionReceiveBean bean) {
		// Works like getSearchFilterByReceCondition without the school code term. The
		// identification field picks the attribute the value is matched against: userRealName uses
		// sn, userName uses uid, phone uses telephoneNumber, and any other non-null name uses
		// ucEmail.
		StringBuilder sb = new StringBuilder();
		sb.append("(&(objectClass=zznet)");
		if (bean != null) {
			//用户的非空标识符
			if(bean.getUserIdentification() != null){
				// The value is escaped once and then used for whichever attribute is chosen below.
				String identificationValue = escapeFilterValue(bean.getUserIdentificationValue());
				//用户真实名称
				if(bean.getUserIdentification().equals("userRealName")){
					sb.append("(sn=" + identificationValue + ")");
				}else if(bean.getUserIdentification().equals("userName")){ //用户登陆名
					sb.append("(uid=" + identificationValue + ")");
				}else if(bean.getUserIdentification().equals("phone")){   //手机号码
					sb.append("(telephoneNumber=" + identificationValue + ")");
				}else{                                         //用户邮箱
					sb.append("(ucEmail=" + identificationValue + ")");
				}
			}
			//用户类型
			if (bean.getUserType() != null) {
				// getUserType never returns null, so a non-null type always adds a term, with
				// unknown codes sent as 学生.
				String userTypeStr = getUserType(bean.getUserType());
				if (userTypeStr != null) {
					sb.append("(ucUserType=" + userTypeStr + ")");
				}
			}
			//性别
			if (bean.getSex() != null) {
				if (bean.getSex() == 1) {
					sb.append("(ucSex=男)");
				} else if (bean.getSex() == 2) {
					sb.append("(ucSex=女)");
				}
			}
			//学院
			if (StringUtils.isNotEmpty(bean.getCollegeUuid())) {
				sb.append("(ucCollege=" + escapeFilterValue(bean.getCollegeUuid()) + ")");
			}
			//班级
			if(StringUtils.isNotEmpty(bean.getClassroomUuid())){
				sb.append("(ucClassroom=" + escapeFilterValue(bean.getClassroomUuid()) + ")");
			}
			//用户状态
			if(bean.getUserStatus() != null){
				String userStatusStr = getUserStatus(bean.getUserStatus());
				if (userStatusStr != null) {
					sb.append("(ucUserStatus=" + userStatusStr + ")");
				}	
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * 根据条件查询用户,分页查询(业务方)
	 * @param receiveBean 条件查询的bean
	 * @return
	 */
	public synchronized Map<Integer, List<User>> findByReceiveCondition(UserConditionReceiveBean receiveBean) {
		// Same flow as findBySpecialCondition, but the server page size and the in-memory page
		// size are both receiveBean.getPageCount(), and the filter comes from
		// getSearchFilterByReceCondition.
		Map<Integer, List<User>> resultMap = new HashMap<Integer, List<User>>();
		Map<Integer, List<User>> mapping = new HashMap<Integer, List<User>>();
		List<User> retUserList = new ArrayList<User>();
		try {
			SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(this.returnAttrs);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Search for objects using the filter
			byte[] cookie = null;
			// Create the search controls
			Control[] ctls = new Control[] { new PagedResultsControl(receiveBean.getPageCount(), false) };
			if (ctx == null) {
				initConnect();// 重建连接
			}
			ctx.setRequestControls(ctls);
			int totalResults = 0;
			String searchFilter = getSearchFilterByReceCondition(receiveBean);// 获取查询规则
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			List<User> userList = new ArrayList<User>();
			do {
				// 查询用户
				NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
				// 循环保存用户
				while (results != null && results.hasMoreElements()) {
					SearchResult sr = results.next();
					Attributes attrs = sr.getAttributes();
					User user = dataConvert(attrs);
					userList.add(user);
					totalResults++;
				}
				// Examine the paged results control response
				cookie = parseControls(ctx.getResponseControls());
				// The page size is read from the bean again on each pass; it is the same value
				// used when the first control was built.
				ctx.setRequestControls(new Control[] { new PagedResultsControl(receiveBean.getPageCount(), cookie, false) });
			} while (cookie != null && cookie.length != 0);

			if (userList != null) {
				try {
					Collections.sort(userList, new Comparator<User>() {

						@Override
						public int compare(User o1, User o2) {
							if ((o2.getDid().longValue() - (o1.getDid().longValue()) == 0)) {
								return 0;
							} else if ((o2.getDid() - (o1.getDid()) > 0)) {
								return 1;
							} else {
								return -1;
							}
						}
					});
				} catch (Exception e) {
					UserCenterLogger.error(e);
				}
			}

			List<List<User>> pageLimitList = subList(userList,receiveBean.getPageCount());
			for (int i = 0; i < pageLimitList.size(); i++) {
				mapping.put(i + 1, pageLimitList.get(i));
			}
			// A current page outside 1 to n maps the total to null.
			retUserList = mapping.get(receiveBean.getCurrentPage());
			// 统计数据（用于分页）
			resultMap.put(totalResults, retUserList);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
			UserCenterLogger.error("根据条件查询用户列表出错："+e);
		}
		return resultMap;
	}
	/**
	 * 获取查询的字符串（业务方）
	 * @param bean 筛选条件
	 * @return
	 */
	private String getSearchFilterByReceCondition(UserConditionReceiveBean bean) {
		// Example: school S1, identification userName with value tom and sex 2 give
		// (&(objectClass=zznet)(ucSchoolCode=S1)(uid=tom)(ucSex=女)).
		StringBuilder sb = new StringBuilder();
		sb.append("(&(objectClass=zznet)");
		if (bean != null) {
			//学校的Code
			if(StringUtils.isNotEmpty(bean.getSchoolCode())){
				sb.append("(ucSchoolCode=" + escapeFilterValue(bean.getSchoolCode()) + ")");
			}
			//用户的非空标识符
			if(bean.getUserIdentification() != null){
				// A non-null identification name with a null value escapes to null and becomes the
				// text null in the term.
				String identificationValue = escapeFilterValue(bean.getUserIdentificationValue());
				//用户真实名称
				if(bean.getUserIdentification().equals("userRealName")){
					sb.append("(sn=" + identificationValue + ")");
				}else if(bean.getUserIdentification().equals("userName")){ //用户登陆名
					sb.append("(uid=" + identificationValue + ")");
				}else if(bean.getUserIdentification().equals("phone")){   //手机号码
					sb.append("(telephoneNumber=" + identificationValue + ")");
				}else{                                         //用户邮箱
					sb.append("(ucEmail=" + identificationValue + ")");
				}
			}
			//用户类型
			if (bean.getUserType() != null) {
				String userTypeStr = getUserType(bean.getUserType());
				if (userTypeStr != null) {
					sb.append("(ucUserType=" + userTypeStr + ")");
				}
			}
			//性别
			if (bean.getSex() != null) {
				if (bean.getSex() == 1) {
					sb.append("(ucSex=男)");
				} else if (bean.getSex() == 2) {
					sb.append("(ucSex=女)");
				}
			}
			//学院
			if (StringUtils.isNotEmpty(bean.getCollegeUuid())) {
				sb.append("(ucCollege=" + escapeFilterValue(bean.getCollegeUuid()) + ")");
			}
			//班级
			if(StringUtils.isNotEmpty(bean.getClassroomUuid())){
				sb.append("(ucClassroom=" + escapeFilterValue(bean.getClassroomUuid()) + ")");
			}
			//用户状态
			if(bean.getUserStatus() != null){
				String userStatusStr = getUserStatus(bean.getUserStatus());
				if (userStatusStr != null) {
					sb.append("(ucUserStatus=" + userStatusStr + ")");
				}	
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * 根据用户组查询用户
	 * @param schoolCode 学校code
	 * @param userGroupUuid 用户组Uuid
	 * @param pageCount 每页条数
	 * @param currentPage 当前页
	 * @param offset
	 * @return
	 */
	public synchronized Map<Integer, List<User>> findByUserGroupCondition(String schoolCode,String userGroupUuid, int pageCount,int currentPage,int offset) {
		// Same fetch, sort and page flow as findBySpecialCondition, with pageCount as both page
		// sizes; the filter limits the results by school and by the name of the given group.
		Map<Integer, List<User>> resultMap = new HashMap<Integer, List<User>>();
		Map<Integer, List<User>> mapping = new HashMap<Integer, List<User>>();
		List<User> retUserList = new ArrayList<User>();
		try {
			SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(this.returnAttrs);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Search for objects using the filter
			byte[] cookie = null;
			// Create the search controls
			Control[] ctls = new Control[] { new PagedResultsControl(pageCount, false) };
			if (ctx == null) {
				initConnect();// 重建连接
			}
			ctx.setRequestControls(ctls);
			int totalResults = 0;
			String searchFilter = getSearchFilterByUserGroup(schoolCode,userGroupUuid);// 获取查询规则
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			List<User> userList = new ArrayList<User>();
			do {
				// 查询用户
				NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
				// 循环保存用户
				while (results != null && results.hasMoreElements()) {
					SearchResult sr = results.next();
					Attributes attrs = sr.getAttributes();
					User user = dataConvert(attrs);
					userList.add(user);
					totalResults++;
				}
				// Examine the paged results control response
				cookie = parseControls(ctx.getResponseControls());
				ctx.setRequestControls(new Control[] { new PagedResultsControl(pageCount, cookie, false) });
			} while (cookie != null && cookie.length != 0);

			if (userList != null) {
				try {
					Collections.sort(userList, new Comparator<User>() {

						@Override
						public int compare(User o1, User o2) {
							if ((o2.getDid().longValue() - (o1.getDid().longValue()) == 0)) {
								return 0;
							} else if ((o2.getDid() - (o1.getDid()) > 0)) {
								return 1;
							} else {
								return -1;
							}
						}
					});
				} catch (Exception e) {
					UserCenterLogger.error(e);
				}
			}

			// pageCount serves both as the server page size above and as the size of the in-memory
			// pages here.
			List<List<User>> pageLimitList = subList(userList,pageCount);
			for (int i = 0; i < pageLimitList.size(); i++) {
				mapping.put(i + 1, pageLimitList.get(i));
			}
			retUserList = mapping.get(currentPage);
			// 统计数据（用于分页）
			resultMap.put(totalResults, retUserList);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
			UserCenterLogger.error("根据条件查询用户列表出错："+e);
		}
		return resultMap;
	}

	/**
	 * 根据用户组查询的过滤字符串
	 * @param schoolCode 学校Code
	 * @param userGroupUuid 用户组Uuid
	 * @return
	 */
	private String getSearchFilterByUserGroup(String schoolCode,String userGroupUuid) {
		// An unknown group uuid adds no group term, so the search then covers the whole school.
		StringBuilder sb = new StringBuilder();
		sb.append("(&(objectClass=zznet)");
		//拼接学校Code
		if(StringUtils.isNotEmpty(schoolCode)){
			sb.append("(ucSchoolCode="+escapeFilterValue(schoolCode)+")");
		}
		//拼接用户组名称
		if(StringUtils.isNotEmpty(userGroupUuid)){
			UserGroupMapper userGroupMapper = (UserGroupMapper)SpringContextUtil.getBean("userGroupMapper");
			UserGroup userGroup = userGroupMapper.selectByPrimaryKey(userGroupUuid);
			if(userGroup != null){
				sb.append("(ldapUserGroup="+escapeFilterValue(userGroup.getUserGroupName())+")");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * 获取用户类型
	 * 
	 * @param type
	 * @return
	 */
	private String getUserType(int type) {
		// Maps a type code to the stored text. Codes other than the three constants map to 学生, so
		// the result is never null.
		String userType = "学生";
		if (type == User.USER_TYPE_TEACHER) {
			userType = "教师";
		} else if (type == User.USER_TYPE_STAFF) {
			userType = "教工";
		} else if (type == User.USER_TYPE_STUDENT) {
			userType = "学生";
		}
		return userType;
	}

	/**
	 * 获取用户工作状态（在职，在校，离校，离职）
	 * 
	 * @param status
	 * @return
	 */
	private String getUserStatus(int status) {
		// Example: 2 gives 离职, while 3 and any unlisted code such as 7 give 在校.
		String userStatus = "在校";
		if (status == 1) {
			userStatus = "在职";
		} else if (status == 2) {
			userStatus = "离职";
		} else if (status == 4) {
			userStatus = "离校";
		} else if (status == 3) {
			userStatus = "在校";
		} 
		return userStatus;
	}

	/**
	 * 获取用户类型
	 * 
	 * @param type
	 * @return
	 */
	private int getUserType(String type) {
		// The reverse of getUserType(int) for the stored texts. Any other text gives the student
		// constant, and a null text throws NullPointerException.
		int userType = User.USER_TYPE_STUDENT;
		if (type.equals("教师")) {
			userType = User.USER_TYPE_TEACHER;
		} else if (type.equals("教工")) {
			userType = User.USER_TYPE_STAFF;
		} else {
			userType = User.USER_TYPE_STUDENT;
		}
		return userType;
	}

	/**
	 * 获取用户状态
	 * 
	 * @param status
	 * @return
	 */
	private int getUserStatus(String status) {
		// The reverse of getUserStatus(int). Unknown text gives 3, so writing code 7 and reading
		// it back yields 3.
		int userStatus = 3;
		if (status.equals("在职")) {
			userStatus = 1;
		} else if (status.equals("离职")) {
			userStatus = 2;
		} else if (status.equals("离校")) {
			userStatus = 4;
		}else {
			userStatus = 3;
		} 
		return userStatus;
	}

	/**
	 * 获取用户性别
	 * 
	 * @param sex
	 * @return
	 */
	private String getUserSex(int sex) {
		// Only 2 gives 女; every other code, 0 included, gives 男.
		String userSex = "男";
		if (sex == 2) {
			userSex = "女";
		}
		return userSex;
	}

	/**
	 * 获取用户的启动状态
	 * 
	 * @param stat
	 * @return
	 */
	private String getStatus(int stat) {
		// Only User.USER_CLOSE gives 禁用, and every other value is written as 启用.
		String status = "启用";
		if (stat == User.USER_CLOSE) {
			status = "禁用";
		}
		return status;
	}
	

	
	/**
	 * <p>
	 * Title: getAllNumber
	 * </p>
	 * <p>
	 * Description: 获取所有的用户数据个数
	 * </p>
	 * 
	 * @param searchCondition
	 *            查询条件
	 * @param pageSize
	 *            每次拉取的条数
	 * @param userGroupUuidList
	 *            用户组Uuid
	 * @return
	 */
	public synchronized int getAllNumber(JSONArray searchCondition, int pageSize,List<String> userGroupUuidList) {
		// Counts matching entries by reading only uid in server pages of pageSize, using the same
		// filter that getPagedUserByPermit builds from the same arguments. An error is printed and
		// the count reached so far is returned.
		int totalResults = 0;
		try {
			// Asking only for uid keeps each returned entry small, since only the count is
			// returned.
			String[] returnAttrs = { "uid", };
			SearchControls searchCtls = new SearchControls();

			// Specify the attributes to return
			searchCtls.setReturningAttributes(returnAttrs);

			// Specify the search scope
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			byte[] cookie = null;

			// Create the search controls
			Control[] ctls = new Control[] { new PagedResultsControl(pageSize, false) };

			if (ctx == null) {
				// 重建连接
				this.initConnect();
			}
			// 设置分页控制
			ctx.setRequestControls(ctls);
			List<String> uidList = new ArrayList<String>();
			String searchFilter = getSearchFilter(searchCondition,userGroupUuidList); // 获取查询规则
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			do {
				// 查询用户
				NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
				// 循环保存用户
				while (results != null && results.hasMoreElements()) {
					SearchResult sr = results.next();
					Attributes attrs = sr.getAttributes();
					if (attrs.get("uid") != null) {
						uidList.add((String) attrs.get("uid").get());
					}

					// Entries without a uid still count toward the total.
					totalResults++;
				}
				// Examine the paged results control response
				cookie = parseControls(ctx.getResponseControls());
				// Same cookie hand-off as the other paged loops; an empty cookie ends the count.
				ctx.setRequestControls(new Control[] { new PagedResultsControl(pageSize, cookie, false) });
			} while (cookie != null && cookie.length != 0);
			return totalResults;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
			UserCenterLogger.error("根据条件查询用户列表出错："+e);
		}
		return totalResults;
	}

	
	
	
	/**
	 * Builds its own instance, which binds with the configured settings, and prints the latest did
	 * without writing anything.
	 */
	public static void main(String[] args) throws NamingException {
		LdapUtil ll = new LdapUtil();
		long num = ll.getLastedDid();
		System.out.println(num);
	}
	
	/**
	 * 根据修改时间查询用户,分页查询
	 * @param schoolCode 学校Code
	 * @param date 修改时间
	 * @param pageCount 每页条数
	 * @param currentPage 当前页
	 * @param offset
	 * @return
	 */
	public synchronized Map<Integer, List<User>> findByChangeTime(String schoolCode, Date date,int pageCount,int currentPage,int offset) {
		// Same flow as findByUserGroupCondition, with the filter keeping entries modified at or
		// after date.
		Map<Integer, List<User>> resultMap = new HashMap<Integer, List<User>>();
		Map<Integer, List<User>> mapping = new HashMap<Integer, List<User>>();
		List<User> retUserList = new ArrayList<User>();
		try {
			SearchControls searchCtls = new SearchControls();
			searchCtls.setReturningAttributes(this.returnAttrs);
			searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Search for objects using the filter
			byte[] cookie = null;
			// Create the search controls
			Control[] ctls = new Control[] { new PagedResultsControl(pageCount, false) };
			if (ctx == null) {
				initConnect();// 重建连接
			}
			// The paged control is set after a possible rebind, for the same reason as in
			// getPagedLdapUser.
			ctx.setRequestControls(ctls);
			int totalResults = 0;
			String searchFilter = getSearchFilterByChangeTime(schoolCode, date);// 获取查询规则
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户
			List<User> userList = new ArrayList<User>();
			do {
				// 查询用户
				NamingEnumeration<SearchResult> results = ctx.search(searchBase, searchFilter, searchCtls);
				// 循环保存用户
				while (results != null && results.hasMoreElements()) {
					SearchResult sr = results.next();
					Attributes attrs = sr.getAttributes();
					User user = dataConvert(attrs);
					userList.add(user);
					totalResults++;
				}
				// Examine the paged results control response
				cookie = parseControls(ctx.getResponseControls());
				ctx.setRequestControls(new Control[] { new PagedResultsControl(pageCount, cookie, false) });
			} while (cookie != null && cookie.length != 0);

			if (userList != null) {
				try {
					Collections.sort(userList, new Comparator<User>() {

						@Override
						public int compare(User o1, User o2) {
							if ((o2.getDid().longValue() - (o1.getDid().longValue()) == 0)) {
								return 0;
							} else if ((o2.getDid() - (o1.getDid()) > 0)) {
								return 1;
							} else {
								return -1;
							}
						}
					});
				} catch (Exception e) {
					UserCenterLogger.error(e);
				}
			}

			List<List<User>> pageLimitList = subList(userList,pageCount);
			for (int i = 0; i < pageLimitList.size(); i++) {
				mapping.put(i + 1, pageLimitList.get(i));
			}
			// The map key is the total number of changed entries, and the value is the requested
			// page or null.
			retUserList = mapping.get(currentPage);
			// 统计数据（用于分页）
			resultMap.put(totalResults, retUserList);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
			UserCenterLogger.error("根据条件查询用户列表出错："+e);
		}
		return resultMap;
	}

	/**
	 * 根据修改时间查询用户信息的过滤字符串
	 * @param schoolCode
	 * @param date
	 * @return
	 */
	private String getSearchFilterByChangeTime(String schoolCode, Date date) {
		StringBuilder sb = new StringBuilder();
		sb.append("(&(objectClass=zznet)");
		//拼接学校Code
		if(StringUtils.isNotEmpty(schoolCode)){
			sb.append("(ucSchoolCode="+escapeFilterValue(schoolCode)+")");
		}
		//拼接修改时间
		if(null != date){
			// modifyTimestamp is the server's operational attribute in generalized time, so the
			// date is written as fourteen digits from year to second followed by Z. Entries
			// changed at or after that instant match, and a null date drops the term.
			String compareDate = DateUtil.dateToStr(date, "yyyyMMddHHmmss")+"Z";
			sb.append("(modifyTimestamp>="+compareDate+")");
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * 根据用户名获取用户
	 * @param userName 用户名
	 * @return
	 */
	public synchronized User findUserByUserName(String userName) {
		// Same lookup as getUserByLdap, except that on error it logs only the message, without the
		// exception.
		User user = null;
		// 确保连接已初始化
		initConnect();
		try {

			/** 搜索约束，搜索返回的最大结果数，最长时间，搜索范围 */
			SearchControls constraints = new SearchControls();
			constraints.setCountLimit(1);
			constraints.setTimeLimit(5000);

			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			/** 定义过滤搜索内容 */
			String searchFilter = "(&(objectClass=zznet)(uid=" + escapeFilterValue(userName) + "))";
			// The search base is read from configuration on every call, so a changed setting
			// applies to the next lookup.
			String searchBase = ConfigUtil.getString("user.center.ldap.searchBase", "dc=zznet,dc=info"); // 获取查询根用户

			NamingEnumeration<SearchResult> en = ctx.search(searchBase, searchFilter, constraints);

			if (en == null || !en.hasMoreElements()) {
				UserCenterLogger.debug("未能根据用户名" + userName + "查找出用户");
				return null;

			}
			if (en.hasMore()) {
				SearchResult sr = en.next();
				Attributes attrs = sr.getAttributes();
				user = dataConvert(attrs);
			}

		} catch (Exception ex) {
			UserCenterLogger.error("根据用户名" + userName + "查找用户时出错");
		} 
		return user;
	}
}
