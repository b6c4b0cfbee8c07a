/*
 * Spring service that passes each LDAP configuration call straight to the injected mapper; only
 * getLdapConfigInfo adds logic of its own, choosing one configuration from the full list.
 */
package info.torromex.uc.web.module.system.service.impl;

import info.torromex.uc.base.dao.LdapConfigInfoMapper;
import info.torromex.uc.base.entity.LdapConfigInfo;
import info.torromex.uc.web.module.system.service.LdapConfigInfoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * LDAP配置目录
 *
 */
@Service("ldapConfigInfoService")
public class LdapConfigInfoServiceImpl implements LdapConfigInfoService{
	@Autowired
	private LdapConfigInfoMapper ldapConfigInfoMapper;
	
	@Override
	public int insertLdapConfigInfo(LdapConfigInfo ldapConfigInfo) {
		return ldapConfigInfoMapper.insert(ldapConfigInfo);
	}

	@Override
	public List<LdapConfigInfo> findAll() {
		return ldapConfigInfoMapper.findAll();
	}

	@Override
	public int updateLdapConfigInfoByPrimaryKey(LdapConfigInfo ldapConfigInfo) {
		return ldapConfigInfoMapper.updateByPrimaryKey(ldapConfigInfo);
	}

	@Override
	public LdapConfigInfo findLdapConfigInfoByUuid(String ldapConfigInfoUuid) {
		// The uuid is used as the primary key, so this and findLdapConfigInfoByUuidAndSchoolCode
		// differ only in the extra school code match.
		return ldapConfigInfoMapper.findByPrimaryKey(ldapConfigInfoUuid);
	}
	
	@Override
	public LdapConfigInfo findLdapConfigInfoByUuidAndSchoolCode(String ldapConfigInfoUuid, String schoolCode) {
		return ldapConfigInfoMapper.findByKeyAndSchoolCode(ldapConfigInfoUuid, schoolCode);
	}

	@Override
	public LdapConfigInfo findLdapConfigInfoBySchoolCode(String schoolCode) {
		return ldapConfigInfoMapper.findBySchoolCode(schoolCode);
	}

	@Override
	public LdapConfigInfo getLdapConfigInfo() {
		List<LdapConfigInfo> ldapConfigList = ldapConfigInfoMapper.findAll();
		// The first row findAll returns is used, so with several rows the choice follows the
		// mapper's query order.
		if(null != ldapConfigList && !ldapConfigList.isEmpty()){
    		return ldapConfigList.get(0);
    	}
		// A null or empty list yields an empty LdapConfigInfo instead of null, so callers need no
		// null check but must cope with unset fields.
		return new LdapConfigInfo();
	}
}
