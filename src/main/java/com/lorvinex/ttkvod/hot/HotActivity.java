/*
 * Shows a ranked hot list as five category pages, each a HotFragment, with a row of category tabs
 * above a ViewPager and a drop-down menu of three ranking periods. initialize builds one fragment
 * per tab title and gives it its index as type, and initView then wires the tabs, the pager and
 * the menu together. Tab clicks move the pager, and page changes repaint the tabs through
 * changeSelectTag, so tempTextView and tempLine follow the highlighted tab either way. Choosing a
 * period pushes a new order into every fragment but reloads only the current one. The other pages
 * notice the changed order when they are next selected.
 */
package com.lorvinex.ttkvod.hot;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;

public class HotActivity extends BaseActivity {

    /**
     * Intent extra holding the index of the page to open first; if it is missing, the first tab is
     * used.
     */
    public static final String HOT_TYPE = "hotType";
    public static final String SELECT_TYPE = "SELECT_TYPE";
    LinearLayout homeMenuLayout;
    /**
     * One page is created per entry, and the entry's index is passed to that fragment as its type.
     */
    String[] tabTitles = {"全部", "电影", "电视剧", "动漫", "综艺"};
    ViewPager viewPager;

    View actionView;
    TextView actionBtn;
    ImageView actionImage;
    LinearLayout menuLayout;
    View screenView;
    /**
     * The same list is handed to the pager adapter, so a page position, a tab position and an
     * index here all name the same fragment.
     */
    ArrayList<HotFragment> fragments = new ArrayList<HotFragment>();
    /**
     * Together with tempLine, the highlighted category tab, compared by reference in the tab click
     * handler so that a click on the tab already selected is ignored.
     */
    private TextView tempTextView;
    private View tempLine;
    /**
     * Tab width divisor: each category tab is the screen width divided by this.
     */
    int maxNum = 5;
    int selectType;
    /**
     * Ranking period labels; entry i is sent to the fragments as order i + 1.
     */
    final String[] tags = {"周榜", "月榜", "总榜"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hot;
    }

    @Override
    protected void initialize() {
        // Read before the views exist; initView uses it as an index into fragments, so it has to
        // lie from 0 to 4.
        selectType = getIntent().getIntExtra(HOT_TYPE, 0);

        for (int i = 0; i < tabTitles.length; i++) {
            HotFragment hotFragment = new HotFragment();
            hotFragment.setType(i);
            fragments.add(hotFragment);
        }
    }

    @Override
    protected void initView() {
        homeMenuLayout = (LinearLayout) findViewById(R.id.homeMenuLayout);
        // Builds the category tabs; their click handlers read viewPager only when tapped, after it
        // has been assigned below.
        createMenuItem(tabTitles);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        actionView = findViewById(R.id.actionView);
        actionBtn = (TextView) findViewById(R.id.actionBtn);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        screenView = findViewById(R.id.screenView);
        actionImage = (ImageView) findViewById(R.id.actionImage);
        // The button starts on the first period, which matches the fragments' default order of 1
        // and the menu entry highlighted first.
        actionBtn.setText(tags[0]);

        // The no-argument overload builds the period menu, unlike the call above that builds the
        // tabs.
        createMenuItem();

        // The action view toggles the period menu, and screenView's visibility serves as the open
        // or closed state. It is made visible before the in animation and hidden only after the
        // out animation ends.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenView.getVisibility() == View.VISIBLE) {
                    excuAnim(false);
                } else {
                    screenView.setVisibility(View.VISIBLE);
                    excuAnim(true);
                }
            }
        });

        HomeFragmentPagerAdapter pagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // curIndex is set first because the period menu reads it to pick which fragment to
                // reload.
                curIndex = position;
                changeSelectTag(position);
                // init loads the page only on its first visit or when the period changed since its
                // last request.
                fragments.get(curIndex).init();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPager.setCurrentItem(selectType, false);
        // With five pages, a limit of 6 keeps every page's fragment alive, so lists are not
        // rebuilt when swiping between them.
        viewPager.setOffscreenPageLimit(6);
        // Loads the starting page directly. If its view is not built yet, init only flags it, and
        // the fragment's initView then sends the request.
        fragments.get(selectType).init();
    }

    /**
     * Slides the period menu in or out. The menu's visibility and the arrow icon change at once,
     * but when closing, screenView is hidden and the icon reset only after the out animation ends.
     * That step is queued through postDelayed with zero delay, so it runs after the end callback
     * returns.
     */
    public void excuAnim(final boolean isIn) {
        Animation animation = AnimationUtils.loadAnimation(application, isIn ? R.anim.top_in : R.anim.top_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (isIn == false) {
                            screenView.setVisibility(View.GONE);
                            actionImage.setImageResource(R.drawable.movie_info_open);
                        }

                    }
                }, 0);
            }
        });
        menuLayout.setVisibility(isIn ? View.VISIBLE : View.GONE);
        actionImage.setImageResource(isIn ? R.drawable.movie_info_close : R.drawable.movie_info_open);
        menuLayout.setAnimation(animation);
    }

    /**
     * Selected period entry, tracked apart from the category tab fields.
     */
    View tempMenuLine;
    TextView tempMenuText;

    /**
     * Builds one equally weighted entry per period, tagged with its index, and highlights the
     * first. Picking a different entry moves the highlight, closes the menu, copies the label to
     * actionBtn, sets order index + 1 on every fragment and reloads only the current page. For
     * example, the third entry has index 2 and gives order 3.
     */
    public void createMenuItem() {
        menuLayout.removeAllViews();
        for (int i = 0; i < tags.length; i++) {
            LinearLayout view = (LinearLayout) getLayoutView(R.layout.cate_menu_item);
            final TextView textView = (TextView) view.findViewById(R.id.menuItemText);
            final View line = view.findViewById(R.id.menuItemLine);
            textView.setText(tags[i]);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ll.weight = 1;
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(ll);
            view.setTag(i);
            if (i == 0) {
                tempMenuLine = line;
                tempMenuText = textView;
                line.setVisibility(View.VISIBLE);
                textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking the entry already selected does nothing, and the menu stays open.
                    if (line != tempMenuLine) {
                        line.setVisibility(View.VISIBLE);
                        textView.setTextColor(getResources().getColor(R.color.home_tab_selected));

                        if (tempMenuLine != null) {
                            tempMenuLine.setVisibility(View.INVISIBLE);
                            tempMenuText.setTextColor(getResources().getColor(R.color.home_tab_noselected));
                        }
                        excuAnim(false);
                        tempMenuLine = line;
                        tempMenuText = textView;
                        actionBtn.setText(textView.getText());
                        int type = (Integer) v.getTag();
                        // Every fragment gets the new order, so the other pages reload when next
                        // selected because their last requested order no longer matches.
                        for (Fragment hotFragment : fragments) {
                            ((HotFragment) hotFragment).setOrder(type + 1);
                        }
                        fragments.get(curIndex).referData();
                    }
                }
            });
            menuLayout.addView(view);
        }
    }

    /**
     * Position of the selected page, written only in onPageSelected and 0 until then.
     */
    int curIndex;

    /**
     * Resets every tab to the unselected color with a hidden underline, then highlights the tab at
     * index and records it in tempTextView and tempLine. This way a tab reached by swiping also
     * counts as selected for the click handler.
     */
    public void changeSelectTag(int index) {
        for (int i = 0; i < homeMenuLayout.getChildCount(); i++) {
            View view = homeMenuLayout.getChildAt(i);
            TextView textView = (TextView) view.findViewById(R.id.menuItemText);
            textView.setTextColor(getResources().getColor(R.color.text_content_color));

            View menuItemLine = view.findViewById(R.id.menuItemLine);
            menuItemLine.setVisibility(View.INVISIBLE);

            if (index == i) {
                textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                menuItemLine.setVisibility(View.VISIBLE);
                tempTextView = textView;
                tempLine = menuItemLine;
            }
        }
    }

    /**
     * Builds the category tabs, each widthPixels / maxNum wide; on a 1080-pixel-wide screen that
     * is 1080 / 5 = 216 pixels. The first tab starts highlighted.
     */
    public void createMenuItem(String[] tags) {
        homeMenuLayout.removeAllViews();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels / maxNum;
        for (int i = 0; i < tags.length; i++) {
            View view = getLayoutView(R.layout.home_menu_item);
            RelativeLayout widthLayout = (RelativeLayout) view.findViewById(R.id.widthLayout);
            final TextView textView = (TextView) view.findViewById(R.id.menuItemText);
            final View menuItemLine = view.findViewById(R.id.menuItemLine);
            widthLayout.getLayoutParams().width = screenWidth;
            textView.setText(tags[i]);
            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                menuItemLine.setVisibility(View.VISIBLE);
                tempTextView = textView;
                tempLine = menuItemLine;
            }
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A missing tag falls back to the first page.
                    int i = v.getTag() == null ? 0 : (Integer) v.getTag();

                    // Only the text colors change here. The new tab's underline is shown by
                    // changeSelectTag once setCurrentItem fires onPageSelected.
                    if (tempTextView != textView) {
                        textView.setTextColor(getResources().getColor(R.color.home_tab_selected));

                        if (tempTextView != null) {
                            tempTextView.setTextColor(getResources().getColor(R.color.text_content_color));
                            tempLine.setVisibility(View.INVISIBLE);
                        }
                        tempTextView = textView;
                        tempLine = menuItemLine;
                        viewPager.setCurrentItem(i, false);
                    }
                }
            });
            homeMenuLayout.addView(view);
        }
    }

    /**
     * Serves the shared fragment list to the pager, taking page titles from the period labels.
     */
    public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<? extends Fragment> list;

        public HomeFragmentPagerAdapter(FragmentManager fm, ArrayList<? extends Fragment> list) {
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
            return tags[position];
        }
    }
}
