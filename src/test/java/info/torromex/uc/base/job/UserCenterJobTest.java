/*
 * Checks two UserCenterJob tasks, one against the database and one against Redis. A permission row
 * is inserted with plain SQL, so only the reload can bring it into CacheMap.apiPermissionMap.
 * Counters with dayCount 5 are planted in two Redis hashes, and changeHomePageCache must set them
 * to 0. Both tests remove their entries and reload, or restore the hashes, in finally.
 */
package info.torromex.uc.base.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.api.bean.AppidApiBean;
import info.torromex.uc.api.bean.SchoolUserApiBean;
import info.torromex.uc.base.cache.CacheMap;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 用户中心作业：重新加载 API 权限缓存、每天重置首页的接口调用计数
 */
public class UserCenterJobTest extends WebTestBase {

	/**
	 * Redis hash holding the per-school counters; the entry used here is named jobtest.
	 */
	private static final String SCHOOL_USER_API = "SCHOOL_USER_API_schoolCode";

	/**
	 * Redis hash holding the per-appid counters.
	 */
	private static final String APPID = "APPID_appid";

	@Autowired
	private UserCenterJob userCenterJob;

	@Autowired
	private DataSource dataSource;

	@Autowired
	private RedisTemplate<String, Object> redisTemplate;

	@Test
	public void loadApiPermissionCacheSeesNewPermission() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO API_PERMISSION (api_permission_uuid, appid, appkey, create_time) VALUES ('jobtest', 'jobtestAppid', 'jobtestKey', NOW())");
		try {
			userCenterJob.loadAPiPermissionMethodCache();
			// The cache key is the appid and appkey joined by an underscore.
			assertTrue(CacheMap.apiPermissionMap.containsKey("jobtestAppid_jobtestKey"));
		} finally {
			jdbc.update("DELETE FROM API_PERMISSION WHERE api_permission_uuid = 'jobtest'");
			// Reloads after the delete so the cache drops the test permission.
			userCenterJob.loadAPiPermissionMethodCache();
		}
	}

	@Test
	public void changeHomePageCacheResetsDayCounts() {
		// Snapshots of both hashes, put back after the test, since the job may rewrite every
		// entry.
		Map<Object, Object> schoolCounts = redisTemplate.opsForHash().entries(SCHOOL_USER_API);
		Map<Object, Object> appidCounts = redisTemplate.opsForHash().entries(APPID);
		redisTemplate.opsForHash().put(SCHOOL_USER_API, "jobtest", new SchoolUserApiBean("jobtest", "5", "5", "5"));
		redisTemplate.opsForHash().put(APPID, "jobtest", new AppidApiBean("jobtest", "5", "5", "5"));
		try {
			userCenterJob.changeHomePageCache();
			assertEquals("0", ((SchoolUserApiBean) redisTemplate.opsForHash().get(SCHOOL_USER_API, "jobtest")).getDayCount());
			assertEquals("0", ((AppidApiBean) redisTemplate.opsForHash().get(APPID, "jobtest")).getDayCount());
		} finally {
			redisTemplate.opsForHash().delete(SCHOOL_USER_API, "jobtest");
			redisTemplate.opsForHash().delete(APPID, "jobtest");
			// putAll runs only when there is something to restore.
			if (!schoolCounts.isEmpty()) {
				redisTemplate.opsForHash().putAll(SCHOOL_USER_API, schoolCounts);
			}
			if (!appidCounts.isEmpty()) {
				redisTemplate.opsForHash().putAll(APPID, appidCounts);
			}
		}
	}
}
