package com.lorvinex.entity;

import java.io.Serializable;

/**
 * Answer of the live-channel calls.
 */
public class LiveList extends BaseEntity {

    /**
     * One live channel, as passed to the player.
     */
    public static class LiveListData implements Serializable {

        int id;
        String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
