package info.torromex.uc.base.cache;

import info.torromex.uc.base.entity.ApiMethod;
import info.torromex.uc.base.entity.ApiPermission;
import info.torromex.uc.base.entity.RApiPermissionXMethod;

import java.util.Map;

/**
 * 记录缓存
 */
public class CacheMap {
    
    /**
     * api权限
     */
    public static Map<String, ApiPermission> apiPermissionMap;
    
    /**
     * api方法
     */
    public static Map<String, ApiMethod> apiMethodMap;
    
    /**
     * api权限对应 api方法
     */
    public static Map<String, RApiPermissionXMethod> apiPermissionMethodMap;
}
