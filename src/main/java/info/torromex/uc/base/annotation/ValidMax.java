/*
 * Field annotation with one required int element, named as a maximum value. Runtime retention lets
 * code read it by reflection.
 */
package info.torromex.uc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
// ElementType.FIELD 表示注解可以作用在属性之上
@Retention(RetentionPolicy.RUNTIME)
/**
 * 字段的最大值
 * RetentionPolicy.CLASS 注解仅存在于编译期，在class中存在，但是JVM会忽略
 * RetentionPolicy.RUNTIME 注解存在于运行期，在class中存在，并且JVM会读取它
 */
public @interface ValidMax {
	// Because the element is called value, a use can be written as @ValidMax(100).
	int value();
}
