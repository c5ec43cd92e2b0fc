package com.lorvinex.entity;

import java.util.List;

/**
 * The user's watch history on the server (s == 2 asks the device to clear its own).
 */
public class ListHistory extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        List<History> data;

        public List<History> getData() {
            return data;
        }

    }

    @Override
    public String toString() {
        return "ListHistory{" + "d=" + d + "} " + super.toString();
    }
}
