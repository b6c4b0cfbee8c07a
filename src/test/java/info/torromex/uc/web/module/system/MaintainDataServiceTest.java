/*
 * Checks monthly partitioning of API_RECORD. The test builds the name of next month's partition as
 * "P" plus yyyyMM, drops it through the mapper and confirms it is gone. It then calls
 * createTablePartition twice and confirms the partition exists. The second call proves that
 * creating an existing partition does not throw. Calendar.add rolls the year, so a run in December
 * expects January of the next year.
 */
package info.torromex.uc.web.module.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.dao.MaintainDataMapper;
import info.torromex.uc.web.module.system.service.MaintainDataService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 按月分区：下个月的分区删掉后由 createTablePartition 重新建出，已存在时再建不出错
 */
public class MaintainDataServiceTest extends WebTestBase {

	@Autowired
	private MaintainDataService maintainDataService;

	@Autowired
	private MaintainDataMapper maintainDataMapper;

	@Autowired
	private DataSource dataSource;

	@Test
	public void nextMonthPartitionIsCreatedAndDropped() throws Exception {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, 1);
		String next = "P" + new SimpleDateFormat("yyyyMM").format(calendar.getTime());

		maintainDataMapper.deleteTablePartition("API_RECORD", next);
		assertFalse(partitions("API_RECORD").contains(next));

		maintainDataService.createTablePartition("API_RECORD");
		maintainDataService.createTablePartition("API_RECORD");
		assertTrue(partitions("API_RECORD").contains(next));
	}

	/**
	 * Lists partition names of the table in the current schema (DATABASE()) from MySQL's
	 * information_schema; the name is bound as a parameter.
	 */
	private List<String> partitions(String tableName) throws Exception {
		List<String> names = new ArrayList<String>();
		try (Connection connection = dataSource.getConnection();
				PreparedStatement ps = connection.prepareStatement("SELECT PARTITION_NAME FROM information_schema.PARTITIONS"
						+ " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?")) {
			ps.setString(1, tableName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			}
		}
		return names;
	}
}
