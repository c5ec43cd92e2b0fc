/*
 * Holds a response whose payload d carries two integer fields, is_get and next_time. It extends
 * BaseEntity and adds only that payload, which is read and written through getD and setD.
 */
package com.lorvinex.entity;

public class GetTimesGoldData extends BaseEntity {

    D d;

    public D getD() {
        return d;
    }

    public void setD(D d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "GetTimesGoldData{" +
                "d=" + d +
                '}';
    }

    /**
     * Payload type held by the outer class; both ints default to 0 when no value has been set.
     */
    public static class D {
        int is_get;
        int next_time;

        public int getNext_time() {
            return next_time;
        }

        public void setNext_time(int next_time) {
            this.next_time = next_time;
        }

        public int getIs_get() {
            return is_get;
        }

        public void setIs_get(int is_get) {
            this.is_get = is_get;
        }

        @Override
        public String toString() {
            // Prints is_get only; next_time does not appear in the text.
            return "D{" +
                    "is_get=" + is_get +
                    '}';
        }
    }

}
