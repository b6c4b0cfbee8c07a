/*
 * Exercises CacheLock and UCLock against Redis and checks, through the autowired RedisTemplate,
 * the keys they leave: lock_<key>_<id> for CacheLock and uc_lock_<name>_<id> for UCLock. Keys a
 * test leaves behind are deleted by that test.
 */
package info.torromex.uc.base.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.common.UCLock;
import info.torromex.uc.base.constants.CacheLockKey;
import info.torromex.uc.base.util.CacheLock;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis 锁：同一个键被持有时，第二次加锁要等到第一个释放
 */
public class RedisLockTest extends WebTestBase {

	@Autowired
	private RedisTemplate<String, Object> redisTemplate;

	@Test
	public void cacheLockRefusesSecondUntilReleased() {
		CacheLock first = new CacheLock(CacheLockKey.TaskLock, "JOB_TEST");
		// Built with explicit retry arguments so that, while first holds the key, its lock() is
		// expected to give up with a RuntimeException instead of waiting.
		CacheLock second = new CacheLock(CacheLockKey.TaskLock, "JOB_TEST", 3, 3, 100, 100, 100);
		first.lock();
		try {
			second.lock();
			fail("second lock taken while the first is held");
		} catch (RuntimeException e) {
			// 重试次数用完仍未拿到锁
		} finally {
			first.unlock();
		}
		second.lock();
		second.unlock();
		assertFalse(redisTemplate.hasKey("lock_TaskLock_JOB_TEST"));
	}

	@Test
	public void ucLockWaitsUntilReleased() throws Exception {
		UCLock first = new UCLock("JOB_TEST", "1");
		first.lock();
		// Built with the default settings, this lock is expected to keep waiting; join(1000) then
		// finds the thread still alive.
		Thread second = new Thread(() -> new UCLock("JOB_TEST", "1").lock());
		try {
			second.start();
			second.join(1000);
			assertTrue("second lock returned while the first is held", second.isAlive());
		} finally {
			first.unlock();
		}
		second.join(3000);
		assertFalse(second.isAlive());
		// 第二个在第一个释放后拿到了锁
		assertTrue(redisTemplate.hasKey("uc_lock_JOB_TEST_1"));
		redisTemplate.delete("uc_lock_JOB_TEST_1");
	}

	@Test
	public void locksLeaveAnotherHoldersKey() {
		// 另一个进程持有的锁
		redisTemplate.opsForValue().set("uc_lock_JOB_TEST_2", "other", 60, TimeUnit.SECONDS);
		UCLock lock = new UCLock("JOB_TEST", "2", 2, 2, 100, 100, 100);
		try {
			lock.lock();
			fail("lock() returned while another holds the key");
		} catch (RuntimeException e) {
			// 重试次数用完仍未拿到锁
		} finally {
			// unlock after a failed lock must leave the other holder's key, as checked next.
			lock.unlock();
		}
		assertTrue(redisTemplate.hasKey("uc_lock_JOB_TEST_2"));
		redisTemplate.delete("uc_lock_JOB_TEST_2");

		CacheLock first = new CacheLock(CacheLockKey.TaskLock, "JOB_TEST_2");
		first.lock();
		try {
			// A second instance on the same key tries to unlock while first holds it; the key must
			// survive.
			new CacheLock(CacheLockKey.TaskLock, "JOB_TEST_2", 1, 1, 100, 100, 100).unlock();
		} catch (RuntimeException e) {
			// 不是自己的锁
		}
		assertTrue(redisTemplate.hasKey("lock_TaskLock_JOB_TEST_2"));
		first.unlock();
	}
}
