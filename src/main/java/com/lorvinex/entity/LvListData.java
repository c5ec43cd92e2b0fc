package com.lorvinex.entity;

import java.util.List;

/**
 * The user's growth records (what earned how many points, and when).
 */
public class LvListData extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        List<LvInfo> data;

        public List<LvInfo> getData() {
            return data;
        }

    }

    /**
     * One growth record. isTitle marks a date header row the list adds on the client.
     */
    public static class LvInfo {

        int id;
        int isTitle;
        int time;
        String desc;
        int type;
        int duration;
        int score;

        public int getId() {
            return id;
        }

        public int getIsTitle() {
            return isTitle;
        }

        public void setIsTitle(int isTitle) {
            this.isTitle = isTitle;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getDesc() {
            return desc;
        }

        public int getType() {
            return type;
        }

        public int getDuration() {
            return duration;
        }

        public int getScore() {
            return score;
        }

    }

    @Override
    public String toString() {
        return "LvListData{" + "d=" + d + "} " + super.toString();
    }
}
