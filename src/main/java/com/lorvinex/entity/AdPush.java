package com.lorvinex.entity;

/**
 * Answer of the last-push-time call; only s and err_str are read.
 */
public class AdPush extends BaseEntity {
}
