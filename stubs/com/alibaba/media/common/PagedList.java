/*
 * Stand-in for the Alibaba media server SDK class com.alibaba.media.common.PagedList: one page of a
 * listing, with its page number, page size and the total count the service reported.
 */
package com.alibaba.media.common;

import java.util.ArrayList;

public class PagedList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    private final int page;
    private final int pageSize;
    private final int totalCount;

    public PagedList(int page, int pageSize, int totalCount) {
        this.page = page;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "page " + page + "/" + pageSize + " of " + totalCount + " " + super.toString();
    }
}
