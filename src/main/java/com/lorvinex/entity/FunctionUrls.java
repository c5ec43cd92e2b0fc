/*
 * Carries ten lists of base URL strings, one list per server area, filled from incoming data and
 * read only through getters.
 */
package com.lorvinex.entity;

import java.util.List;

/**
 * Base URLs of every server area, several per area; a request picks one of its area's list.
 */
public class FunctionUrls {

    /**
     * A list whose key is absent stays null, and each getter returns the stored list itself, so
     * callers must check for a null or empty list before picking a URL.
     */
    List<String> list;
    List<String> item;
    List<String> search;
    List<String> parser;
    List<String> tv;
    List<String> user;
    List<String> comment;
    List<String> other;
    List<String> static_cache;
    List<String> gold_2;

    public List<String> getList() {
        return list;
    }

    public List<String> getItem() {
        return item;
    }

    public List<String> getSearch() {
        return search;
    }

    public List<String> getParser() {
        return parser;
    }

    public List<String> getTv() {
        return tv;
    }

    public List<String> getUser() {
        return user;
    }

    public List<String> getComment() {
        return comment;
    }

    public List<String> getOther() {
        return other;
    }

    public List<String> getStatic_cache() {
        return static_cache;
    }

    public List<String> getGold_2() {
        return gold_2;
    }

}
