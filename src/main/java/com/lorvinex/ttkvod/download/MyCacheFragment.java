/*
 * Shows the cached videos in a fragment that forwards user actions to a MyCachePresenter and
 * implements the MyCacheContract.View methods the presenter calls back into. The presenter is
 * created in onCreate, started in initView once views are bound, stopped in onDestroyView and
 * unregistered from download events in onDestroy. The selection count and delete-menu visibility
 * go out through the MyCacheDeleteMenuListener given to newInstance. A successful result under
 * either request code reloads the data.
 */
package com.lorvinex.ttkvod.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.download.interfaces.MyCacheContract;
import com.lorvinex.ttkvod.download.presenter.MyCachePresenter;
import com.lorvinex.ttkvod.home.BaseMainFragment;
import com.lorvinex.view.CacheSizeView;
import com.lorvinex.view.DividerItemDecoration;

public class MyCacheFragment extends BaseMainFragment implements MyCacheContract.View,View.OnClickListener {

    public static final int REQ_CODE_CACHING = 1;
    public static final int REQ_CODE_COMPLETE = 2;

    @BindView(R.id.btn_go_back)
    View mGobackBtn;

    @BindView(R.id.list_view)
    RecyclerView mListView;

    @BindView(R.id.tv_edit)
    TextView mEditText;

    @BindView(R.id.empty_view)
    View mEmptyView;

    @BindView(R.id.tv_SDcard_status)
    CacheSizeView mCacheSizeView;

    @BindView(R.id.parent_ad)
    RelativeLayout mAdLayout;

    public MyCacheContract.Presenter mPresenter;
    /**
     * Null when the fragment was created without newInstance; menu callbacks are then dropped.
     */
    private MyCacheDeleteMenuListener mDeleteMenuListener;

    /**
     * 获取实例
     *
     * @param menuListener
     * @return MyCacheFragment
     */
    public static MyCacheFragment newInstance(MyCacheDeleteMenuListener menuListener) {
        MyCacheFragment cacheFragment = new MyCacheFragment();
        cacheFragment.setDeleteMenuListener(menuListener);
        return cacheFragment;
    }

    /**
     * 获取当前Fragment 是否可用
     *
     * @return boolean
     */
    @Override
    public boolean isViewValid() {
        // Valid means attached to an activity, as isAdded reports it.
        return isAdded();
    }

    /**
     * Supplies the adapter's footer view; it is created in initialize and needed by
     * listSetAdapter.
     */
    HotDownUtil hotDownUtil;

    /**
     * 删除选中项
     */
    public void deleteSelectMovie() {
        mPresenter.deleteSelectMovie();
    }

    public void selectAll() {
        mPresenter.selectAll();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, before initView calls start.
        mPresenter = new MyCachePresenter(this, this);
    }

    @Override
    public void onDestroy() {
        // Download events stay registered while the view is destroyed and are removed only when
        // the fragment itself is destroyed.
        mPresenter.unRegisterDownloadEvent();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_cache;
    }

    @Override
    protected void initialize() {
        hotDownUtil = new HotDownUtil(baseActivity);

    }

    @Override
    protected void initView() {

        ButterKnife.bind(this, fragmentView);

        mEditText.setOnClickListener(this);
        // start runs only after ButterKnife has filled the fields that the View callbacks below
        // use.
        mPresenter.start();
    }

    @Override
    public void onDestroyView() {
        mPresenter.stop();
        super.onDestroyView();
    }

    @Override
    public void listSetAdapter(MyCacheAdapter adapter) {
        // The footer is set before the adapter is attached, so the list's first layout already
        // includes it.
        adapter.setFooterView(hotDownUtil.getView());
        mListView.setHasFixedSize(true);
        mListView.setAdapter(adapter);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListView.addItemDecoration(new DividerItemDecoration(1));
        mListView.setItemAnimator(new DefaultItemAnimator());
    }

    public void setDeleteMenuListener(MyCacheDeleteMenuListener listener) {
        mDeleteMenuListener = listener;
    }

    @Override
    public void showMessage(String message) {
        baseActivity.showMsg(message);
    }

    @Override
    public void setListEmpty(boolean empty) {
        if (empty) {
            // The empty view and the list are never shown together.
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEditBtnContent(String content) {
        mEditText.setText(content);
    }

    @Override
    public void setSelectedNum(int num) {
        if (mDeleteMenuListener != null) {
            mDeleteMenuListener.onSelectNum(num);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_CACHING:
            case REQ_CODE_COMPLETE:
                // Only a successful result reloads; cancelled results and other request codes
                // leave the list as it is.
                if (resultCode == Activity.RESULT_OK) {
                    mPresenter.resetData();
                }
                break;
        }

    }

    @Override
    public void setEditEnable(boolean enable) {
        mEditText.setEnabled(enable);
    }

    @Override
    public void showProgress() {
        baseActivity.progressDialog.DialogCreate();
    }

    @Override
    public void hideProgress() {
        baseActivity.progressDialog.cancel();
    }

    @Override
    public void setDeleteViewVisibility(boolean visibility) {
        if (mDeleteMenuListener != null) {
            mDeleteMenuListener.onDelMenuVisibility(visibility);
        }
    }

    @Override
    public void setStorageViewVisibility(boolean visibility) {
        // The cast needs the storage view to sit in a RelativeLayout. Hiding sets its height to 0
        // instead of changing its visibility, so the view stays in the layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCacheSizeView.getLayoutParams();
        if (visibility) {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.cache_size_view_height);
        } else {
            layoutParams.height = 0;
        }
        mCacheSizeView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Only the edit text is registered with this listener, in initView.
        switch (v.getId()) {
            case R.id.tv_edit:
                mPresenter.clickEditer();
                break;
        }
    }

    public interface MyCacheDeleteMenuListener {

        public void onDelMenuVisibility(boolean visible);

        public void onSelectNum(int num);
    }
}
