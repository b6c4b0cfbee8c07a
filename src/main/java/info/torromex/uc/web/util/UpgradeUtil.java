/*
 * Asks a remote upgrade service where this installation can upgrade. It reads the school code from
 * configuration and the system version from the first row of the version table, then posts both
 * with a fixed system code. It returns resultMsg only when resultCode is "200".
 */
package info.torromex.uc.web.util;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.dao.SystemVersionMapper;
import info.torromex.uc.base.entity.SystemVersion;
import info.torromex.uc.base.util.SpringContextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 系统更新帮助类
 */
public class UpgradeUtil {
    static SystemVersionMapper systemVersionMapper;
    static {
        // The mapper is looked up from Spring when the class loads, so the context must already be
        // started.
        systemVersionMapper = (SystemVersionMapper) SpringContextUtil.getBean("systemVersionMapper");
    }

    /*
     * 获取更新信息
     * @return 更新地址
     */
    public static String getUpgradeUrl () {
        // The empty string is the answer for every path that does not end in a "200" response.
        String result = "";

        try {
            String schoolCode = ConfigUtil.getString("public.config.system.schoolCode");

            List<SystemVersion> versionList = systemVersionMapper.findAll();
            String systemVersion = "";
            // Only the first returned row is used. With no rows the version stays empty and no
            // request is sent.
            if (null != versionList && versionList.size() > 0) {
                systemVersion = versionList.get(0).getSystemVersionValue();
            }

            String upgradeUrl = ConfigUtil.getString("public.config.softDog.base.url", "http://www.upgrade-server.example:8558") + "/soft-dog/rest/check/update/version";

            UserCenterLogger.info("更新版本，参数：schoolCode[" + schoolCode + "] systemVersion[" + systemVersion + "] upgradeUrl[" + upgradeUrl + "]");

            // If the school code or version is empty, the request is skipped and "" is returned.
            if (StringUtils.isNotEmpty(schoolCode) && StringUtils.isNotEmpty(systemVersion) && StringUtils.isNotEmpty(upgradeUrl)) {
                ApiClientUtil apiClientUtil = new ApiClientUtil(upgradeUrl);

                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("schoolCode", schoolCode);
                paramMap.put("systemCode", "7");
                paramMap.put("systemVersion", systemVersion);

                String requestResult = apiClientUtil.post(paramMap);

                UserCenterLogger.info("更新版本，结果：[" + requestResult + "]");

                JSONObject jsonObject = JSONObject.fromObject(requestResult);
                // optString yields "" for a missing key, so a response without resultCode leaves
                // the result empty.
                if (StringUtils.equals("200", jsonObject.optString("resultCode"))) {
                    result = jsonObject.optString("resultMsg");
                }
            }
        } catch (Exception e) {
            UserCenterLogger.error(e);
        }

        return result;
    }
}
