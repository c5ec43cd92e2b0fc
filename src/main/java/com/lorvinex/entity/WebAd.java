/*
 * Holds a tb_key string and three HomeCate lists for the movie index, list and item slots. Only
 * plain accessors; unlike the other entities here, it has no superclass and no toString.
 */
package com.lorvinex.entity;

import java.util.List;

public class WebAd {

    String tb_key;

    public String getTb_key() {
        return tb_key;
    }

    public void setTb_key(String tb_key) {
        this.tb_key = tb_key;
    }

    List<HomeCate> movie_index_ad;
    List<HomeCate> movie_list_ad;
    List<HomeCate> movie_item_ad;

    public List<HomeCate> getMovie_index_ad() {
        return movie_index_ad;
    }

    public void setMovie_index_ad(List<HomeCate> movie_index_ad) {
        this.movie_index_ad = movie_index_ad;
    }

    public List<HomeCate> getMovie_list_ad() {
        return movie_list_ad;
    }

    public void setMovie_list_ad(List<HomeCate> movie_list_ad) {
        this.movie_list_ad = movie_list_ad;
    }

    public List<HomeCate> getMovie_item_ad() {
        return movie_item_ad;
    }

    public void setMovie_item_ad(List<HomeCate> movie_item_ad) {
        this.movie_item_ad = movie_item_ad;
    }
}
