/*
 * Runs three SystemJob tasks against the live property directory and database. Each test puts back
 * what it changed: the alive file is removed if the test created it, the config file is rewritten
 * and reloaded, and the task lock row gets its saved values.
 */
package info.torromex.uc.base.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.PathUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 系统作业：写存活文件、重新读取配置、释放超时的集群任务锁
 */
public class SystemJobTest extends WebTestBase {

	@Autowired
	private SystemJob systemJob;

	@Autowired
	private DataSource dataSource;

	@Test
	public void checkSystemAliveWritesTime() throws Exception {
		File file = new File(PathUtil.getPropertyPath() + ".userCenter");
		boolean existed = file.exists();
		long before = System.currentTimeMillis();
		try {
			systemJob.checkSystemAlive();
			// The file must hold a millisecond time, parsed as a long, no earlier than the moment
			// before the call.
			assertTrue(Long.parseLong(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) >= before);
		} finally {
			if (!existed) {
				file.delete();
			}
		}
	}

	@Test
	public void syncConfigReadsChangedSetting() throws Exception {
		File file = new File(PathUtil.getPropertyPath(), "system-config.properties");
		byte[] original = Files.readAllBytes(file.toPath());
		// One more than the current value, so a match proves a reload; for example, 6 becomes 7.
		String value = String.valueOf(ConfigUtil.getInt("delete.old.data.log.month") + 1);
		try {
			// The entry is appended after the existing one, and the test expects the later line to
			// be the one that is read.
			Files.write(file.toPath(), ("\ndelete.old.data.log.month=" + value + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			systemJob.syncConfig();
			assertEquals(value, ConfigUtil.getString("delete.old.data.log.month"));
		} finally {
			Files.write(file.toPath(), original);
			// Reloads again after restoring, so later tests see the original value.
			systemJob.syncConfig();
		}
	}

	@Test
	public void scanDeadLockFreesExpiredTaskLock() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// The whole row is saved so that both changed columns can be put back.
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM SYS_TASK_RECORD WHERE task_name = 'DO_PARTITION'");
		// 一个11分钟前加上、一直没有释放的锁（DO_PARTITION 超时10分钟）
		jdbc.update("UPDATE SYS_TASK_RECORD SET task_running = 1, latest_access_time = NOW() - INTERVAL 11 MINUTE WHERE task_name = 'DO_PARTITION'");
		try {
			systemJob.scanDeadLock();
			// task_running is read as a Boolean and must be false after the scan.
			assertEquals(Boolean.FALSE, jdbc.queryForObject("SELECT task_running FROM SYS_TASK_RECORD WHERE task_name = 'DO_PARTITION'", Boolean.class));
		} finally {
			jdbc.update("UPDATE SYS_TASK_RECORD SET task_running = ?, latest_access_time = ? WHERE task_name = 'DO_PARTITION'",
					row.get("task_running"), row.get("latest_access_time"));
		}
	}
}
