/*
 * Hosts four topic list pages (hot, movie, teleplay and animation) in a ViewPager, with a custom
 * row of tabs above it. initialize creates the four TopicListFragment instances and the pager
 * adapter. initView attaches them, builds the tabs and opens the page named by the Intent extra.
 * Tabs and pages stay in step both ways: a tab tap moves the pager, and each page change recolours
 * the tabs and calls init on that page's fragment. tempTextView and tempLine remember the
 * highlighted tab for the click handler.
 */
package com.lorvinex.ttkvod.subject;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 专题列表页面
 */
public class TopicListActivity extends BaseActivity {

    ViewGroup tabLayout;

    private ViewPager cViewPager;

    private FragmentPagerAdapter cPagerAdapter;

    List<TopicListFragment> fragmentList;

    /**
     * Text and underline of the highlighted tab; createMenuItem, the tab click handler and
     * changeSelectTag all set them.
     */
    private TextView tempTextView;

    private View tempLine;

    public static final String EXTRA_TOPIC_INDEX = "extra_topic_index";

    public static final int TOPIC_INDEX_HOT = 0;

    public static final int TOPIC_INDEX_MOVIE = 1;

    public static final int TOPIC_INDEX_TELEPLAY = 2;

    public static final int TOPIC_INDEX_ANIM = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_list;
    }

    @Override
    protected void initView() {

        tabLayout = (ViewGroup) findViewById(R.id.tabs_layout);
        cViewPager = (ViewPager) findViewById(R.id.view_pager);
        cViewPager.setAdapter(cPagerAdapter);
        // With four pages, a limit of 3 keeps every fragment alive whichever page is showing.
        cViewPager.setOffscreenPageLimit(3);
        Intent preArg = getIntent();
        // Page index from the Intent, 0 to 3; any other value makes fragmentList.get throw below.
        int specifiedType = preArg.getIntExtra(EXTRA_TOPIC_INDEX,
                TOPIC_INDEX_HOT);
        createMenuItem(new String[]{"热门", "电影", "电视剧", "动漫"});

        cViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int selectIndex) {
                changeSelectTag(selectIndex);
                fragmentList.get(selectIndex).init();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // onPageSelected is not reported when the page does not change, as for the default index
        // 0, so init is called directly; for a non-zero index, the listener added above moves the
        // tab highlight.
        cViewPager.setCurrentItem(specifiedType);
        fragmentList.get(specifiedType).init();
    }

    /**
     * 修改选中标签
     *
     * @param selectIndex
     */
    public void changeSelectTag(final int selectIndex) {

        // Child i of the tab row is tab i, because createMenuItem adds the tabs in array order.
        // Every tab is reset first, then only selectIndex is highlighted and recorded.
        ViewGroup viewGroup = tabLayout;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View layout = viewGroup.getChildAt(i);
            TextView menuItemText = (TextView) layout
                    .findViewById(R.id.menuItemText);
            menuItemText.setTextColor(getResources().getColor(
                    R.color.text_content_color));
            View menuItemLine = layout.findViewById(R.id.menuItemLine);
            menuItemLine.setVisibility(View.INVISIBLE);
            if (selectIndex == i) {
                menuItemText.setTextColor(getResources().getColor(
                        R.color.home_tab_selected));
                menuItemLine.setVisibility(View.VISIBLE);
                tempTextView = menuItemText;
                tempLine = menuItemLine;
            }
        }
    }

    @Override
    protected void initialize() {

        fragmentList = new ArrayList<TopicListFragment>();
        fragmentList.add(createListFragment(TOPIC_INDEX_HOT));
        fragmentList.add(createListFragment(TOPIC_INDEX_MOVIE));
        fragmentList.add(createListFragment(TOPIC_INDEX_TELEPLAY));
        fragmentList.add(createListFragment(TOPIC_INDEX_ANIM));
        cPagerAdapter = new FragmentsAdapter(fragmentList);
    }

    /**
     * The type is the tab index, so each fragment's position and type match.
     */
    private TopicListFragment createListFragment(final int type) {
        TopicListFragment listFragment = new TopicListFragment();
        listFragment.setType(type);
        return listFragment;
    }

    public void createMenuItem(String[] dataList) {
        tabLayout.removeAllViews();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each tab is a quarter of the screen width, whatever the number of titles; e.g. a 1080 px
        // screen gives 270 px per tab.
        int menuItemWidthDef = dm.widthPixels / 4;

        for (int i = 0; i < dataList.length; i++) {
            View layout = getLayoutView(R.layout.home_menu_item);
            RelativeLayout widthLayout = (RelativeLayout) layout
                    .findViewById(R.id.widthLayout);
            final TextView menuItemText = (TextView) layout
                    .findViewById(R.id.menuItemText);
            final View menuItemLine = layout.findViewById(R.id.menuItemLine);
            menuItemText.setText(dataList[i]);

            ViewGroup.LayoutParams params = widthLayout.getLayoutParams();
            // Changes the layout params object in place; the width takes effect when the tab is
            // laid out after addView.
            params.width = menuItemWidthDef;

            // The first tab starts highlighted; if the pager opens on another page,
            // changeSelectTag moves the highlight.
            if (i == 0) {
                menuItemText.setTextColor(getResources().getColor(
                        R.color.home_tab_selected));
                menuItemLine.setVisibility(View.VISIBLE);
                tempTextView = menuItemText;
                tempLine = menuItemLine;
            }
            // The tag carries the tab index for the click handler; a missing tag falls back to 0.
            layout.setTag(i);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = 0;
                    if (v.getTag() != null) {
                        index = (Integer) v.getTag();
                    }
                    // Tapping the highlighted tab does nothing. Otherwise the highlight moves at
                    // once and the pager jumps without animation; its onPageSelected then runs
                    // changeSelectTag and the fragment's init.
                    if (tempTextView != menuItemText) {
                        menuItemText.setTextColor(getResources().getColor(
                                R.color.home_tab_selected));
                        if (tempTextView != null) {
                            tempTextView.setTextColor(getResources().getColor(
                                    R.color.text_content_color));
                            tempLine.setVisibility(View.INVISIBLE);
                        }
                        tempTextView = menuItemText;
                        tempLine = menuItemLine;
                        cViewPager.setCurrentItem(index, false);
                    }
                }
            });
            tabLayout.addView(layout);
        }

    }

    /**
     * Serves the fragments created in initialize by position, instead of creating them on demand.
     */
    private class FragmentsAdapter extends FragmentPagerAdapter {

        private List<TopicListFragment> cFragments;

        public FragmentsAdapter(List<TopicListFragment> fragmentList) {
            super(getSupportFragmentManager());
            cFragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return cFragments.get(position);
        }

        @Override
        public int getCount() {
            return cFragments.size();
        }

    }

}
