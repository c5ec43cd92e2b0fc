package com.lorvinex.entity;

/**
 * Answer of the play-count call for several movies; only s and err_str are read.
 */
public class DataNum extends BaseEntity {
}
