/*
 * Shows a paged, filterable grid of either movies or 片花/资讯 items, chosen by the EXTRA_TYPE intent
 * extra, with rows of filter items above it. initialize reads the starting filters from the intent
 * and picks the adapter, and initView builds the filter rows and listeners and triggers the first
 * load. Every filter tap and pull-to-refresh goes through referData, which resets page to 1,
 * writes the filters into the shared paramsMap and rebuilds the summary text before requestEmit
 * sends the request. Scrolling to the end only bumps page and calls requestEmit, so page 1
 * replaces the list while later pages are appended. Scrolling far enough swaps the filter rows for
 * a one-line summary through a Handler.
 */
package com.lorvinex.ttkvod.Cate;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.MovieCateItem;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieList;
import com.lorvinex.entity.NewsData;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.MyCacheActivity2;
import com.lorvinex.ttkvod.search.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CateListNewActivity extends BaseActivity {
    /**
     * Intent key for dataType; when it is missing the list is TYPE_MOVIE. The three TYPE_ values
     * select the movie, 片花 and 资讯 lists.
     */
    public static final String EXTRA_TYPE = "extraTYpe";
    public static final int TYPE_MOVIE = 1;
    public static final int TYPE_PH = 2;
    public static final int TYPE_NEW = 3;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Intent keys for the starting category type, order, tag and area.
     */
    public static final String TYPE = "type";
    public static final String ORDER = "order";
    public static final String TAG = "tag";
    public static final String AREA = "area";
    /**
     * Category id sent as the type parameter; for movies it also picks the MovieCateItem from
     * config, for 片花/资讯 the type row sets it to 0, 1, 2 or 4.
     */
    int type = 0;
    /**
     * order is read per dataType: for movies it is the 0-based index in the order row, except that
     * index 4 is stored as 100; for the other lists it is 1-based with default 1.
     */
    int order, dataType;
    /**
     * Selected tag and area labels; empty or 全部 is left out of the summary text.
     */
    String tag, area;
    List<MovieInfo> lists;
    List<TrailerInfo> trailerInfos;
    RecyclerView.Adapter adapter;
    ViewGroup menuLayout;
    MovieCateItem movieCateItem;
    RecyclerView listView;
    TextView selectTagText, cateTitleText;
    /**
     * Highlighted TextView of each filter row, keyed by the row's action code (1 to 8), so a tap
     * can un-highlight the previous choice of that row only.
     */
    Map<Integer, TextView> tempSelectMap = new HashMap<>();
    RunnableBack runnableBack;
    View emptyView;
    /**
     * 1 means no year filter: it is the starting value and what a non-numeric year label leaves,
     * and referData omits it from the summary.
     */
    int year = 1;
    GridLayoutManager layoutManage;
    int lastVisibleItem, firstVisibleItem;
    /**
     * One map reused for every request; referData rewrites the filter keys and requestEmit
     * overwrites page, so any key written earlier stays in it.
     */
    Map<String, Object> paramsMap;
    /**
     * 1-based page of the current result set.
     */
    int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cate_list_new;
    }

    @Override
    protected void initialize() {
        lists = new ArrayList<>();
        trailerInfos = new ArrayList<>();
        dataType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MOVIE);
        // Both lists exist, but only the one matching dataType is bound to the adapter and filled
        // by requestEmit.
        if (dataType == TYPE_MOVIE) {
            adapter = new MovieCateAdapter(that, lists);
        } else {
            adapter = new NewRecyleAdapter(that, trailerInfos);
        }
        // NewRecyleAdapter gets dataType - 1, so 1 for TYPE_PH and 2 for TYPE_NEW.
        if (adapter instanceof NewRecyleAdapter) {
            ((NewRecyleAdapter) adapter).setType(dataType - 1);
        }
        paramsMap = new HashMap<>();
        type = getIntent().getIntExtra(TYPE, 0);
        tag = getIntent().getStringExtra(TAG);
        // The default differs because movie orders are 0-based while 片花/资讯 orders are 1-based (see
        // referData).
        order = getIntent().getIntExtra(ORDER, dataType == TYPE_MOVIE ? 0 : 1);
        area = getIntent().getStringExtra(AREA);
        // Null tag and area become "" so the selection logic and referData treat a missing value
        // like an empty one.
        if (TextUtils.isEmpty(tag)) {
            tag = "";
        }
        if (TextUtils.isEmpty(area)) {
            area = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        findViewById(R.id.cacheBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTargetActivity(MyCacheActivity2.class);
            }
        });

        findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTargetActivity(SearchActivity.class);
            }
        });
        runnableBack = new RunnableBack();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        selectTagText = (TextView) findViewById(R.id.selectTagText);
        cateTitleText = (TextView) findViewById(R.id.cateTitleText);
        menuLayout = (ViewGroup) findViewById(R.id.menuLayout);
        emptyView = findViewById(R.id.emptyView);
        listView = (RecyclerView) findViewById(R.id.listView);
        // Movies use three columns and the other lists two; the same count goes to
        // SpacesItemDecoration so its spacing follows the grid.
        layoutManage = new GridLayoutManager(that, (dataType == TYPE_MOVIE ? 3 : 2));
        listView.setLayoutManager(layoutManage);
        listView.setAdapter(adapter);
        listView.addItemDecoration(new SpacesItemDecoration(BitmapCondense.DIPtoPX(that, 5), dataType == TYPE_MOVIE ? 3 : 2));
        // Picks the first configured category whose type equals the intent type; if none matches,
        // movieCateItem stays null.
        for (MovieCateItem m : TTKVodConfig.getDynamicConfig().getMovie_cate()) {
            if (m.getType() == type) {
                movieCateItem = m;
                break;
            }
        }
        // Each createScreenMenuItem call appends one row, and its action code tells the click
        // handler which field to change: 1 to 4 for movie order, tag, area and year, 5 and 6 for
        // 片花 order and type, 7 and 8 for 资讯 order and type. The menu height is 45dp per row: 180dp
        // for four rows, 90dp for two.
        try {
            if (dataType == TYPE_MOVIE) {
                createScreenMenuItem(movieCateItem.getOrders(), 1);
                createScreenMenuItem(movieCateItem.getTags(), 2);
                createScreenMenuItem(movieCateItem.getAreas(), 3);
                createScreenMenuItem(movieCateItem.getYears(), 4);
                menuLayout.getLayoutParams().height = BitmapCondense.DIPtoPX(that, 180);
            } else if (dataType == TYPE_PH) {
                // The 片花 and 资讯 rows take their labels from a new MovieCateItem, not from the
                // config entry.
                movieCateItem = new MovieCateItem();
                createScreenMenuItem(movieCateItem.getPhNewOrder(), 5);
                createScreenMenuItem(movieCateItem.getPhTypes(), 6);
                menuLayout.getLayoutParams().height = BitmapCondense.DIPtoPX(that, 90);
            } else if (dataType == TYPE_NEW) {
                movieCateItem = new MovieCateItem();
                createScreenMenuItem(movieCateItem.getPhNewOrder(), 7);
                createScreenMenuItem(movieCateItem.getNewTypes(), 8);
                menuLayout.getLayoutParams().height = BitmapCondense.DIPtoPX(that, 90);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                referData();
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page once scrolling stops with the last adapter item visible;
                // lastVisibleItem is refreshed in onScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    page++;
                    requestEmit();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The rows are shown only at distance 0 and hidden from 540 px on; between 1 and
                // 539 px the current state is kept. 0 is View.VISIBLE and the handler treats
                // View.GONE as hide.
                int scrollHeight = getScollYDistance();
                if (scrollHeight == 0) {
                    setMenuHide(0);
                } else if (scrollHeight >= 540) {
                    setMenuHide(View.GONE);
                }
                lastVisibleItem = layoutManage.findLastVisibleItemPosition();
            }
        });

        selectTagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the summary jumps to the top, where a measured distance of 0 brings the
                // filter rows back.
                listView.scrollToPosition(0);
            }
        });
        if (dataType == TYPE_PH) {
            cateTitleText.setText("片花");
        } else if (dataType == TYPE_NEW) {
            cateTitleText.setText("资讯");
        } else {
            // Movie lists take their title from the category type.
            cateTitleText.setText(MovieInfo.getTypeText(type));
        }
        try {
            referData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Estimates the vertical scroll in px from the first visible item: its position times its
     * height, minus its top offset. E.g. position 6, height 300 and top -50 give 6*300+50 = 1850.
     * With no view for that position itemHeight is still 0, so it returns 0.
     */
    public int getScollYDistance() {
        int position = 0;
        int itemHeight = 0;
        GridLayoutManager layoutManager = (GridLayoutManager) listView.getLayoutManager();
        // 获取第一个item的位置
        position = layoutManager.findFirstVisibleItemPosition();
        // 获取位置对应item的view
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        if (firstVisiableChildView == null) {
            return itemHeight * position;
        }
        // 获取单个item的高度
        itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    /**
     * Created with the thread that builds the activity, so the visibility changes run there. what
     * 0 shows the filter rows and hides the summary; any other value does the reverse.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                menuLayout.setVisibility(View.VISIBLE);
                selectTagText.setVisibility(View.GONE);
            } else {
                menuLayout.setVisibility(View.GONE);
                selectTagText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * All visibility changes go through the single runnableBack: its pending post is removed, the
     * new value set and the runnable posted again, so a burst of scroll events leaves one update
     * carrying the latest value.
     */
    private void setMenuHide(int visible) {
        removeCallbacks(runnableBack);
        runnableBack.setMsgWhat(visible);
        postDelayed(runnableBack, 0);
    }

    /**
     * Starts a fresh query: resets page, writes the current filters into paramsMap, rebuilds the
     * summary text shown while the menu is hidden, then requests page 1. It runs on first show, on
     * pull-to-refresh and after every filter tap.
     */
    public void referData() {
        page = 1;
        if (dataType == TYPE_MOVIE) {
            paramsMap.put("type", type);
            paramsMap.put("order", order);
            paramsMap.put("tag", tag);
            paramsMap.put("area", area);
            paramsMap.put("year", year);
        } else if (dataType == TYPE_PH) {
            paramsMap.put("type", type);
            paramsMap.put("order", order);
        } else if (dataType == TYPE_NEW) {
            paramsMap.put("type", type);
            paramsMap.put("order", order);
        }
        String title = "";
        int defaultOrder = 4;
        if (dataType == TYPE_MOVIE) {
            // order 100 is what a tap on the fifth order item stores, so its label is read from
            // index 4; e.g. order 2 reads index 2, order 100 reads index 4.
            String orderText = movieCateItem.getOrders().get(order == 100 ? defaultOrder : order);
            if (!"全部".equals(orderText)) {
                title += (orderText + " ");
            }
            if (!"全部".equals(tag) && !TextUtils.isEmpty(tag)) {
                title += (tag + " ");
            }
            if (!"全部".equals(area) && !TextUtils.isEmpty(area)) {
                title += (area + " ");
            }
            if (year != 1) {
                title += (year + " ");
            }
        } else {
            // 片花/资讯 orders are 1-based, so order 1 reads label 0.
            String orderText = movieCateItem.getPhNewOrder().get(order - 1);
            if (!"全部".equals(orderText)) {
                title += (orderText + " ");
            }
            // Turns the type sent to the server back into the position of its label, the reverse
            // of the type-row click mapping: type 1 to 2, 2 to 1, 4 to 3, anything else to 0.
            // Labels for both 片花 and 资讯 come from getNewTypes.
            int typeIndex = 0;
            if (type == 1) {
                typeIndex = 2;
            } else if (type == 2) {
                typeIndex = 1;
            } else if (type == 4) {
                typeIndex = 3;
            }
            String typeText = movieCateItem.getNewTypes().get(typeIndex);
            if (!"全部".equals(typeText)) {
                title += (typeText + " ");
            }
        }

        debugError("title = " + title);
        // Space-joined words become dot-separated, e.g. "A B " trims to "A B" and shows as "A·B";
        // a space inside a label also turns into a dot.
        selectTagText.setText(
                title.trim().replaceAll(" ", "·")
        );

        requestEmit();
    }

    /**
     * Sends paramsMap with the current page and fills the list that matches dataType: movies
     * through movieList, the other lists through getPhNewList with dataType saying which. A reply
     * whose s is not 1 only shows its err_str.
     */
    public void requestEmit() {
        paramsMap.put("page", page);
        if (dataType == TYPE_MOVIE) {
            MovieManage.getInstance().movieList(paramsMap, 0, new OnHttpResponseListener() {
                @Override
                public void onSucces(Object response, boolean isCache) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Clearing in the reply, not before the request, keeps the old items on screen
                    // until page 1 arrives, so refreshes and filter changes replace the results
                    // while later pages append.
                    if (page == 1) {
                        lists.clear();
                        adapter.notifyDataSetChanged();
                    }
                    MovieList movieList = (MovieList) response;
                    if (movieList.getS() == 1) {
                        if (movieList.getD() != null && movieList.getD().getData() != null) {
                            lists.addAll(movieList.getD().getData());
                            adapter.notifyDataSetChanged();
                            // With nothing listed at all, the empty view appears and the filter
                            // rows are forced visible so another filter can be picked.
                            if (lists.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                setMenuHide(0);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            if (lists.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                setMenuHide(0);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        showMsg(movieList.getErr_str());
                    }
                }

                @Override
                public void onError(String error) {
                    onListFailed(error);
                }

                @Override
                public void onNetDisconnect() {
                    onListFailed("网络未连接");
                }
            });
        } else {
            MovieManage.getInstance().getPhNewList(paramsMap, dataType, new AbstractHttpRepsonse() {
                @Override
                public void onSucces(Object response, boolean isCache) {
                    swipeRefreshLayout.setRefreshing(false);
                    // Same handling as the movie branch, applied to trailerInfos.
                    if (page == 1) {
                        trailerInfos.clear();
                        adapter.notifyDataSetChanged();
                    }
                    NewsData newsData = (NewsData) response;
                    if (newsData.getS() == 1) {
                        if (newsData.getD() != null && newsData.getD().getData() != null) {
                            trailerInfos.addAll(newsData.getD().getData());
                            adapter.notifyDataSetChanged();
                            if (trailerInfos.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                setMenuHide(0);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            if (trailerInfos.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                setMenuHide(0);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        showMsg(newsData.getErr_str());
                    }
                }

                @Override
                public void onError(String error) {
                    onListFailed(error);
                }

                @Override
                public void onNetDisconnect() {
                    onListFailed("网络未连接");
                }
            });
        }
    }

    /** A failed page stops the spinner, is asked again on the next pull and shows why. */
    private void onListFailed(String msg) {
        swipeRefreshLayout.setRefreshing(false);
        // E.g. a failed page 3 drops back to 2, so the next bottom scroll asks for 3 again; page 1
        // is never lowered.
        if (page > 1) {
            page--;
        }
        showMsg(msg);
    }

    /**
     * Builds one horizontal filter row from the labels and adds it to menuLayout; a null list adds
     * nothing. The first highlight is chosen from the current fields, and each item's click
     * handler highlights it, writes the chosen value into order, tag, area, year or type according
     * to action, and reloads through referData. Here lists is the label parameter, which shadows
     * the movie list field.
     */
    public void createScreenMenuItem(final List<String> lists, final int action) {
        if (lists != null) {
            View view = getLayoutView(R.layout.cate_scorll_menu_layout);
            ViewGroup menuGroup = (ViewGroup) view.findViewById(R.id.cateMenuLayout);
            final HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(com.selmeno.dlna.R.id.scrollView);
            for (int i = 0; i < lists.size(); i++) {
                View itemView = getLayoutView(R.layout.cate_menu_item);
                final TextView menuItemText = (TextView) itemView.findViewById(R.id.menuItemText);
                menuItemText.setText(lists.get(i));
                menuGroup.addView(itemView);
                if (action == 1) {//order
                    // Highlighted when its 0-based index equals order.
                    if (order == i) {
                        tempSelectMap.put(action, menuItemText);
                        menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                        menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                    }
                } else if (action == 2) {//tag
                    // A given tag is matched by label text and the row is scrolled to it; with no
                    // tag the first item is highlighted.
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.equals(lists.get(i))) {
                            tempSelectMap.put(action, menuItemText);
                            menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                            menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                            final int index = i;
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Scrolls 60dp per item, e.g. index 3 moves 180dp; it is
                                    // posted 500 ms later so the row has been laid out first.
                                    scrollView.scrollTo(index * BitmapCondense.DIPtoPX(application, 60), 0);
                                }
                            }, 500);
                        }
                    } else {
                        if (i == 0) {
                            tempSelectMap.put(action, menuItemText);
                            menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                            menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        }
                    }
                } else if (action == 3) {//area
                    // The area row follows the same rule as the tag row.
                    if (!TextUtils.isEmpty(area)) {
                        if (area.equals(lists.get(i))) {
                            tempSelectMap.put(action, menuItemText);
                            menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                            menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                            final int index = i;
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(index * BitmapCondense.DIPtoPX(application, 60), 0);
                                }
                            }, 500);
                        }
                    } else {
                        if (i == 0) {
                            tempSelectMap.put(action, menuItemText);
                            menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                            menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        }
                    }
                } else if (action == 4) {//year
                    // The year row always starts on its first item, since year starts at 1 and no
                    // year is read from the intent.
                    if (i == 0) {
                        tempSelectMap.put(action, menuItemText);
                        menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                        menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                    }
                } else if (action == 5 || action == 7) {//片花排序与资讯排序
                    // 1-based order: order 2 highlights index 1, and order 0 falls back to the
                    // first item.
                    if (order != 0) {
                        if (i == order - 1) {
                            tempSelectMap.put(action, menuItemText);
                            menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                            menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        }
                    } else {
                        if (i == 0) {
                            tempSelectMap.put(action, menuItemText);
                            menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                            menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        }
                    }
                } else if (action == 6 || action == 8) {//片花分类与资讯分类
                    // An empty tag or 热播 selects the first item; any other tag is matched by text.
                    if (!TextUtils.isEmpty(tag) && !"热播".equals(tag)) {
                        if (tag.equals(lists.get(i))) {
                            tempSelectMap.put(action, menuItemText);
                            menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                            menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        }
                    } else {
                        if (i == 0) {
                            tempSelectMap.put(action, menuItemText);
                            menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                            menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        }
                    }
                }
                final int index = i;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the item already highlighted returns early, so no request is
                        // sent.
                        if (tempSelectMap.get(action) != null && tempSelectMap.get(action) == menuItemText) {
                            return;
                        }
                        if (tempSelectMap.get(action) != null) {
                            tempSelectMap.get(action).setTextColor(getResources().getColor(R.color.text_deep_content));
                            tempSelectMap.get(action).setBackgroundResource(0);
                        }
                        menuItemText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                        menuItemText.setBackgroundResource(R.drawable.cate_select_bg);
                        tempSelectMap.put(action, menuItemText);
                        if (action == 1) {//order
                            // The fifth order item is stored as 100, not 4.
                            order = index;
                            if (order == 4) {
                                order = 100;
                            }
                        } else if (action == 2) {
                            tag = lists.get(index);
                        } else if (action == 3) {//area
                            area = lists.get(index);
                        } else if (action == 4) {//year
                            // Reset first so a label that parseInt rejects leaves year at 1,
                            // meaning no year filter.
                            year = 1;
                            try {
                                year = Integer.parseInt(lists.get(index));
                            } catch (Exception e) {
                            }
                        } else if (action == 5 || action == 7) {//片花排序与资讯排序
                            // Stored 1-based, e.g. index 0 becomes order 1.
                            order = index + 1;
                        } else if (action == 6 || action == 8) {//片花分类与资讯分类
                            // Row position to type: 0 to 0, 1 to 2, 2 to 1, 3 to 4; referData
                            // reverses it to find the label.
                            if (index == 1) {
                                type = 2;
                            } else if (index == 2) {
                                type = 1;
                            } else if (index == 3) {
                                type = 4;
                            } else if (index == 0) {
                                type = 0;
                            }
                        }
                        page = 1;
                        referData();
                    }
                });
            }
            menuLayout.addView(view);
        }
    }

    /**
     * One reused runnable holding the last value given to setMenuHide; when run it forwards that
     * value to handler as the message what.
     */
    class RunnableBack implements Runnable {
        int msgWhat;

        public int getMsgWhat() {
            return msgWhat;
        }

        public void setMsgWhat(int msgWhat) {
            this.msgWhat = msgWhat;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(msgWhat);
        }
    }
}
