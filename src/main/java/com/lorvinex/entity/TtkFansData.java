package com.lorvinex.entity;

/**
 * Answer of the latest-fans call; only s and err_str are read.
 */
public class TtkFansData extends BaseEntity {
}
