package com.lorvinex.entity;

/**
 * Answer to adding growth points; only s is read.
 */
public class AddScoreData extends BaseEntity {
}
