// Stand-in for the pull-to-refresh library's loading layout (com.shendou.pull_to_refresh): the label shown above
// (header) or below (footer) the refreshable view while it is pulled or refreshing. A plain TextView whose
// height follows the pull.
package com.shendou.pull_to_refresh;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;

    LoadingLayout(Context context, boolean header) {
        super(context);
        mPullLabel = header ? "下拉刷新" : "上拉加载";
        mReleaseLabel = header ? "松开刷新" : "松开加载";
        mRefreshingLabel = header ? "正在刷新" : "正在加载";
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setVisibility(GONE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    void showPull(int height) {
        show(mPullLabel, height);
    }

    void showRelease(int height) {
        show(mReleaseLabel, height);
    }

    void showRefreshing(int height) {
        show(mRefreshingLabel, height);
    }

    void hide() {
        setVisibility(GONE);
    }

    private void show(CharSequence label, int height) {
        setText(label);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
        setVisibility(VISIBLE);
    }
}
