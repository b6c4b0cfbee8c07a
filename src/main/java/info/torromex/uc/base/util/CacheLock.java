/*
 * Provides a Redis-backed mutual-exclusion lock keyed by a name and a value, exposed through the
 * java.util.concurrent Lock interface. lock() retries a set-if-absent of this instance's random
 * token with an expiry, sleeping between tries. unlock() checks that the stored value is still
 * that token and then deletes it through a compare-and-delete script. Only the instance that
 * locked can unlock, because the token belongs to that instance. Two static JVM-local locks are
 * shared by every instance: one serializes lock() calls and the other serializes unlock() calls.
 */
package info.torromex.uc.base.util;

import info.torromex.uc.base.common.UserCenterLogger;
import info.torromex.uc.base.constants.CacheLockKey;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;

public class CacheLock implements Lock, Serializable {

    private static final long serialVersionUID = -2951680710381145553L;

    /**
     * Combined by getLockKey(); for key "X" and keyValue "42" the Redis key is "lock_X_42".
     */
    private static final String PREFIX = "lock_";

    // 值仍为本锁token时才删除
    private static final DefaultRedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<Long>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    // 获取锁时使用的本地锁
    private static Lock lock = new ReentrantLock();
    // 释放锁时使用的本地锁
    private static Lock unlock = new ReentrantLock();

    private String key;
    private String keyValue;
    /**
     * Retry counts; if either is zero or negative its loop never runs and the method throws at
     * once.
     */
    private int tryLock;
    private int tryUnlock;
    private int lockSleep;
    private int unlockSleep;
    private int lockExpire;
    // 本锁存入的值
    private String token = UUID.randomUUID().toString();

    /**
     * Fetched from the Spring context in the constructor, so a bean named "redisTemplate" must
     * exist when an instance is built.
     */
    private transient RedisTemplate<String, Object> redisTemplate;

    /**
     * Uses the defaults of 10 lock tries, 10 unlock tries, 300 ms lock sleep, 100 ms unlock sleep
     * and a 100 s expiry.
     */
    public CacheLock(CacheLockKey key, String keyValue) {
        this(key.name(), keyValue);
    }

    private CacheLock(String key, String keyValue) {
        this(key, keyValue, 10, 10, 300, 100, 100);
    }

    public CacheLock(CacheLockKey key, String keyValue, int tryLock, int tryUnlock, int lockSleep, int unlockSleep, int lockExpire) {
        this(key.name(), keyValue, tryLock, tryUnlock, lockSleep, unlockSleep, lockExpire);
    }

    @SuppressWarnings("unchecked")
    private CacheLock(String key, String keyValue, int tryLock, int tryUnlock, int lockSleep, int unlockSleep, int lockExpire) {
        this.key = key;
        this.keyValue = keyValue;
        this.tryLock = tryLock;
        this.tryUnlock = tryUnlock;
        this.lockSleep = lockSleep;
        this.unlockSleep = unlockSleep;
        this.lockExpire = lockExpire;
        this.redisTemplate = (RedisTemplate<String, Object>) SpringContextUtil.getBean("redisTemplate");
    }

    @Override
    public void lock() {
        // This static lock is shared across all keys, so while one thread sleeps between retries,
        // every other thread calling lock() in this JVM waits, whatever its key.
        lock.lock();
        try {
            String lockKey = getLockKey();
            // With the defaults, a busy key is tried 10 times with a 300 ms sleep after each
            // failure, about 3 s in all, before the method throws.
            for (int i = 0; i < tryLock; i++) {
                // Set with its expiry in one step, only if absent. Seconds, while lockSleep is in
                // milliseconds. The entry lapses after lockExpire seconds even if unlock() is never called.
                Boolean exists = !Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(lockKey, token, lockExpire, TimeUnit.SECONDS));
                if (!exists) { // 未加锁，已设置值及过期时间
                    UserCenterLogger.debug(Thread.currentThread().getName() + " acheive lock : " + this);
                    return; // 加锁后直接跳出循环
                } else { // 加锁失败，尝试重新加锁
                    try {
                        Thread.sleep(lockSleep);
                    } catch (InterruptedException e) {
                        UserCenterLogger.error(Thread.currentThread().getName() + " receive interrupt signal : " + this, e);
                        // Restores the interrupt flag and leaves the loop, so the caller still
                        // gets the RuntimeException below.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            throw new RuntimeException(Thread.currentThread().getName() + " Failed to acheive lock because over max retry times!");
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void unlock() {
        // A separate static lock, so a lock() and an unlock() may run at the same time, but two
        // unlock() calls cannot.
        unlock.lock();
        try {
            String lockKey = getLockKey();
            for (int i = 0; i < tryUnlock; i++) {
                // If the key is already gone or held by another, every round fails and the exception
                // below is thrown.
                Boolean exists = token.equals(redisTemplate.opsForValue().get(lockKey));
                if (exists) { // 已加锁
                    // The script compares and deletes as one step. If the entry expired and
                    // another holder set its own token after the get above, the script leaves that
                    // entry alone.
                    redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(lockKey), token);
                    // Returns only once the key no longer holds this lock's token after the delete.
                    if(!token.equals(redisTemplate.opsForValue().get(lockKey))) { // 未加锁
                        UserCenterLogger.debug(Thread.currentThread().getName() + " release lock : " + this);
                        return; // 释放锁后直接跳出循环
                    }
                }
            }
            throw new RuntimeException(Thread.currentThread().getName() + " Failed to release lock because over max retry times!");
        } finally {
            unlock.unlock();
        }
    }

    private String getLockKey() {
        return PREFIX + key + "_" + keyValue;
    }

    /**
     * Only lock() and unlock() are supported; the other Lock operations always throw.
     */
    @Deprecated
    @Override
    public void lockInterruptibly() throws InterruptedException {
        throw new UnsupportedOperationException("Don't use this method!");
    }

    @Deprecated
    @Override
    public boolean tryLock() {
        throw new UnsupportedOperationException("Don't use this method!");
    }

    @Deprecated
    @Override
    public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException("Don't use this method!");
    }

    @Deprecated
    @Override
    public Condition newCondition() {
        throw new UnsupportedOperationException("Don't use this method!");
    }

    @Override
    public String toString() {
        // The token is left out, so log lines written by different instances on the same key look
        // the same.
        return "RedisLock [key=" + key + ", keyValue=" + keyValue + ", tryLock=" + tryLock + ", tryUnlock=" + tryUnlock + ", lockSleep=" + lockSleep
                + ", unlockSleep=" + unlockSleep + ", lockExpire=" + lockExpire + "]";
    }

    public String getKey() {
        return key;
    }

    public String getKeyValue() {
        return keyValue;
    }
}
