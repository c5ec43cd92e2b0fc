package com.lorvinex.entity;

/**
 * Answer of the ad-rank user call; only s and err_str are read.
 */
public class AdRankUserData extends BaseEntity {
}
