/*
 * Wraps a single WithDrawListData.WithDrawInfo as its d payload, reusing that list's entry class.
 */
package com.lorvinex.entity;

public class WithDrawInfoData extends BaseEntity {
    WithDrawListData.WithDrawInfo d;

    public WithDrawListData.WithDrawInfo getD() {
        return d;
    }

    public void setD(WithDrawListData.WithDrawInfo d) {
        this.d = d;
    }

    @Override
    public String toString() {
        return "WithDrawInfoData{" +
                "d=" + d +
                '}';
    }
}
