/*
 * Gives controllers a static helper that reads the logged-in administrator's user name from the
 * session object that AuthUtil returns.
 */
package info.torromex.uc.base.common;

import info.torromex.uc.web.module.security.bean.SessionBean;
import info.torromex.uc.web.util.AuthUtil;

/**
 * 控制器基类
 */
public class BaseController {

	/**
	 * 当前登录的管理员用户名，当前线程没有登录会话时返回null
	 */
	public static String getLoginUserName() {
		SessionBean sessionBean = AuthUtil.getLoginUser();
		// Both checks are needed, since a session object can exist with no user attached.
		if (sessionBean == null || sessionBean.getUser() == null) {
			return null;
		}
		return sessionBean.getUser().getUserName();
	}
}
