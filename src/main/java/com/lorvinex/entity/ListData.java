package com.lorvinex.entity;

/**
 * Answer of the list call; only s and err_str are read.
 */
public class ListData extends BaseEntity {
}
