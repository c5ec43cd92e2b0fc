// Stand-in for ImageSelector's ISListConfig (com.yuyh.library.imgsel.config), written from its callers: the
// options of the picker screen (ISNav.toListActivity), built with ISListConfig.Builder. Defaults: multi-select of
// up to 9 images, camera entry shown, no crop, selection not remembered, white title bar with black text.
package com.yuyh.library.imgsel.config;

import android.graphics.Color;

import java.io.Serializable;

public class ISListConfig implements Serializable {

    public boolean multiSelect;
    public boolean rememberSelected;
    public int btnTextColor;
    public int statusBarColor;
    public String title;
    public int titleColor;
    public int titleBgColor;
    public boolean needCamera;
    public boolean needCrop;
    public int maxNum;
    public int backResId;

    private ISListConfig(Builder b) {
        multiSelect = b.multiSelect;
        rememberSelected = b.rememberSelected;
        btnTextColor = b.btnTextColor;
        statusBarColor = b.statusBarColor;
        title = b.title;
        titleColor = b.titleColor;
        titleBgColor = b.titleBgColor;
        needCamera = b.needCamera;
        needCrop = b.needCrop;
        maxNum = b.maxNum;
        backResId = b.backResId;
    }

    public static class Builder {
        private boolean multiSelect = true;
        private boolean rememberSelected = false;
        private int btnTextColor = Color.BLACK;
        private int statusBarColor = Color.GRAY;
        private String title = "图片";
        private int titleColor = Color.BLACK;
        private int titleBgColor = Color.WHITE;
        private boolean needCamera = true;
        private boolean needCrop = false;
        private int maxNum = 9;
        private int backResId;

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder rememberSelected(boolean rememberSelected) {
            this.rememberSelected = rememberSelected;
            return this;
        }

        public Builder btnTextColor(int btnTextColor) {
            this.btnTextColor = btnTextColor;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder titleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            this.needCamera = needCamera;
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public Builder backResId(int backResId) {
            this.backResId = backResId;
            return this;
        }

        public ISListConfig build() {
            return new ISListConfig(this);
        }
    }
}
