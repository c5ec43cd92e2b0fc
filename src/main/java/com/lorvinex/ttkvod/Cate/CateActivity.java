/*
 * Shows a category browsing screen with a horizontal strip of category tabs, each backed by a
 * CateListFragment, and a slide-down filter menu with rows for order, tags, area, year and pinyin.
 * The intent extras pick the movie type, the starting tag, the area and the order. initView finds
 * the matching MovieCateItem in the dynamic config, builds the filter rows with
 * createScreenMenuItem and the tabs with setCateMenuItem, then opens a tab through
 * showFirstFragment. Filter picks live in two maps: tempSelectMap holds pending choices as options
 * are tapped, and tempBfSelectMap holds confirmed ones. The confirm button promotes pending to
 * confirmed, while closing the menu any other way replays the confirmed clicks.
 */
package com.lorvinex.ttkvod.Cate;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.MovieCateItem;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.MyCacheActivity2;
import com.lorvinex.ttkvod.search.SearchActivity;
import com.lorvinex.view.AutoChangeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CateActivity extends BaseActivity {

    LinearLayout searchBtn;
    ImageView imageAd;
    View imageAdClose;
    View imageAdParent;
    LinearLayout cateMenuLayout;
    LinearLayout cateScreenBtn;
    LinearLayout cateScreenMenu;
    LinearLayout cateMenuParent;
    Button cateMenuConfimBtn;
    RelativeLayout animView;
    CheckBox selectAllBox;
    HorizontalScrollView cateScrollView;
    View selectAllLayout;
    TextView selectAllText;
    View tempMenuLine;
    ImageView selectAllImage;
    TextView cateTitleText;
    TextView tempMenuText;

    private FragmentManager mFgManager;
    RelativeLayout mFragmentContent;
    FragmentPagerAdapter mFpAdapter;
    /**
     * Keyed by tab index from setCateMenuItem; the adapter's getCount and getItem read it
     * directly, so keys must run contiguously from 0.
     */
    Map<Integer, CateListFragment> fragmentMap = new HashMap<Integer, CateListFragment>();
    /**
     * Maps a filter row's action number (1 order, 2 tags, 3 area, 4 years, 5 pinyin) to its option
     * TextViews in list order; the select-all handlers treat index 0 of each list as the "all"
     * option.
     */
    Map<Integer, List<TextView>> screenMap = new HashMap<Integer, List<TextView>>();
    /**
     * Pending selection per row, replaced by every option click; referTitle and checkAll read it.
     */
    Map<Integer, TextView> tempSelectMap = new HashMap<Integer, TextView>();
    /**
     * Confirmed selection per row, written by confirm and by tab clicks; closing the menu without
     * confirming clicks these views again to restore them.
     */
    public Map<Integer, TextView> tempBfSelectMap = new HashMap<Integer, TextView>();
    MovieCateItem movieCateItem;
    public static final String TAG = "tag";
    public static final String AREA = "area";
    public static final String TYPE = "type";
    public static final String ORDER = "order";
    /**
     * Index of the fragment last attached by addFragment; the confirm handler calls referData on
     * it.
     */
    int curFragmentIndex;
    String tag;
    String area;
    int order;
    int type = 0;

    /**
     * Receives the end-of-animation message from excuAnim and re-enables the two buttons that
     * excuAnim disabled; what == 0 means the slide-out finished, so the menu is hidden only then
     * and not while it is still animating.
     */
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cateScreenBtn.setEnabled(true);
            cateMenuConfimBtn.setEnabled(true);
            if (msg.what == 0) {
                cateScreenMenu.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cate;
    }

    @Override
    protected void initialize() {
        mFgManager = getSupportFragmentManager();
        // TYPE must be nonzero or initView closes the screen; ORDER is the index in the order row
        // that starts selected, defaulting to 0.
        type = getIntent().getIntExtra(TYPE, 0);
        tag = getIntent().getStringExtra(TAG);
        order = getIntent().getIntExtra(ORDER, 0);
        area = getIntent().getStringExtra(AREA);
        // Empty defaults keep the later equals calls in showFirstFragment and createScreenMenuItem
        // off null; an empty tag means the first tab opens.
        if (TextUtils.isEmpty(tag))
            tag = "";
        if (TextUtils.isEmpty(area)) {
            area = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        if (type == 0) {
            finish();
            return;
        }
        findViewById(R.id.cacheBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTargetActivity(MyCacheActivity2.class);
            }
        });
        mFragmentContent = (RelativeLayout) findViewById(R.id.content);
        cateMenuLayout = (LinearLayout) findViewById(R.id.cateMenuLayout);
        cateTitleText = (TextView) findViewById(R.id.cateTitleText);
        cateTitleText.setText(MovieInfo.getTypeText(type));
        cateScreenBtn = (LinearLayout) findViewById(R.id.cateScreenLayout);
        cateScreenMenu = (LinearLayout) findViewById(R.id.cateScreenMenu);
        cateMenuParent = (LinearLayout) findViewById(R.id.cateMenuParent);
        cateMenuConfimBtn = (Button) findViewById(R.id.cateMenuConfimBtn);
        animView = (RelativeLayout) findViewById(R.id.animView);
        selectAllBox = (CheckBox) findViewById(R.id.selectAllBox);
        cateScrollView = (HorizontalScrollView) findViewById(R.id.cateScrollView);
        searchBtn = (LinearLayout) findViewById(R.id.searchBtn);
        selectAllLayout = findViewById(R.id.selectAllLayout);
        selectAllText = (TextView) findViewById(R.id.selectAllText);
        selectAllImage = (ImageView) findViewById(R.id.selectAllImage);
        // This adapter is not attached to a ViewPager; addFragment calls its methods by hand to
        // place fragments into mFragmentContent, and position i is fragmentMap entry i.
        mFpAdapter = new FragmentPagerAdapter(mFgManager) {
            @Override
            public int getCount() {
                return fragmentMap.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return fragmentMap.get(arg0);
            }
        };
        // Takes the first config entry whose type matches; with no match there is nothing to list,
        // so the activity closes.
        for (MovieCateItem m : TTKVodConfig.getDynamicConfig().getMovie_cate()) {
            if (m.getType() == type) {
                movieCateItem = m;
                break;
            }
        }
        if (movieCateItem == null) {
            finish();
            return;
        }
        // Rows are added in this order, so they stack top to bottom in cateMenuParent, and a row
        // with a null list is skipped. Type 2 builds tabs from areas and every other type from
        // tags, so tab i always lines up with option i in row 3 or row 2. A null list passed to
        // addAll throws, and the catch then leaves the tabs unbuilt.
        try {
            createScreenMenuItem("排序", movieCateItem.getOrders(), 1);
            createScreenMenuItem("类型", movieCateItem.getTags(), 2);
            createScreenMenuItem("地区", movieCateItem.getAreas(), 3);
            createScreenMenuItem("年份", movieCateItem.getYears(), 4);
            createScreenMenuItem("拼音", movieCateItem.getPy(), 5);
            List<String> tagList = new ArrayList<String>();
            if (type == 2) {
                tagList.addAll(movieCateItem.getAreas());
            } else {
                tagList.addAll(movieCateItem.getTags());
            }
            setCateMenuItem(tagList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opening shows the menu and slides it in. Closing here, without confirming, discards the
        // pending picks by clicking each confirmed TextView, whose option listener puts it back
        // into tempSelectMap.
        cateScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cateScreenMenu.getVisibility() == View.VISIBLE) {
                    excuAnim(false);
                    for (int key : tempBfSelectMap.keySet()) {
                        TextView textView = tempBfSelectMap.get(key);
                        if (textView != null) {
                            textView.performClick();
                        }
                    }
                } else {
                    cateScreenMenu.setVisibility(View.VISIBLE);
                    excuAnim(true);
                }
            }
        });

        // Promotes every pending pick to confirmed, retitles, and then clicks the tab whose index
        // matches the confirmed tag (or area for type 2). It scrolls 60dp per tab, so index 3
        // scrolls to 180dp in pixels. Clicking the tab that is already selected does nothing, so
        // the explicit referData call is what reloads the current list with the new filters.
        cateMenuConfimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                excuAnim(false);
                for (int key : tempSelectMap.keySet()) {
                    tempBfSelectMap.put(key, tempSelectMap.get(key));
                }
                referTitle();
                int index;
                if (type == 2) {
                    index = screenMap.get(3).indexOf(tempBfSelectMap.get(3));
                } else {
                    index = screenMap.get(2).indexOf(tempBfSelectMap.get(2));
                }
                cateMenuLayout.getChildAt(index).performClick();
                cateScrollView.scrollTo(BitmapCondense.DIPtoPX(application, 60) * index, 0);
                fragmentMap.get(curFragmentIndex).referData();
            }
        });


        // Resets every row to its first option when the box is unchecked. It returns true to
        // consume the touch, so the box never toggles itself; its checked state comes only from
        // checkAll.
        selectAllBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!selectAllBox.isChecked()) {
                    for (int key : screenMap.keySet()) {
                        screenMap.get(key).get(0).performClick();

                    }
                }
                return true;
            }
        });

        // Same reset as the checkbox, driven by the Boolean tag that initSelectLayoutView stores;
        // the tag is null until checkAll first runs, so early clicks are ignored.
        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null)
                    return;
                boolean isSelectAll = (Boolean) v.getTag();
                if (!isSelectAll) {
                    for (int key : screenMap.keySet()) {
                        screenMap.get(key).get(0).performClick();

                    }
                }
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTargetActivity(SearchActivity.class);
            }
        });

        // An empty listener makes the menu clickable, so taps on its blank areas are consumed
        // instead of reaching the list beneath.
        cateScreenMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        showFirstFragment(tag);
    }

    //根据选择条件刷新标题
    private void referTitle() {
        // Joins the pending picks other than "全部" with "·", e.g. picks "最新", "全部", "美国" give
        // "最新·美国"; their order follows the map's key iteration. If every row is "全部", the title
        // becomes empty.
        String titleText = "";
        for (int key : tempSelectMap.keySet()) {
            String text = tempSelectMap.get(key).getText().toString();
            if (!text.equals("全部"))
                titleText += text + " ";
        }
        cateTitleText.setText(titleText.trim().replaceAll(" ", "·"));
    }

    /**
     * Loads top_in or top_out and switches animView's visibility at once. It disables the menu and
     * confirm buttons until animHandler gets the end message, which keeps a second toggle from
     * starting mid-animation.
     */
    public void excuAnim(final boolean isIn) {
        Animation anim = AnimationUtils.loadAnimation(application, isIn ? R.anim.top_in : R.anim.top_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animHandler.sendEmptyMessage(isIn ? 1 : 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animView.setVisibility(isIn ? View.VISIBLE : View.GONE);
        animView.setAnimation(anim);
        cateScreenBtn.setEnabled(false);
        cateMenuConfimBtn.setEnabled(false);
    }

    /**
     * Builds one filter row with an option TextView per entry, tagged with its position; checkAll
     * reads that tag, and 0 counts as "all". The starting pick depends on the row. The order row
     * picks index == order. The area row picks the entry equal to area, or the first when area is
     * empty. Every other row picks the first. If order is out of range or area matches nothing,
     * that row starts with no selection entry.
     */
    public void createScreenMenuItem(String title, List<String> lists, final int action) {
        if (lists == null)
            return;
        View view = getLayoutView(R.layout.cate_screen_menu_item);
        TextView titleText = (TextView) view.findViewById(R.id.menuTitle);
        titleText.setText(title);
        AutoChangeLayout itemLayout = (AutoChangeLayout) view.findViewById(R.id.menuContent);
        List<TextView> textViews = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            final TextView textView = (TextView) getLayoutView(R.layout.cate_text);
            textView.setText(lists.get(i));
            // Gives this entry a nonzero tag of 100 rather than its position, so checkAll counts
            // it as a real filter.
            if (action == 1 && lists.get(i).equals("即将上映")) {
                textView.setTag(100);
            } else {
                textView.setTag(i);
            }
            if (action == 1) {
                if (order == i) {
                    textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                    tempSelectMap.put(action, textView);
                    tempBfSelectMap.put(action, textView);
                    // checkAll runs only for these preset matches, so the select-all indicator
                    // reflects a non-default order or area from the intent. Rows that default to
                    // index 0 leave it alone.
                    checkAll();
                }
            } else if (action == 3) {
                if (!TextUtils.isEmpty(area)) {
                    if (area.equals(lists.get(i))) {
                        textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        tempSelectMap.put(action, textView);
                        tempBfSelectMap.put(action, textView);
                        checkAll();
                    }
                } else {
                    if (i == 0) {
                        textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        tempSelectMap.put(action, textView);
                        tempBfSelectMap.put(action, textView);
                    }
                }
            } else {
                if (i == 0) {
                    textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                    tempSelectMap.put(action, textView);
                    tempBfSelectMap.put(action, textView);
                }
            }
            // Acts only when the tapped option differs from the row's pending pick. It greys out
            // the old pick, highlights the new one, stores it as pending and rechecks select-all.
            // The confirmed map is left untouched until confirm.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tempSelectMap.get(action) == null || tempSelectMap.get(action) != textView) {
                        if (tempSelectMap.get(action) != null) {
                            tempSelectMap.get(action).setTextColor(getResources().getColor(R.color.text_content_color));
                        }
                        textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        tempSelectMap.put(action, textView);
                        checkAll();
                    }
                }
            });
            itemLayout.addView(textView);
            textViews.add(textView);
        }
        screenMap.put(action, textViews);
        cateMenuParent.addView(view);
    }

    //检测是否所有的都是全部
    public void checkAll() {
        boolean isSelectAll = true;
        for (int key : tempSelectMap.keySet()) {
            if (tempSelectMap.get(key) == null)
                continue;
            int tag = (Integer) tempSelectMap.get(key).getTag();
            if (tag != 0) {
                isSelectAll = false;
                break;
            }
        }
        selectAllBox.setChecked(isSelectAll);
        initSelectLayoutView(isSelectAll);
    }

    public void initSelectLayoutView(boolean isSelectAll) {
        // The stored Boolean is what the selectAllLayout click listener reads to decide whether to
        // reset.
        selectAllLayout.setTag(isSelectAll);
        if (isSelectAll) {
            selectAllText.setTextColor(getResources().getColor(R.color.home_tab_selected));
            selectAllImage.setImageResource(R.drawable.cate_check_all_true);
        } else {
            selectAllText.setTextColor(getResources().getColor(R.color.text_shallow_content));
            selectAllImage.setImageResource(R.drawable.cb_cache_uncheck);
        }
    }

    /**
     * Creates one tab and one CateListFragment per entry, both keyed by list index. removeAllViews
     * clears only the tab views, so fragmentMap entries at the same indices are simply
     * overwritten.
     */
    public void setCateMenuItem(List<String> tags) {
        cateMenuLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final View view = getLayoutView(R.layout.cate_menu_item);
            final TextView textView = (TextView) view.findViewById(R.id.menuItemText);
            final View line = view.findViewById(R.id.menuItemLine);
            textView.setText(tags.get(i));
            CateListFragment fragment = new CateListFragment();
            fragmentMap.put(i, fragment);
            fragment.setType(type, tags.get(i));
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tempMenuLine marks the selected tab, so clicking it again is ignored.
                    if (line != tempMenuLine) {
                        line.setVisibility(View.VISIBLE);
                        textView.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        if (tempMenuLine != null) {
                            tempMenuLine.setVisibility(View.INVISIBLE);
                            tempMenuText.setTextColor(getResources().getColor(R.color.text_deep_content));
                        }
                        tempMenuLine = line;
                        tempMenuText = textView;
                        excuAnim(false);
                        // The tab index comes from the view tag set above and falls back to 0.
                        int i = 0;
                        if (v.getTag() != null) {
                            i = (Integer) v.getTag();
                        }
                        // excuAnim has just disabled these buttons; they are enabled again right
                        // away so the menu can be opened without waiting for the animation.
                        cateScreenBtn.setEnabled(true);
                        cateMenuConfimBtn.setEnabled(true);
                        // Keeps the filter menu in step with the tab by marking option i as both
                        // confirmed and pending, via its click. This works because the tabs were
                        // built from the same list as row 3 (type 2) or row 2.
                        if (type == 2) {
                            tempBfSelectMap.put(3, screenMap.get(3).get(i));
                            screenMap.get(3).get(i).performClick();
                        } else {
                            tempBfSelectMap.put(2, screenMap.get(2).get(i));
                            screenMap.get(2).get(i).performClick();
                        }
                        referTitle();
                        addFragment(i);
                    }
                }
            });
            cateMenuLayout.addView(view);
        }
    }

    /**
     * Uses the pager adapter by hand: instantiateItem adds the fragment at id to the container, or
     * reattaches it if already added, inside a pending transaction. setPrimaryItem marks it as the
     * current item, and finishUpdate commits the transaction.
     */
    public void addFragment(int id) {
        curFragmentIndex = id;
        Fragment fragment = (Fragment) mFpAdapter.instantiateItem(mFragmentContent, id);
        mFpAdapter.setPrimaryItem(mFragmentContent, 0, fragment);
        mFpAdapter.finishUpdate(mFragmentContent);
    }

    /**
     * An empty tag opens the first tab at once. Otherwise the tag is looked up in the list that
     * built the tabs (areas for type 2, tags otherwise), and 200 ms later that tab is clicked and
     * scrolled into view at 60dp per index. If the tag is not in the list, no tab is opened.
     */
    public void showFirstFragment(final String tag) {
        if (tag.equals("")) {
            cateMenuLayout.getChildAt(0).performClick();
            return;
        }
        List<String> lists;
        if (type == 2) {
            lists = movieCateItem.getAreas();
        } else {
            lists = movieCateItem.getTags();
        }
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the tab index found in the loop below.
                if (msg.what >= 0) {
                    View textView = cateMenuLayout.getChildAt(msg.what);
                    textView.performClick();
                    cateScrollView.scrollTo(msg.what * BitmapCondense.DIPtoPX(application, 60), 0);
                }
            }
        };
        for (int i = 0; i < lists.size(); i++) {
            if (tag.equals(lists.get(i))) {
                final int index = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(index);
                    }
                }, 200);
                break;
            }
        }
    }

}
