/*
 * Drop-down menu built on BaseMenu that inflates cate_screen_menu and opens below an anchor view
 * given through setShowView, returning 0 for both animations.
 */
package com.lorvinex.ttkvod.Cate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qpstv.app.R;
import com.lorvinex.view.BaseMenu;

public class CateMenu extends BaseMenu {

    int type;

    public CateMenu(Context context, int type) {
        super(context);
        this.type = type;
    }

    View showView;

    public void setShowView(View showView) {
        this.showView = showView;
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.cate_screen_menu, null);
        return view;
    }

    @Override
    protected int getInAnimation() {
        return 0;
    }

    @Override
    protected int getOutAnimation() {
        return 0;
    }

    @Override
    protected View getShowView() {
        return showView;
    }

    /**
     * setShowView must be called first, since showView is the anchor passed to showAsDropDown with
     * zero offset.
     */
    @Override
    public void show() {
        mPopupWindow.showAsDropDown(showView,0,0);
    }
}
