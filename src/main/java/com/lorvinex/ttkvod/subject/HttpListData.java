/*
 * Data holder for a page of topics; getD().getData() yields the TopicItem list, and either step
 * may be null.
 */
package com.lorvinex.ttkvod.subject;

import com.lorvinex.entity.BaseEntity;

import java.util.List;

/**
 * One page of topics.
 */
public class HttpListData extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        List<TopicItem> data;

        public List<TopicItem> getData() {
            return data;
        }

    }
}
