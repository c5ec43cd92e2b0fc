/*
 * Registration response: getD gives the nested RegisterDataD holding the new account's id and key,
 * both read-only here.
 */
package com.lorvinex.entity;

/**
 * Answer to registering: the new account's id and request key.
 */
public class RegisterData extends BaseEntity {

    RegisterDataD d;

    public RegisterDataD getD() {
        return d;
    }

    public static class RegisterDataD {

        int id;
        String key;

        public int getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

    }

    @Override
    public String toString() {
        // RegisterDataD has no toString, so the id and key never appear in this text.
        return "RegisterData{" + "d=" + d + "} " + super.toString();
    }
}
