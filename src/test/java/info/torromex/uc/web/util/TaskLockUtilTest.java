/*
 * Takes the DO_PARTITION cluster lock for one address and checks that a second address is refused.
 * The lock is released in finally, so later tests can take it even when the assertion fails.
 */
package info.torromex.uc.web.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.constants.ClusterTask;

import org.junit.Test;

/**
 * 集群任务锁：持有期间第二次加锁被拒绝
 */
public class TaskLockUtilTest extends WebTestBase {

	@Test
	public void secondLockIsRefusedWhileHeld() {
		String task = ClusterTask.DO_PARTITION.name();
		assertTrue(TaskLockUtil.lock(task, "127.0.0.1", 0));
		try {
			assertFalse(TaskLockUtil.lock(task, "127.0.0.2", 0));
		} finally {
			TaskLockUtil.release(task, true);
		}
	}
}
