/*
 * Looks up and pages school records through the mapper, and in batches sets a school's managed
 * flag (1 in the deploy batch, 0 in the undeploy batch). Each flag change is followed by a rebuild
 * of that school's cache entry. The entry is built from the row read back from the database plus
 * the school's root user group as trimmed JSON. The class-level annotation runs each public call
 * in one transaction that rolls back on any Exception. Cache-refresh errors are caught and logged,
 * so they never undo the flag update.
 */
package info.torromex.uc.web.module.system.service.impl;

import info.torromex.uc.api.bean.SchoolInfoBean;
import info.torromex.uc.api.bean.UserGroupApiBean;
import info.torromex.uc.base.cache.CacheManager;
import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheEnums;
import info.torromex.uc.base.dao.SchoolMapper;
import info.torromex.uc.base.entity.School;
import info.torromex.uc.base.entity.UserGroup;
import info.torromex.uc.web.module.bussiness.service.UserGroupService;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;
import info.torromex.uc.web.module.system.service.SchoolService;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
@Service("schoolService")
public class SchoolServiceImpl extends BaseServiceImpl implements SchoolService {
	@Autowired
	private SchoolMapper schoolMapper;
	@Autowired
	private UserGroupService userGroupService;

	@Override
	public List<School> findAll() {
		return schoolMapper.findAll();
	}

	@Override
	public School findBySchoolCode(String schoolCode) {
		return schoolMapper.findBySchoolCode(schoolCode);
	}

	@Override
	public Pager<School> findPageList(Pager<School> pager) {
		JSONArray searchCondition = null;
		// A non-empty search string is parsed as a JSON array; the same condition goes to both the
		// page query and the count, so the total matches the filtered rows, and an empty search
		// passes null to both.
		if (pager != null && !StringUtils.isEmpty(pager.getSearch())) {
			searchCondition = JSONArray.fromObject(pager.getSearch());
		}
		List<School> list = schoolMapper.findPageList(pager, searchCondition);
		pager.setRows(list);
		pager.setTotal(schoolMapper.getCount(searchCondition));
		return pager;
	}

	@Override
	public School selectByPrimaryKey(Integer schoolId) {
		return schoolMapper.selectByPrimaryKey(schoolId);
	}

	// 批量部署学校
	@Override
	public void setDeployBatchSchool(List<String> schoolIds) {
		// Each id is parsed with Integer.valueOf; a non-numeric id throws NumberFormatException,
		// which rolls back the flag updates already made in this batch.
		for (String schoolId : schoolIds) {
			schoolMapper.updateSchoolHaveManage(Integer.valueOf(schoolId), 1);
			// Runs after the update in the same transaction, so the row read back already carries
			// the new flag.
			updateSchoolCache(Integer.valueOf(schoolId));
		}
	}

	// 更新school缓存
	public void updateSchoolCache(Integer schoolId) {
		// Any exception here, such as an unknown id giving a null school, is only logged; the
		// cache entry is then not saved and the batch loop continues.
		try {
			School school = schoolMapper.selectByPrimaryKey(schoolId);
			SchoolInfoBean bean = new SchoolInfoBean();
			UserGroup userGroup = userGroupService
					.findRootBySchoolCode(school.getSchoolCode());
			// With no root group, the bean's userGroup field is left unset.
			if (null != userGroup) {
				UserGroupApiBean userGroupBean = new UserGroupApiBean(userGroup);
				bean.setUserGroup(JSONObject.fromObject(userGroupBean,
						getUserGrouBeanJsoncofig()).toString());
			}
			bean.setSchoolCode(school.getSchoolCode());
			bean.setSchoolName(school.getSchoolName());
			bean.setHaveManage(school.getHaveManage());
			CacheManager.getSchoolCache().save(bean,
					CacheEnums.CACHE_PRIMARY_KEY.SCHOOL);
		} catch (Exception e) {
			e.printStackTrace();
			UserCenterLogger.error(e);
		}

	}

	public JsonConfig getUserGrouBeanJsoncofig() {
		JsonConfig jsonCfg = new JsonConfig();
		// Keeping json-lib's default excludes still drops properties such as class and metaClass,
		// on top of the listed fields.
		jsonCfg.setIgnoreDefaultExcludes(false); // 设置默认忽略
		jsonCfg.setExcludes(new String[] { "schoolCode", "description",
				"fatherNodeUuid", "createTime", "updateTime", "haveSub",
				"statusString", "subGroup", "handler" });
		// LENIENT ends a reference cycle with an empty value instead of throwing during
		// serialization.
		jsonCfg.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		return jsonCfg;
	}

	// 批量未部署学校
	@Override
	public void setUndeployBatchSchool(List<String> schoolIds) {
		for (String schoolId : schoolIds) {
			// Same path as the deploy batch, but sets the flag to 0.
			schoolMapper.updateSchoolHaveManage(Integer.valueOf(schoolId), 0);
			updateSchoolCache(Integer.valueOf(schoolId));
		}
	}

}
