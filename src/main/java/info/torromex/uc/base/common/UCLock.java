package info.torromex.uc.base.common;

import info.torromex.uc.base.util.SpringContextUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;

/**
 * @Description: redis分布式，加锁，解锁
 * 1.锁定的key:=前缀+key+keyValue
 * 2.加锁时在redis中原子地设置该锁键(不存在才设置,同时设置过期时间),设置成功则加锁,存在则间隔等待后重试
 * 3.1 存在该值时按次数重试,超过重试次数仍未取到,记录错误后抛出异常
 * 3.2 不存在则设置此值(本锁的token)及过期时间,并且继续执行,然后在执行完成后解锁
 * 4.执行完成后,则解锁,只删除值仍为本锁token的key. 持有锁有过期时间,所以对于持有锁的某次请求死掉的时候,也会自动解锁
 **/
public class UCLock implements Lock,Serializable{
	private static final long serialVersionUID = -2951680710381145553L;
	private final static String PREFIX = "uc_lock_"; 
	//值仍为本锁token时才删除
	private final static DefaultRedisScript<Long> UNLOCK_SCRIPT = new DefaultRedisScript<Long>(
			"if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);
	/**
	 * Both JVM-local locks are static, so lock() calls on different keys in one JVM queue behind
	 * each other. lock and unlock use separate locks and never block each other.
	 */
	private static Lock lock = new ReentrantLock();//加锁
	private static Lock unlock = new ReentrantLock();//解锁
	
	private String key;//锁住
	private String keyValue;//值
	private int tryLock;//尝试加锁次数
	private int tryUnlock;//尝试解锁次数
	private int lockSleep;//加锁间隔
	private int unlockSleep;//解锁间隔
	private int lockExpire;//当key被锁住后，过期时间(单位：秒)
	private String token = UUID.randomUUID().toString();//本锁存入的值
	private RedisTemplate<String, Object> redisTemplate;

	/**
	 * 使用默认值初始化锁
	 * @param key
	 * @param keyValue
	 */
	public UCLock(String key, String keyValue) {
		// Defaults: 10 lock attempts 300 ms apart (about 3 s of waiting at most), 10 unlock
		// attempts, 100 s expiry.
		this(key, keyValue , 10, 10, 300, 100, 100);
	}

	/**
	 * @param key 锁定的key
	 * @param keyValue 值
	 * @param tryLock 尝试加锁次数
	 * @param tryUnlock 尝试解锁次数
	 * @param lockSleep 加锁间隔(单位：毫秒)
	 * @param unlockSleep 解锁间隔(单位：毫秒)
	 * @param lockExpire 当key被锁住后，过期时间(单位：秒)
	 */
	public UCLock(String key, String keyValue, int tryLock, int tryUnlock, int lockSleep, int unlockSleep, int lockExpire) {
		super();
		this.key = key;
		this.keyValue = keyValue;
		this.tryLock = tryLock;
		this.tryUnlock = tryUnlock;
		this.lockSleep = lockSleep;
		this.unlockSleep = unlockSleep;
		this.lockExpire = lockExpire;
		// The Spring bean "redisTemplate" is looked up here, so a UCLock can only be built once
		// the Spring context is available.
		this.redisTemplate = (RedisTemplate) SpringContextUtil.getBean("redisTemplate");
	}

	@Override
	public void lock() {
		//同一个JVM中在redis加锁前加锁，使请求数降低，然后排队请求redis加锁--redis并发压力低
		lock.lock();
		try {
			String lockKey = getLockKey();
			//获取锁，重试多次，若无法获取锁,结束任务
			for(int i = 0; i < tryLock; i ++) {//需次数循环,使用锁超时不在此维护，在超时后自动过期
				// The key is set with its expiry in one step, only if it is absent. Expiry is in
				// seconds. With the default 100, a holder that dies frees the key after 100 s.
				Boolean exists = !Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(lockKey, token, lockExpire, TimeUnit.SECONDS));//锁键lockKey，锁内容token
				// 存在锁,重试
				if (exists) {
					try {
						Thread.sleep(lockSleep);
					} catch (InterruptedException e) {
						// An interrupt keeps the thread's interrupt flag and ends the attempts.
						UserCenterLogger.error(Thread.currentThread().getName() + " receive interrupt signal : " + this);
						Thread.currentThread().interrupt();
						break;
					}
				} else {//获取到锁，值和过期时间已设置
					UserCenterLogger.debug(Thread.currentThread().getName() + " acheive lock : " + this);
					return;
				}
			}
			// If every attempt found the key, the method logs and throws, so the caller never runs
			// without holding the key.
			UserCenterLogger.error(Thread.currentThread().getName() + " Failed to acheive lock because over max retry times!");
			throw new RuntimeException(Thread.currentThread().getName() + " Failed to acheive lock because over max retry times!");
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void unlock() {
		//同一个JVM中在redis解锁前解锁，使请求数降低，然后排队请求redis解锁--redis并发压力低
		unlock.lock();
		try {
			String lockKey = getLockKey();
			Boolean exists = false;
			//释放锁，重试多次
			for(int i = 0; i < tryUnlock; i ++) {//需次数循环
				exists = token.equals(redisTemplate.opsForValue().get(lockKey));//锁键lockKey，锁内容token
				// 存在本锁,删除
				if (exists) {
					// Deleted only while the stored value is still this lock's token.
					redisTemplate.execute(UNLOCK_SCRIPT, Collections.singletonList(lockKey), token);
					//再判断一次,直到成功
					if (!token.equals(redisTemplate.opsForValue().get(lockKey))) {
						UserCenterLogger.debug(Thread.currentThread().getName() + " release lock : " + this);
						return;
					}
				}
			}
			// A key already absent or held by another leaves exists false and returns quietly.
			// Only this lock's key still present after the last attempt throws.
			if (exists) {
				throw new RuntimeException(Thread.currentThread().getName() + " Failed to release lock because over max retry times!");
			}
		} finally {
			unlock.unlock();
		}

	}

	private String getLockKey() {
		// E.g. key "a", keyValue "b" gives "uc_lock_a_b".
		return PREFIX + key + "_" + keyValue;
	}

	@Override
	@Deprecated
	public void lockInterruptibly() throws InterruptedException {
		// Only lock() and unlock() are supported. The other Lock methods always throw
		// UnsupportedOperationException.
		throw new UnsupportedOperationException("Don't use this method!");
	}

	@Override
	@Deprecated
	public boolean tryLock() {
		throw new UnsupportedOperationException("Don't use this method!");
	}

	@Override
	@Deprecated
	public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
		throw new UnsupportedOperationException("Don't use this method!");
	}

	@Override
	@Deprecated
	public Condition newCondition() {
		throw new UnsupportedOperationException("Don't use this method!");
	}

	@Override
	public String toString() {
		return "RedisLock [key=" + key + ", keyValue=" + keyValue + ", tryLock=" + tryLock + ", tryUnlock=" + tryUnlock
				+ ", lockSleep=" + lockSleep + ", unlockSleep=" + unlockSleep + ", lockExpire=" + lockExpire + "]";
	}

	public String getKey() {
		return key;
	}

	public String getKeyValue() {
		return keyValue;
	}
	
	public void resetExpire(long expire){

	}



}
