/*
 * Keeps two cached API structures current. Every five minutes, after a five-minute start delay,
 * ApiPermissionService reloads the method permission cache. At 23:55 each day, every cached
 * school-user API bean and appid bean has its day count set to "0". Its week and month counts are
 * also set to "0" when today's yyyy-MM-dd string matches the computed week or month boundary, and
 * each bean is then saved back under its primary key. Any exception from either cache loop is
 * printed and logged, and the remaining beans are skipped.
 */
package info.torromex.uc.base.job;

import info.torromex.uc.api.bean.AppidApiBean;
import info.torromex.uc.api.bean.SchoolUserApiBean;
import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.util.DateUtil;
import info.torromex.uc.web.module.bussiness.service.ApiPermissionService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * @description UC其他作业任务
 */
@Service
@DisallowConcurrentExecution
public class UserCenterJob {

    @Autowired
    private ApiPermissionService apiPermissionService;

    /**
     * 更新Api Method 权限缓存
     */
    @Scheduled(initialDelay = 300000, fixedDelay = 300000)
    public void loadAPiPermissionMethodCache() {
        apiPermissionService.loadAPiPermissionMethodCache();
    }

    /**
     * 每天23点55分执行
     */
    @Scheduled(cron = "0 55 23 * * ?")
    public void changeHomePageCache() {
        try {
            // findAll's result is copied into a new list before each bean is saved back into the
            // same cache; a null result fails in this constructor and lands in the catch.
            List<SchoolUserApiBean> userApiList = new ArrayList<SchoolUserApiBean>(
                CacheManager.getSchoolUserApiCache().findAll(CacheEnums.CACHE_PRIMARY_KEY.SCHOOL_USER_API));
            // 获取本周结束次日和本月末日期
            String weekEndTime = DateUtil.dateToStr(DateUtil.getNextDay(DateUtil.getNowWeekEnd(new Date())),"yyyy-MM-dd");
            // The month boundary is getMonthEnd(today) in yyyy-MM-dd; month counts reset only when
            // that string equals today's.
            String monthEndTime = DateUtil.dateToStr(DateUtil.getMonthEnd(new Date()),"yyyy-MM-dd");
            if (null != userApiList && userApiList.size() > 0) {
                for (SchoolUserApiBean schoolUserApiBean : userApiList) {
                    // 重置为0，凌晨23:55开始统计。
                    schoolUserApiBean.setDayCount(String.valueOf(0));
                
                    if (weekEndTime.equals(DateUtil.dateToStr(new Date(),"yyyy-MM-dd"))) {
                        schoolUserApiBean.setWeekCount(String.valueOf(0));
                    }
                    if (monthEndTime.equals(DateUtil.dateToStr(new Date(),"yyyy-MM-dd"))) {
                        schoolUserApiBean.setMonthCount(String.valueOf(0));
                    }
                    // Every bean is saved back, even one whose only change is the day count.
                    CacheManager.getSchoolUserApiCache().save(schoolUserApiBean,CacheEnums.CACHE_PRIMARY_KEY.SCHOOL_USER_API);
                }
            }
            // The appid cache gets the same resets, using the week and month boundaries computed
            // above.
            List<AppidApiBean> appidList = new ArrayList<AppidApiBean>(
                    CacheManager.getAppidApiCache().findAll(CacheEnums.CACHE_PRIMARY_KEY.APPID));
                if (null != appidList && appidList.size() > 0) {
                    for (AppidApiBean appidApiBean : appidList) {
                        appidApiBean.setDayCount(String.valueOf(0));
                        if (weekEndTime.equals(DateUtil.dateToStr(new Date(),"yyyy-MM-dd"))) {
                            appidApiBean.setWeekCount(String.valueOf(0));
                        }
                        if (monthEndTime.equals(DateUtil.dateToStr(new Date(),"yyyy-MM-dd"))) {
                            appidApiBean.setMonthCount(String.valueOf(0));
                        }
                        CacheManager.getAppidApiCache().save(appidApiBean,CacheEnums.CACHE_PRIMARY_KEY.APPID);
                    }
                }
        } catch (Exception e) {
            // 打印错误
            e.printStackTrace();
            // The exception is logged after its stack trace is printed; the job then ends until
            // its next scheduled run.
            UserCenterLogger.error(e);
        }

    }

}
