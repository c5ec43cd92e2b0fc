/*
 * Data holder for one topic and its movies, read through getD(). It has no setters or checks, so d
 * and each field are null or 0 until set.
 */
package com.lorvinex.ttkvod.subject;

import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.MovieInfo;

import java.util.List;

/**
 * One topic with its movies.
 */
public class HttpDetailData extends BaseEntity {

    DetailData d;

    public DetailData getD() {
        return d;
    }

    public static class DetailData {

        int id;
        String name;
        String pic;
        String content;
        /**
         * May be null rather than empty when never set, so check it before iterating.
         */
        List<MovieInfo> data;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getContent() {
            return content;
        }

        public List<MovieInfo> getData() {
            return data;
        }

    }
}
