/*
 * Builds a home screen with six category tabs, each backed by a child fragment shown in a
 * ViewPager, plus a top action bar and a button that opens the channel screen. initialize fills
 * the parallel lists tags and viewContainter from arrTag and typeArr. initView then builds one tab
 * view per tag and hands the fragment list to the pager adapter, so both lists must keep the same
 * order. Tapping a tab moves the pager, and the page-change listener restyles the tabs through
 * changeSelectTag. tempTextView and tempLine track the highlighted tab across both paths.
 */
package com.lorvinex.ttkvod.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.HomeMenuItem;
import com.lorvinex.tools.BitmapCondense;

import java.util.ArrayList;
import java.util.List;

public class PageHomeFragment extends BaseMainFragment {
	/**
	 * Page fragments in tab order: index i is page i of the pager and tab i of homeMenuLayout.
	 */
	ArrayList<BaseMainFragment> viewContainter = new ArrayList<BaseMainFragment>();
	HorizontalScrollView cateScrollView;
	ViewPager viewPager;
	View channelBtn;
	HomeActionBar homeActionBar;
	List<HomeMenuItem> tags = new ArrayList<HomeMenuItem>();

	/**
	 * Number of slots the screen width is divided into when computing tab scroll offsets.
	 */
	int maxNum = 6;
	String[] arrTag = new String[]{"首页","电视剧","电影","综艺","动漫","专题"};
	/**
	 * Content type for each tab, matched by index to arrTag.
	 */
	int[] typeArr =  new int[]{0,2,1,4,3,-1};

	/**
	 * Index of the page last selected through the pager listener.
	 */
	int curFragmentIndex;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_page_home;
	}

	@Override
	protected void initialize() {
		
		
		/*
		 * 0 	首页
		 * 1 	电影
		 * 2 	电视剧
		 * 3 	动漫
		 * 4 	综艺
		 * -1 	专题
		 * */
		for (int i = 0; i < arrTag.length; i++) {
			// Only the first tab uses HomeFragment; each other tab gets a HomeListFragment given
			// its content type. Ids start at 1, so the first tab has id 1.
			if(i == 0){
				HomeMenuItem homeMenuItem = new HomeMenuItem();
				homeMenuItem.setId(i + 1);
				homeMenuItem.setName(arrTag[i]);
				homeMenuItem.setType(typeArr[i]);
				tags.add(homeMenuItem); //此处将类型放入集合
				HomeFragment homeFragment = new HomeFragment(); //标识首页碎片
				viewContainter.add(homeFragment);
			}else{
				HomeMenuItem homeMenuItem = new HomeMenuItem();
				homeMenuItem.setId(i + 1);
				homeMenuItem.setName(arrTag[i]);
				homeMenuItem.setType(typeArr[i]);
				tags.add(homeMenuItem); //将类型放入集合
				HomeListFragment homeListFragment = new HomeListFragment();
				homeListFragment.setType(homeMenuItem.getType());
				viewContainter.add(homeListFragment);
			}
			
		}
	}

	@Override
	protected void initView() {
		channelBtn = findViewById(R.id.channelBtn);
		homeActionLayout = (LinearLayout) findViewById(R.id.homeActionLayout);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		cateScrollView = (HorizontalScrollView) findViewById(R.id.cateScrollView);
		homeMenuLayout = (LinearLayout) findViewById(R.id.homeMenuLayout);
		
		
		homeActionBar = new HomeActionBar(baseActivity);
		homeActionLayout.addView(homeActionBar.createView());//顶层菜单
		// Relies on tags already being filled by initialize; an empty list would leave both the
		// tab row and the pager empty.
		createMenuItem(tags);
		HomeFragmentPagerAdapter pagerAdapter = new HomeFragmentPagerAdapter(getChildFragmentManager(),viewContainter);
		viewPager.setAdapter(pagerAdapter);  //设置页面
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {  //点到那个fragment的下标
				curFragmentIndex = position;
				changeSelectTag(position);
				// Calls init on the selected page's fragment every time that page is selected, not
				// only the first time.
				viewContainter.get(position).init(); //加载当前位置的fragment 
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		viewPager.setCurrentItem(0, false);
		// The limit is larger than the six pages, so every page stays alive once created instead
		// of being rebuilt on swipes.
		viewPager.setOffscreenPageLimit(10); //设置预加载页面数
		
		channelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseActivity.goTargetActivity(ChannelActivity.class);
			}
		});
	}

	//selectTab
	private TextView tempTextView;
	private View tempLine;
	LinearLayout homeActionLayout;
	LinearLayout homeMenuLayout;
	/**
	 * Resets every tab to the normal colour with a hidden underline, then highlights the tab at
	 * index and scrolls the row so it sits two slots from the left edge. For example, a 1080 px
	 * wide screen gives 180 px per slot, so index 3 scrolls to x = 180 and index 0 asks for x =
	 * -360.
	 */
	public void changeSelectTag(int index){
		
		for(int i = 0;i<homeMenuLayout.getChildCount();i++){
			View view = homeMenuLayout.getChildAt(i);
			TextView textView = (TextView) view.findViewById(R.id.menuItemText);
			textView.setTextColor(getResources().getColor(R.color.text_content_color));
			
			View menuItemLine = view.findViewById(R.id.menuItemLine);
			menuItemLine.setVisibility(View.INVISIBLE);
			if(index == i){
				textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
				menuItemLine.setVisibility(View.VISIBLE);
				tempTextView = textView;
				tempLine = menuItemLine;
				DisplayMetrics metric = new DisplayMetrics();
				baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
				
				int screenWidth = metric.widthPixels / maxNum;
				cateScrollView.scrollTo((i-2)* screenWidth, 0);
			}
		}
	}

	//createMenuItem
	public void createMenuItem(List<HomeMenuItem> tags){

		// Clears earlier tab views so a repeated call does not duplicate tabs.
		homeMenuLayout.removeAllViews();
		
		DisplayMetrics metric = new DisplayMetrics();
		baseActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// This slot width subtracts DIPtoPX of 40 from the screen width before dividing by maxNum,
		// so it differs from the width changeSelectTag uses.
		int screenWidth = (metric.widthPixels - BitmapCondense.DIPtoPX(baseActivity, 40)) / maxNum;
		for(int i = 0;i < tags.size();i++){
			
			View view = baseActivity.getLayoutView(R.layout.home_menu_item);
			
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.widthLayout);
			
			
			final TextView textView  = (TextView) view.findViewById(R.id.menuItemText);
			final View menuItemLine = view.findViewById(R.id.menuItemLine); //横条
			
			textView.setText(tags.get(i).getName()); //显示类名/菜单名
			
			// The first tab starts highlighted and becomes the tracked selection, matching the
			// pager's initial page.
			if(i == 0){
				textView.setTextColor(getResources().getColor(R.color.home_tab_selected));  //获取一个颜色资源(颜色)
				menuItemLine.setVisibility(View.VISIBLE);
				
				tempTextView = textView;
				tempLine = menuItemLine;
			}
			
			// The stored position lets the click handler know which page to show.
			view.setTag(i);
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = 0;
					if(v.getTag() != null){
						i = (Integer) v.getTag();
					}
					
					// Tapping the tab that is already highlighted does nothing.
					if(tempTextView != textView){
						textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
						
						if(tempTextView != null){
							tempTextView.setTextColor(getResources().getColor(R.color.text_content_color));
							tempLine.setVisibility(View.INVISIBLE);
						}
						
						tempTextView = textView;
						tempLine = menuItemLine;
						// When the position changes, this fires onPageSelected, which calls
						// changeSelectTag to show the new underline. This handler never makes
						// menuItemLine visible itself.
						viewPager.setCurrentItem(i, false);
						cateScrollView.scrollTo((i - 2 ) * screenWidth, 0); //控制滚动的位置
					}
				}
			});
			
			homeMenuLayout.addView(view);
			
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// homeActionBar stays null until initView runs, so calls made before then skip onCheck.
		if(homeActionBar != null)homeActionBar.onCheck();
	}

	/**
	 * Serves fragments straight from the supplied list by position, while titles come from the
	 * outer tags list, so both lists must match in length and order.
	 */
	public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<? extends Fragment> list;

		public HomeFragmentPagerAdapter(FragmentManager fm,ArrayList<? extends Fragment> list) {
			super(fm);
			this.list=list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public CharSequence getPageTitle(int position) { //这个tags是一个集合的对象
			return tags.get(position).getName(); //获取类型标题
		}
	}
}
