package info.torromex.uc.web.module.security.service;

import info.torromex.uc.base.entity.User;

/**
 * Description: 登录Service
 */
public interface LoginService {

	/**
	 * 登录
	 * 
	 * @param adminId
	 * @param password
	 */
	public User login(String adminId, String password, String ip);

	/**
	 * 查询当前ip是否支持登录
	 * @param administratorUuid
	 * @param ip
	 * @return
	 */
	public boolean checkIpValid(String administratorUuid,String ip);
	
	String getRoleName(String roleId);
}
