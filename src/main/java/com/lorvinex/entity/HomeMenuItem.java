package com.lorvinex.entity;

/**
 * One tab of the home page: its name and the movie type it lists.
 */
public class HomeMenuItem {

    int id;
    String name;
    int type;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
