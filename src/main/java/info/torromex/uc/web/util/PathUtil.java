/*
 * Finds file-system paths from where the class path lives, and picks the address this server
 * reports. The class-path root is the parent of the conf folder when that folder is a plain
 * directory; otherwise it is the location this class was loaded from, such as a jar file.
 */
package info.torromex.uc.web.util;

import java.io.File;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * 路径和地址工具类
 */
public class PathUtil {

	/**
	 * 类路径下的配置文件夹
	 */
	private static final String CONF_FOLDER = "conf";

	/**
	 * 配置文件夹（类路径下的 conf/）在文件系统中的路径，以路径分隔符结尾
	 */
	public static String getPropertyPath() {
		return new File(getClassPathRoot(), CONF_FOLDER).getAbsolutePath() + File.separator;
	}

	/**
	 * 应用根目录：类路径在 WEB-INF/classes 下时是 WEB-INF 的上级目录，否则是类路径根目录本身
	 */
	public static String getAppRootPath() {
		File classPathRoot = getClassPathRoot();
		File parent = classPathRoot.getParentFile();
		// For example, a root of /app/WEB-INF/classes gives /app; any other layout returns the
		// root itself.
		if ("classes".equals(classPathRoot.getName()) && parent != null && "WEB-INF".equals(parent.getName())
				&& parent.getParentFile() != null) {
			return parent.getParentFile().getAbsolutePath();
		}
		return classPathRoot.getAbsolutePath();
	}

	/**
	 * 本机服务地址：配置项 private.config.local.host.ip，未配置时取本机主机名解析的地址
	 */
	public static String getServerBindAddress() {
		String address = ConfigUtil.getString("private.config.local.host.ip");
		if (StringUtils.isNotBlank(address)) {
			return address.trim();
		}
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/**
	 * 类路径根目录（本类所在的类路径条目）
	 */
	private static File getClassPathRoot() {
		URL url = PathUtil.class.getClassLoader().getResource(CONF_FOLDER + "/");
		try {
			// Only a file: URL can become a File; inside a jar the URL uses the jar: protocol, so
			// the code-source location is used instead.
			if (url != null && "file".equals(url.getProtocol())) {
				return new File(url.toURI()).getParentFile();
			}
			url = PathUtil.class.getProtectionDomain().getCodeSource().getLocation();
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			throw new IllegalStateException("无法解析类路径：" + url, e);
		}
	}
}
