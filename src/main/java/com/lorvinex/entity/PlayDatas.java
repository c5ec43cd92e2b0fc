/*
 * Response holder whose private d wraps a list of MoviePlayData.PlayData entries. This is the same
 * type used inside MoviePlayData's groups, and the getters return fields unchanged, possibly null.
 */
package com.lorvinex.entity;

import java.util.List;

public class PlayDatas extends BaseEntity {
    private PlayDatasD d;

    public PlayDatasD getD() {
        return d;
    }

    public void setD(PlayDatasD d) {
        this.d = d;
    }

    public static class PlayDatasD {
        List<MoviePlayData.PlayData> data;

        public List<MoviePlayData.PlayData> getData() {
            return data;
        }

        public void setData(List<MoviePlayData.PlayData> data) {
            this.data = data;
        }
    }
}
