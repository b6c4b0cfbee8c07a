/*
 * Runs Upgrader.upgrade twice against a package folder under the working directory and a fresh
 * temporary upgrade folder put into ConfigUtil. The first run, with no package present, must copy
 * nothing. The second run, after a package file is written, must leave a byte-identical copy of it
 * in the upgrade folder. The old base path, the package file and any folder this test created are
 * restored in finally.
 */
package info.torromex.uc.base.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.web.util.ConfigUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 自动升级：替身升级服务器（127.0.0.1:8558，安装包目录 stubs/softdog/packages）没有新版本时不下载，有新版本时下载到升级目录
 */
public class UpgraderTest extends WebTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fetchesOnlyANewerPackage() throws Exception {
		String oldPath = ConfigUtil.getAutoUpgradeBasePath();
		File upgradeDir = tmp.newFolder("upgrade");
		ConfigUtil.put("z-uc.auto.upgrade.base.path", upgradeDir.getPath());
		File packages = new File("stubs/softdog/packages");
		// mkdirs returns false when the folder already exists, so made records whether cleanup may
		// remove it again.
		boolean made = packages.mkdirs();
		File pkg = new File(packages, "7-999999.zip");
		byte[] content = "upgrade package".getBytes(StandardCharsets.UTF_8);
		try {
			Upgrader.upgrade();
			assertEquals(0, upgradeDir.list().length);

			Files.write(pkg.toPath(), content);
			Upgrader.upgrade();
			assertArrayEquals(content, Files.readAllBytes(new File(upgradeDir, pkg.getName()).toPath()));
		} finally {
			pkg.delete();
			if (made) {
				packages.delete();
			}
			ConfigUtil.put("z-uc.auto.upgrade.base.path", oldPath);
		}
	}
}
