package com.lorvinex.ttkvod.user.model;

/**
 * Description: Model层
 */
public interface  BaseModel {
}
