/*
 * Keeps secret key records in the database and copies each key's version and private key into the
 * in-memory store held by APIUtil. At startup, initSecretKeyInfo fills that store with the public
 * key record and every private key. After that, add and delete keep the store in step with inserts
 * and deletes. Key records are paged with the same JSON search condition scheme used for schools.
 */
package info.torromex.uc.web.module.system.service.impl;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.dao.PublicKeyInfoMapper;
import info.torromex.uc.base.dao.SecretKeyInfoMapper;
import info.torromex.uc.base.entity.PublicKeyInfo;
import info.torromex.uc.base.entity.SecretKeyInfo;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;
import info.torromex.uc.web.module.system.bean.PrivateKeyInfoBean;
import info.torromex.uc.web.module.system.bean.PublicKeyInfoBean;
import info.torromex.uc.web.module.system.service.SecretKeyService;
import info.torromex.uc.web.util.APIUtil;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("secretKeyService")
public class SecretKeyServiceImpl extends BaseServiceImpl implements
		SecretKeyService {
	@Autowired
	private SecretKeyInfoMapper secretKeyInfoMapper;
	@Autowired
	private PublicKeyInfoMapper publicKeyInfoMapper;

	@Override
	public Pager<SecretKeyInfo> findPageList(Pager<SecretKeyInfo> pager) {
		// A non-empty search string becomes a JSON array condition shared by the page query and
		// the count. Otherwise null is passed and nothing is filtered.
		JSONArray searchCondition = null;
		if (pager != null && !StringUtils.isEmpty(pager.getSearch())) {
			searchCondition = JSONArray.fromObject(pager.getSearch());
		}
		List<SecretKeyInfo> list = secretKeyInfoMapper.findPageList(pager,
				searchCondition);
		pager.setRows(list);
		pager.setTotal(secretKeyInfoMapper.getCount(searchCondition));
		return pager;
	}


	
	@Override
	public String addSecretKeyInfo(HttpServletRequest request,
			SecretKeyInfo secretKeyInfo) {
		// An empty version returns result code 201 as JSON, without inserting or caching anything.
		if (StringUtils.isEmpty(secretKeyInfo.getVersion())) {
			return "{\"resultCode\":201,\"resultMsg\":\"已经存在相同的版本号\"}";
		}
		// These server-side fields are set here whatever the caller sent: a new GUID key,
		// isDefault 0, creation and last-use time set to now, and the client address as the
		// creating host.
		secretKeyInfo.setLastUseDate(new Date());
		secretKeyInfo.setSecretKeyUuid(UUIDGenerator.getGUID());
		secretKeyInfo.setIsDefault(0);
		secretKeyInfo.setCreateHost(request.getRemoteAddr());
		secretKeyInfo.setCreateTime(new Date());
		secretKeyInfoMapper.insert(secretKeyInfo);
		UserCenterLogger.addManagerLog("添加密钥成功,版本["
				+ secretKeyInfo.getVersion() + "]");
		PrivateKeyInfoBean privateKeyInfoBean = new PrivateKeyInfoBean();
		privateKeyInfoBean.setVersion(secretKeyInfo.getVersion());
		privateKeyInfoBean.setPrivateKey(secretKeyInfo.getPrivateKey());
		// Copies the new key into the APIUtil store, so the store matches what initSecretKeyInfo
		// would load from the table; the caller then gets result code 200 as JSON.
		APIUtil.addPrivateKey(privateKeyInfoBean);
		return "{\"resultCode\":200}";
	}

	@Override
	public void updateSecretKeyLastUseTime(String version) {
		SecretKeyInfo secretKeyInfo = secretKeyInfoMapper
				.findSecretKeyByVersion(version);
		// An unknown version is ignored without any message. Otherwise the whole row is written
		// back with the new last-use date.
		if (null != secretKeyInfo) {
			secretKeyInfo.setLastUseDate(new Date());
			secretKeyInfoMapper.updateByPrimaryKey(secretKeyInfo);
		}
	}

	@Override
	public void deleteByPrimaryKey(String secretKeyUuid) {
		// The row is read before it is deleted, because its version and private key are needed
		// afterwards to remove the matching entry from the APIUtil store.
		SecretKeyInfo secretKeyInfo = secretKeyInfoMapper
				.selectByPrimaryKey(secretKeyUuid);
		secretKeyInfoMapper.deleteByPrimaryKey(secretKeyUuid);
		// 删除缓存信息
		PrivateKeyInfoBean privateKeyInfoBean = new PrivateKeyInfoBean();
		privateKeyInfoBean.setVersion(secretKeyInfo.getVersion());
		privateKeyInfoBean.setPrivateKey(secretKeyInfo.getPrivateKey());
		APIUtil.deletePrivateKey(privateKeyInfoBean);

	}

	@Override
	public SecretKeyInfo findByPrimaryKey(String secretKeyUuid) {
		return secretKeyInfoMapper.selectByPrimaryKey(secretKeyUuid);
	}

	@Override
	public void initSecretKeyInfo() {
		// findPublicKeyInfo yields a single record, which is cached before any private key is
		// loaded.
		PublicKeyInfo publicKeyInfo = publicKeyInfoMapper.findPublicKeyInfo();
		PublicKeyInfoBean publicKeyInfoBean = new PublicKeyInfoBean(
				publicKeyInfo.getPublicKey(), publicKeyInfo.getVersion());
		// 缓存PublicKeyInfoBean信息
		APIUtil.setPublicKeyInfoBean(publicKeyInfoBean);
		List<SecretKeyInfo> list = secretKeyInfoMapper.findAll();
		// Every stored key is added to the store by version, whatever its isDefault flag.
		for (SecretKeyInfo secretKeyInfo : list) {
			PrivateKeyInfoBean privateKeyInfoBean = new PrivateKeyInfoBean();
			privateKeyInfoBean.setPrivateKey(secretKeyInfo.getPrivateKey());
			privateKeyInfoBean.setVersion(secretKeyInfo.getVersion());
			APIUtil.addPrivateKey(privateKeyInfoBean);
		}
	}

	@Override
	public SecretKeyInfo findByVersion(String version) {
		return secretKeyInfoMapper.findSecretKeyByVersion(version);
	}

}
