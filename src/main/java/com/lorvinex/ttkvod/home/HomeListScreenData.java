/*
 * Holds preset filter entries for the home list as ScreenData objects, each combining an optional
 * tag or area with an order value. createMovieScreenData builds a new list of nine entries on each
 * call, so a caller can change its copy without affecting other callers.
 */
package com.lorvinex.ttkvod.home;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页筛选数据
 */
public class HomeListScreenData {
    /**
     * All five fields are String or int, which lets the Serializable instances be written out
     * without extra handling.
     */
    public static class ScreenData implements Serializable{
        String title;

        int year;
        String tag;
        String area;
        int order;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        /**
         * Prints all five fields; an unset String appears as "null" and an unset int as 0.
         */
        @Override
        public String toString() {
            return "ScreenData{" +
                    "title='" + title + '\'' +
                    ", year=" + year +
                    ", tag='" + tag + '\'' +
                    ", area='" + area + '\'' +
                    ", order=" + order +
                    '}';
        }
    }

    public static List<ScreenData> createMovieScreenData(){
        List<ScreenData> lists = new ArrayList<>();
        // Setters are called only for order and at most one of tag or area. title and the unused
        // filter stay null, and year stays 0, in every preset.
        ScreenData zbtjData = new ScreenData();
        zbtjData.setOrder(7);
        lists.add(zbtjData);

        // The first three entries carry no tag or area and differ only in their order values: 7, 6
        // and 5.
        ScreenData weekNewData = new ScreenData();
        weekNewData.setOrder(6);
        lists.add(weekNewData);
        ScreenData kbjzData = new ScreenData();
        kbjzData.setOrder(5);
        lists.add(kbjzData);
        // The remaining six entries each set one area or tag. Only this one uses order 5; the
        // others use order 7.
        ScreenData quanqiubkData = new ScreenData();
        quanqiubkData.setArea("美国");
        quanqiubkData.setOrder(5);
        lists.add(quanqiubkData);
        ScreenData baoxiaoxijuData = new ScreenData();
        baoxiaoxijuData.setTag("喜剧");
        baoxiaoxijuData.setOrder(7);
        lists.add(baoxiaoxijuData);
        ScreenData yhdzData = new ScreenData();
        yhdzData.setTag("动作");
        yhdzData.setOrder(7);
        lists.add(yhdzData);
        ScreenData jjgpData = new ScreenData();
        jjgpData.setArea("香港");
        jjgpData.setOrder(7);
        lists.add(jjgpData);
        ScreenData lmaqData = new ScreenData();
        lmaqData.setTag("爱情");
        lmaqData.setOrder(7);
        lists.add(lmaqData);
        ScreenData wykbData = new ScreenData();
        wykbData.setTag("恐怖");
        wykbData.setOrder(7);
        lists.add(wykbData);
        return lists;
    }
}
