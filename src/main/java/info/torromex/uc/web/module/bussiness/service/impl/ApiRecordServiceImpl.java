/*
 * Logs each API call as a row with a timestamp and builds ranked usage lists. The school and appid
 * rankings read day, week or month counters from cache entries and sort them largest first with
 * reSortList. The method-name ranking works out a date range, asks the mapper for counts in it,
 * and swaps each stored method name for its entry in a constant map. In every ranking method,
 * "day" and "week" pick those periods and any other type value, null included, means the current
 * month.
 */
package info.torromex.uc.web.module.bussiness.service.impl;

import info.torromex.uc.api.bean.AppidApiBean;
import info.torromex.uc.api.bean.SchoolUserApiBean;
import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.constants.UcConstantsMap;
import info.torromex.uc.base.dao.ApiRecordMapper;
import info.torromex.uc.base.entity.ApiRecord;
import info.torromex.uc.base.util.DateUtil;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.module.bussiness.bean.TopBean;
import info.torromex.uc.web.module.bussiness.service.ApiRecordService;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;
import info.torromex.uc.web.module.system.service.SchoolService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method joins an existing transaction or starts one, and any exception rolls it
 * back, so a failed insert leaves no row.
 */
@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("apiRecordService")
public class ApiRecordServiceImpl extends BaseServiceImpl implements
		ApiRecordService {

	@Autowired
	private ApiRecordMapper apiRecordMapper;
	
	@Autowired
	private SchoolService schoolService;

	@Override
	public void insertApiRecord(String apiMethodName) {
		// Each call gets a new GUID key and the current server time; the caller supplies only the
		// method name.
		ApiRecord apiRecord = new ApiRecord();
		apiRecord.setApiRecordUuid(UUIDGenerator.getGUID());
		apiRecord.setApiMethodName(apiMethodName);
		apiRecord.setCreateTime(new Date());
		apiRecordMapper.insert(apiRecord);
	}

	@Override
	public long getTotalTodayApiRecordCount(String startTime, String endTime) {
		// The bounds go to the mapper unchanged, so their format and range are up to the caller.
		return apiRecordMapper.getTotalTodayApiRecordCount(startTime, endTime);
	}

	@Override
	public List<TopBean> getSchoolUserApiTopData(String type) {
		
		
		// Copying into a new ArrayList means the later sort reorders this list, not the cache's
		// own collection.
		List<SchoolUserApiBean> beanList = new ArrayList<SchoolUserApiBean>(CacheManager
				.getSchoolUserApiCache().findAll(CacheEnums.CACHE_PRIMARY_KEY.SCHOOL_USER_API));
		List<TopBean> countList = new ArrayList<TopBean>();
		
		if (null != beanList && beanList.size() > 0) {
			// The three loops differ only in which counter they read.
			if ("day".equals(type)) {
				for (SchoolUserApiBean bean : beanList) {
					TopBean topBean = new TopBean();
					// Looks up the school once for each cached entry, so names come from the
					// school records as they are at call time.
					topBean.setName(schoolService.findBySchoolCode(bean.getSchoolCode()).getSchoolName());
					topBean.setCount(Long.valueOf(bean.getDayCount()));
					countList.add(topBean);
				}
			} else if ("week".equals(type)) {
				for (SchoolUserApiBean bean : beanList) {
					TopBean topBean = new TopBean();
					topBean.setName(schoolService.findBySchoolCode(bean.getSchoolCode()).getSchoolName());
					topBean.setCount(Long.valueOf(bean.getWeekCount()));
					countList.add(topBean);
				}
			} else {
				for (SchoolUserApiBean bean : beanList) {
					TopBean topBean = new TopBean();
					topBean.setName(schoolService.findBySchoolCode(bean.getSchoolCode()).getSchoolName());
					topBean.setCount(Long.valueOf(bean.getMonthCount()));
					countList.add(topBean);
				}
			}
				
			// The sort runs only when the cache had entries; an empty cache gives an empty list.
			reSortList(countList);
		}
		
		return countList;
	}

	@Override
	public List<TopBean> getAppidTopData(String type) {
		List<AppidApiBean> beanList = new ArrayList<AppidApiBean>(CacheManager
				.getAppidApiCache().findAll(CacheEnums.CACHE_PRIMARY_KEY.APPID));
		List<TopBean> countList = new ArrayList<TopBean>();
		
		if (null != beanList && beanList.size() > 0) {
			if ("day".equals(type)) {
				for (AppidApiBean bean : beanList) {
					TopBean topBean = new TopBean();
					// The appid itself serves as the display name, with no lookup.
					topBean.setName(bean.getAppid());
					topBean.setCount(Long.valueOf(bean.getDayCount()));
					countList.add(topBean);
				}
					
			} else if ("week".equals(type)) {
				for (AppidApiBean bean : beanList) {
					TopBean topBean = new TopBean();
					topBean.setName(bean.getAppid());
					topBean.setCount(Long.valueOf(bean.getWeekCount()));
					countList.add(topBean);
				}
			} else {
				for (AppidApiBean bean : beanList) {
					TopBean topBean = new TopBean();
					topBean.setName(bean.getAppid());
					topBean.setCount(Long.valueOf(bean.getMonthCount()));
					countList.add(topBean);
				}
			}
				
			reSortList(countList);
		}
		
		return countList;
	}
	
	/**
	 * Sorts in place in descending order of count: counts 3, 9, 5 come out as 9, 5, 3.
	 */
	private void reSortList(List<TopBean> countList)
	{
		Collections.sort(countList, new Comparator<TopBean>() {
			@Override
			public int compare(TopBean o1, TopBean o2) {
				if(o1.getCount() > o2.getCount()) {
					return -1;
				} else if(o1.getCount() == o2.getCount()) {
					return 0;
				} else {
					return 1;
				}
			}			
		});
	}
	
	@Override
	public List<TopBean> getApiRecordTopData(String type) {
		String startTime = "";
		String endTime = "";
		// Bounds are formatted as strings in DateUtil.DEFAULT_PATTERN because the mapper takes
		// string arguments.
		if ("day".equals(type)) {
			startTime = DateUtil.dateToStr(DateUtil.getDayStart(new Date()), DateUtil.DEFAULT_PATTERN);
			endTime = DateUtil.dateToStr(DateUtil.getDayEnd(new Date()), DateUtil.DEFAULT_PATTERN);
		} else if ("week".equals(type)) {
			// Both week bounds are the current week's start and end, each moved one day later by
			// getNextDay.
			startTime = DateUtil.dateToStr(
					DateUtil.getNextDay(DateUtil.getNowWeekStart(new Date()))
					, DateUtil.DEFAULT_PATTERN);
			endTime = DateUtil.dateToStr(
					DateUtil.getNextDay(DateUtil.getNowWeekEnd(new Date()))
					, DateUtil.DEFAULT_PATTERN);
		} else {
			startTime = DateUtil.dateToStr(DateUtil.getMonthStart(new Date()), DateUtil.DEFAULT_PATTERN);
			endTime = DateUtil.dateToStr(DateUtil.getMonthEnd(new Date()), DateUtil.DEFAULT_PATTERN);
		}
		// Rows come back with their name set to the stored method name, as written by
		// insertApiRecord.
		List<TopBean> beanList = apiRecordMapper.getApiRecordTopData(startTime, endTime);
		Map<String, String> apiMethodNameMap = UcConstantsMap.getApiMethodNameMap();
		for (TopBean topBean : beanList) {
			// Swaps each stored name for its display name from the map; a name with no map entry
			// becomes null.
			topBean.setName(apiMethodNameMap.get(topBean.getName()));
		}
		return beanList;
	}

}
