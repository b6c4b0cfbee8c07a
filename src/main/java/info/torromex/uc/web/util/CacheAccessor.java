package info.torromex.uc.web.util;

import info.torromex.uc.base.constants.CacheEnums;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Repository;

@Repository("cacheAccessor")
public class CacheAccessor<T> {

    @Autowired
    private RedisTemplate<String, T> redisTemplate;

    public CacheAccessor() {
    }

    /**
     * 新增一条信息
     * 
     * @param object
     * @param primaryKey
     *            主key
     * @param secondaryKey
     *            次key
     * @param keyValue
     *            主key 具体的值
     */
    public void save(T object, CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            String secondaryKey, Object keyValue) {

        this.redisTemplate.opsForHash().put(
                makeStandardKey(primaryKey.name(), secondaryKey), keyValue,
                object);
    }

    /**
     * 新增一条信息（带过期时间）
     * 
     * @param object
     * @param primaryKey
     *            主key
     * @param secondaryKey
     *            次key
     * @param keyValue
     *            主key 具体的值
     * @param expireTime
     *            过期时间（单位秒）
     */
    public void save(T object, CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            String secondaryKey, Object keyValue, Long expireTime) {

        this.redisTemplate.opsForHash().put(
                makeStandardKey(primaryKey.name(), secondaryKey), keyValue,
                object);
        this.redisTemplate.expire(
                makeStandardKey(primaryKey.name(), secondaryKey), expireTime,
                TimeUnit.SECONDS);
    }

    /**
     * 新增所有信息
     * 
     * @param primaryKey
     *            主key
     * @param secondaryKey
     *            次key
     * @param map
     */
    public void saveAll(CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            String secondaryKey, Map<Object, T> map) {
        this.redisTemplate.opsForHash().putAll(
                makeStandardKey(primaryKey.name(), secondaryKey), map);
    }

    /**
     * 新增所有信息（带过期时间）
     * 
     * @param primaryKey
     *            主key
     * @param secondaryKey
     *            次key
     * @param map
     * @param expireTime
     *            过期时间（单位秒）
     */
    public void saveAll(CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            String secondaryKey, Map<Object, T> map, Long expireTime) {
        this.redisTemplate.opsForHash().putAll(
                makeStandardKey(primaryKey.name(), secondaryKey), map);
        this.redisTemplate.expire(
                makeStandardKey(primaryKey.name(), secondaryKey), expireTime,
                TimeUnit.SECONDS);
    }

    /**
     * 新增一条信息（自定义key）
     * 
     * @param object
     * @param key
     */
    public void save(T object, String... key) {

        this.redisTemplate.opsForValue().set(makeSimpleKey(key), object);
    }

    /**
     * 获取一条信息过期时间（自定义key）
     * 
     * @param timeUnit
     * @param key
     * @return
     */
    public long getExpire(TimeUnit timeUnit, String... key) {

        return this.redisTemplate.getExpire(makeSimpleKey(key), timeUnit);
    }

    /**
     * 获取一条信息过期时间（自定义key，单位秒）
     * 
     * @param key
     * @return
     */
    public long getExpire(String... key) {

        return this.getExpire(TimeUnit.SECONDS, key);
    }

    /**
     * 新增一条信息（自定义key,带过期时间）
     * 
     * @param object
     * @param expireTime
     *            过期时间（单位秒）
     * @param key
     */
    public void save(T object, Long expireTime, String... key) {

        this.redisTemplate.opsForValue().set(makeSimpleKey(key), object);
        this.redisTemplate.expire(makeSimpleKey(key), expireTime,
                TimeUnit.SECONDS);
    }

    /**
     * 新增一条信息（自动把元素存到所有的key下）
     * 
     * @param object
     * @param primaryKey
     * @throws Exception
     * 
     *             e.g 先定义primaryKey enum CACHE_PRIMARY_KEY { Key { String[]
     *             keys = new String[] { "keyA", "keyB", "n" }; }};
     * 
     *             public class TestObj { private String keyA; private String
     *             keyB; private String n; }
     * 
     *             TestObj testObj = (TestObj)
     *             this.cacheAccessor.find(CACHE_PRIMARY_KEY
     *             .Key,"testObj","k_1");
     *             this.cacheAccessor.save(testObj,CACHE_PRIMARY_KEY.Key);
     */
    public void save(T object, CacheEnums.CACHE_PRIMARY_KEY primaryKey)
            throws Exception {

        String[] keys = primaryKey.keys;
        for (String key : keys) {
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor(key,
                    object.getClass());
            Method getMethod = propertyDescriptor.getReadMethod();
            Object keyValue = getMethod.invoke(object);
            this.redisTemplate.opsForHash().put(
                    makeStandardKey(primaryKey.name(), key), keyValue, object);
        }
    }

    /**
     * 新增一条信息（带过期时间，自动把元素存到所有的key下）
     * 
     * @param object
     * @param primaryKey
     * @param expireTime
     *            过期时间（单位秒）
     * @throws Exception
     * 
     *             e.g 先定义primaryKey enum CACHE_PRIMARY_KEY { Key { String[]
     *             keys = new String[] { "keyA", "keyB", "n" }; }};
     * 
     *             public class TestObj { private String keyA; private String
     *             keyB; private String n; }
     * 
     *             TestObj testObj = (TestObj)
     *             this.cacheAccessor.find(CACHE_PRIMARY_KEY
     *             .Key,"testObj","k_1");
     *             this.cacheAccessor.save(testObj,CACHE_PRIMARY_KEY
     *             .Key,new
     *             Long(3600));//表示过期时间为一小时(60秒*60分钟=3600秒)
     */
    public void save(T object, CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            Long expireTime) throws Exception {

        String[] keys = primaryKey.keys;
        for (String key : keys) {
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor(key,
                    object.getClass());
            Method getMethod = propertyDescriptor.getReadMethod();
            Object keyValue = getMethod.invoke(object);
            this.redisTemplate.opsForHash().put(
                    makeStandardKey(primaryKey.name(), key), keyValue, object);
            this.redisTemplate.expire(
                    makeStandardKey(primaryKey.name(), key), expireTime,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * 获取某个Hash的所有值
     * 
     * @param primaryKey
     *            主key
     * @param secondaryKey
     *            次key
     * @return Collection<T>
     */
    public Collection<T> findAll(CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            String secondaryKey) {
        return (Collection<T>) this.redisTemplate.opsForHash().entries(
                makeStandardKey(primaryKey.name(), secondaryKey)).values();
    }

    public Collection<T> findAll(CacheEnums.CACHE_PRIMARY_KEY primaryKey) {
        String key = primaryKey.keys[0];
        return (Collection<T>) this.redisTemplate.opsForHash()
                .entries(makeStandardKey(primaryKey.name(), key)).values();
    }

    /**
     * 根据主key和值删除
     * 
     * @param primaryKey
     *            主key
     * @param secondaryKey
     *            次key
     * @param keyValue
     *            主key 具体的值
     */
    public void delete(CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            String secondaryKey, Object keyValue) {
        this.redisTemplate.opsForHash().delete(
                makeStandardKey(primaryKey.name(), secondaryKey), keyValue);
    }

    /**
     * 根据自定义key直接删除
     * 
     * @param keys
     */
    public void delete(String... keys) {
        this.redisTemplate.delete(this.makeSimpleKey(keys));
    }

    /**
     * 删除一条信息（自动把元素从所有库中删除）
     * 
     * @param object
     * @param primaryKey
     * @throws Exception
     * 
     *             e.g 先定义primaryKey enum CACHE_PRIMARY_KEY { Key { String[]
     *             keys = new String[] { "keyA", "keyB", "n" }; }};
     * 
     *             public class TestObj { private String keyA; private String
     *             keyB; private String n; }
     * 
     *             TestObj testObj = (TestObj)
     *             this.cacheAccessor.find(CACHE_PRIMARY_KEY
     *             .Key,"testObj","k_1");
     *             this.cacheAccessor.delete(testObj,CACHE_PRIMARY_KEY.Key);
     */
    public void delete(T object, CacheEnums.CACHE_PRIMARY_KEY primaryKey)
            throws Exception {

        String[] keys = primaryKey.keys;
        for (String key : keys) {
            PropertyDescriptor propertyDescriptor = new PropertyDescriptor(key,
                    object.getClass());
            Method getMethod = propertyDescriptor.getReadMethod();
            Object keyValue = getMethod.invoke(object);
            this.redisTemplate.opsForHash().delete(
                    makeStandardKey(primaryKey.name(), key), keyValue);
        }
    }

    /**
     * 根据主key一次删除多个
     * 
     * @param primaryKey
     * @param secondaryKey
     */
    public void flush(CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            String secondaryKey) {
        this.redisTemplate
                .delete(makeStandardKey(primaryKey.name(), secondaryKey));
    }

    /**
     * 根据主key一次清空多个
     */
    public void flush(CacheEnums.CACHE_PRIMARY_KEY primaryKey) {
        String[] keys = primaryKey.keys;
        for (String key : keys) {
            this.redisTemplate.delete(makeStandardKey(primaryKey.name(), key));
        }
    }

    /**
     * 根据主key和值获取缓存中单独的值
     * 
     * @param primaryKey
     *            主key
     * @param secondaryKey
     *            次key
     * @param keyValue
     *            主key 具体的值
     * @return T
     */
    @SuppressWarnings("unchecked")
    public T find(CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            String secondaryKey, Object keyValue) {

        return (T) this.redisTemplate.opsForHash().get(
                makeStandardKey(primaryKey.name(), secondaryKey), keyValue);
    }

    /**
     * 根据key获取缓存中单独的值
     * 
     * @param keys
     * @return
     */
    @SuppressWarnings("unchecked")
    public T find(String... keys) {
        return (T) this.redisTemplate.opsForValue().get(this.makeSimpleKey(keys));
    }

    @SuppressWarnings("unchecked")
    public T find(CacheEnums.CACHE_PRIMARY_KEY primaryKey,
            CacheEnums.CACHE_SECONDARY_KEY secondaryKey, Object keyValue) {

        return (T) this.redisTemplate.opsForHash().get(
                makeStandardKey(primaryKey.name(), secondaryKey.v), keyValue);
    }

    /**
     * 拼接Key
     * 
     * @param primaryKey
     * @param secondaryKey
     * @return
     */
    private String makeStandardKey(String primaryKey, String secondaryKey) {
        return primaryKey + "_" + secondaryKey;
    }

    /**
     * 拼接Key
     * 
     * @param keys
     * @return
     */
    private String makeSimpleKey(String... keys) {
        StringBuffer sb = new StringBuffer(200);
        sb.append("customKey_");
        for (String key : keys) {
            sb.append(key).append("_");
        }
        return sb.substring(0, sb.length() - 1);
    }
}
