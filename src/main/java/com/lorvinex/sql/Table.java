/*
 * Runtime annotation on a model class that names its table, and MyDBHelper reads it to create,
 * keep or drop tables.
 */
package com.lorvinex.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	public String name();
}
