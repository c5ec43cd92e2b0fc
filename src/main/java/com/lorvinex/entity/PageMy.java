/*
 * Plain holder of two string values, ttk_ipad and ttk_pc, with getters and setters and no other
 * logic.
 */
package com.lorvinex.entity;

public class PageMy {
    String ttk_ipad;
    String ttk_pc;

    public String getTtk_ipad() {
        return ttk_ipad;
    }

    public void setTtk_ipad(String ttk_ipad) {
        this.ttk_ipad = ttk_ipad;
    }

    public String getTtk_pc() {
        return ttk_pc;
    }

    public void setTtk_pc(String ttk_pc) {
        this.ttk_pc = ttk_pc;
    }
}
