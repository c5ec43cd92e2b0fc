package com.lorvinex.entity;

import java.util.Arrays;
import java.util.List;

/**
 * One category of the config: its name, picture and tags, the filter rows of its list screen,
 * and the topics shown with it. The trailer and news filter rows are fixed here, since the
 * screens build a bare MovieCateItem for them.
 */
public class MovieCateItem {

    int type;
    String name;
    String pic;
    String[] tag;
    List<TopTag> top_tags;
    List<String> orders;
    List<String> tags;
    List<String> areas;
    List<String> years;
    List<String> py;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String[] getTag() {
        return tag;
    }

    public List<TopTag> getTop_tags() {
        return top_tags;
    }

    public List<String> getOrders() {
        return orders;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getAreas() {
        return areas;
    }

    public List<String> getYears() {
        return years;
    }

    public List<String> getPy() {
        return py;
    }

    public List<String> getPhNewOrder() {
        return Arrays.asList("最新", "最热");
    }

    /**
     * Index 0 is every type; 1, 2 are sent as types 2, 1 (see CateListNewActivity).
     */
    public List<String> getPhTypes() {
        return Arrays.asList("全部", "电视剧", "电影");
    }

    /**
     * Index 0 is every type; 1, 2, 3 are sent as types 2, 1, 4 (see CateListNewActivity).
     */
    public List<String> getNewTypes() {
        return Arrays.asList("全部", "电视剧", "电影", "综艺");
    }

    /**
     * A topic or movie shown with the category.
     */
    public static class TopTag {

        int id;
        String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

    }
}
