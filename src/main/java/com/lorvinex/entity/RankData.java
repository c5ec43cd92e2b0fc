/*
 * Response whose nested D carries the ranked accounts; both levels have getters only.
 */
package com.lorvinex.entity;

import java.util.List;

/**
 * The growth ranking: users in rank order.
 */
public class RankData extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        List<TTKAccount> data;

        public List<TTKAccount> getData() {
            return data;
        }

    }

    @Override
    public String toString() {
        // D has no toString, so d prints as its class name and hash.
        return "RankData{" + "d=" + d + "} " + super.toString();
    }
}
