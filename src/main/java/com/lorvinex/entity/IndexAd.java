/*
 * Holds two link ads, cate_bottom and hot_right, as a Serializable pair with plain getters and
 * setters; either one is null until it is set.
 */
package com.lorvinex.entity;

import java.io.Serializable;

public class IndexAd implements Serializable {
    LinkAd cate_bottom;
    LinkAd hot_right;

    public LinkAd getCate_bottom() {
        return this.cate_bottom;
    }

    public void setCate_bottom(LinkAd cate_bottom) {
        this.cate_bottom = cate_bottom;
    }

    public LinkAd getHot_right() {
        return this.hot_right;
    }

    public void setHot_right(LinkAd hot_right) {
        this.hot_right = hot_right;
    }
}
