/*
 * Inflates the same layout as the comment list and, in initView, only looks up the empty view;
 * initialize does nothing.
 */
package com.lorvinex.ttkvod.usercomment;

import android.view.View;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.view.RefreshListView;

public class ReplyFragment extends BaseFragment {
    RefreshListView listView;
    View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_comment;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initView() {
        emptyView = findViewById(R.id.emptyView);

    }
}
