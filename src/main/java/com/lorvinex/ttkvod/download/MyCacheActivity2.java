/*
 * Hosts MyCacheFragment and owns the delete bar beneath it. initialize creates the fragment and
 * its listener before initView adds it to fragment_container, so those two calls must run in that
 * order. The fragment reports through the listener whether the bar should show and how many rows
 * are selected, and the bar's buttons call back into the fragment to select all or delete.
 */
package com.lorvinex.ttkvod.download;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

public class MyCacheActivity2 extends BaseActivity {

    @BindView(R.id.view_cache_delete)
    ViewGroup mDeleteCacheView;
    @BindView(R.id.btn_select_all)
    Button mSelectAllBtn;
    @BindView(R.id.btn_delete)
    Button mDelectBtn;

    private MyCacheFragment mMyCacheFragment;
    /**
     * Ensures the back button is wired only on the first gain of focus.
     */
    private boolean isFirstShow = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_cache2;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mMyCacheFragment).commit();
        mDeleteCacheView.setVisibility(View.GONE);
        mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyCacheFragment.selectAll();
            }
        });
        mDelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyCacheFragment.deleteSelectMovie();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the first window focus the fragment's view exists; its back button, if the layout has
        // one, is shown and finishes this activity.
        if (isFirstShow && hasFocus) {
            isFirstShow = false;
            View view = mMyCacheFragment.getView().findViewById(R.id.btn_go_back);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void initialize() {
        mMyCacheFragment = new MyCacheFragment();
        mMyCacheFragment.setDeleteMenuListener(new MyCacheFragment.MyCacheDeleteMenuListener() {
            @Override
            public void onDelMenuVisibility(boolean isVisibility) {
                mDeleteCacheView.setVisibility(isVisibility ? View.VISIBLE: View.GONE);
            }

            @Override
            public void onSelectNum(int num) {
                // Zero or a negative count disables the button with the plain label; otherwise the
                // count goes into the text.
                if (num <= 0) {
                    mDelectBtn.setText("删除");
                    mDelectBtn.setEnabled(false);
                } else {
                    mDelectBtn.setEnabled(true);
                    mDelectBtn.setText(getString(R.string.cache_delete_btn_text, num));
                }

            }
        });
    }
}
