/*
 * Drives the app's comment screens under Robolectric against the server that the base class starts
 * before each test, and checks what they show and what the server keeps. Each test reaches a
 * screen either by building an activity from an intent or by opening the intent that the previous
 * screen started. It then clicks views found by id or by visible text. After each step it waits
 * with waitFor until the main looper and pending network answers settle. The asserted counts and
 * texts depend on the server's seeded comments for movies 101 and 107 and for the users who sign
 * in as 1001 and 1002. The tall screen qualifier lets many list rows be laid out at once, which
 * matters because texts, find and row only see views that exist.
 */
package com.lorvinex.ttkvod.usercomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvinex.sql.model.PushModel;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.info.MovieTribeInfoActivity;
import com.lorvinex.ttkvod.user.LoginActivity;
import com.lorvinex.view.crop.ImageGalleryActivity;
import com.qpstv.app.R;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Comment lists, writing with pictures or a GIF, detail and replies, likes, deletes, the
 * user's comments and replies. The fan page is opened with the intent the detail screen's fan button sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CommentsTest extends CommentScreens {

    /**
     * Builds a new fan page with the same extras the detail screen's fan button sends, and waits
     * until the list holds at least one item. Each call loads fresh from the server, so later
     * calls show what the server has stored.
     */
    private MovieTribeInfoActivity fanPage(int movieId) {
        Intent intent = new Intent(main, MovieTribeInfoActivity.class).putExtra("movieId", movieId).putExtra("isFav", 0);
        MovieTribeInfoActivity page = Robolectric.buildActivity(MovieTribeInfoActivity.class, intent).setup().visible().get();
        waitFor("comments", () -> list(page).getAdapter().getItemCount() > 0);
        return page;
    }

    private static RecyclerView list(Activity page) {
        return page.findViewById(R.id.listView);
    }

    /** Taps a tag of the fan page's tag row and waits until the list's first row shows `first`. */
    private static void tag(MovieTribeInfoActivity page, String tag, String first) {
        // withText fails unless the tag is visible. rowOf climbs to the tag's item, the direct
        // child of menuLayout, which takes the click. The list reloads asynchronously, so the wait
        // looks at the first laid-out row for `first`.
        View text = withText(page.findViewById(R.id.menuLayout), tag);
        rowOf(text, page.findViewById(R.id.menuLayout)).performClick();
        waitFor(tag + " list", () -> texts(list(page).getChildAt(0)).contains(first));
    }

    /** The list row (of a RecyclerView or ListView) showing this text. */
    private static View row(ViewGroup list, String text) {
        // Works for RecyclerView and ListView alike, because the direct children of both are their
        // rows.
        return rowOf(withText(list, text), list);
    }

    private static Dialog composer(Activity page, String title, String content) {
        // Takes the most recently shown dialog, so it must run after the click that opens the
        // composer. Calling it again refills that same dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.titleInput)).setText(title);
        ((EditText) dialog.findViewById(R.id.contentInput)).setText(content);
        return dialog;
    }

    private static void toast(String text) {
        // ShadowToast.showedToast matches any toast shown so far in the test, not only the latest,
        // so an earlier toast with the same text would also satisfy this wait.
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    @Test
    public void fanPageListsHotThenNewestAndFiltersByTag() throws Exception {
        MovieTribeInfoActivity page = fanPage(101);
        List<String> shown = texts(list(page));
        assertEquals("最热评论", shown.get(0));
        // The newest section must come after one of the hot comments, so the hot section is listed
        // first.
        assertTrue(shown.toString(), shown.indexOf("最新评论") > shown.indexOf("第二遍才看懂伏笔，推荐大家多看几遍。"));
        List<String> tags = texts(page.findViewById(R.id.menuLayout));
        // The last two tags carry counts, 2 and 1, taken from the seeded comments. Later tests
        // assert that these counts change.
        assertEquals(List.of("最热", "最新", "有图2", "视频1"), tags);

        tag(page, "最新", "星球登陆那场戏值得反复看。");
        // The newest list loads 10 items per page. Scrolling far down loads the next page, which
        // brings the total to the 12 that the detail header reports.
        assertEquals(10, list(page).getAdapter().getItemCount());
        list(page).smoothScrollBy(0, 5000);
        waitFor("second page", () -> list(page).getAdapter().getItemCount() == 12);

        tag(page, "视频1", "这个镜头太经典了！");
        // The video tag lists exactly one item, matching the 1 in its label.
        assertEquals(1, list(page).getAdapter().getItemCount());
    }

    @Test
    public void writeCommentWithPicturesUploadsThemAndListsIt() throws Exception {
        // The picker lists images from the public pictures directory. The 800 px file is large
        // enough that the form compresses it, while the 60 px one is not.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        picture(new File(pictures, "big.png"), 800);
        picture(new File(pictures, "small.png"), 60);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");

        MovieTribeInfoActivity page = fanPage(101);
        // The first tap while signed out opens the login screen that signIn then fills in. The
        // second tap opens the composer.
        page.findViewById(R.id.commBtnLayout).performClick();
        signIn(page, "13800000001", "pass1001");
        page.findViewById(R.id.commBtnLayout).performClick();
        Dialog dialog = composer(page, "好看", "特效一流，两张截图分享给大家。");
        dialog.findViewById(R.id.sendBtn).performClick();
        // A title shorter than four characters is refused with a toast, and nothing is sent.
        assertEquals("标题至少输入4个字", ShadowToast.getTextOfLatestToast());

        composer(page, "我的观影截图", "特效一流，两张截图分享给大家。");
        // The picture button shows the picture strip. Its first child is the add tile, which opens
        // the picker.
        dialog.findViewById(R.id.imageSelectBtn).performClick();
        RecyclerView chosen = dialog.findViewById(R.id.recyclerview);
        waitFor("the form's add button", () -> chosen.getChildCount() > 0);
        chosen.getChildAt(0).performClick();
        ISListActivity picker = open(page, ISListActivity.class);
        GridView grid = findGrid(picker.getWindow().getDecorView());
        // The grid holds three items for the two pictures. Positions 1 and 2 are the ones
        // selected, and the confirm label counts 2 of 9.
        waitFor("pictures", () -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        withText(picker.getWindow().getDecorView(), "确定(2/9)").performClick();
        // Robolectric does not deliver activity results by itself, so the picker's result is
        // handed to the fan page here.
        returnResult(page, picker);
        // Two chosen pictures plus the add tile give 3 items.
        assertEquals(3, chosen.getAdapter().getItemCount());

        dialog.findViewById(R.id.sendBtn).performClick();
        toast("评论成功");
        assertFalse(dialog.isShowing());
        // A successful send closes the dialog, and the with-pictures tag count goes from 2 to 3
        // once the page reloads.
        waitFor("the new comment", () -> texts(page.findViewById(R.id.menuLayout)).contains("有图3"));

        View mine = row(list(page), "我的观影截图");
        GridView pics = mine.findViewById(R.id.gridView);
        pics.performItemClick(null, 0, 0);
        // Tapping the first picture starts a gallery intent whose "images" extra holds the
        // uploaded picture URLs.
        ArrayList<String> urls = next(page).getStringArrayListExtra("images");
        assertEquals(2, urls.size());
        for (String url : urls) {
            assertTrue(url, url.startsWith(server.getBase() + "uploads/comment/"));
            // ImageIO.read returns null for bytes it cannot decode as an image, so this checks
            // that the server really stores and serves each upload.
            assertNotNull(url, ImageIO.read(new URL(url)));
        }
    }

    /** The detail screen of a home tile, as a tap on it opens it, once its comments are in. */
    private MovieBaseActivity detail(String name) throws Exception {
        // A one-element array lets the lambda store the tile it found, because a captured local
        // must be effectively final.
        View[] tile = {null};
        waitFor("home tile " + name, () -> (tile[0] = tileIn(main.getWindow().getDecorView(), name)) != null);
        // tileIn returns a direct child of an AdapterView, so the tile's parent is the home grid
        // and getPositionForView gives its position.
        AdapterView<?> grid = (AdapterView<?>) tile[0].getParent();
        grid.performItemClick(tile[0], grid.getPositionForView(tile[0]), 0);
        MovieBaseActivity detail = open(main, MovieBaseActivity.class);
        ListView list = detail.findViewById(R.id.listView);
        // More than two items means comment rows have arrived beyond the list's header rows.
        waitFor("the detail screen's comments", () -> list.getAdapter().getCount() > 2);
        return detail;
    }

    @Test
    public void detailScreenListsCommentsSortsThemAndOpensTheFanPage() throws Exception {
        MovieBaseActivity detail = detail("星河远征");
        ListView list = detail.findViewById(R.id.listView);
        List<String> header = texts(list);
        // The header shows the total of 12 and the same tag counts as the fan page.
        assertTrue(header.toString(), header.containsAll(List.of("12评论", "有图2", "视频1")));
        comments(list);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.indexOf("最热评论") < shown.indexOf("最新评论"));

        // Jumps back to the top so the header's tags are laid out again and can be found.
        list.setSelection(0);
        waitFor("header", () -> find(list, "最新") != null);
        // The tag's item is the direct child of its text's grandparent, so rowOf climbs to that
        // container and clicks the item.
        rowOf(withText(list, "最新"), (ViewGroup) withText(list, "最新").getParent().getParent()).performClick();
        // The reload can reset the scroll, so each poll scrolls past the header again. The wait
        // ends when the newest list is showing and the hot section has gone.
        waitFor("newest first", () -> {
            comments(list);
            return texts(list).indexOf("星球登陆那场戏值得反复看。") >= 0 && !texts(list).contains("最热评论");
        });
        // A ListView with headers wraps its adapter in a HeaderViewListAdapter. The wrapped
        // adapter counts comment rows only: 10 at first, then 12 after scrolling to the last
        // position loads the next page.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(10, rows.getCount());
        list.smoothScrollToPosition(list.getCount() - 1);
        waitFor("the next page", () -> rows.getCount() == 12);

        detail.findViewById(R.id.tribeBtn).performClick();
        Intent fan = next(detail);
        // The fan button's intent names the fan page and carries movie id 101, the same id that
        // fanPage uses.
        assertEquals(MovieTribeInfoActivity.class.getName(), fan.getComponent().getClassName());
        assertEquals(101, fan.getIntExtra("movieId", 0));
    }

    @Test
    public void writeCommentWithOneOfTheUsersGifsOnTheDetailScreen() throws Exception {
        MovieBaseActivity detail = detail("星河远征");
        detail.findViewById(R.id.commentBtn).performClick();
        signIn(detail, "13800000001", "pass1001");
        detail.findViewById(R.id.commentBtn).performClick();
        // The title is left empty, and on this screen the send below still succeeds.
        Dialog dialog = composer(detail, "", "动图比文字更有感觉");
        // The GIF button shows the GIF area, and tapping it opens the list of the user's three
        // GIFs.
        dialog.findViewById(R.id.gifSelectBtn).performClick();
        dialog.findViewById(R.id.gifParentLayout).performClick();
        GifListActivity gifs = open(detail, GifListActivity.class);
        GridView grid = findGrid(gifs.getWindow().getDecorView());
        waitFor("the user's GIFs", () -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        gifs.findViewById(R.id.comfinBtn).performClick();
        // The GIF list's result is handed back to the detail screen, the same way the picker's
        // result is above.
        returnResult(detail, gifs);

        dialog.findViewById(R.id.sendBtn).performClick();
        toast("评论成功");
        ListView list = detail.findViewById(R.id.listView);
        comments(list);
        assertTrue(texts(list).contains("动图比文字更有感觉"));

        // A new fan page shows the GIF comment first under the newest tag with its GIF layout
        // visible. It is also counted under the video tag, which goes from 1 to 2.
        MovieTribeInfoActivity page = fanPage(101);
        tag(page, "最新", "动图比文字更有感觉");
        assertEquals(View.VISIBLE, list(page).getChildAt(0).findViewById(R.id.gifLayout).getVisibility());
        assertTrue(texts(page.findViewById(R.id.menuLayout)).contains("视频2"));
    }

    @Test
    public void commentDetailShowsRepliesAndTakesAReply() throws Exception {
        MovieTribeInfoActivity page = fanPage(101);
        page.findViewById(R.id.commBtnLayout).performClick();
        signIn(page, "13800000002", "pass1002");
        // Tapping a comment row starts the comment detail screen. The intent is kept so that a
        // second instance can be built later.
        row(list(page), "第二遍才看懂伏笔，推荐大家多看几遍。").performClick();
        Intent toDetail = next(page);
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, toDetail).setup().visible().get();
        ListView replies = detail.findViewById(R.id.listView);
        waitFor("replies", () -> texts(replies).contains("哪些伏笔？求科普。"));
        assertTrue(texts(replies).toString(), texts(replies).contains("同感，伏笔埋得很深。"));

        detail.findViewById(R.id.commentBtn).performClick();
        Dialog dialog = composer(detail, "", "楼主说得对");
        dialog.findViewById(R.id.sendBtn).performClick();
        toast("评论成功");

        // A second detail screen built from the same intent loads its replies from the server, so
        // the new reply must have been stored and not only added locally.
        CommentDetailActivity again = Robolectric.buildActivity(CommentDetailActivity.class, toDetail).setup().visible().get();
        ListView fresh = again.findViewById(R.id.listView);
        waitFor("the reply from the server", () -> texts(fresh).contains("楼主说得对"));
    }

    @Test
    public void likeCountsForTheSignedInUser() throws Exception {
        MovieTribeInfoActivity page = fanPage(101);
        View row = row(list(page), "特效和配乐都很震撼，最后二十分钟值回票价。");
        // The first tap while signed out opens the login screen. The second tap likes the comment,
        // which raises the count from 12 to 13.
        row.findViewById(R.id.parseLayout).performClick();
        signIn(page, "13800000002", "pass1002");
        row.findViewById(R.id.parseLayout).performClick();
        toast("点赞成功");
        assertEquals("13", ((TextView) row.findViewById(R.id.parseNumText)).getText().toString());

        View seen = row(list(fanPage(101)), "特效和配乐都很震撼，最后二十分钟值回票价。");
        // On a freshly loaded page the count stays 13, and the like button is disabled for the
        // user who has already liked.
        assertEquals("13", ((TextView) seen.findViewById(R.id.parseNumText)).getText().toString());
        assertFalse(seen.findViewById(R.id.parseLayout).isEnabled());
    }

    @Test
    public void secondLikeBySameUserIsRefused() throws Exception {
        MovieTribeInfoActivity first = fanPage(101);
        // Both pages load before the like, so `stale` still shows the old count of 9 and an
        // enabled like button.
        MovieTribeInfoActivity stale = fanPage(101);
        View once = row(list(first), "剧情节奏有点慢，但是画面太美了。").findViewById(R.id.parseLayout);
        once.performClick();
        signIn(first, "13800000002", "pass1002");
        once.performClick();
        toast("点赞成功");

        View twice = row(list(stale), "剧情节奏有点慢，但是画面太美了。");
        assertEquals("9", ((TextView) twice.findViewById(R.id.parseNumText)).getText().toString());
        twice.findViewById(R.id.parseLayout).performClick();
        // The server refuses the second like by the same user, and the stale row keeps showing 9.
        toast("您已经点过赞了");
        assertEquals("9", ((TextView) twice.findViewById(R.id.parseNumText)).getText().toString());
        View seen = row(list(fanPage(101)), "剧情节奏有点慢，但是画面太美了。");
        // A freshly loaded page shows 10, so only one like was counted.
        assertEquals("10", ((TextView) seen.findViewById(R.id.parseNumText)).getText().toString());
    }

    /** The personal centre's comment entry, signing in on the way. */
    private UserCommentAcitivty myComments(String phone, String password) throws Exception {
        main.findViewById(R.id.userRadio).performClick();
        // Waits until the user tab's comment entry exists before tapping it.
        waitFor("user tab", () -> main.findViewById(R.id.userCommentLayout) != null);
        main.findViewById(R.id.userCommentLayout).performClick();
        signIn(main, phone, password);
        // The first tap opened the login screen. After sign-in, this tap starts the my-comments
        // screen.
        main.findViewById(R.id.userCommentLayout).performClick();
        return open(main, UserCommentAcitivty.class);
    }

    private static ListView shownList(UserCommentAcitivty screen, String text) {
        // Waits until the text shows anywhere under the content area. Then it picks the last shown
        // ListView whose texts contain it.
        waitFor(text, () -> {
            View v = screen.findViewById(R.id.fragmentcContent);
            return texts(v).contains(text);
        });
        ListView found = null;
        for (View v : allLists(screen.findViewById(R.id.fragmentcContent))) {
            if (texts(v).contains(text)) found = (ListView) v;
        }
        return found;
    }

    @Test
    public void deleteOwnCommentFromMyComments() throws Exception {
        UserCommentAcitivty mine = myComments("13800000001", "pass1001");
        ListView list = shownList(mine, "第三集开始越来越好看。");
        row(list, "第三集开始越来越好看。").findViewById(R.id.deleteBtn).performClick();
        // Delete asks for confirmation, and the dialog's positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.textDialogPositive).performClick();
        waitFor("row removed", () -> !texts(list).contains("第三集开始越来越好看。"));
        // A fresh page for movie 107 no longer lists the comment, so the server removed it.
        assertFalse(texts(list(fanPage(107))).contains("第三集开始越来越好看。"));
    }

    @Test
    public void deleteByAnotherUserIsRefused() throws Exception {
        UserCommentAcitivty mine = myComments("13800000001", "pass1001");
        ListView list = shownList(mine, "第三集开始越来越好看。");
        // Signs in as the second user through a login screen built directly. The my-comments list
        // still shows the first user's comment.
        LoginActivity other = Robolectric.buildActivity(LoginActivity.class, new Intent(main, LoginActivity.class)).setup().get();
        ((EditText) other.findViewById(R.id.et_account)).setText("13800000002");
        ((EditText) other.findViewById(R.id.et_password)).setText("pass1002");
        other.findViewById(R.id.btn_login).performClick();
        waitFor("second sign-in", other::isFinishing);

        row(list, "第三集开始越来越好看。").findViewById(R.id.deleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textDialogPositive).performClick();
        toast("只能删除自己的评论");
        assertTrue(texts(list).contains("第三集开始越来越好看。"));
        // Both the list and the server keep the comment after a delete by a different user is
        // refused.
        assertTrue(texts(list(fanPage(107))).contains("第三集开始越来越好看。"));
    }

    @Test
    public void hotCommentsOpenFromMoreHot() throws Exception {
        MovieTribeInfoActivity page = fanPage(101);
        // The link on the fan page gives the number of hot comments, 7, which the hot list must
        // match.
        withText(list(page), "查看全部7条热门评论").performClick();
        HotCommListActivity hot = open(page, HotCommListActivity.class);
        ListView list = hot.findViewById(R.id.listView);
        waitFor("hot list", () -> list.getAdapter().getCount() == 7);
        List<String> shown = texts(list);
        assertTrue(shown.indexOf("特效和配乐都很震撼，最后二十分钟值回票价。") < shown.indexOf("比上一部强太多。"));
    }

    @Test
    public void myCommentsAndRepliesToMeClearingUnread() throws Exception {
        UserCommentAcitivty first = myComments("13800000001", "pass1001");
        ListView sent = shownList(first, "那段确实感人。");
        // contents reads the content text of each laid-out row in order, skipping rows that have
        // no commDesText.
        assertEquals(List.of("那段确实感人。", "第三集开始越来越好看。", "第二遍才看懂伏笔，推荐大家多看几遍。"),
                contents(sent));

        // A push broadcast whose message type is "comment" marks an unread reply for the signed-in
        // user. PushModel for user 1001 then reports 1 under key 1.
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(main.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "{\"en\":\"comment\",\"data\":\"{}\",\"summary\":\"有人回复了你\"}");
        main.sendBroadcast(push);
        waitFor("unread reply", () -> new PushModel(main, 1001).getUnreadCount(1) == 1);

        main.findViewById(R.id.userCommentLayout).performClick();
        UserCommentAcitivty screen = open(main, UserCommentAcitivty.class);
        ListView replies = shownList(screen, "我也准备去二刷。");
        // After that push, the my-comments screen opens on the replies tab.
        assertTrue(((RadioButton) screen.findViewById(R.id.commTitleReply)).isChecked());
        assertEquals(List.of("我也准备去二刷。", "同感，伏笔埋得很深。"), contents(replies));
        // Each reply row also names the user who was replied to and quotes that user's comment.
        assertTrue(texts(replies).contains("回复 影迷小张 第二遍才看懂伏笔，推荐大家多看几遍。"));
        // Showing the replies clears the unread count back to 0.
        assertEquals(0, new PushModel(main, 1001).getUnreadCount(1));

        View reply = row(replies, "我也准备去二刷。");
        replies.performItemClick(reply, replies.getPositionForView(reply), 0);
        // Tapping a reply opens the comment detail for the comment it answers.
        CommentDetailActivity thread = open(screen, CommentDetailActivity.class);
        waitFor("the replied comment", () -> texts(thread.getWindow().getDecorView()).contains("第二遍才看懂伏笔，推荐大家多看几遍。"));
    }

    @Test
    public void commentPicturesOpenInTheGallery() throws Exception {
        MovieTribeInfoActivity page = fanPage(101);
        tag(page, "有图2", "原声带已经单曲循环一周了。");
        GridView pics = list(page).getChildAt(0).findViewById(R.id.gridView);
        // Tapping the second picture (position 1) opens the gallery on page 1 of the comment's
        // three pictures.
        pics.performItemClick(null, 1, 1);
        ImageGalleryActivity gallery = open(page, ImageGalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.galleryPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    // ---------------------------------------------------------------- helpers

    /** Scrolls the detail screen's list past its header to the comments. */
    private static void comments(ListView list) {
        // Position 0 is the detail screen's header, so selecting 1 brings the first comment row to
        // the top.
        list.setSelection(1);
        waitFor("comment rows", () -> list.getFirstVisiblePosition() == 1);
    }

    /** The item of a list or grid that shows the text. */
    private static View tileIn(View v, String text) {
        // Matches inside the first AdapterView that shows the text. It climbs to that adapter
        // view's direct child so the caller can get the item's position.
        if (v instanceof AdapterView && find(v, text) != null) {
            View item = find(v, text);
            while (item.getParent() != v) item = (View) item.getParent();
            return item;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = tileIn(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static List<String> contents(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that contain a content text are collected, and only rows that are
            // currently laid out.
            TextView t = list.getChildAt(i).findViewById(R.id.commDesText);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static List<View> allLists(View v) {
        List<View> out = new ArrayList<>();
        // isShown leaves out lists in hidden tabs, so only the visible tab's list can match.
        if (v instanceof ListView && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(allLists(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static GridView findGrid(View v) {
        // Returns the first GridView in a depth-first search, which is the screen's only grid on
        // the picker and GIF screens.
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }

    /** A noisy PNG of side × side pixels (800 gives more than 1 MB, so the form compresses it). */
    private static void picture(File f, int side) throws Exception {
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // Seeding with the side makes each picture the same on every run. Random pixels barely
        // compress, so the 800 px file keeps roughly 800 × 800 × 3 = 1,920,000 bytes of colour
        // data, which is over 1 MB.
        Random r = new Random(side);
        for (int y = 0; y < side; y++) for (int x = 0; x < side; x++) img.setRGB(x, y, r.nextInt());
        ImageIO.write(img, "png", f);
    }
}
