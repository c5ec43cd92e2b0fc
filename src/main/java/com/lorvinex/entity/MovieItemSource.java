/*
 * Parses a play-source response into a MovieItemSource and picks the URL list to play from it.
 * analysis reads the status fields and then the nested d object. It fills a PlaySourceInfo whose
 * lists depend on d's type: plain URL strings for type 1 or lower, RealSourceInfo objects
 * otherwise. getQualityPath walks that PlaySourceInfo. It prefers local paths and falls back
 * across the three quality lists, starting from the model field. analysis never sets num,
 * isClickKeep, model or sourceId, so the caller must fill them.
 */
package com.lorvinex.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieItemSource extends BaseEntity implements Serializable {
    /**
     * Set only through the setters; analysis leaves these four fields at their defaults.
     */
    int num;
    boolean isClickKeep;
    /**
     * Starting quality for the no-argument getQualityPath: 2 tries normal first, 3 tries sd first,
     * any other value tries high first.
     */
    int model;
    int sourceId;
    MovieItemSourceD d;
    /**
     * Throws JSONException when s is missing or not an int, or when d or play_source is present
     * but is not an object. A missing or null err_str becomes an empty string. A missing d leaves
     * getD null, and getQualityPath then returns null.
     */
    public static MovieItemSource analysis(String json) throws JSONException {
        JSONObject jshell=new JSONObject(json);
        MovieItemSource source=new MovieItemSource();
        source.setS(jshell.getInt("s"));
        source.setErr_str(jshell.isNull("err_str")?"":jshell.getString("err_str"));
        if(!jshell.isNull("d")){
            JSONObject jd=jshell.getJSONObject("d");
            MovieItemSourceD d=new MovieItemSourceD();

            // A missing or null url becomes an empty string. A missing type becomes 0, which takes
            // the string-list branch below.
            d.setUrl(!jd.isNull("url")?jd.getString("url"):"");
            d.setType(!jd.isNull("type")?jd.getInt("type"):0);
            // d is attached before play_source is parsed, but any exception from the parsing below
            // propagates out of analysis, so no partly built source is returned.
            source.setD(d);
            if(!jd.isNull("play_source")) {
                JSONObject jsoruce=jd.getJSONObject("play_source");
                MovieItemSource.PlaySourceInfo sourceInfo=new MovieItemSource.PlaySourceInfo();
                Gson gson=new Gson();
                // Type 1 or lower, including a missing type, fills sd, high and normal with plain
                // URL strings. These lists and local are the only ones getQualityPath reads, so
                // for higher types the lists are reachable only through the _t getters.
                if(d.getType()<=1) {//有清晰度选择
                    if (!jsoruce.isNull("sd")) {
                        // Each quality value is read as text with getString and parsed again by
                        // Gson into a List<String>. A missing or null key leaves the list null,
                        // which getQualityPath treats as empty.
                        List<String> sdList = gson.fromJson(jsoruce.getString("sd"), new TypeToken<List<String>>() {
                        }.getType());
                        sourceInfo.setSd(sdList);
                    }
                    if (!jsoruce.isNull("high")) {
                        List<String> highList = gson.fromJson(jsoruce.getString("high"), new TypeToken<List<String>>() {
                        }.getType());
                        sourceInfo.setHigh(highList);
                    }
                    if (!jsoruce.isNull("normal")) {
                        List<String> normalList = gson.fromJson(jsoruce.getString("normal"), new TypeToken<List<String>>() {
                        }.getType());
                        sourceInfo.setNormal(normalList);
                    }
                }else{
                    if (!jsoruce.isNull("sd")) {
                        // Gson maps each element's url, duration and filesize keys onto
                        // RealSourceInfo's fields by name.
                        List<RealSourceInfo> sdList = gson.fromJson(jsoruce.getString("sd"), new TypeToken<List<RealSourceInfo>>() {}.getType());
                        sourceInfo.setSd_t(sdList);
                    }
                    if (!jsoruce.isNull("high")) {
                        List<RealSourceInfo> highList = gson.fromJson(jsoruce.getString("high"), new TypeToken<List<RealSourceInfo>>() {
                        }.getType());
                        sourceInfo.setHigh_t(highList);
                    }
                    if (!jsoruce.isNull("normal")) {
                        List<RealSourceInfo> normalList = gson.fromJson(jsoruce.getString("normal"), new TypeToken<List<RealSourceInfo>>() {
                        }.getType());
                        sourceInfo.setNormal_t(normalList);
                    }
                }
                // user_agent and headers are copied as raw strings; the headers value is stored
                // unparsed in the heads field.
                if(!jsoruce.isNull("user_agent")){
                    sourceInfo.setUser_agent(jsoruce.getString("user_agent"));
                }
                if(!jsoruce.isNull("headers")){
                    sourceInfo.setHeads(jsoruce.getString("headers"));
                }
                d.setPlay_source(sourceInfo);
            }
        }
        return source;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isClickKeep() {
        return isClickKeep;
    }

    public void setIsClickKeep(boolean isClickKeep) {
        this.isClickKeep = isClickKeep;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public MovieItemSourceD getD() {
        return d;
    }

    public void setD(MovieItemSourceD d) {
        this.d = d;
    }


    //获取要播放的视频路径
    public String[] getQualityPath() {
        // Delegates with the model field, so setModel decides which quality is tried first.
        return getQualityPath(model);
    }

    /***
     * 获取要播放的视频路径
     * @param quality  清晰度类型
     */
    public String[] getQualityPath(int quality) {
        // Returns null when d or its play source is missing, or when every list is empty. A
        // non-empty local list wins over all the quality lists.
        if (d != null) {
            PlaySourceInfo sourceInfo = d.getPlay_source();
            if (sourceInfo != null) {
                if (!isListEmpty(sourceInfo.getLocal())) {
                    return PlaySourceInfo.ListToArray(sourceInfo.getLocal());
                }
                List<String> data;
                // Each pass reads one list and rewrites quality to name the next, so three passes
                // visit every list once. Starting at 2 the order is normal, high, sd. At 3 it is
                // sd, normal, high. Any other value gives high, sd, normal.
                for (int i = 0;i < 3;i++) {
                    switch (quality) {
                        case 2:
                            data = sourceInfo.getNormal();
                            quality = 1;
                            break;
                        case 3:
                            data = sourceInfo.getSd();
                            quality = 2;
                            break;
                        default:
                            data = sourceInfo.getHigh();
                            quality = 3;
                            break;
                    }
                    // The first list that is neither null nor size 0 is returned, copied into a
                    // new array.
                    if (!isListEmpty(data)) {
                        return PlaySourceInfo.ListToArray(data);
                    }
                }
            }

        }
        return null;
    }

    private boolean isListEmpty(List listData) {
        return listData == null || listData.size() == 0;
    }



    /**
     * Contents of the response's d object: the url string, the type that chose how play_source was
     * parsed, and the parsed PlaySourceInfo. toString leaves out type.
     */
    public static class MovieItemSourceD implements Serializable {
        /**
         * 播放地址转真实地址
         */
        String url;
        /**
         * 期数视频源
         */
        PlaySourceInfo play_source;
        /**
         * 电影类型
         *
         */
        int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public PlaySourceInfo getPlay_source() {
            return play_source;
        }

        public void setPlay_source(PlaySourceInfo play_source) {
            this.play_source = play_source;
        }

        @Override
        public String toString() {
            return "MovieItemSourceD{" +
                    "play_source=" + play_source +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
    /**
     * Holds the URL lists for each quality in two forms. sd, normal and high hold strings for
     * types 1 and below, while sd_t, normal_t and high_t hold RealSourceInfo for higher types.
     * analysis never fills local or the four duration lists; only the setters do.
     */
    public static class PlaySourceInfo implements Serializable {
        String heads;
        List<String> sd;//标清
        List<String> normal;//高清
        List<String> high;//超清
        List<String> local;

        List<Integer> durations;
        List<Integer> normaldurations;
        List<Integer> sddurations;
        List<Integer> hightdurations;

        String user_agent;

        List<RealSourceInfo> sd_t;//标清
        List<RealSourceInfo> high_t;//超清
        List<RealSourceInfo> normal_t;//高清

        public String getHeads() {
            return heads;
        }

        public void setHeads(String heads) {
            this.heads = heads;
        }

        public List<Integer> getDurations() {
            return durations;
        }

        public void setDurations(List<Integer> durations) {
            this.durations = durations;
        }

        public List<Integer> getNormaldurations() {
            return normaldurations;
        }

        public void setNormaldurations(List<Integer> normaldurations) {
            this.normaldurations = normaldurations;
        }

        public List<Integer> getSddurations() {
            return sddurations;
        }

        public void setSddurations(List<Integer> sddurations) {
            this.sddurations = sddurations;
        }

        public List<Integer> getHightdurations() {
            return hightdurations;
        }

        public void setHightdurations(List<Integer> hightdurations) {
            this.hightdurations = hightdurations;
        }

        public String getUser_agent() {
            return user_agent;
        }

        public void setUser_agent(String user_agent) {
            this.user_agent = user_agent;
        }

        public List<RealSourceInfo> getSd_t() {
            return sd_t;
        }

        public void setSd_t(List<RealSourceInfo> sd_t) {
            this.sd_t = sd_t;
        }

        public List<RealSourceInfo> getHigh_t() {
            return high_t;
        }

        public void setHigh_t(List<RealSourceInfo> high_t) {
            this.high_t = high_t;
        }

        public List<RealSourceInfo> getNormal_t() {
            return normal_t;
        }

        public void setNormal_t(List<RealSourceInfo> normal_t) {
            this.normal_t = normal_t;
        }

        public List<String> getLocal() {
            return local;
        }

        public void setLocal(List<String> local) {
            this.local = local;
        }

        public List<String> getSd() {
            return sd;
        }

        public void setSd(List<String> sd) {
            this.sd = sd;
        }

        public List<String> getNormal() {
            return normal;
        }

        public void setNormal(List<String> normal) {
            this.normal = normal;
        }

        public List<String> getHigh() {
            return high;
        }

        public void setHigh(List<String> high) {
            this.high = high;
        }

        /**
         * Copies the list into a new array of the same size and order; a null list gives an empty
         * array rather than null.
         */
        public static String[] ListToArray(List<String> list){
            if(list==null){
                return new String[]{};
            }
            String[] arr=new String[list.size()];
            for(int i=0;i<list.size();i++){
                arr[i]=list.get(i);
            }
            return arr;
        }
        /**
         * Inverse of ListToArray: copies the array into a new ArrayList, and a null array gives an
         * empty list.
         */
        public static List<String> ArrayToList(String[] array){
            if(array==null){
                return new ArrayList<>();
            }
            List<String> list=new ArrayList<>();
            for(int i=0;i<array.length;i++){
                list.add(array[i]);
            }
            return list;
        }

        /**
         * Prints only the four plain string lists; heads, user_agent, the durations and the _t
         * lists are left out.
         */
        @Override
        public String toString() {
            return "PlaySourceInfo{" +
                    "sd=" + sd +
                    ", normal=" + normal +
                    ", high=" + high +
                    ", local=" + local +
                    '}';
        }
    }
    /**
     * One playable file as Gson builds it for types above 1: its url, its duration, and its
     * filesize as a long.
     */
    public static class RealSourceInfo implements Serializable{
        private String url;
        private int duration;
        private long filesize;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public long getFilesize() {
            return filesize;
        }

        public void setFilesize(long filesize) {
            this.filesize = filesize;
        }

    }

    /**
     * Prints only d; the status fields, num, model and sourceId are left out.
     */
    @Override
    public String toString() {
        return "MovieItemSource{" +
                "d=" + d +
                '}';
    }
}
