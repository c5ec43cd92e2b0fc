/*
 * Holds search results as MovieInfo items under d, with getters that never return null.
 */
package com.lorvinex.entity;

import java.util.ArrayList;
import java.util.List;

/***
 * 搜索之后的结果
 */
public class SearchList extends BaseEntity {
    SearchListD d;

    public SearchListD getD() {
        // A missing d yields a fresh empty SearchListD that is not stored, so changes made through
        // it are lost.
        if (d == null) {
            return new SearchListD();
        }
        return d;
    }

    public void setD(SearchListD d) {
        this.d = d;
    }

    public static class SearchListD {
        List<MovieInfo> data;

        public List<MovieInfo> getData() {
            // Same fallback: a new empty ArrayList is returned but not kept, so adding to it does
            // not change data.
            if (data == null) {
                return new ArrayList<>();
            }
            return data;
        }

        public void setData(List<MovieInfo> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "SearchListData{" +
                    "data=" + data +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "SearchList{" +
                "d=" + d +
                '}';
    }
}
