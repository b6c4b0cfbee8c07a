/*
 * Names the lock for distributed tasks; TaskLock is its only constant.
 */
package info.torromex.uc.base.constants;

/**
 * @Destription 分布式任务缓存锁key
 **/
public enum CacheLockKey {
    TaskLock;
}
