package info.torromex.uc.web.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对方法或方法所在的类标注的注解,用于记录系统日志<br>
 * 在方法上使用时优先级高于在类上使用
 * 
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DoLog {
	/**
	 * 要记录的数据在Session中的对应KEY
	 */
	String value() default ""; // 该注解只有一个成员，成员名字为value
}
