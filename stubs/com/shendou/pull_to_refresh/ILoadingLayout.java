// Stand-in for the pull-to-refresh library's ILoadingLayout (com.shendou.pull_to_refresh), written from its
// callers: the labels a header or footer shows while pulled, once pulled far enough, and while refreshing.
package com.shendou.pull_to_refresh;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
