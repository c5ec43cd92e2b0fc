/*
 * Hosts a movie's community page: a two-page ViewPager (comments and movie details) below a
 * header, plus favourite, share and play controls. initialize reads the movie id and favourite
 * flag from the Intent. initView binds the views and ends with requestMovieData, whose success
 * fills movieInfo and playDatas; until then the menu, play and favourite actions return early
 * because movieInfo is null. TribeActionCanShowMessage events posted by MovieTribeTitleBehavior
 * fade the header's action background in or out. Favourite changes go through fav, which allows
 * one request at a time through isFavReturn and refreshes the button through initFav.
 */
package com.lorvinex.ttkvod.info;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.FansData;
import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.entity.event.TribeActionCanShowMessage;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.ChangeViewLight;
import com.lorvinex.tools.ShareMenu;
import com.lorvinex.tools.TtkShare;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.play.PlayHelp;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.view.BlurImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MovieTribeInfoActivity extends BaseActivity {
    View actionBgLayout;
    ImageView userHead;

    BlurImageView movieImage;
    ImageView movieImageTheme;
    TextView fansCommText, movieNameText;
    View commBtnLayout;
    View menuLayout;
    ImageView playBtn, tribeMenuIcon;


    ViewPager viewPager;
    HomeFragmentPagerAdapter pagerAdapter;
    /**
     * This is the same list that pagerAdapter serves. Index 0 is the comment page and index 1 the
     * info page, matching the order of layouts, lines and titles.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    View friendListLayout, wakeUpLayout;
    /**
     * layouts, lines and titles are parallel lists indexed by pager position. initView fills them
     * and change reads them.
     */
    List<View> layouts = new ArrayList<>();
    List<View> lines = new ArrayList<>();

    TextView friendListTitle, wakeUpTitle;
    List<TextView> titles = new ArrayList<>();

    View friendListLine, wakeUpLine;
    public static final String MOVIE_ID = "movieId";
    public static final String IS_FAV = "isFav";
    /**
     * Both are 0 when the extra is absent. isFav is 1 when the movie is favourited, which is what
     * fav and initFav check.
     */
    int movieId, isFav;

    MovieInfo movieInfo;
    TribeCommentFragment tribeCommentFragment;
    TribeMovieInfoFragment tribeMovieInfoFragment;
    MovieInfoBaseFragment movieInfoBaseFragment;
    /**
     * Set only after a successful requestMovieData.
     */
    List<MoviePlayData.PlayData> playDatas;
    View fragmentParent;
    public PlayHelp cPlayHelp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_movie_tribe_info;
    }

    @Override
    protected void initialize() {
        // Registered here and unregistered in onDestroy, so onEvent receives header-visibility
        // events for the activity's whole lifetime.
        EventBus.getDefault().register(this);
        movieId = getIntent().getIntExtra(MOVIE_ID, 0);
        isFav = getIntent().getIntExtra(IS_FAV, 0);
        cPlayHelp = new PlayHelp(that);
    }

    /**
     * Puts the play-list fragment into the fragmentcContent container. It adds when the container
     * is empty and replaces otherwise, so a second load swaps the fragment instead of stacking
     * another one.
     */
    public void addFragment(Fragment fragment) {
        FragmentManager mFgManager = getSupportFragmentManager();
        Fragment f = mFgManager.findFragmentById(R.id.fragmentcContent);
        FragmentTransaction transaction = mFgManager.beginTransaction();
        if (f == null) {
            transaction.add(R.id.fragmentcContent, fragment);
        } else {
            transaction.replace(R.id.fragmentcContent, fragment);
        }
        transaction.commit();
    }

    /**
     * isVisible true means the app bar is still on screen: the solid action background fades out
     * and the light icons are used. false fades the background in and switches to the blue and
     * black icons. The visibility checks make a repeated event with the same value do nothing, so
     * the animation is not restarted on every scroll step.
     */
    private void showAction(boolean isVisible) {
        if (isVisible) {
            if (actionBgLayout.getVisibility() != View.GONE) {
                actionBgLayout.setVisibility(View.GONE);
                actionBgLayout.setAnimation(AnimationUtils.loadAnimation(that, R.anim.umeng_socialize_fade_out));
                playBtn.setImageResource(R.drawable.tribe_play_icon);
                tribeMenuIcon.setImageResource(R.drawable.tribe_menu_icon);
            }
        } else {
            if (actionBgLayout.getVisibility() != View.VISIBLE) {
                actionBgLayout.setVisibility(View.VISIBLE);
                actionBgLayout.setAnimation(AnimationUtils.loadAnimation(that, R.anim.umeng_socialize_fade_in));
                playBtn.setImageResource(R.drawable.tribe_play_icon_blue);
                tribeMenuIcon.setImageResource(R.drawable.tribe_menu_icon_black);
            }
        }
    }

    @Subscribe
    public void onEvent(TribeActionCanShowMessage tribeActionCanShowMessage) {
        showAction(tribeActionCanShowMessage.isVisible);
    }


    @Override
    protected void initView() {
        // getIntExtra returns 0 when no id was passed, so the activity shows an error and finishes
        // without binding any views.
        if (movieId == 0) {
            showMsg("ID错误");
            finish();
        } else {
            actionBgLayout = findViewById(R.id.actionBgLayout);
            commBtnLayout = findViewById(R.id.commBtnLayout);
            userHead = (ImageView) findViewById(R.id.userHead);
            movieImage = (BlurImageView) findViewById(R.id.movieImage);
            movieImage.setBlur(true);
            movieImageTheme = (ImageView) findViewById(R.id.movieImageTheme);
            fansCommText = (TextView) findViewById(R.id.fansCommText);
            movieNameText = (TextView) findViewById(R.id.movieNameText);
            menuLayout = findViewById(R.id.menuLayout);
            playBtn = (ImageView) findViewById(R.id.playBtn);
            tribeMenuIcon = (ImageView) findViewById(R.id.tribeMenuIcon);
            fragmentParent = findViewById(R.id.fragmentParent);

            viewPager = (ViewPager) findViewById(R.id.viewPager);

            tribeCommentFragment = new TribeCommentFragment();
            tribeCommentFragment.setMovieId(movieId);
            // The comment page receives the comment button and avatar views so it can drive them
            // itself; change hides that button on the info page.
            tribeCommentFragment.setCommBtn(commBtnLayout, userHead);

            fragments.add(tribeCommentFragment);
            tribeMovieInfoFragment = new TribeMovieInfoFragment();
            fragments.add(tribeMovieInfoFragment);

            pagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(),
                    fragments);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the tab highlight and the comment button in step with swipes as well
                    // as with tab taps.
                    change(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            viewPager.setCurrentItem(0);


            friendListLayout = findViewById(R.id.friendListLayout);
            friendListLine = findViewById(R.id.friendListLine);
            friendListTitle = (TextView) findViewById(R.id.friendListTitle);
            wakeUpLayout = findViewById(R.id.wakeUpLayout);
            wakeUpLine = findViewById(R.id.wakeUpLine);
            wakeUpTitle = (TextView) findViewById(R.id.wakeUpTitle);

            layouts.add(friendListLayout);
            layouts.add(wakeUpLayout);

            lines.add(friendListLine);
            lines.add(wakeUpLine);

            titles.add(friendListTitle);
            titles.add(wakeUpTitle);


            friendListLayout.setOnClickListener(onClickListener);
            wakeUpLayout.setOnClickListener(onClickListener);


            favLayout = findViewById(R.id.favLayout);
            favText = (TextView) findViewById(R.id.favText);
            favImage = (ImageView) findViewById(R.id.favImage);

            favLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (UserHelper.isLogin(that, true)) {
                        // fav takes isFav + 1 as its action: 1 when the movie is not favourited, 2
                        // when it already is.
                        fav(isFav + 1);
                    }
                }
            });

            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (movieInfo == null) {
                        return;
                    }
                    final ShareMenu shareMenu = new ShareMenu(that);
                    TtkShare ttkShare = new TtkShare();
                    ttkShare.setTitle(movieInfo.getName() + "粉丝评论");
                    ttkShare.setContent("来全视频TV，参与讨论");
                    // The share link is the dynamic config's share prefix with the movie id
                    // appended; for id 42 it is prefix + "42".
                    ttkShare.setUrl(TTKVodConfig.getDynamicConfig().getJuanquan_share() + movieId);
                    shareMenu.setTtkShare(ttkShare);
                    // Passing the current flag lets the menu offer an un-favourite option, whose
                    // callback goes through the same fav toggle.
                    shareMenu.setIsFav(isFav);
                    shareMenu.setShowBottomMenu(true);
                    shareMenu.setOnCancelFavListener(new ShareMenu.OnCancelFavListener() {
                        @Override
                        public void onCancelFav() {
                            fav(isFav + 1);
                        }
                    });
                    shareMenu.create();
                    shareMenu.show();
                }
            });
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (movieInfo == null) {
                        return;
                    }
                    // A type-1 movie with exactly one source starts playback at once. Every other
                    // case opens the fragmentParent overlay, which holds the source list added by
                    // addFragment.
                    if (movieInfo.getType() == 1) {
                        if (playDatas.size() == 1) {
                            requstPlaySource(playDatas.get(0));
                        } else {
                            fragmentParent.setVisibility(View.VISIBLE);
                        }
                    } else {
                        fragmentParent.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Tapping the overlay hides it again.
            fragmentParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragmentParent.setVisibility(View.GONE);
                }
            });


            // Called last, so every view the response callbacks touch is already bound before data
            // can arrive.
            requestMovieData();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the play helper and stops event delivery before the base teardown.
        cPlayHelp.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Hides the source overlay, then starts PlayVideoActivity through cPlayHelp with request code
     * 1, passing the movie, the chosen source and a start marker. The result comes back through
     * onActivityResult.
     */
    public void requstPlaySource(MoviePlayData.PlayData playData) {
        fragmentParent.setVisibility(View.GONE);
        Intent intent = new Intent(that, PlayVideoActivity.class);
        intent.putExtra("movieInfo", movieInfo);
        intent.putExtra("playData", playData);
        intent.putExtra(PlayVideoActivity.EXTRA_START_FROM, PlayVideoActivity.FROM_MI);
        intent.putExtra("extraPlayType", 1);
        cPlayHelp.startActivityForResult(intent, 1);
    }

    TextView favText;
    ImageView favImage;
    View favLayout;


    /**
     * Serves fragments straight from the list it was given, so its count follows the fragments
     * list. Titles are empty because the tabs are built from separate layouts.
     */
    public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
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
        public Fragment getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    }


    /**
     * True while a favourite request is in flight. fav ignores calls until one of the callbacks
     * clears it, so a double tap sends only one request.
     */
    boolean isFavReturn = false;

    /****
     * 收藏/取消收藏，成功后发送收藏广播
     *
     * @param ac
     */
    private void fav(final int ac) {
        if (movieInfo == null) {
            return;
        }
        if (!isFavReturn) {
            isFavReturn = true;
            MovieManage.getInstance().favoriteMovie(movieInfo.getId(), ac, new OnHttpResponseListener() {

                @Override
                public void onSucces(Object response, boolean isCache) {
                    isFavReturn = false;
                    FansData baseEntity = (FansData) response;
                    if (baseEntity.getS() != 1) {

                        showMsg(baseEntity.getErr_str());

                    } else {
                        // The toggle follows the movie's own is_favorite value, not ac. Going from
                        // 0 to 1 also stores the fan count returned by the server, rewrites the
                        // fans and comments line and shows the fans dialog. Going from 1 to 0 only
                        // clears the flags.
                        if (movieInfo.getIs_favorite() == 0) {
                            movieInfo.setIs_favorite(1);
                            isFav = 1;
                            movieInfo.setFavoriteNum(baseEntity.getD().getNum());
                            fansCommText.setText(movieInfo.getFavoriteNum() + "粉丝/" + movieInfo.getComment_num() + "讨论");

                            InfoFansDialog.Builder infoFansDialog = new InfoFansDialog.Builder(that).setFansNum(baseEntity.getD().getNum()).setMovieInfo(movieInfo);
                            infoFansDialog.create().show();
                        } else {
                            movieInfo.setIs_favorite(0);
                            isFav = 0;
                        }
                        initFav();
                        // Both broadcasts carry is_favorite + 1 as it stands after the toggle: 2
                        // after favouriting, 1 after un-favouriting.
                        Intent intent = new Intent("com.lorvinex.fav.action");
                        intent.putExtra("movieInfo", movieInfo);
                        intent.putExtra("type", movieInfo.getIs_favorite() + 1);
                        sendTTKBroadcast(intent);

                        Intent intent2 = new Intent("infoFavAction");
                        intent2.putExtra("type", movieInfo.getIs_favorite() + 1);
                        sendTTKBroadcast(intent2);
                    }
                }

                @Override
                public void onError(String error) {
                    isFavReturn = false;
                }

                @Override
                public void onNetDisconnect() {
                    isFavReturn = false;
                }
            });
        }

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Maps the tapped tab to its pager index; any other id falls back to 0. When the page
            // actually changes, setCurrentItem fires onPageSelected, which calls change.
            int position = 0;
            switch (view.getId()) {
                case R.id.wakeUpLayout:
                    position = 1;
                    break;
                case R.id.friendListLayout:
                    position = 0;
                    break;
            }
            viewPager.setCurrentItem(position);
        }
    };

    /**
     * Page 0 shows the comment button and other pages hide it. Each tab is first reset to a hidden
     * underline and the normal text colour, then the selected tab gets a visible underline and the
     * selected colour.
     */
    private void change(int position) {
        if (position == 0) {
            commBtnLayout.setVisibility(View.VISIBLE);
        } else {
            commBtnLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < layouts.size(); i++) {
            lines.get(i).setVisibility(View.INVISIBLE);
            titles.get(i).setTextColor(getResources().getColor(R.color.text_deep_content));
            if (i == position) {
                lines.get(i).setVisibility(View.VISIBLE);
                titles.get(i).setTextColor(getResources().getColor(R.color.home_tab_selected));
            }
        }

    }

    public void requestMovieData() {
        // On success with s == 1 it fills movieInfo with the actors, gif list and trailer from the
        // same response, hands it to the info page, fills the header and builds the play-list
        // fragment. A status other than 1 only shows the server's message. Network errors are
        // ignored, which leaves movieInfo null.
        MovieManage.getInstance().movieTribeInfo(movieId, new OnHttpResponseListener() {

            @Override
            public void onSucces(Object response, boolean isCache) {
                MovieData movieData = (MovieData) response;
                if (movieData.getS() != 1) {
                    showMsg(movieData.getErr_str());
                } else {
                    movieInfo = movieData.getD().getInfo();
                    movieInfo.setActorInfos(movieData.getD().getActorsInfo());
                    movieInfo.setGifList(movieData.getD().getComment_gif());
                    movieInfo.setTrailer(movieData.getD().getTrailer());
                    tribeMovieInfoFragment.setMovieInfo(movieInfo);
                    initInfoData();
                    // Types 2 and 3 get MoviePageFragment; every other type gets MovieFragment.
                    if (movieInfo.getType() == 2 || movieInfo.getType() == 3) {
                        movieInfoBaseFragment = new MoviePageFragment();
                    } else {
                        movieInfoBaseFragment = new MovieFragment();
                    }
                    // If reading the play list throws, a message is shown and no play-list
                    // fragment is added.
                    try {
                        playDatas = movieData.getD().getPlay_data();
                        movieInfo.setMoviePlayData(playDatas);
                    } catch (Exception e) {
                        showMsg("获取播放列表失败");
                        return;
                    }
                    movieInfoBaseFragment.setActivity(that);
                    // The play id is taken from the static MovieBaseActivity.srouceId.
                    movieInfoBaseFragment.setPlayId(MovieBaseActivity.srouceId);

                    // The list is reversed in place only when the type equals the configured
                    // prerogative level and is_end is 0.
                    if (movieInfo.getType() == TTKVodConfig.getDynamicConfig().getPrerogative_level() && movieInfo.getIs_end() == 0) {
                        Collections.reverse(playDatas);
                    }
                    movieInfoBaseFragment.setMovieInfo(movieInfo, playDatas, 6);
                    addFragment(movieInfoBaseFragment);
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }


    /**
     * Runs once the movie has loaded. The theme image is adjusted by -60 through ChangeViewLight
     * and loaded at once, while the blurred copy is loaded 500 ms later. The play button appears
     * only when status is 1.
     */
    private void initInfoData() {
        ChangeViewLight.changeLight(movieImageTheme, -60);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().displayImage(movieInfo.getPic(), movieImage, application.imageOption());
            }
        }, 500);

        ImageLoader.getInstance().displayImage(movieInfo.getPic(), movieImageTheme, application.imageOption());

        fansCommText.setText(movieInfo.getFavoriteNum() + "粉丝/" + movieInfo.getComment_num() + "讨论");
        movieNameText.setText(movieInfo.getName());

        if (movieInfo.getStatus() == 1) {
            playBtn.setVisibility(View.VISIBLE);
        } else {
            playBtn.setVisibility(View.GONE);
        }

        initFav();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tribeCommentFragment.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The favourited look (changed text, hidden icon, enabled background) is used only when the
     * user is logged in and isFav is 1. Logged-out users always see the plain favourite button.
     */
    private void initFav() {
        if (UserHelper.isLogin(that, false)) {
            if (isFav == 1) {
                favText.setText("已收藏");
                favImage.setVisibility(View.GONE);
                favLayout.setBackgroundResource(R.drawable.round_enable_bg);
            } else {
                favText.setText("收藏");
                favImage.setVisibility(View.VISIBLE);
                favLayout.setBackgroundResource(R.drawable.round_btn_bg);
            }
        } else {
            favText.setText("收藏");
            favImage.setVisibility(View.VISIBLE);
            favLayout.setBackgroundResource(R.drawable.round_btn_bg);
        }
    }


}
