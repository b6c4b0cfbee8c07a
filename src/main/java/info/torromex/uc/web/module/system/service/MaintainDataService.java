package info.torromex.uc.web.module.system.service;

import info.torromex.uc.web.module.common.service.BaseService;

/**
 * 维护数据
 *
 */
public interface MaintainDataService extends BaseService{

	/**
	 * 创建数据表分区
	 * @param tableName 表名
	 */
	void createTablePartition(String tableName);
	
	/**
	 * 删除表分区
	 * @param tableName 表名
	 * @param retainMonth 保留月份
	 */
	void deleteTablePartition(String tableName,int retainMonth);
	
	/**
	 * 备份数据
	 */
	void backupData();
	
	/**
	 * 删除已过期的数据库备份文件
	 */
	void deleteExpireDbBackupFile();
}
