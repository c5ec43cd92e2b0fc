/*
 * Describes one home-page entry. It carries display data (title, icon, pic, description, button
 * text) and launch data (url, pkg, opent_type, func_type), plus integer flags for login, mac and
 * user-parameter needs. The string constants are category keys, and nothing in this class compares
 * against them. Because it is Serializable, an instance can be passed whole wherever Java
 * serialization is used.
 */
package com.lorvinex.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class HomeCate implements Serializable {
    /**
     * These are compile-time constants, so classes that use them get the values inlined and must
     * be recompiled when a value changes.
     */
    public static final String DIAN_SHI_JU = "dianshiju";
    public static final String DIAN_YING = "dianying";
    public static final String DONG_MAN = "dongman";
    public static final String GAME = "game";
    public static final String INVITE = "invite";
    public static final String LIKE = "like";
    public static final String NEWS = "news";
    public static final String OPEN_LINK = "open_link";
    public static final String PAI_HANG_BANG = "paihangbang";
    public static final String QRCODE = "qrcode";
    public static final String SP = "sp";
    public static final String TRAILER = "trailer";
    public static final String WEB_GAME = "web_game";
    public static final String ZHI_BO = "zhibo";
    public static final String ZONG_YI = "zongyi";
    String button_text;
    String description;
    String download_num;
    int func_type;
    String icon;
    int isAddMac;
    int isAddUid;
    int is_clip;
    int is_login;
    int is_need_mac;
    int is_need_userparam;
    /**
     * Read through getOpent_type, which never returns null.
     */
    String opent_type;
    String pic;
    String pkg;
    String title;
    String url;

    public int getIs_login() {
        return is_login;
    }

    public void setIs_login(int is_login) {
        this.is_login = is_login;
    }

    public int getIs_need_userparam() {
        return is_need_userparam;
    }

    public void setIs_need_userparam(int is_need_userparam) {
        this.is_need_userparam = is_need_userparam;
    }

    public int getIsAddUid() {
        return this.isAddUid;
    }

    public void setIsAddUid(int isAddUid) {
        this.isAddUid = isAddUid;
    }

    public int getIsAddMac() {
        return this.isAddMac;
    }

    public void setIsAddMac(int isAddMac) {
        this.isAddMac = isAddMac;
    }

    public String getButton_text() {
        return this.button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public int getIs_clip() {
        return this.is_clip;
    }

    public void setIs_clip(int is_clip) {
        this.is_clip = is_clip;
    }

    public int getIs_need_mac() {
        return this.is_need_mac;
    }

    public void setIs_need_mac(int is_need_mac) {
        this.is_need_mac = is_need_mac;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPic() {
        return this.pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDownload_num() {
        return this.download_num;
    }

    public void setDownload_num(String download_num) {
        this.download_num = download_num;
    }

    public String getPkg() {
        return this.pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getOpent_type() {
        // Uses TextUtils.isEmpty, so both null and an empty string read as "". Callers can compare
        // or switch on the result without a null check.
        return TextUtils.isEmpty(this.opent_type) ? "" : this.opent_type;
    }

    public void setOpent_type(String opent_type) {
        this.opent_type = opent_type;
    }

    public int getFunc_type() {
        return this.func_type;
    }

    public void setFunc_type(int func_type) {
        this.func_type = func_type;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String toString() {
        // Reports only func_type, icon, url and title; the flags and the other fields are left out
        // of the text.
        return "HomeCate{func_type=" + this.func_type + ", icon='" + this.icon + '\'' + ", url='" + this.url + '\'' + ", title='" + this.title + '\'' + '}';
    }
}
