/*
 * Declares the shared read-only accessors for topic list entries, with MENU_ITEM_AD set to -3.
 */
package com.lorvinex.ttkvod.subject;

/**
 * @Description: 定义专题列表数据共有属性
 */
public interface TopicAble {

    public static final int MENU_ITEM_AD = -3;

    int getId();

    String getPicUrl();

    String getTitle();

    int getTime();

    int getView();

    int getMovieNum();
}
