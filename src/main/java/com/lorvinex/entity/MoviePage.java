/*
 * Mutable holder for one episode-picker page: the setters store values as given, with no range
 * checks, and the getters return them unchanged.
 */
package com.lorvinex.entity;

/**
 * One page of the episode picker: episodes minNum..maxNum, in the given order.
 */
public class MoviePage {

    int page;
    /**
     * Lower bound of the page's episode range; nothing here keeps it at or below maxNum.
     */
    int minNum;
    int maxNum;
    boolean order;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getMinNum() {
        return minNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

}
