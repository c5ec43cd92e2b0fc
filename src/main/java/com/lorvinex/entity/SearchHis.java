/*
 * Row of the search_his table, mapped through the Table, Column and Id annotations; name and time
 * have setters, id only a getter.
 */
package com.lorvinex.entity;

import com.lorvinex.sql.Column;
import com.lorvinex.sql.Id;
import com.lorvinex.sql.Table;

/**
 * One searched word (search_his of the user's database).
 */
@Table(name = "search_his")
public class SearchHis {

    /**
     * Key column, with Id left at its default settings.
     */
    @Id
    @Column(name = "id")
    int id;
    @Column(name = "name")
    String name;
    @Column(name = "time")
    int time;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

}
