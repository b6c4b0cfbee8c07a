package info.torromex.uc.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本注解用于标注实体类属性，当请求传入的值满足条件时，修改实体属性值
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Convert {

	/**
	 * 目标值(“原值=要修改的值”)
	 */
	String value();

}
