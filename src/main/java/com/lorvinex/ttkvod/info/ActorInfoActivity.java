/*
 * Displays the titles a person acted in or directed, split over four tabs: all, TV series, movies
 * and variety. The name and role come from the launching intent. requestEmit fetches the list once
 * into lists, and that list fills the first tab directly. Selecting a tab, by swiping or by
 * tapping the custom menu row, fires onPageSelected, which filters lists by type with initList and
 * pushes the result into that tab's ActorFragment. tempTextView and tempLine hold the highlighted
 * menu item, shared by the click handler and changeSelectTag.
 */
package com.lorvinex.ttkvod.info;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieList;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActorInfoActivity extends BaseActivity {

	/**
	 * The order matches the pager pages and the type mapping in onPageSelected. Its length sets
	 * how many fragments and menu items are created.
	 */
	String[] tabTitles = { "全部", "电视剧", "电影", "综艺" };

	LinearLayout homeMenuLayout;

	public static final String EXTRA_NAME = "extraName";
	public static final String EXTRA_IS_ACTOR = "isActor";

	ViewPager viewPager;

	String name;
	boolean isActor;
	/**
	 * Full unfiltered result of the last successful request; each tab shows a filtered copy of it.
	 */
	List<MovieInfo> lists;
	TextView actionTitleText;
	
	ArrayList<ActorFragment> fragments = new ArrayList<ActorFragment>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_actor_info;
	}

	@Override
	protected void initialize() {
		lists = new ArrayList<MovieInfo>();
		name = getIntent().getStringExtra(EXTRA_NAME);
		// Defaults to the actor view when the extra is absent.
		isActor = getIntent().getBooleanExtra(EXTRA_IS_ACTOR, true);
		for (int i = 0; i < tabTitles.length; i++) {
			ActorFragment actorFragment = new ActorFragment();
			fragments.add(actorFragment);
		}
	}

	@Override
	protected void initView() {
		actionTitleText = (TextView) findViewById(R.id.actionTitleText);
		homeMenuLayout = (LinearLayout) findViewById(R.id.homeMenuLayout);
		createMenuItem(tabTitles);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		HomeFragmentPagerAdapter pagerAdapter = new HomeFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeSelectTag(position);
				// Maps page to movie type: page 1 keeps type 2, page 2 type 1, page 3 type 4. Page
				// 0 stays at type 0, so nothing is filtered.
				int type = 0;
				if (position == 1) {//电视剧
					type = 2;
				} else if (position == 2) {//电影
					type = 1;
				} else if (position == 3) {//综艺
					type = 4;
				}
				fragments.get(position).setLists(initList(lists, type));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Page 0 is already current, so this fires no onPageSelected; the first tab is filled in
		// requestEmit instead.
		viewPager.setCurrentItem(0, false);
		// With four pages, a limit of three keeps every fragment alive, so a tab's grid is not
		// rebuilt after scrolling away from it.
		viewPager.setOffscreenPageLimit(3);

		// The title reads as the person's acted-in or directed works, depending on isActor.
		actionTitleText.setText(name + (isActor ? "参演" : "导演") + "作品");
		requestEmit();
	}

	// type 0 keeps every item
	private List<MovieInfo> initList(List<MovieInfo> lists, int type) {
		// Builds a new list and leaves the source untouched, keeping the source order. Example:
		// items of types 1, 2, 2 with type 2 give a list of the last two items.
		List<MovieInfo> tempLists = new ArrayList<MovieInfo>();
		for (MovieInfo movieInfo : lists) {
			if (type != 0 && movieInfo.getType() != type) {
				continue;
			}
			tempLists.add(movieInfo);
		}
		return tempLists;
	}

	public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Holds the activity's fragments list itself, so the count and the items follow it.
		 */
		ArrayList<? extends Fragment> list;

		public HomeFragmentPagerAdapter(FragmentManager fm,
				ArrayList<? extends Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are empty because createMenuItem draws the tab labels.
			return "";
		}
	}

	private TextView tempTextView;
	private View tempLine;

	/**
	 * Resets every menu item to the unselected colour and a hidden underline, then highlights the
	 * one at index. It records that item in tempTextView and tempLine so the click handler knows
	 * which item to clear next. An index outside the child range leaves all items unselected.
	 */
	public void changeSelectTag(int index) {
		for (int i = 0; i < homeMenuLayout.getChildCount(); i++) {
			View view = homeMenuLayout.getChildAt(i);
			TextView textView = (TextView) view.findViewById(R.id.menuItemText);
			textView.setTextColor(this.getResources().getColor(
					R.color.text_content_color));
			View menuItemLine = view.findViewById(R.id.menuItemLine);
			menuItemLine.setVisibility(View.INVISIBLE);
			if (index == i) {
				textView.setTextColor(this.getResources().getColor(
						R.color.home_tab_selected));
				menuItemLine.setVisibility(View.VISIBLE);
				tempTextView = textView;
				tempLine = menuItemLine;
			}
		}
	}

	public void createMenuItem(String tags[]) {
		homeMenuLayout.removeAllViews();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		// Each item's width is a fifth of the screen width; for example, 1080 px gives 216 px.
		screenWidth = screenWidth / 5;

		for (int i = 0; i < tags.length; i++) {
			View view = getLayoutView(R.layout.home_menu_item);
			RelativeLayout widthLayout = (RelativeLayout) view
					.findViewById(R.id.widthLayout);
			final TextView textView = (TextView) view
					.findViewById(R.id.menuItemText);
			final View menuItemLine = view.findViewById(R.id.menuItemLine);
			widthLayout.getLayoutParams().width = screenWidth;
			textView.setText(tags[i]);

			// The first item starts highlighted to match the pager's initial page 0.
			if (i == 0) {
				textView.setTextColor(this.getResources().getColor(
						R.color.home_tab_selected));
				menuItemLine.setVisibility(View.VISIBLE);
				tempTextView = textView;
				tempLine = menuItemLine;
			}
			// The tag carries the item's position for the click handler, which falls back to 0 if
			// the tag is missing.
			view.setTag(i);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = v.getTag() == null ? 0 : (Integer) v.getTag();
					// Tapping the already highlighted item does nothing. Otherwise the handler
					// recolours both items itself and moves the pager, which also fires
					// onPageSelected to refresh that tab's data.
					if (tempTextView != textView) {
						textView.setTextColor(ActorInfoActivity.this
								.getResources().getColor(
										R.color.home_tab_selected));
						if (tempTextView != null) {
							tempTextView
									.setTextColor(ActorInfoActivity.this
											.getResources()
											.getColor(
													R.color.text_content_color));
							tempLine.setVisibility(View.INVISIBLE);
						}
						tempTextView = textView;
						tempLine = menuItemLine;
						viewPager.setCurrentItem(index, false);
					}
				}
			});
			homeMenuLayout.addView(view);
			((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1;
		}
	}

	// 获取数据
	private void requestEmit() {
		progressDialog.DialogCreate().show();
		MovieManage.getInstance().getActorList(isActor, name,
				new OnHttpResponseListener() {

					@Override
					public void onSucces(Object data, boolean isCache) {
						// When checkNetState() reports true, a cached response is skipped and the
						// dialog stays open, waiting for the network response.
						if (checkNetState() && isCache) {
							return;
						}
						progressDialog.dismiss();
						MovieList movieList = (MovieList) data;
						// A status other than 1 counts as failure, and its error text is shown.
						if (movieList.getS() != 1) {
							showMsg(movieList.getErr_str());
						} else {
							if (movieList.getD() != null
									&& movieList.getD().getData() != null) {
								lists.clear();
								lists.addAll(movieList.getD().getData());
								// Only the first tab is filled here; the other tabs get their
								// filtered copy when they are selected.
								fragments.get(0).setLists(lists);
							}
						}
					}

					@Override
					public void onError(String error) {
						// Failures and disconnects only close the dialog, leaving lists and the
						// grids as they were.
						progressDialog.dismiss();
					}

					@Override
					public void onNetDisconnect() {
						progressDialog.dismiss();
					}
				});
	}

}
