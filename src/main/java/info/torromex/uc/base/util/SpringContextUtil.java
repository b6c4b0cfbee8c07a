package info.torromex.uc.base.util;

import java.util.concurrent.CountDownLatch;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Holds the root application context for classes that Spring does not create.
 * It is the first bean of the root context, so the context is set before any
 * other bean resolves beans in a static initialiser or constructor.
 */
public class SpringContextUtil implements ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {

	private static ApplicationContext applicationContext;

	private static final CountDownLatch READY = new CountDownLatch(1);

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		if (event.getApplicationContext() == applicationContext) {
			READY.countDown();
		}
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static Object getBean(String name) {
		return applicationContext.getBean(name);
	}

	/**
	 * 等待Spring容器初始化完成
	 */
	public static void waitSpringReady() {
		try {
			READY.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
