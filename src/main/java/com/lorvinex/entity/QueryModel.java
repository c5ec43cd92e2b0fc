package com.lorvinex.entity;

import java.util.List;

/**
 * The play addresses of one quality (model) of a source.
 */
public class QueryModel {

    List<String> list;
    int model;

    public List<String> getList() {
        return list;
    }

    public int getModel() {
        return model;
    }

    public QueryModel(List<String> list, int model) {
        this.list = list;
        this.model = model;
    }
}
