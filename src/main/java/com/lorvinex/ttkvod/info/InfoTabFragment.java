/*
 * Hosts the same info and comment child fragments in one container, with no tab bar of its own;
 * switching is driven by CHANGE_ACTION broadcasts. initView shows the info fragment first.
 * showType 1 swaps to comments and scrolls the info fragment to the top, showType 2 swaps back and
 * scrolls comments to the top, and other values are ignored. setMovieInfoBaseFragment must run
 * before initialize or only the comment tab exists.
 */
package com.lorvinex.ttkvod.info;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.RelativeLayout;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;

import java.util.HashMap;

public class InfoTabFragment extends BaseFragment {
	public static final String ADD_COMMENT = "addComment";
	public static final String CHANGE_ACTION="CHANGE_ACTION";
	private RelativeLayout mFragmentContent;
	private HashMap<Integer, BaseFragment> mFragmentMap;
	private FragmentPagerAdapter fmAdapter;
	/**
	 * Fragment currently attached; compared by identity, so requesting the shown tab again
	 * detaches nothing.
	 */
	private Fragment mCurrentFragment;
	MovieInfoBaseFragment movieInfoBaseFragment;
	CommentFragment commentFragment;

	public void setMovieInfoBaseFragment(
			MovieInfoBaseFragment movieInfoBaseFragment) {
		this.movieInfoBaseFragment = movieInfoBaseFragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_info_tab;
	}

	@Override
	protected void initialize() {
		commentFragment = new CommentFragment();
		mFragmentMap = new HashMap<Integer, BaseFragment>();

		mFragmentMap.put(R.id.commentLayout, commentFragment);
		if (movieInfoBaseFragment != null) {
			mFragmentMap.put(R.id.infoLayout, movieInfoBaseFragment);
			commentFragment.setMovieInfo(movieInfoBaseFragment.getMovieInfo(),
					movieInfoBaseFragment.getPlayDatas());
			
		}
		mFragmentContent = (RelativeLayout) findViewById(R.id.fragmentcContent);
		fmAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentMap.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragmentMap.get(arg0);
			}
		};
		registerTTKFragmentBroadcast(CHANGE_ACTION);
	}

	@Override
	protected void onTTKFragmentReceive(Context context, Intent intent) {
		super.onTTKFragmentReceive(context, intent);
		int showType=intent.getIntExtra("showType", 0);
		if (showType==1) {
			addFragment(R.id.commentLayout);
			if (movieInfoBaseFragment != null) {
				movieInfoBaseFragment.scrollTop();
			}
		} else if (showType==2) {
			addFragment(R.id.infoLayout);
			commentFragment.scrollTop();
		}
	}
	public void addFragment(int id) {
		if (!mFragmentMap.containsKey(id)) {
			return;
		}
		// The new fragment is fetched before the old one is detached; the position 0 given to
		// destroyItem does not choose the fragment, the object argument does.
		Fragment fragment = (Fragment) fmAdapter.instantiateItem(mFragmentContent, id);
		if (mCurrentFragment != null && mCurrentFragment != fragment) {
			fmAdapter.destroyItem(mFragmentContent, 0, mCurrentFragment);
		}
		mCurrentFragment = fragment;
		fmAdapter.setPrimaryItem(mFragmentContent, 0, fragment);
		fmAdapter.finishUpdate(mFragmentContent);
	}
	
	@Override
	protected void initView() {
		addFragment(R.id.infoLayout);
	}
}
