/*
 * Downloads an upgrade package. It asks UpgradeUtil for a URL and fetches it over HTTP with a 10 s
 * connect and 60 s read timeout. The body is written into the directory from
 * ConfigUtil.getAutoUpgradeBasePath, named after the last path segment. An empty URL, a non-200
 * status, a missing file name or a directory that cannot be created is logged and returns without
 * throwing. Other exceptions are logged too, and an opened connection is disconnected in the
 * finally block.
 */
package info.torromex.uc.base.upgrade;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.web.util.ConfigUtil;
import info.torromex.uc.web.util.UpgradeUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.lang.StringUtils;

/**
 * 系统自动升级
 */
public class Upgrader {

	/**
	 * 执行升级：向升级服务器查询升级地址，有新版本时把升级包下载到升级目录
	 */
	public static void upgrade() {
		String upgradeUrl = UpgradeUtil.getUpgradeUrl();
		if (StringUtils.isEmpty(upgradeUrl)) {
			UserCenterLogger.info("没有新版本，不升级。");
			return;
		}

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(upgradeUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			// getResponseCode sends the request and waits for the reply. Only 200 counts as
			// success; any other code, redirects included, ends the upgrade.
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				UserCenterLogger.error("下载升级包失败，地址[" + upgradeUrl + "] HTTP[" + status + "]");
				return;
			}

			// 升级包文件名取地址的最后一段
			String path = URLDecoder.decode(conn.getURL().getPath(), "UTF-8");
			// Takes the text after the last '/', e.g. "/pkg/uc-2.zip" gives "uc-2.zip", while a
			// path ending in '/' gives an empty name and is rejected next.
			String fileName = path.substring(path.lastIndexOf('/') + 1);
			if (StringUtils.isEmpty(fileName)) {
				UserCenterLogger.error("升级地址中没有文件名[" + upgradeUrl + "]");
				return;
			}

			File dir = new File(ConfigUtil.getAutoUpgradeBasePath());
			if (!dir.exists() && !dir.mkdirs()) {
				UserCenterLogger.error("无法创建升级目录[" + dir.getAbsolutePath() + "]");
				return;
			}
			File target = new File(dir, fileName);
			InputStream in = conn.getInputStream();
			try {
				// REPLACE_EXISTING overwrites a package of the same name left in the directory by
				// an earlier run instead of failing.
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			UserCenterLogger.info("升级包已下载到[" + target.getAbsolutePath() + "]");
		} catch (Exception e) {
			UserCenterLogger.error("下载升级包错误，地址[" + upgradeUrl + "]", e);
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
	}
}
