/*
 * Covers the message centre, in-app web pages and push handling against the DetailRun server and
 * app. messages opens the 我的 tab, taps one of its two message rows and builds MyMessageActivity
 * from the intent that tap starts, while favourite marks a movie through MovieManage and waits for
 * the reply. The tests check update messages signed out and in, announcements opening their target
 * by type, WebActivity URL building and its login bridge, the game page, and pushes that raise
 * unread counts and notification opens that route to screens. Several steps depend on login state
 * being set through run.login before the screen under test opens.
 */
package com.lorvinex.ttkvod.misc;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.tapItem;
import static com.lorvinex.ttkvod.info.DetailRun.view;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.home.ChannelActivity;
import com.lorvinex.ttkvod.info.DetailRun;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.lv.LvInfoActivity;
import com.lorvinex.ttkvod.message.MyMessageActivity;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.setting.ServerInActivity;
import com.lorvinex.ttkvod.subject.TopicDetailActivity;
import com.lorvinex.ttkvod.user.LoginActivity;
import com.lorvinex.ttkvod.usercomment.UserCommentAcitivty;
import com.lorvinex.ttkvod.web.WebActivity;
import com.lorvinex.ttkvod.web.WebGameActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** Update messages and announcements, the in-app browser and the game page, and pushes. */
@RunWith(RobolectricTestRunner.class)
public class MessagesWebPushTest {
    /**
     * Shared harness, started before and stopped after each test; run.main is the main screen and
     * run.server the data server.
     */
    private final DetailRun run = new DetailRun();

    @Before
    public void start() throws Exception {
        run.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    private MyMessageActivity messages(int row) throws InterruptedException {
        Activity main = Misc.userTab(run);
        Thread.sleep(2100); // the two message rows take one tap per two seconds
        main.findViewById(row).performClick();
        // The row tap may start other activities first, so intents are read until the message
        // screen's own.
        Intent open = next(main);
        while (!MyMessageActivity.class.getName().equals(open.getComponent().getClassName())) open = next(main);
        return Robolectric.buildActivity(MyMessageActivity.class, open).setup().get();
    }

    private void favourite(int mid) {
        // A one-element flag lets the listener mark completion; only success sets it, so on error
        // or disconnect the wait does not pass.
        boolean[] done = {false};
        MovieManage.getInstance().favoriteMovie(mid, 1, new OnHttpResponseListener() {
            public void onSucces(Object o, boolean c) { done[0] = true; }
            public void onError(String e) { }
            public void onNetDisconnect() { }
        });
        waitFor(() -> done[0]);
    }

    @Test
    public void updateMessagesForFavouritesPlayAndOpen() throws Exception {
        // Signed out, the update list is replaced by a login prompt whose button starts
        // LoginActivity.
        MyMessageActivity signedOut = messages(R.id.menu_update_msg);
        assertEquals(View.VISIBLE, signedOut.findViewById(R.id.replace_update_msg_login).getVisibility());
        signedOut.findViewById(R.id.label_btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(signedOut).getComponent().getClassName());

        run.login("13800000001", "pass1001");
        // Both favourites are made before the screen opens so their updates are listed; 107 and
        // 113 are the ids behind the two titles checked below.
        favourite(107);
        favourite(113);
        MyMessageActivity updates = messages(R.id.menu_update_msg);
        waitFor(() -> view(updates, "山海人家") != null && view(updates, "小龙闯天涯") != null);
        // rows joins each row's texts with spaces, so the first row must read the title followed
        // by its update label.
        assertTrue(Misc.rows(updates.findViewById(R.id.list_view_refresh)).toString(),
                Misc.rows(updates.findViewById(R.id.list_view_refresh)).get(0).contains("山海人家 更新至10集"));

        View row = view(updates, "山海人家");
        while (row.findViewById(R.id.img_btn_play) == null) row = (View) row.getParent();
        row.findViewById(R.id.img_btn_play).performClick();
        Intent play = next(updates);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The play button hands the player both the movie object and the play entry, 10710 here,
        // as serializable extras.
        assertEquals(107, ((MovieInfo) play.getSerializableExtra("movieInfo")).getId());
        assertEquals(10710, ((MoviePlayData.PlayData) play.getSerializableExtra("playData")).getId());

        // A tap on the row itself opens the detail screen, whose movie id is read from the movieId
        // extra.
        assertEquals(113, tapItem(updates, "小龙闯天涯").getIntExtra("movieId", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp") // all five on the screen
    public void announcementsOpenTheirTargetByType() throws Exception {
        MyMessageActivity ann = messages(R.id.menu_system_msg);
        waitFor(() -> view(ann, "春节放映安排") != null && view(ann, "服务条款更新") != null);
        // A text-only announcement starts nothing, so tapItem returns null for it.
        assertNull(tapItem(ann, "春节放映安排")); // a text only
        Intent topic = tapItem(ann, "专题：追剧必看");
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(501, topic.getIntExtra("topic_id", 0));
        Intent movie = tapItem(ann, "新片上线：风起南山");
        assertEquals(MovieBaseActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(105, movie.getIntExtra("movieId", 0));
        Intent web = tapItem(ann, "年末观影活动");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The web announcement opens WebActivity, which loads the server's ann302.html page as
        // given.
        assertEquals(run.server.getBase() + "page/ann302.html", shadowOf((WebView) page.findViewById(R.id.lorviNexWebView)).getLastLoadedUrl());
    }

    @Test
    public void browserGetsUrlAndFlagsLoginBridgeReloadsWithKeyGameNeedsLogin() throws Exception {
        // goWeb from the level centre: an outside page, loaded as given (nothing comes back here)
        run.login("13800000002", "pass1002");
        Activity main = Misc.userTab(run);
        main.findViewById(R.id.levelLayout).performClick();
        LvInfoActivity lv = Robolectric.buildActivity(LvInfoActivity.class, next(main)).setup().get();
        lv.findViewById(R.id.lvDesText).performClick();
        Intent outside = next(lv);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, outside).setup().get();
        assertEquals("http://www.videoapp.example/m/app/2017080701.html",
                shadowOf((WebView) page.findViewById(R.id.lorviNexWebView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.actionClose).getVisibility()); // isShowClose defaults on

        // the channel screen's activity link, signed out: its page asks the app to log in, then gets the key
        com.lorvinex.tools.UserHelper.logout(null);
        idle(300);
        // The channel button is reached from the index tab, so the tab is switched and the looper
        // run before tapping it.
        run.main.findViewById(R.id.indexRadio).performClick();
        idle(100);
        run.main.findViewById(R.id.channelBtn).performClick();
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, next(run.main)).setup().get();
        Intent link = tapItem(channels, "活动");
        // IS_ADD_SESSION_KEY asks WebActivity to append from, key and sk to the page URL, which
        // the next assertion reads.
        assertTrue(link.getBooleanExtra(WebActivity.IS_ADD_SESSION_KEY, false));
        WebActivity linked = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        WebView web = linked.findViewById(R.id.lorviNexWebView);
        assertEquals(run.server.getBase() + "page/ann302.html?from=app&key=abcd&sk=", shadowOf(web).getLastLoadedUrl());
        // The bridge is the object the page sees as ttkvodCallBack; loginApp is invoked by
        // reflection because no page script runs in the shadow WebView.
        Object bridge = shadowOf(web).getJavascriptInterface("ttkvodCallBack");
        Method loginApp = bridge.getClass().getDeclaredMethod("loginApp");
        loginApp.setAccessible(true);
        loginApp.invoke(bridge); // as the page's script calls it
        // loginApp starts LoginActivity for a result; logging in and then delivering RESULT_OK is
        // what makes the page reload with the new session key.
        Intent login = shadowOf(linked).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        run.login("13800000002", "pass1002");
        shadowOf(linked).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(run.server.getBase() + "page/ann302.html?from=app&key=" + TTKVodConfig.getSessionKey() + "&sk=",
                shadowOf(web).getLastLoadedUrl());

        // the game page: signed in, it loads the game channel for this user
        Intent game = tapItem(channels, "小游戏");
        assertEquals(WebGameActivity.class.getName(), game.getComponent().getClassName());
        WebGameActivity gamePage = Robolectric.buildActivity(WebGameActivity.class, game).setup().get();
        String url = shadowOf((WebView) gamePage.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://passport.4177.com/channel/common/game/3535?out_id=1002&username=1002&avatar=http&sign="));
    }

    @Test
    public void pushRaisesUnreadAndNotificationsOpenTheirTargets() throws Exception {
        run.login("13800000001", "pass1001");
        Activity main = Misc.userTab(run);
        // Two announcement pushes and one favourite-update push give the badge counts 2 and 1 on
        // the 我的 tab.
        Misc.push("announcement", "{\"summary\":\"新公告\"}");
        Misc.push("announcement", "{\"summary\":\"又一条公告\"}");
        Misc.push("favorite_movie_update", "{\"summary\":\"山海人家更新了\"}");
        assertEquals("2", Misc.text(main, R.id.systemMsgCount));
        assertEquals("1", Misc.text(main, R.id.updateMsgCount));

        // Each row is a notification open type, its data as JSON escaped into a string field, and
        // the screen expected; the escapes yield backslash-quotes, so for movie the data reads as
        // a string holding movie_id 105 inside the outer JSON.
        String[][] opens = {
                {"movie", "{\\\"movie_id\\\":105}", MovieBaseActivity.class.getName()},
                {"favorite_movie_update", "{}", MyMessageActivity.class.getName()},
                {"announcement", "{}", MyMessageActivity.class.getName()},
                {"sp", "{\\\"sp_id\\\":501}", TopicDetailActivity.class.getName()},
                {"ad_app", "{\\\"pkg\\\":\\\"\\\",\\\"webUrl\\\":\\\"" + run.server.getBase() + "page/ann302.html\\\"}", WebActivity.class.getName()},
                {"comment", "{}", UserCommentAcitivty.class.getName()},
                {"service_chat", "{}", ServerInActivity.class.getName()}};
        for (String[] open : opens) {
            // The open broadcast is limited to the app's package, and the started screen is then
            // read from the application rather than the main activity.
            Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(main.getPackageName())
                    .putExtra("cn.jpush.android.EXTRA", "{\"open_activity\":{\"type\":\"" + open[0] + "\",\"data\":\"" + open[1] + "\"}}");
            RuntimeEnvironment.getApplication().sendBroadcast(opened);
            idle(100);
            Intent target = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The type is the failure message, so a mismatch names which route opened the wrong
            // screen.
            assertEquals(open[0], open[2], target.getComponent().getClassName());
            if (open[0].equals("movie")) assertEquals(105, target.getIntExtra("movieId", 0));
            if (open[0].equals("sp")) assertEquals(501, target.getIntExtra("topic_id", 0));
            if (open[0].equals("announcement")) assertEquals("action_msg_system", target.getAction());
            if (open[0].equals("favorite_movie_update")) assertEquals("action_msg_update", target.getAction());
            if (open[0].equals("ad_app")) assertEquals(run.server.getBase() + "page/ann302.html", target.getStringExtra("url"));
        }

        // opening the announcements clears their count
        messages(R.id.menu_system_msg);
        Misc.userTab(run);
        assertEquals(View.GONE, main.findViewById(R.id.systemMsgCount).getVisibility());
    }
}
