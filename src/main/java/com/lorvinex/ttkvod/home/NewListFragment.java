/*
 * Builds a home-page tab listing trailers or news fetched from a static URL, in one of two modes
 * picked by the tag value "片花" or "资讯". setTag must run before initialize, which chooses the
 * request URL, the menu titles and their category arrays. initView then builds the category menu
 * and wires pull-to-refresh to requestEmit. A successful response fills a two-column head grid
 * plus one titled section per category, each paging through its items four at a time. Menu and
 * "more" taps open the category list screen with type or order extras, while item taps go through
 * goPlayNews to the full-screen player.
 */
package com.lorvinex.ttkvod.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.shendou.pull_to_refresh.PullToRefreshBase;
import com.shendou.pull_to_refresh.PullToRefreshScrollView;
import com.lorvinex.entity.NewsData;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.LorviNexUrl;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.Cate.CateListNewActivity;
import com.lorvinex.ttkvod.play.full.FullVideoActivity;
import com.lorvinex.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class NewListFragment extends BaseMainFragment{
    /**
     * Marks a menu entry whose click sends an "order" extra instead of a "type" extra; the click
     * handler in createMenu checks cateTypes against this value.
     */
    public static final int TYPE_ORDER = 1;
    public static final int TYPE_TAG = 2;
    public static final String PH_TV_TITLE = "电视剧片花";
    public static final String PH_MOVIE_TITLE = "电影片花";
    public static final String NEWS_TV_TITLE = "电视剧资讯";
    public static final String NEWS_MOVIE_TITLE = "电影资讯";
    public static final String NEWS_ZY_TITLE = "综艺资讯";
    /**
     * Mode selector; only the exact values "片花" and "资讯" are acted on. With any other value
     * initialize leaves menuTitles null and requestUrl empty, so createMenu adds nothing.
     */
    String tag = "";
    String requestUrl = "";
    LinearLayout headLayout;
    LinearLayout listMenuLayout;
    LinearLayout listLayout;
    String[] menuTitles;
    String[] movieMenuTitles = new String[]{"热播","电视剧","电影"};
    String[] newsMenuTitles = new String[]{"热播","电视剧","电影","综艺"};
    int[] cateTypes;
    int[] cateValues;
    /**
     * Indexed in parallel with the menu titles: entry 0 is TYPE_ORDER and the rest TYPE_TAG, and
     * for TYPE_TAG entries the value at the same index of the matching cate-values array is sent
     * as "type".
     */
    int[] movieMenuCates = new int[]{1,2,2,2};
    int[] newsMenuCates = new int[]{1,2,2,2};
    int[] movieCateValues = new int[]{0, 2, 1, 4};
    int[] newsCateValues = new int[]{0,2,1,4};
    PullToRefreshScrollView refreshScrollView;

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int getLayoutId(){
        return R.layout.fragment_new_list;
    }

    @Override
    protected void initialize(){
        // Chooses by the tag value, so setTag must come first; the host is drawn from
        // LorviNexUrl.getRandomUrl on each call.
        if(tag.equals("片花")){
            menuTitles = movieMenuTitles;
            requestUrl = LorviNexUrl.getRandomUrl(LorviNexUrl.STATIC_URLS) + "static_cahce/index/index_trailer.txt";
            cateTypes = this.movieMenuCates;
            cateValues = movieCateValues;
        }
        else if(tag.equals("资讯")){
            requestUrl = LorviNexUrl.getRandomUrl(LorviNexUrl.STATIC_URLS) + "static_cahce/index/index_news.txt";
            menuTitles = newsMenuTitles;
            cateTypes = newsMenuCates;
            cateValues = newsCateValues;
        }
    }

    @Override
    protected void initView(){
        headLayout = (LinearLayout)findViewById(R.id.headLayout);
        listMenuLayout = (LinearLayout)findViewById(R.id.listMenuLayout);
        listLayout = (LinearLayout)findViewById(R.id.listLayout);
        // createMenu reads menuTitles, so it depends on initialize having already run.
        createMenu();
        refreshScrollView = (PullToRefreshScrollView)findViewById(R.id.refreshScrollView);
        // Pulling down re-requests the same URL; each requestEmit callback except the
        // ignored-cache branch calls onRefreshComplete to end the indicator.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestEmit();
            }
        });
    }

    public void createMenu(){
        if(menuTitles!=null){
            // Clearing first keeps a repeated call from duplicating the menu entries.
            listMenuLayout.removeAllViews();
            for (int i = 0; i < menuTitles.length; i++) {
                LinearLayout view = (LinearLayout)baseActivity.getLayoutView(R.layout.home_list_menu_layout);
                listMenuLayout.addView(view);
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)view.getLayoutParams();
                // Zero width with weight 1 gives every entry an equal share of the row, so three
                // entries each get a third.
                ll.width = 0;
                ll.weight = 1;
                view.setLayoutParams(ll);
                final String titleStr = menuTitles[i];
                TextView tagText = (TextView) view.findViewById(R.id.tagText);
                tagText.setText(titleStr);
                tagText.setTextColor(getResources().getColor(R.color.home_tab_selected));
                ImageView tagImageIcon = (ImageView)view.findViewById(R.id.tagImageIcon);
                if("全部".equals(titleStr)){
                    tagImageIcon.setVisibility(View.VISIBLE);
                }
                else{
                    tagImageIcon.setVisibility(View.GONE);
                }
                // The index stored as the view tag is read back on click to look up cateTypes and
                // cateValues.
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(baseActivity, CateListNewActivity.class);
                        if(NewListFragment.this.tag.equals("片花")){
                            intent.putExtra(CateListNewActivity.EXTRA_TYPE, CateListNewActivity.TYPE_PH);
                        }
                        else if(NewListFragment.this.tag.equals("资讯")){
                            intent.putExtra(CateListNewActivity.EXTRA_TYPE, CateListNewActivity.TYPE_NEW);
                        }
                        int index = (Integer) v.getTag();
                        // Example: tapping index 0 sends order=2 because cateTypes[0] is
                        // TYPE_ORDER; tapping index 1 sends type=cateValues[1], which is 2 in both
                        // modes.
                        if(cateTypes[index]==TYPE_ORDER){
                            intent.putExtra("order",2);
                        }else{
                            intent.putExtra("type",cateValues[index]);
                        }
                        intent.putExtra("tag", titleStr);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Replaces the head area with a non-scrolling two-column grid of the top items. The adapter
     * type is 1 for "片花", 2 for "资讯" and 0 otherwise, and the same rule picks the type passed to
     * the player on tap.
     */
    private void setHeadView(final List<TrailerInfo> lists) {
        headLayout.removeAllViews();
        GridViewForScrollView gridViewForScrollView = new GridViewForScrollView(baseActivity);
        gridViewForScrollView.setNumColumns(2);
        gridViewForScrollView.setHorizontalSpacing(BitmapCondense.DIPtoPX(baseActivity, 5));
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(BitmapCondense.DIPtoPX(baseActivity, 5),0,BitmapCondense.DIPtoPX(baseActivity, 5),BitmapCondense.DIPtoPX(baseActivity, 10));
        gridViewForScrollView.setLayoutParams(ll);
        int type = 0;
        if(tag.equals("片花")){
            type = 1;
        }
        else if(tag.equals("资讯")){
            type = 2;
        }
        NewsAdapter newsAdapter = new NewsAdapter(baseActivity,lists);
        newsAdapter.setType(type);
        gridViewForScrollView.setAdapter(newsAdapter);
        gridViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int type = 0;
                if(tag.equals("片花")){
                    type = 1;
                }
                else if(tag.equals("资讯")){
                    type = 2;
                }
                goPlayNews(baseActivity, lists.get(position),type);
            }
        });
        headLayout.addView(gridViewForScrollView);
    }

    /**
     * Appends one titled section to listLayout, or nothing when lists is null. The grid shows
     * newLists, a separate list of at most four items that the adapter holds, and the batch switch
     * refills it from lists.
     */
    private void setNewsList(final List<TrailerInfo> lists,final String title,boolean showAd) {
        if(lists!=null){
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_home_list,null);
            GridView movieGridView = (GridView)view.findViewById(R.id.movieGridView);
            ImageView actionGO = (ImageView)view.findViewById(R.id.actionGO);
            TextView textTitle = (TextView) view.findViewById(com.selmeno.dlna.R.id.title);
            TextView movieMoreText = (TextView)view.findViewById(R.id.movieMoreText);
            View switchBatch = view.findViewById(R.id.parent_switch_batch);
            View moreBtn = view.findViewById(R.id.parent_more_batch);
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.adLayout);
            actionGO.setVisibility(View.GONE);
            movieMoreText.setVisibility(View.GONE);
            textTitle.setText(title);
            movieGridView.setNumColumns(2);
            final List<TrailerInfo> newLists = new ArrayList<TrailerInfo>();

            // The view tag records which batch is on screen: 0 for items 0 to 3, 1 for items 4 to
            // 7.
            switchBatch.setTag(0);
            newLists.addAll(lists.subList(0,Math.min(4, lists.size())));
            int type = 0;
            if(tag.equals("片花")){
                type = 1;
            }
            else if(tag.equals("资讯")){
                type = 2;
            }
            final NewsAdapter adapter = new NewsAdapter(baseActivity,newLists);
            adapter.setType(type);
            movieGridView.setAdapter(adapter);
            switchBatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This local shadows the fragment's tag field inside this listener. With 6
                    // items, the first tap sees 0, loads items 4 and 5 and sets 1; the next tap
                    // reloads items 0 to 3 and sets 0. With 4 or fewer items the first batch is
                    // reloaded and the tag stays 0; items past index 7 are never shown.
                    int tag = (Integer) view.getTag();
                    newLists.clear();
                    if (tag == 0) {
                        if (lists.size() > 4) {
                            newLists.addAll(lists.subList(4, Math.min(8, lists.size())));
                            view.setTag(1);
                        } else {
                            newLists.addAll(lists.subList(0, Math.min(4, lists.size())));
                        }
                    } else {
                        view.setTag(0);
                        newLists.addAll(lists.subList(0, Math.min(4, lists.size())));
                    }
                    // The adapter holds newLists by reference, so changing that list in place and
                    // notifying redraws the grid without a new adapter.
                    adapter.notifyDataSetChanged();
                }
            });
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(baseActivity, CateListNewActivity.class);
                    if(tag.equals("片花")){
                        intent.putExtra(CateListNewActivity.EXTRA_TYPE, CateListNewActivity.TYPE_PH);
                    }
                    else if(tag.equals("资讯")){
                        intent.putExtra(CateListNewActivity.EXTRA_TYPE, CateListNewActivity.TYPE_NEW);
                    }
                    // Here tag is the fragment field, since the shadowing local exists only in the
                    // batch listener. The section title picks the category extras; a title
                    // matching no case sends only EXTRA_TYPE.
                    switch (title) {
                        case PH_TV_TITLE:
                            intent.putExtra("type", 2);
                            intent.putExtra("tag","电视剧");
                            break;
                        case PH_MOVIE_TITLE:
                            intent.putExtra("type", 1);
                            intent.putExtra("tag","电影");
                            break;
                        case NEWS_TV_TITLE:
                            intent.putExtra("type", 2);
                            intent.putExtra("tag", "电视剧");
                            break;
                        case NEWS_MOVIE_TITLE:
                            intent.putExtra("type", 1);
                            intent.putExtra("tag", "电影");
                            break;
                        case NEWS_ZY_TITLE:
                            intent.putExtra("type", 4);
                            intent.putExtra("tag", "综艺");
                            break;
                    }
                    startActivity(intent);
                }
            });
            movieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    int type = 0;
                    if(NewListFragment.this.tag.equals("片花")){
                        type = 1;
                    }
                    else if(NewListFragment.this.tag.equals("资讯")){
                        type = 2;
                    }
                    // Reads through the adapter rather than lists so the position maps into the
                    // batch on screen; position 0 in the second batch is item 4 of lists.
                    goPlayNews(baseActivity, adapter.getItem(position),type);
                }
            });
            // Sections stack in the order setNewsList is called, which fixes their order on
            // screen.
            listLayout.addView(view);
        }
    }


    @Override
    public void init() {
        super.init();
        // Requests data only on the first call; isInit then stays true, so later calls run only
        // super.init.
        if(!isInit){
            requestEmit();
        }
        isInit = true;
    }

    /**
     * Fetches from requestUrl and, on success, rebuilds the head and every section; the callbacks
     * use views found in initView, so that must have run.
     */
    private void requestEmit() {
        MovieManage.getInstance().requestNewsList(requestUrl, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                // cached responses are ignored while the network is available
                if(baseActivity.checkNetState()&&isCache){
                    // This return also skips onRefreshComplete.
                    return;
                }
                refreshScrollView.onRefreshComplete();
                NewsData newsData = (NewsData)response;
                // Any status other than 1 shows the server's error text and leaves the current
                // content in place.
                if(newsData.getS()!=1){
                    baseActivity.showMsg(newsData.getErr_str());
                }
                else{
                    // Clearing before the setNewsList calls keeps a refresh from stacking a second
                    // copy of each section; setHeadView clears its own area.
                    listLayout.removeAllViews();
                    setHeadView(newsData.getD().getTop());
                    if(tag.equals("片花")){
                        setNewsList(newsData.getD().getTeleplay(),PH_TV_TITLE,true);
                        setNewsList(newsData.getD().getMovie(),PH_MOVIE_TITLE,false);
                  }
                  else if(tag.equals("资讯")){
                        setNewsList(newsData.getD().getTeleplay(), NEWS_TV_TITLE ,true);
                        setNewsList(newsData.getD().getMovie(), NEWS_MOVIE_TITLE ,false);
                        setNewsList(newsData.getD().getVariety(), NEWS_ZY_TITLE ,false);
                    }
                }
            }

            @Override
            public void onError(String error) {
                refreshScrollView.onRefreshComplete();
            }

            @Override
            public void onNetDisconnect() {
                refreshScrollView.onRefreshComplete();
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
    }

    /**
     * Shared entry to the player, also called from NewViewHolder. The item travels under the
     * "extraInfo" key, and type is 1, 2 or 0 as chosen by the callers here.
     */
    public static void goPlayNews(BaseActivity baseActivity,TrailerInfo trailerInfo,int type){
        Intent intent = new Intent(baseActivity,FullVideoActivity.class);
        intent.putExtra("extraInfo",trailerInfo);
        intent.putExtra(FullVideoActivity.EXTRA_TYPE,type);
        baseActivity.startActivity(intent);
    }
}
