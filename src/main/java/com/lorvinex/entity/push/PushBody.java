package com.lorvinex.entity.push;

/**
 * 推送消息中的extra数据
 */
public class PushBody {
}
