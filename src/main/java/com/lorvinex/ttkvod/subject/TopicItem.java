package com.lorvinex.ttkvod.subject;

/**
 * A topic of the topic lists; time is in seconds, view its view count, movie_num how many
 * movies it holds.
 */
public class TopicItem implements TopicAble {

    int id;
    String name;
    String pic;
    int time;
    int view;
    int movie_num;

    public int getId() {
        return id;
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

    public int getView() {
        return view;
    }

    @Override
    public String getPicUrl() {
        return pic;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public int getMovieNum() {
        return movie_num;
    }
}
