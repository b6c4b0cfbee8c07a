/*
 * Declares the API call record contract: insert a record per appid, count an appid's records for a
 * day string, and return TopBean lists by school code, appid or method uuid.
 */
package info.torromex.uc.web.module.bussiness.service;

import info.torromex.uc.web.module.bussiness.bean.TopBean;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

public interface ApiRecordService extends BaseService {

	public void insertApiRecord(String appid);

	public long getTotalTodayApiRecordCount(String appid, String today);
	
	public List<TopBean> getSchoolUserApiTopData(String schoolCode);
	
	public List<TopBean> getAppidTopData(String appid);
	
	public List<TopBean> getApiRecordTopData(String methodUuid);
}
