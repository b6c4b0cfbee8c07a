/*
 * Declares the contract for recording API calls by method name, counting records between a start
 * and end time string, and returning TopBean rankings selected by a type string.
 */
package info.torromex.uc.web.module.bussiness.service;

import info.torromex.uc.web.module.bussiness.bean.TopBean;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

public interface ApiRecordService extends BaseService {

	public void insertApiRecord(String apiMethodName);

	public long getTotalTodayApiRecordCount(String startTime, String endTime);
	
	public List<TopBean> getSchoolUserApiTopData(String type);
	
	public List<TopBean> getAppidTopData(String type);
	
	public List<TopBean> getApiRecordTopData(String type);
}
