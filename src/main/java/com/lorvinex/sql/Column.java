/*
 * Runtime field annotation that maps an entity field to a database column, with optional type,
 * length and uniqueness.
 */
package com.lorvinex.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 映射到数据库的列名
 */
@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Column {
	// There is no default, so every use must give a name.
	String name() ;
	
	/**
	 * 类型
	 * @return
	 */
	String type() default "";
	
	/**
	 * 长度
	 * @return
	 */
	int length() default 0;
	
	/**
	 * 是否唯一
	 * @return
	 */
	boolean isUnique() default false;
}
