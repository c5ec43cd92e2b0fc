/*
 * Data object for video-watch rewards. The top object wraps a D payload holding a list of HomeCate
 * reward descriptions, a list of VideoGoldInfo entries that each pair a type with an is_ok int,
 * and the lookTimes count. Every member is a plain accessor, and nothing is computed.
 */
package com.lorvinex.entity;

import java.util.List;

public class WatchVideoRewardData extends BaseEntity {
    D d;

    public D getD() {
        return d;
    }

    public void setD(D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "WatchVideoRewardData{" +
                "d=" + d +
                '}';
    }
    /**
     * Has no toString of its own, so D.toString prints each details entry with Object's default
     * class-name-and-hash form.
     */
    public static class VideoGoldInfo {
        int type;
        int is_ok;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIs_ok() {
            return is_ok;
        }

        public void setIs_ok(int is_ok) {
            this.is_ok = is_ok;
        }
    }

    public static class D {
        List<HomeCate> reward_desc;
        List<VideoGoldInfo> details;

        int lookTimes;//看视频次数

        public List<VideoGoldInfo> getDetails() {
            return details;
        }

        public void setDetails(List<VideoGoldInfo> details) {
            this.details = details;
        }

        public List<HomeCate> getReward_desc() {
            return reward_desc;
        }

        public void setReward_desc(List<HomeCate> reward_desc) {
            this.reward_desc = reward_desc;
        }

        public int getLookTimes() {
            return lookTimes;
        }

        public void setLookTimes(int lookTimes) {
            this.lookTimes = lookTimes;
        }

        @Override
        public String toString() {
            return "D{" +
                    "reward_desc=" + reward_desc +
                    ", lookTimes=" + lookTimes +
                    ", details=" + details +
                    '}';
        }
    }
}
