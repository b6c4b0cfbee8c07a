package info.torromex.uc.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在字段上的注解，指定该字段对应的属性KEY
 * 
 */
@Target({ ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PropKey {
	/**
	 * 属性KEY
	 */
	String value(); // 该注解只有一个成员，成员名字为value
}
