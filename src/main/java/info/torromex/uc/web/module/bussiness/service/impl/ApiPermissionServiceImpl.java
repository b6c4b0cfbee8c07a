/*
 * Manages API permission records and keeps three static maps in CacheMap in step with the tables:
 * permissions keyed appid_appkey, methods keyed by method URL, and permission-method links keyed
 * permissionUuid_methodUuid. loadAPiPermissionMethodCache rebuilds all three from the mappers,
 * while add, update and delete patch the permission and link maps entry by entry. Update and
 * delete read the stored record and its links to drop the old cache keys before deleting the link
 * rows. The class-level annotation runs methods in a Spring transaction with REQUIRED propagation
 * that rolls back on any Exception.
 */
package info.torromex.uc.web.module.bussiness.service.impl;

import info.torromex.uc.base.cache.CacheMap;
import info.torromex.uc.base.dao.ApiMethodMapper;
import info.torromex.uc.base.dao.ApiPermissionMapper;
import info.torromex.uc.base.dao.RApiPermissionXMethodMapper;
import info.torromex.uc.base.entity.ApiMethod;
import info.torromex.uc.base.entity.ApiPermission;
import info.torromex.uc.base.entity.RApiPermissionXMethod;
import info.torromex.uc.base.util.SpringContextUtil;
import info.torromex.uc.base.util.UUIDGenerator;
import info.torromex.uc.web.module.bussiness.service.ApiPermissionService;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.impl.BaseServiceImpl;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Transactional(propagation = Propagation.REQUIRED, rollbackFor = {
		Exception.class})
@Service("apiPermissionService")
public class ApiPermissionServiceImpl extends BaseServiceImpl implements ApiPermissionService{

	@Autowired
	private ApiPermissionMapper apiPermissionMapper;
	
	// Each link row pairs one permission uuid with one method uuid.
	@Autowired
	private RApiPermissionXMethodMapper rApiPermissionXMethodMapper;
	
	@Override
	public Pager findPageList(Pager pager) {
		JSONArray searchCondition = null;
		// A missing or empty search string leaves the condition null; otherwise it is parsed as a
		// JSON array shared by the page query and the count, so both use the same filter.
		if (pager != null && !StringUtils.isEmpty(pager.getSearch())) {
			searchCondition = JSONArray.fromObject(pager.getSearch());
		}
		List<ApiPermission> list = apiPermissionMapper.findPageList(pager,
				searchCondition);
		pager.setRows(list);
		pager.setTotal(apiPermissionMapper.getCount(searchCondition));
		return pager;
	}

	public ApiPermission findByUuid(String uniqueId){
		return apiPermissionMapper.selectByPrimaryKey(uniqueId);
	}

	public void update(ApiPermission ap) {
		String apiPermissionUuid = ap.getApiPermissionUuid();
		
		// Must run before the link rows are deleted, since it reads the current links to find
		// which cache keys to drop, and it reads the old appid and appkey, which the update below
		// may change.
		this.deleteApiPermissonMap(apiPermissionUuid);
		rApiPermissionXMethodMapper.deleteByApiPermissionUuid(apiPermissionUuid);
		
		// The link map does not exist until the cache has been loaded or a permission added, so it
		// is created on demand.
		if(null==CacheMap.apiPermissionMethodMap){
			CacheMap.apiPermissionMethodMap = new LinkedHashMap<String,RApiPermissionXMethod>();
		}
		// Re-inserts one link row and one cache entry per method; permission P with methods M1 and
		// M2 yields keys P_M1 and P_M2.
		for (ApiMethod apimethod : ap.getApiMethods()) {
			RApiPermissionXMethod rm = new RApiPermissionXMethod();
			rm.setApiPermissionUuid(ap.getApiPermissionUuid());
			rm.setMethodUuid(apimethod.getMethodUuid());
			rApiPermissionXMethodMapper.insert(rm);
			
			CacheMap.apiPermissionMethodMap.put(apiPermissionUuid+"_"+apimethod.getMethodUuid(), rm);
		}
		apiPermissionMapper.updateByPrimaryKey(ap);
		
		// Reads the row back after the update so the cache holds the stored record under its
		// current appid_appkey key, the old key having been removed above.
		ApiPermission newAp = apiPermissionMapper.selectByPrimaryKey(apiPermissionUuid);
		CacheMap.apiPermissionMap.put(newAp.getAppid()+"_"+newAp.getAppkey(), newAp);
	}

	public void add(ApiPermission apiPermission) {
		// The new GUID is set first because every link row and cache key in the loop carries it.
		String apiPermissionUuid = UUIDGenerator.getGUID();
		apiPermission.setApiPermissionUuid(apiPermissionUuid);
		apiPermission.setCreateTime(new Date());
		
		if(null==CacheMap.apiPermissionMethodMap){
			CacheMap.apiPermissionMethodMap = new LinkedHashMap<String,RApiPermissionXMethod>();
		}
		
		for (ApiMethod apimethod : apiPermission.getApiMethods()) {
			RApiPermissionXMethod rm = new RApiPermissionXMethod();
			rm.setApiPermissionUuid(apiPermission.getApiPermissionUuid());
			rm.setMethodUuid(apimethod.getMethodUuid());
			rApiPermissionXMethodMapper.insert(rm);
			
			
			CacheMap.apiPermissionMethodMap.put(apiPermissionUuid+"_"+apimethod.getMethodUuid(), rm);
		}
		// Link rows go in before the permission row; all inserts share one transaction.
		apiPermissionMapper.insert(apiPermission);
		
		if(null==CacheMap.apiPermissionMap){
			CacheMap.apiPermissionMap = new LinkedHashMap<String,ApiPermission>();
		}
		// Caches the object passed in, not a re-read row; appid a1 with appkey k1 gives key a1_k1.
		CacheMap.apiPermissionMap.put(apiPermission.getAppid()+"_"+apiPermission.getAppkey(), apiPermission);
	}
	
	public ApiPermission findByCondition(String apiPermissionUuid,String appid) {

		return apiPermissionMapper.findByCondition(apiPermissionUuid, appid);
	}


	public void deleteByPrimaryKey(String uniqueId) {
		// Cache removal comes first because it reads both the permission row and its links, which
		// the next two lines delete.
		this.deleteApiPermissonMap(uniqueId);
		rApiPermissionXMethodMapper.deleteByApiPermissionUuid(uniqueId);
		apiPermissionMapper.deleteByPrimaryKey(uniqueId);
	}

	public void deleteByUuidList(List<String> uuids) {
		// Each uuid goes through the single-record delete in turn, so an empty list does nothing.
		for(String uuid : uuids){
			deleteByPrimaryKey(uuid);
		}
		
	}
	
	public ApiPermission findByAppidAndAppkey(String appid, String appkey) {
		return apiPermissionMapper.findByAppidAndAppkey(appid, appkey);
	}

	public List<ApiPermission> findAll() {
		return apiPermissionMapper.findAll();
	}

	public void loadAPiPermissionMethodCache(){
		// Each map is replaced by a fresh one rather than cleared, so entries for rows no longer
		// in the tables disappear.
		CacheMap.apiPermissionMap = new LinkedHashMap<String,ApiPermission>();
		List<ApiPermission> apiPermissionList = this.findAll();
		if(null!=apiPermissionList && apiPermissionList.size()>0){
			for(ApiPermission apiPermission :apiPermissionList){
				CacheMap.apiPermissionMap.put(apiPermission.getAppid()+"_"+apiPermission.getAppkey(), apiPermission);
			}
		}
        
		CacheMap.apiMethodMap = new LinkedHashMap<String,ApiMethod>();
        // The method mapper is looked up from the Spring context by bean name rather than injected
        // like the other two.
        ApiMethodMapper apiMethodMapper = (ApiMethodMapper) SpringContextUtil.getBean("apiMethodMapper");
		List<ApiMethod> apiMethodList = apiMethodMapper.findAll();
		if(null!=apiMethodList && apiMethodList.size()>0){
			for(ApiMethod apiMethod :apiMethodList){
				// Methods are keyed by URL, so when two share a URL the one listed later replaces
				// the earlier.
				CacheMap.apiMethodMap.put(apiMethod.getMethodUrl(), apiMethod);
			}
		}
		
		CacheMap.apiPermissionMethodMap = new LinkedHashMap<String,RApiPermissionXMethod>();
		List<RApiPermissionXMethod> permissionMethodList = rApiPermissionXMethodMapper.findAll();
		if(null!=permissionMethodList && permissionMethodList.size()>0){
			for(RApiPermissionXMethod permissionMethod :permissionMethodList){
				// Uses the same key format as add and update, so entries from any of these paths
				// replace each other.
				CacheMap.apiPermissionMethodMap.put(permissionMethod.getApiPermissionUuid()+"_"+permissionMethod.getMethodUuid(), permissionMethod);
			}
		}
        
        

	}

	// Works from database state, so callers must run it before changing the row or its links; the
	// permission key is rebuilt from the stored appid and appkey.
	private void deleteApiPermissonMap(String apiPermissionUuid) {
		ApiPermission oldAp = apiPermissionMapper.selectByPrimaryKey(apiPermissionUuid);
		CacheMap.apiPermissionMap.remove(oldAp.getAppid()+"_"+oldAp.getAppkey());
		
		List<RApiPermissionXMethod> permissionMethodList = rApiPermissionXMethodMapper.findByApiPermissionUuid(apiPermissionUuid);
		if(null!=permissionMethodList && permissionMethodList.size()>0){
			for(RApiPermissionXMethod permissionMethod :permissionMethodList){
				CacheMap.apiPermissionMethodMap.remove(permissionMethod.getApiPermissionUuid()+"_"+permissionMethod.getMethodUuid());
			}
		}
	}

}
