package com.lorvinex.entity;

/**
 * Answer to saving a watch record: d.id is the server's id of that record.
 */
public class SaveHistory extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public static class D {

        int id;

        public int getId() {
            return id;
        }

    }

    @Override
    public String toString() {
        return "SaveHistory{" + "d=" + d + "} " + super.toString();
    }
}
