package info.torromex.uc.base.upgrade;

import info.torromex.uc.base.common.UserCenterLogger;

/**
 * 系统自动升级
 */
public class Upgrader {

	/**
	 * 执行升级
	 */
	public static void upgrade() {
		// TODO issue 5: the upgrade itself (compile placeholder: logs and returns, changes nothing)
		UserCenterLogger.info("upgrade: not implemented yet, nothing done.");
	}
}
