package com.lorvinex.entity;

import java.io.Serializable;

/**
 * A text link shown on the home page: title and the page it opens.
 */
public class LinkAd implements Serializable {

    String title;
    String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

}
