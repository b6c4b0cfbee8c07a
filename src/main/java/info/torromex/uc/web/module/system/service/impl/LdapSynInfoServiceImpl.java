/*
 * Spring service that forwards each LDAP attribute-mapping call unchanged to the injected mapper,
 * adding no checks of its own; lookups and deletion are keyed by school code, optionally narrowed
 * by attribute type.
 */
package info.torromex.uc.web.module.system.service.impl;

import info.torromex.uc.base.dao.LdapSynInfoMapper;
import info.torromex.uc.base.entity.LdapSynInfo;
import info.torromex.uc.web.module.system.service.LdapSynInfoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * LDAP映射属性配置 <br/>
 *
 */
@Service("ldapSynInfoService")
public class LdapSynInfoServiceImpl implements LdapSynInfoService{
	@Autowired
	private LdapSynInfoMapper ldapSynInfoMapper;
	
	@Override
	public void deleteAllBySchoolCode(String schoolCode) {
		// Deletion is keyed by school code alone, so one school's mappings can be cleared here and
		// re-inserted one at a time with addLdapSynInfo.
		ldapSynInfoMapper.deleteAllBySchoolCode(schoolCode);
	}

	@Override
	public List<LdapSynInfo> findAllSynInfoBySchoolCode(String schoolCode) {
		return ldapSynInfoMapper.findAllBySchoolCode(schoolCode);
	}
	
	@Override
	public List<LdapSynInfo> findAllSynInfoByTypeAndSchoolCode(int attrType, String schoolCode) {
		return ldapSynInfoMapper.selectByAttrTypeAndSchoolCode(attrType, schoolCode);
	}

	@Override
	public int addLdapSynInfo(LdapSynInfo ldapSynInfo) {
		return ldapSynInfoMapper.insert(ldapSynInfo);
	}
}
