/*
 * Runtime field annotation that marks an entity's primary key, with autoincrement defaulting to
 * true.
 */
package com.lorvinex.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键自增
 *
 */
@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Id {
	boolean autoincrement() default true;

}
