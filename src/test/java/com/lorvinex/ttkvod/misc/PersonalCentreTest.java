/*
 * Drives the personal centre tab in Robolectric, signed out and signed in, by tapping its rows and
 * then building each screen they open from the Intent the tap started. Each test gets one
 * DetailRun that start() prepares before it and stop() ends after it, and calls run.login when a
 * user is needed. Screens are built through Robolectric.buildActivity from the Intent that
 * next(...) returns, so they receive the extras the app sent. waitFor(...) holds a step until its
 * condition is true, and idle(...) gives background work and server replies time to land. Misc
 * supplies the tab, text, list, dialog and chat helpers.
 */
package com.lorvinex.ttkvod.misc;

import static com.lorvinex.ttkvod.info.DetailRun.find;
import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.texts;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.testsupport.Answers;
import com.lorvinex.ttkvod.download.MyCacheActivity2;
import com.lorvinex.ttkvod.fav.FavActivity;
import com.lorvinex.ttkvod.his.HistoryActivity;
import com.lorvinex.ttkvod.info.DetailRun;
import com.lorvinex.ttkvod.lv.LvInfoActivity;
import com.lorvinex.ttkvod.lv.LvListActivity;
import com.lorvinex.ttkvod.lv.LvRankActivity;
import com.lorvinex.ttkvod.message.MyMessageActivity;
import com.lorvinex.ttkvod.setting.AboutActivity;
import com.lorvinex.ttkvod.setting.FeedbackActivity2;
import com.lorvinex.ttkvod.setting.HelpActivity;
import com.lorvinex.ttkvod.setting.ServerInActivity;
import com.lorvinex.ttkvod.setting.SettingActivity;
import com.lorvinex.ttkvod.user.EditUserDataActivity;
import com.lorvinex.ttkvod.user.LoginActivity;
import com.lorvinex.ttkvod.user.UserDataActivity;
import com.lorvinex.ttkvod.usercomment.UserCommentAcitivty;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The personal centre (我的) and the screens its rows open: levels, settings, feedback, help and service chat. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with its own run.
     */
    private final DetailRun run = new DetailRun();

    @Before
    public void start() throws Exception {
        // Every tab, login and server reply in the tests goes through the run that start()
        // prepares.
        run.start();
    }

    @After
    public void stop() {
        // JUnit runs this even when a test fails, so whatever start() set up is still ended.
        run.stop();
    }

    @Test
    public void personalCentreSignedOutThenSignedIn() {
        // No login has happened yet in this test, so the header shows the login prompt texts.
        Activity main = Misc.userTab(run);
        assertEquals("点击登录", Misc.text(main, R.id.tv_login_status));
        assertEquals("登录接收更新消息", Misc.text(main, R.id.userFavNumText));
        // each row opens its screen; level and comments ask for the login first
        Object[][] rows = {{R.id.userHisLayout, HistoryActivity.class}, {R.id.userFavLayout, FavActivity.class},
                {R.id.downloadLayout, MyCacheActivity2.class}, {R.id.menu_system_msg, MyMessageActivity.class},
                {R.id.userReportLayout, FeedbackActivity2.class}, {R.id.helpReportLayout, HelpActivity.class},
                {R.id.userSettingLayout, SettingActivity.class}, {R.id.levelLayout, LoginActivity.class},
                {R.id.userCommentLayout, LoginActivity.class}, {R.id.iv_head, LoginActivity.class}};
        // Each tap is checked against the Intent that next(main) returns right after it. The last
        // three rows expect the login screen because nobody is signed in yet.
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            // Class names are compared rather than Class objects, since the component holds only
            // the name.
            assertEquals(((Class<?>) row[1]).getName(), next(main).getComponent().getClassName());
        }

        // Signs in as the account whose id, 1001, is checked on the avatar at the end of this
        // test.
        run.login("13800000001", "pass1001");
        // The returned activity is not kept; the checks below keep reading main.
        Misc.userTab(run);
        // The level comes back from the server after the header refreshes, so the test waits for
        // it before reading the other fields.
        waitFor(() -> "Lv.3".equals(Misc.text(main, R.id.userLvText)));
        assertEquals("影迷小张", Misc.text(main, R.id.tv_login_status));
        assertEquals("今日已成长20", Misc.text(main, R.id.lvNumText));
        assertEquals("0个收藏", Misc.text(main, R.id.userFavNumText));
        // Now that a user is signed in, the comment row opens the user's own comments instead of
        // the login screen.
        main.findViewById(R.id.userCommentLayout).performClick();
        assertEquals(UserCommentAcitivty.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.iv_head).performClick();
        // The default of 0 would mean the extra was missing; 1001 is the signed-in id.
        assertEquals(1001, next(main).getIntExtra("user_id", 0));
    }

    @Test
    public void levelCentreRecordsWithPlayerGrowthAndRanking() {
        run.login("13800000001", "pass1001");
        Activity main = Misc.userTab(run);
        main.findViewById(R.id.levelLayout).performClick();
        // The level screen is built from the Intent the tap started, so it sees the extras the app
        // sent.
        LvInfoActivity lv = Robolectric.buildActivity(LvInfoActivity.class, next(main)).setup().get();
        waitFor(() -> Misc.text(lv, R.id.lvInfoText).length() > 0);
        // 260 growth plus 240 still needed puts the next level at 500.
        assertEquals("当前成长值：260， 升级还需要：240", Misc.text(lv, R.id.lvInfoText));
        assertEquals("3", Misc.text(lv, R.id.lvText));
        List<String> tasks = texts(lv.findViewById(R.id.tableParentLayout));
        // The list itself is the failure message, so a mismatch shows what the table held.
        assertTrue(tasks.toString(), tasks.contains("观看影片") && tasks.contains("20") && !tasks.contains("分享应用"));

        // the player reports ten minutes of 星河远征; the records show it under today
        UserHttpManager.getInstance().addLvGrowth(1, 600, 1, 101, "星河远征", null);
        // Reports 600 seconds for movie 101, which is shown below as 10:00. idle(300) lets that
        // request finish before the records are opened.
        idle(300);
        lv.findViewById(R.id.levelLayout).performClick();
        LvListActivity records = Robolectric.buildActivity(LvListActivity.class, next(lv)).setup().get();
        ListView list = records.findViewById(R.id.listView);
        // 8 rows are 5 records plus 3 day titles.
        waitFor(() -> Misc.count(list) == 8); // 5 records under 3 day titles
        List<String> shown = Misc.rows(list);
        // Index 1, because index 0 is today's title row.
        assertEquals(shown.toString(), "观看《星河远征》 时长：10:00 +10", shown.get(1)); // first under today's title

        lv.findViewById(R.id.lvRankBtn).performClick();
        LvRankActivity rank = Robolectric.buildActivity(LvRankActivity.class, next(lv)).setup().get();
        waitFor(() -> "夜猫看片".equals(Misc.text(rank, R.id.rankName1)));
        assertEquals("追剧老李", Misc.text(rank, R.id.rankName2));
        List<String> rest = Misc.rows(rank.findViewById(R.id.listView));
        // The top places have their own name views, so the list starts at place 4. The 270 is the
        // earlier 260 plus the 10 just earned.
        assertEquals(rest.toString(), "4 影迷小张 Lv.3 270", rest.get(0));
    }

    @Test
    public void settingsKeepSwitchesClearCacheAndOpenRows() throws Exception {
        run.login("13800000001", "pass1001");
        Activity main = Misc.userTab(run);
        // 300 KB written into the cache folder gives the size label a non-zero value and gives the
        // clear action a file to delete.
        File cached = new File(RootFile.getXyCacheFiles(), "standin-cache.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }
        main.findViewById(R.id.userSettingLayout).performClick();
        Intent open = next(main);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // The size is computed after the screen opens, so the test waits until the label carries
        // its unit.
        waitFor(() -> Misc.text(settings, R.id.fileSize).endsWith("KB"));
        // Kept so the test can tell that the size changed after the clear.
        String size = Misc.text(settings, R.id.fileSize);

        CheckBox play = settings.findViewById(R.id.isWIFIPlayBox);
        assertTrue(play.isChecked());
        play.performClick();
        // A second screen built from the same Intent reads the switch afresh. An unchecked box
        // there proves the tap was stored, not just drawn.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.isWIFIPlayBox)).isChecked());

        again.findViewById(R.id.cachePathLayout).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_select_path).getVisibility());
        assertEquals("手机内存", Misc.text(again, R.id.tv_cacht_path));

        again.findViewById(R.id.clearCacheLayout).performClick();
        Misc.tapInDialog("确定");
        // Both conditions are needed: the file must be gone, and the label must have been
        // recomputed.
        waitFor(() -> !cached.exists() && !Misc.text(again, R.id.fileSize).equals(size));

        again.findViewById(R.id.userCenterLayout).performClick();
        Intent profile = next(again);
        assertEquals(UserDataActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1001, profile.getIntExtra("user_id", 0));
        again.findViewById(R.id.updatePwdLayout).performClick();
        Intent pwd = next(again);
        assertEquals(EditUserDataActivity.class.getName(), pwd.getComponent().getClassName());
        // edit_type 2 is the value this row sends for changing the password.
        assertEquals(2, pwd.getIntExtra("edit_type", 0));
        again.findViewById(R.id.aboutLayout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(again)).setup().get();
        assertEquals("版本 " + TTKVodConfig.version, Misc.text(about, R.id.aboutVersionText));
    }

    @Test
    public void feedbackWithReasonsRefusesEmptyContent() {
        // No login here: feedback works for a signed-out user.
        Activity main = Misc.userTab(run);
        main.findViewById(R.id.userReportLayout).performClick();
        FeedbackActivity2 feedback = Robolectric.buildActivity(FeedbackActivity2.class, next(main)).setup().get();
        assertEquals("播放问题", Misc.text(feedback, R.id.tv_first_type));
        assertEquals("广告问题", Misc.text(feedback, R.id.tv_sixth_type));
        View submit = feedback.findViewById(R.id.btn_submit);
        // Submit stays disabled until at least one reason is picked.
        assertFalse(submit.isEnabled());
        feedback.findViewById(R.id.tv_first_type).performClick();
        feedback.findViewById(R.id.tv_fourth_type).performClick();
        assertTrue(submit.isEnabled());

        submit.performClick();
        waitFor(() -> ShadowToast.showedToast("请填写反馈内容"));
        // With the content empty, only a toast appears and the screen stays open.
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_content)).setText("播放到一半闪退");
        ((EditText) feedback.findViewById(R.id.et_others_num)).setText("13800000009");
        submit.performClick();
        // The dialog is found by its message text from the app's own string resource.
        waitFor(() -> Misc.dialogWith(feedback.getString(R.string.feedback_dialog_message)) != null);
        Misc.tapInDialog("关闭");
        // Closing the dialog also finishes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp") // tall enough for a page of ten messages
    public void helpAndServiceChatPagesSendsCopiesAndClears() throws Exception {
        // A second account, so its chat history is separate from the one used in the other tests.
        run.login("13800000002", "pass1002");
        Activity main = Misc.userTab(run);
        // Pushed before Help opens, so the unread badge counts it as 1.
        Misc.push("service_chat", "{\"id\":1,\"fromuid\":10000,\"time\":1765200000,\"msg\":{\"type\":1,\"content\":\"新回复\"}}");
        main.findViewById(R.id.helpReportLayout).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next(main)).setup().get();
        assertEquals("https://static.helpdesk.example/static/help.html",
                shadowOf((android.webkit.WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("1", Misc.text(help, R.id.serverMsgNum));
        help.findViewById(R.id.serverBtn).performClick();
        // Opening the chat hides the unread badge at once.
        assertEquals(View.GONE, help.findViewById(R.id.serverMsgNum).getVisibility());
        Intent chatIntent = next(help);

        ServerInActivity chat = Misc.chat(chatIntent, 2);
        // The oldest message in this account's chat is its earlier request.
        assertEquals("求片：山海人家 第二季", Misc.chatText(chat, 0));
        // eleven texts sent; reopened, the newest ten show, and a pull brings the older ones
        for (int i = 1; i <= 11; i++) {
            ((EditText) chat.findViewById(R.id.et_input)).setText("第" + i + "条");
            chat.findViewById(R.id.btn_send).performClick();
            // Each send waits until no answer is outstanding, so the server stores the texts in
            // order.
            waitFor(() -> !Answers.outstanding()); // sent before the next, so the server keeps them in order
        }
        // 2 earlier messages plus 11 texts make 13. The newest ten are texts 2 through 11, so 第2条
        // comes first.
        ServerInActivity reopened = Misc.chat(chatIntent, 10);
        assertEquals("第2条", Misc.chatText(reopened, 0));
        Misc.pull(reopened.findViewById(R.id.im_list_view));
        // The pull loads the 3 older messages, bringing the list to 13.
        waitFor(() -> Misc.count(reopened.findViewById(R.id.im_list_view)) == 13);
        assertEquals("求片：山海人家 第二季", Misc.chatText(reopened, 0));

        // a picture: uploaded, then sent as an image message
        reopened.findViewById(R.id.btn_select_image).performClick();
        // The picker's own Intent must be passed back with the result so the screen matches it to
        // its request.
        Intent picker = shadowOf(reopened).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putStringArrayListExtra("result", new ArrayList<>(List.of(Misc.jpeg().getPath())));
        shadowOf(reopened).receiveResult(picker, Activity.RESULT_OK, picked);
        ServerInActivity[] third = {null};
        // Each poll builds a fresh chat screen and keeps it in the array, since a lambda cannot
        // assign a local. The steps below use the screen that passed. Index 9 is the newest of
        // ten, which is the uploaded image.
        waitFor(() -> Misc.chatImage(third[0] = Misc.chat(chatIntent, 10), 9).startsWith(run.server.getBase() + "uploads/"));

        // copy a text by long press
        Misc.longPressChatText(third[0], 8);
        Misc.tapPopupItem(0);
        ClipboardManager clip = (ClipboardManager) third[0].getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第11条", clip.getText().toString());

        // delete all
        third[0].findViewById(R.id.btn_menu).performClick();
        Misc.tapPopupItem(0);
        // The list empties at once, before any server reply.
        assertEquals(0, Misc.count(third[0].findViewById(R.id.im_list_view)));
        // idle(300) lets the delete reach the server before a new screen loads the chat again.
        idle(300);
        ServerInActivity cleared = Robolectric.buildActivity(ServerInActivity.class, chatIntent).setup().get();
        idle(1000);
        // A screen built afresh and given time to load still shows nothing, so the chat was
        // cleared on the server too.
        assertEquals(0, Misc.count(cleared.findViewById(R.id.im_list_view)));
    }

}
