/*
 * Runs the three DataMaintainJob tasks against the live database and backup directory. Their
 * effects are checked through SHOW CREATE TABLE, information_schema and directory listings. setUp
 * makes the DO_PARTITION lock takeable and records whether the backup directory existed, so that
 * tearDown removes it only when a test created it. Each test undoes its partition and file changes
 * in finally.
 */
package info.torromex.uc.base.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.web.util.ConfigUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据库作业：建下个月分区、删过期分区和过期备份、备份数据库
 */
public class DataMaintainJobTest extends WebTestBase {

	/**
	 * The month-partitioned tables that both partition tests touch.
	 */
	private static final String[] TABLES = { "LOG", "API_RECORD" };

	@Autowired
	private DataMaintainJob dataMaintainJob;

	@Autowired
	private DataSource dataSource;

	private JdbcTemplate jdbc;

	private File backupDir;

	private boolean backupDirExisted;

	@Before
	public void setUp() {
		// Works on the application's own DataSource, so the checks see what the job changed.
		jdbc = new JdbcTemplate(dataSource);
		// 集群任务锁两次加锁至少间隔10秒，把上次加锁时间往前挪，作业才能拿到锁
		jdbc.update("UPDATE SYS_TASK_RECORD SET latest_access_time = NOW() - INTERVAL 1 MINUTE"
				+ " WHERE task_name = 'DO_PARTITION' AND task_running = 0");
		// Read from the configuration that WebTestBase loads before the class runs.
		backupDir = new File(ConfigUtil.getString("system.db.local.backup.path"));
		backupDirExisted = backupDir.exists();
	}

	@After
	public void tearDown() {
		if (!backupDirExisted) {
			// File.delete removes only an empty directory, so a directory that still holds files
			// stays.
			backupDir.delete();
		}
	}

	@Test
	public void checkPartitionByMonthAddsNextMonth() {
		// Next month's partition is dropped first, so the job has to create it; in May 2024 this
		// is P202406.
		String next = partitionName(1);
		for (String table : TABLES) {
			jdbc.update("ALTER TABLE " + table + " DROP PARTITION IF EXISTS " + next);
		}
		dataMaintainJob.checkPartitionByMonth();
		for (String table : TABLES) {
			assertTrue(table, createTable(table).contains("PARTITION `" + next + "`"));
		}
	}

	@Test
	public void deleteOldDataDropsOldPartitionAndExpiredBackup() throws Exception {
		// With keep 6 in June 2024: old is P202312, after is P202401, and oldEnd is 2024-01-01
		// (the year and month cut out of after).
		int keep = ConfigUtil.getInt("delete.old.data.log.month");
		String old = partitionName(-keep);
		String after = partitionName(1 - keep);
		String oldEnd = after.substring(1, 5) + "-" + after.substring(5) + "-01";
		backupDir.mkdirs();
		Calendar expired = Calendar.getInstance();
		// save.day plus two days back, past the retention window, in the same UCDB_ name form that
		// backupData writes.
		expired.add(Calendar.DAY_OF_MONTH, -ConfigUtil.getInt("system.db.local.backup.save.day") - 2);
		File expiredFile = new File(backupDir, "UCDB_" + new SimpleDateFormat("yyyyMMddHHmmss").format(expired.getTime()) + ".tar.gz");
		assertTrue(expiredFile.createNewFile());
		try {
			for (String table : TABLES) {
				// 把第一个分区拆出一个过期月份的分区（其中没有数据）
				assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE create_time < '" + oldEnd + "'", Integer.class));
				// The table's first partition is split into old, below oldEnd, and itself with its
				// original upper bound; the count check above makes sure no rows land in old.
				Map<String, Object> first = jdbc.queryForMap("SELECT PARTITION_NAME, PARTITION_DESCRIPTION FROM information_schema.PARTITIONS"
						+ " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY PARTITION_ORDINAL_POSITION LIMIT 1", table);
				jdbc.update("ALTER TABLE " + table + " REORGANIZE PARTITION " + first.get("PARTITION_NAME") + " INTO (PARTITION " + old
						+ " VALUES LESS THAN ('" + oldEnd + "'), PARTITION " + first.get("PARTITION_NAME") + " VALUES LESS THAN ("
						+ first.get("PARTITION_DESCRIPTION") + "))");
				assertTrue(createTable(table).contains("PARTITION `" + old + "`"));
			}

			dataMaintainJob.deleteOldData();

			for (String table : TABLES) {
				assertFalse(table, createTable(table).contains("PARTITION `" + old + "`"));
			}
			assertFalse(expiredFile.exists());
		} finally {
			// DROP IF EXISTS, so cleanup works whether or not the job already dropped the
			// partition.
			for (String table : TABLES) {
				jdbc.update("ALTER TABLE " + table + " DROP PARTITION IF EXISTS " + old);
			}
			expiredFile.delete();
		}
	}

	@Test
	public void backupDataWritesArchiveOfDatabase() throws Exception {
		// The names before the job runs, so the one new name left after removeAll is the archive.
		Set<String> before = new HashSet<String>(Arrays.asList(backupDir.exists() ? backupDir.list() : new String[0]));
		dataMaintainJob.backupData();

		Set<String> written = new HashSet<String>(Arrays.asList(backupDir.list()));
		written.removeAll(before);
		assertEquals(1, written.size());
		File archive = new File(backupDir, written.iterator().next());
		try {
			assertTrue(archive.getName(), archive.getName().matches("UCDB_\\d{14}\\.tar\\.gz"));
			// Lists the archive with the system tar. The output is read before waitFor, so a full
			// pipe cannot stall the process.
			Process tar = new ProcessBuilder("tar", "tzf", archive.getPath()).start();
			String entries = new String(tar.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(0, tar.waitFor());
			assertTrue(entries.contains("./uc/USER.frm"));
		} finally {
			archive.delete();
		}
	}

	/**
	 * P plus the yyyyMM of now shifted by months, which may be negative.
	 */
	private String partitionName(int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, months);
		return "P" + new SimpleDateFormat("yyyyMM").format(calendar.getTime());
	}

	private String createTable(String table) {
		// The Create Table column holds the DDL, including the partition list.
		return jdbc.queryForMap("SHOW CREATE TABLE " + table).get("Create Table").toString();
	}
}
