package info.torromex.uc.web.module.system.service;

import info.torromex.uc.base.entity.SecretKeyInfo;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.BaseService;

import javax.servlet.http.HttpServletRequest;

/**
 * 密钥管理服务类
 * 
 */
public interface SecretKeyService extends BaseService {

	/**
	 * 根据页码分页查询列表信息
	 * 
	 * @param pager
	 *            Pager对象
	 * @return
	 */
	Pager<SecretKeyInfo> findPageList(Pager<SecretKeyInfo> pager);
	
	/**
	 * Takes the HTTP request along with the entity and returns a String. Delete and lookup below
	 * address a key by its uuid, the last-use update by its version.
	 */
	String addSecretKeyInfo(HttpServletRequest request,SecretKeyInfo secretKeyInfo);
	
	void updateSecretKeyLastUseTime(String version);
	
	void deleteByPrimaryKey(String uuid);
	
	SecretKeyInfo findByPrimaryKey(String uuid);
	
	void initSecretKeyInfo();
	
	SecretKeyInfo findByVersion(String secretVersion);

}
