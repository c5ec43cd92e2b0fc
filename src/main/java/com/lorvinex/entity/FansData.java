package com.lorvinex.entity;

/**
 * Answer to following a movie: d.num is its follower count afterwards.
 */
public class FansData extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        int num;

        public int getNum() {
            return num;
        }

    }

    @Override
    public String toString() {
        return "FansData{" + "d=" + d + "} " + super.toString();
    }
}
