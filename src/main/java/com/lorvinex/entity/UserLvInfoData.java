/*
 * Data object for a user's level and account counters. The top object only wraps a D payload. D
 * holds the money, gold and task counters, the level and growth values, and a list of
 * GrowthStrategy entries. Almost every member is a plain accessor over a package-private field.
 * The one derived value is the next level's growth threshold. D computes it by looking up level +
 * 1 in the growth-level table from TTKVodConfig's dynamic config, and stores the result back into
 * next_level_growth_value.
 */
package com.lorvinex.entity;

import com.lorvinex.comfig.TTKVodConfig;

import java.util.List;

public class UserLvInfoData extends BaseEntity {
    D d;

    public D getD() {
        return d;
    }

    public void setD(D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "UserLvInfoData{" +
                "d=" + d +
                '}';
    }
    /**
     * One entry of D.growth_strategy. Its growth_value is a String, while D.growth_value is an
     * int, so the two need parsing to be compared.
     */
    public static class GrowthStrategy {

        int cur_growth_value;

        int type;

        //成长值
        String growth_value;

        //任务名
        String task_name;

        public int getCur_growth_value() {
            return cur_growth_value;
        }

        public void setCur_growth_value(int cur_growth_value) {
            this.cur_growth_value = cur_growth_value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getGrowth_value() {
            return growth_value;
        }

        public void setGrowth_value(String growth_value) {
            this.growth_value = growth_value;
        }

        public String getTask_name() {
            return task_name;
        }

        public void setTask_name(String task_name) {
            this.task_name = task_name;
        }

        @Override
        public String toString() {
            return "GrowthStrategy{" +
                    "cur_growth_value=" + cur_growth_value +
                    ", type=" + type +
                    ", growth_value='" + growth_value + '\'' +
                    ", task_name='" + task_name + '\'' +
                    '}';
        }
    }

    /**
     * Payload of UserLvInfoData. Fields such as sign_gold and level are declared after their
     * accessors, which is legal Java. Every accessor except getNext_level_growth_value simply
     * reads or writes its field.
     */
    public static class D {
        HomeCate ad;

        //余额
        int money;
        int gold;

        int putForward_lastTime;
        public HomeCate getAd() {
            return ad;
        }

        public void setAd(HomeCate ad) {
            this.ad = ad;
        }

        public int getPutForward_lastTime() {
            return putForward_lastTime;
        }

        public void setPutForward_lastTime(int putForward_lastTime) {
            this.putForward_lastTime = putForward_lastTime;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public int getSign_gold() {
            return sign_gold;
        }

        public void setSign_gold(int sign_gold) {
            this.sign_gold = sign_gold;
        }

        public int getTask_num() {
            return task_num;
        }

        public void setTask_num(int task_num) {
            this.task_num = task_num;
        }

        public int getVideo_times() {
            return video_times;
        }

        public void setVideo_times(int video_times) {
            this.video_times = video_times;
        }

        public int getToutiao_times() {
            return toutiao_times;
        }

        public void setToutiao_times(int toutiao_times) {
            this.toutiao_times = toutiao_times;
        }

        int sign_gold;

        //任务数
        int task_num;

        //看视频次数
        int video_times;

        //看头条次数
        int toutiao_times;

        int fav_num;

        public int getFav_num() {
            return fav_num;
        }

        public void setFav_num(int fav_num) {
            this.fav_num = fav_num;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getGrowth_value() {
            return growth_value;
        }

        public void setGrowth_value(int growth_value) {
            this.growth_value = growth_value;
        }

        //当前等级
        int level;

        //当前成长值
        int growth_value;

        //下一等级需要的成长值
        int next_level_growth_value;

        //今日成长值总数
        int today_growth_value;

        List<GrowthStrategy> growth_strategy;

        /**
         * Scans the config list for the entry whose level equals level + 1, caches its score in
         * the field and stops at the first match. For example, at level 3 with an entry {level 4,
         * score 500}, the result is 500. A value already held in the field is kept when no entry
         * matches, because the fallback below only fires on 0.
         */
        public int getNext_level_growth_value() {
            List<GrowthLevel> growthLevelList = TTKVodConfig.getDynamicConfig().getGrowth_level();

            if(growthLevelList != null) {
                for(GrowthLevel growthLevel: growthLevelList) {
                    if((level+1) == growthLevel.getLevel()) {
                        next_level_growth_value = growthLevel.getScore();
                        break;
                    }
                }
                // No matching entry and nothing set before, so the threshold falls back to twice
                // the current growth value: growth_value 120 gives 240. If growth_value is also 0,
                // the result stays 0.
                if(next_level_growth_value == 0) {
                    next_level_growth_value = getGrowth_value() * 2;
                }
                return next_level_growth_value;
            } else {
                // A null table returns 0 without touching the field, so a value set through the
                // setter is not returned here.
                return 0;
            }
        }

        public void setNext_level_growth_value(int next_level_growth_value) {
            this.next_level_growth_value = next_level_growth_value;
        }

        public int getToday_growth_value() {
            return today_growth_value;
        }

        public void setToday_growth_value(int today_growth_value) {
            this.today_growth_value = today_growth_value;
        }

        public List<GrowthStrategy> getGrowth_strategy() {
            return growth_strategy;
        }

        public void setGrowth_strategy(List<GrowthStrategy> growth_strategy) {
            this.growth_strategy = growth_strategy;
        }

        /**
         * Prints only the level-related fields; money, gold, ad and the task counters are left
         * out.
         */
        @Override
        public String toString() {
            return "D{" +
                    "fav_num=" + fav_num +
                    ", level=" + level +
                    ", growth_value=" + growth_value +
                    ", next_level_growth_value=" + next_level_growth_value +
                    ", today_growth_value=" + today_growth_value +
                    ", growth_strategy=" + growth_strategy +
                    '}';
        }
    }
}
