/*
 * Declares the contract for API permission records. It covers paging, lookup by uuid, by uuid with
 * appid, or by appid with appkey, and adding and updating records. It also covers single and batch
 * deletes, listing all records, and loading the permission-method cache.
 */
package info.torromex.uc.web.module.bussiness.service;

import info.torromex.uc.base.entity.ApiPermission;
import info.torromex.uc.web.module.common.page.Pager;
import info.torromex.uc.web.module.common.service.BaseService;

import java.util.List;

public interface ApiPermissionService extends BaseService{
     public  Pager findPageList(Pager pager);
     public ApiPermission findByUuid(String uniqueId);
     public void update(ApiPermission ap);
     public void add(ApiPermission apiPermission);
     public ApiPermission findByCondition(String apiPermissionUuid, String appid) ;
     public void deleteByPrimaryKey(String uniqueId);
     public void deleteByUuidList(List<String> uuids);
     
     public ApiPermission findByAppidAndAppkey(String appid, String appkey);
     
     public List<ApiPermission> findAll();
     
     public void loadAPiPermissionMethodCache();
     
}
