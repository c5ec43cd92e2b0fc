package com.lorvinex.entity;

/**
 * Answer to liking a comment. d.status is -1 when the user had already liked it.
 */
public class Praise extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {
        int status;

        public int getStatus() {
            return status;
        }
    }

    @Override
    public String toString() {
        return "Praise{" + "d=" + (d == null ? null : d.status) + "} " + super.toString();
    }
}
