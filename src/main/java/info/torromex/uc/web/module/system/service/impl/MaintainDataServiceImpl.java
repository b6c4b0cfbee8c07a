/*
 * Maintains the user-center database: it adds and drops monthly table partitions through the
 * mapper, writes a compressed hot backup by running innobackupex in a shell, and removes old
 * backup files. Backup and cleanup share the backup directory setting and the "UCDB_" plus
 * yyyyMMddHHmmss naming. backupDb writes files named that way, and deleteExpireDbBackupFile reads
 * the timestamp back out of those names to judge each file's age. backupDb runs only after
 * preCheck4BackupDb passes, and both use getMysqlCnfFilePath to locate the MySQL config file.
 * Failures in backup and cleanup are logged, not thrown.
 */
package info.torromex.uc.web.module.system.service.impl;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.dao.MaintainDataMapper;
import info.torromex.uc.base.util.DateUtil;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;
import info.torromex.uc.web.module.system.service.MaintainDataService;
import info.torromex.uc.web.util.ConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each public method joins the caller's transaction or starts a new one, and any Exception rolls
 * it back, checked ones included.
 */
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("maintainDataService")
public class MaintainDataServiceImpl extends BaseServiceImpl implements MaintainDataService {
    /**
     * The backup writer uses this prefix to name files, and the cleaner uses it to find them, so
     * both must use the same value.
     */
    private static final String DB_BACKUP_FILE_PREFIX = "UCDB_";

	@Autowired
	private MaintainDataMapper maintainDataMapper;
	
    @Override
    public void createTablePartition(String tableName) {
        maintainDataMapper.createTablePartition(tableName);
    }
    
    @Override
    public void deleteTablePartition(String tableName,int retainMonth) {
        // A retainMonth of zero or below does nothing. Otherwise the call drops exactly one
        // partition, the one named for the month retainMonth months back. For example, retainMonth
        // 3 run during month 05 targets "P" plus the year and "02".
        if(retainMonth>0){
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -retainMonth);
            String partitionName = "P"+DateUtil.dateToStr(calendar.getTime(), "yyyyMM");        
            maintainDataMapper.deleteTablePartition(tableName, partitionName);
        }
    }

	@Override
	public void backupData() {
		// Calls backupDb, so the config checks and logging there apply here as well.
		this.backupDb();
		
	}

	@Override
	public void deleteExpireDbBackupFile() {
	    try{
	        // The directory defaults to the same path that backupDb writes to, and the retention
	        // defaults to 5 days.
	        String backUpDir = ConfigUtil.getString("system.db.local.backup.path", "/opt/zuc/backup_uc_db/");
	        int day = ConfigUtil.getInt("system.db.local.backup.save.day", 5);
		 if(StringUtils.isEmpty(backUpDir)){
		     return;
		 }
    		
    	  File file = new File(backUpDir);
    	  if(file.exists()){
    	      // listFiles returns null when the path is not a directory or cannot be read, which
    	      // the null check covers.
    	      File[] files = file.listFiles();
    	      if(files!=null&&files.length>0){
    	         for (File backUpDbFile : files) {
    	             String fileName = backUpDbFile.getName();
    	             if(fileName.startsWith(DB_BACKUP_FILE_PREFIX)){
    	                  // A name such as UCDB_yyyyMMddHHmmss.tar.gz splits at the dots into
    	                  // "UCDB_yyyyMMddHHmmss". That part then splits at the underscore, and
    	                  // index 1 holds the 14-character stamp.
    	                  String[] names = fileName.split("\\.");
    	                  if(names!=null&&names.length>0){
    	                       String[] backUpNames = names[0].split("_");
    	                       if(backUpNames!=null&&backUpNames.length>0){
    	                           String dateStr = backUpNames[1];
    	                           // Only a full 14-character stamp is parsed. Files with the
    	                           // prefix but a shorter or longer stamp are kept.
    	                           if(dateStr.length()==14){
    	                              Date backupDate = DateUtil.strToDate(dateStr);
    	                              // The age is the number of days between the backup time and
    	                              // now, as DateUtil.getDaySub counts them. A file is deleted
    	                              // only when that count is strictly greater than the
    	                              // retention setting.
    	                              long expDay = DateUtil.getDaySub(backupDate, new Date());
    	                              if(expDay > day){
    	                                  backUpDbFile.delete();
    	                                  UserCenterLogger.info("删除数据库备份文件"+backUpDbFile.getName());
    	                              }
    	                           }
    	                       }        		                    
    	                  }
    	             }
    	         }
    	      }
    	  }
		}catch(Exception e){
			// Any exception stops the scan of the remaining files. It is logged here and not
			// passed to the caller.
			UserCenterLogger.error("删除数据库过期备份失败。",e);
		}
	}
	
	/**
     * 备份数据库
     */
    public void backupDb(){
        // The steps are: run the precheck, read the credentials and path, build the command, run
        // it, read stderr until the process closes it, then check the output file size.
        UserCenterLogger.debug("数据库备份 开始");
        // This stays empty unless the backup file exists afterwards, so the end log line shows a
        // path and size only on success.
        String backupResult = "";
        if(preCheck4BackupDb()){
            String userName = ConfigUtil.getString("jdbc.username");
            String password = ConfigUtil.getString("jdbc.password");
            String backupPath = ConfigUtil.getString("system.db.local.backup.path","/opt/zuc/backup_uc_db/");
            // The timestamp format must stay yyyyMMddHHmmss, because deleteExpireDbBackupFile
            // accepts only 14-character stamps.
            String backUpFileName = DB_BACKUP_FILE_PREFIX + DateUtil.dateToStr(new Date(), "yyyyMMddHHmmss") + ".tar.gz";
            UserCenterLogger.debug("数据库备份参数。user name["
                    +userName+"] backup path["+backupPath+"] backup file name["+ backUpFileName + "]");
            // If either credential is empty, the backup is skipped with no log line except the
            // final debug message.
            if(StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)){
                InputStream errorInputStream = null;
                BufferedReader read = null;
                try{
                    //创建存储数据下载目录
                    File backupPathFile = new File(backupPath);
                    if(!backupPathFile.exists()){
                        backupPathFile.mkdirs();
                    }
                    // innobackupex streams a tar archive to stdout, gzip compresses it, and the
                    // shell redirects the result into backupPath plus the file name. backupPath is
                    // joined without a separator, so it needs a trailing slash, as the default
                    // has.
                    StringBuilder builder = new StringBuilder();
                    builder.append("innobackupex ");
                    builder.append(" --user=").append(userName).append(" ");
                    builder.append(" --password='").append(password).append("' ");
                    builder.append(" --defaults-file=").append(getMysqlCnfFilePath()).append(" ");
                    builder.append(" --stream=tar ");
                    builder.append(" ").append(backupPath).append(" ");
                    builder.append(" | gzip ");
                    builder.append("  1>").append(backupPath).append(backUpFileName).append(" ");
                    String commond = builder.toString();
                    // The command goes through /bin/sh -c so that the pipe and the redirection are
                    // handled by a shell rather than passed to innobackupex as arguments.
                    String [] cmds = { "/bin/sh", "-c", commond };
                    Process process = Runtime.getRuntime().exec(cmds);                      
                    final InputStream in = process.getInputStream();
                    // 读空标准输出，避免子进程阻塞
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            BufferedReader read = new BufferedReader(new InputStreamReader(in));
                            try {
                                String line = null;
                                while((line = read.readLine()) != null){
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }finally{
                                try {
                                    if(in!=null){
                                        in.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if(read!=null){
                                        read.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }                               
                    }).start();
                    // innobackupex writes its progress to stderr. This loop reads until the stream
                    // closes when the process ends, so it also serves as the wait for the backup
                    // to finish. The indexOf check must be greater than 0, so a line that starts
                    // with "completed OK" is not logged.
                    errorInputStream = process.getErrorStream();
                    read = new BufferedReader(new InputStreamReader(errorInputStream));
                    String line = null;
                    while((line = read.readLine()) != null){
                        if(line.indexOf("completed OK")>0){
                            UserCenterLogger.info( "数据库备份完成" );
                        }
                    }
                    
                    // Integer division rounds down, so a 900 KB file gives 0 MB and triggers the
                    // warning below.
                    File backFile = new File(backupPath+File.separator+backUpFileName);
                    if(backFile.exists()){
                        long fileSize = backFile.length();
                        long mb = fileSize/1024/1024;
                        if(1>mb){
                            UserCenterLogger.info("数据库备份异常。大小["+mb+"]MB");
                        }
                        backupResult = "路径["+backFile.getCanonicalPath()+"] 大小["+mb+"]MB";
                    }
                }catch (Exception e) {
                    UserCenterLogger.error("数据库备份 失败",e);
                }finally{
                    // These close only the stderr reader and stream. The stdout stream is closed
                    // by the draining thread.
                    if (read != null) {
                        try {
                            read.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (errorInputStream != null) {
                        try {
                            errorInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }else{
            UserCenterLogger.debug("无法备份数据库");
        }

        UserCenterLogger.debug("数据库备份 结束。"+backupResult);
    }
    
    private boolean preCheck4BackupDb(){
        // Backup is enabled unless the setting is explicitly false.
        boolean isEnable = ConfigUtil.getBoolean("system.db.local.backup.enable",true);
        if(!isEnable){
            UserCenterLogger.info("未开启数据库备份功能");
            return false;
        }
        
        // The config file must exist, because the same path is passed to innobackupex as
        // --defaults-file.
        String cnfFilePath = getMysqlCnfFilePath();
        File cnfFile = new File(cnfFilePath);
        if(!cnfFile.exists()){
           UserCenterLogger.info("MYSQL配置文件不存。["+cnfFilePath+"]");
           return false;
        }        
        return true;
    }
    
    private String getMysqlCnfFilePath(){
        // The configured path takes priority and is returned unchanged, even if no such file
        // exists. When it is empty, the first of the three fixed paths that exists is used. If
        // none exists, the empty configured value is returned and the precheck fails.
        String cnfFilePath = ConfigUtil.getString("system.db.local.backup.mysql.config.file");
        final String [] cnfFilePaths = {"/opt/mysql/mysql/my.cnf","/opt/znms/mysql/my.cnf","/opt/z-log/mysql/my.cnf"};
        if(StringUtils.isEmpty(cnfFilePath)){
            for (String temp : cnfFilePaths) {
                File tempFile = new File(temp);
                if(tempFile.exists()){
                    cnfFilePath = temp;
                    break;
                }
            }
        }
        return cnfFilePath;
    }
}
