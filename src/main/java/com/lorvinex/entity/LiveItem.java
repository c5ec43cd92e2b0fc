/*
 * Wraps a response whose payload LiveItemD holds a single url string. It extends BaseEntity, but
 * unlike HomeList and MovieData its toString does not include BaseEntity's text.
 */
package com.lorvinex.entity;

public class LiveItem extends BaseEntity {

    LiveItemD d;

    public LiveItemD getD() {
        return d;
    }

    public void setD(LiveItemD d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "LiveItem{" +
                "d=" + d +
                '}';
    }

    public static class LiveItemD {
        String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "LiveItemD{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

}
