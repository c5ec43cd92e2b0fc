package com.lorvinex.ttkvod.message;

import com.lorvinex.entity.BaseEntity;

import java.util.List;

/**
 * One page of update messages: favourite movies that got new episodes.
 */
public class UpdateMsgList extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        List<IItem> data;

        public List<IItem> getData() {
            return data;
        }
    }

    /**
     * A movie that was updated: id is the movie, source_id the source to play, mark the new
     * episode text, time in seconds.
     */
    public static class IItem {

        int id;
        int source_id;
        String name;
        String pic;
        int time;
        String mark;

        public int getId() {
            return id;
        }

        public int getSource_id() {
            return source_id;
        }

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public int getTime() {
            return time;
        }

        public String getMark() {
            return mark;
        }

    }
}
