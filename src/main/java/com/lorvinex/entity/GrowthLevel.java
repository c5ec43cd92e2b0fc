package com.lorvinex.entity;

/**
 * One level of the growth table: the score that reaches it.
 */
public class GrowthLevel {

    int level;
    int score;

    public int getLevel() {
        return level;
    }

    public int getScore() {
        return score;
    }

}
