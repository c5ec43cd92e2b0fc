/*
 * Response wrapper whose D carries two separate TTKAccount lists, ret and data. Nothing here links
 * or merges them.
 */
package com.lorvinex.entity;

import java.util.List;

public class FriendData extends BaseEntity {
    D d;

    public D getD() {
        return d;
    }

    public void setD(D d) {
        this.d = d;
    }

    /**
     * No toString override, so printing a D shows only the default class-name-and-hash form.
     */
    public static class D{
        List<TTKAccount> ret;
        List<TTKAccount> data;

        public List<TTKAccount> getRet() {
            return ret;
        }

        public void setRet(List<TTKAccount> ret) {
            this.ret = ret;
        }

        public List<TTKAccount> getData() {
            return data;
        }

        public void setData(List<TTKAccount> data) {
            this.data = data;
        }
    }
}
