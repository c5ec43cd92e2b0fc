/*
 * Data holder for one page of announcements, read through getD().getData(). No method here fills
 * or checks a field, so d, data and content stay null (ints 0) until something sets them, and the
 * getters return them as they are.
 */
package com.lorvinex.ttkvod.message;

import com.lorvinex.entity.BaseEntity;

import java.util.List;

/**
 * One page of announcements.
 */
public class SystemMsgList extends BaseEntity {

    /**
     * Wrapper around the item list; it is null until set, so callers of getD() check it first.
     */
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
     * One announcement, time in seconds. type 1 is text (content.text is HTML), 2 a link
     * (content.link), 3 a movie and 4 a topic (content.id).
     */
    public static class IItem {

        int id;
        int type;
        int time;
        Content content;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getTime() {
            return time;
        }

        public Content getContent() {
            return content;
        }

    }

    /**
     * One shape for all announcement types. A reader picks title, text, img, description, link or
     * id according to the item's type code.
     */
    public static class Content {

        int id;
        String title;
        String text;
        String img;
        String description;
        String link;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImg() {
            return img;
        }

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }

    }
}
