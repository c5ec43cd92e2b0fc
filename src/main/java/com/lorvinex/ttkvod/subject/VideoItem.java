package com.lorvinex.ttkvod.subject;

/**
 * A topic as the home lists show it; time is in seconds, view is its view count.
 */
public class VideoItem {

    int id;
    String name;
    String pic;
    String content;
    int time;
    int view;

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

    public int getTime() {
        return time;
    }

    public int getView() {
        return view;
    }

}
