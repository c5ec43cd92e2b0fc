/*
 * Follows each action on the detail screen into the screen, dialog or popup it starts, opening the
 * movie from the home tiles through DetailRun. Started activities are taken from DetailRun.next
 * and built by hand. Dialogs and popups come from the shadows' records of the last one shown, and
 * toasts are read through ShadowToast. Rating and favourite are tried signed in, where the
 * server's answer decides the screen, and favourite also signed out, where local rows do.
 * Reopening a detail from the first screen's Intent shows what each one has kept.
 */
package com.lorvinex.ttkvod.info;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.lorvinex.sql.model.FavMovieModel;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.setting.ServerInActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the detail screen leads to: actor works, fan page, rating, report, favourite, share, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MovieActionsTest {
    private final DetailRun run = new DetailRun();

    @Before
    public void start() throws Exception {
        run.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    /**
     * The first fragment lists all 24 works of the actor; tapping the tab label moves to the
     * second fragment, which must hold exactly 6 works, each of type 2.
     */
    @Test
    public void actorChipOpensWorksFilteredByTab() {
        MovieBaseActivity detail = run.openFromHome("山海人家");
        DetailRun.tap(detail, "演员甲");
        ActorInfoActivity works = Robolectric.buildActivity(ActorInfoActivity.class, next(detail)).setup().get();
        waitFor(() -> works.fragments.get(0).lists.size() == 24);
        DetailRun.tap(works, "电视剧");
        assertEquals(6, works.fragments.get(1).lists.size());
        for (com.lorvinex.entity.MovieInfo m : works.fragments.get(1).lists) assertEquals(2, m.getType());

        // a name with no films: the empty state
        Intent none = new Intent(works, ActorInfoActivity.class).putExtra("extraName", "无名氏").putExtra("isActor", true);
        // Built straight from an Intent carrying extraName and isActor. The progress dialog
        // closing marks the end of the lookup, so the empty view is checked only after that.
        ActorInfoActivity empty = Robolectric.buildActivity(ActorInfoActivity.class, none).setup().get();
        waitFor(() -> !empty.progressDialog.isShowing());
        idle(100);
        assertEquals(0, empty.fragments.get(0).lists.size());
        assertEquals(View.VISIBLE, empty.fragments.get(0).emptyView.getVisibility());
    }

    @Test
    public void fanPageCountsFansFavouritesAndPlays() {
        run.login("13800000001", "pass1001");
        MovieBaseActivity detail = run.openFromHome("山海人家");
        detail.infoView.tribeBtn.performClick();
        MovieTribeInfoActivity tribe = Robolectric.buildActivity(MovieTribeInfoActivity.class, next(detail)).setup().get();
        waitFor(() -> "0粉丝/2讨论".equals(tribe.fansCommText.getText().toString()));

        // Favouriting from the fan page must raise the fan count in the caption from 0 to 1,
        // change the label and show InfoFansDialog.
        tribe.favLayout.performClick();
        waitFor(() -> "1粉丝/2讨论".equals(tribe.fansCommText.getText().toString()));
        assertEquals("已收藏", tribe.favText.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoFansDialog);

        // The play button reveals the episode fragment; tapping the row labelled 3 must start the
        // player with source id 10703, the id HistoryTest uses for episode 3 of movie 107.
        tribe.playBtn.performClick();
        assertEquals(View.VISIBLE, tribe.fragmentParent.getVisibility());
        idle(100);
        Intent play = DetailRun.tapItem(tribe, "3");
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(10703, ((com.lorvinex.entity.MoviePlayData.PlayData) play.getSerializableExtra("playData")).getId());
    }

    @Test
    public void rateOnceThenRefused() {
        run.login("13800000001", "pass1001");
        MovieBaseActivity detail = run.openFromHome("星河远征");
        detail.infoView.moviePointImage.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ponitBar)).setRating(4);
        dialog.findViewById(R.id.comfinBtn).performClick();
        waitFor(() -> ShadowToast.showedToast("评分成功"));
        // The second tap is refused with no wait, so no server answer is needed before the refusal
        // shows.
        detail.infoView.moviePointImage.performClick();
        assertEquals("您已经评过分了", ShadowToast.getTextOfLatestToast());

        // the server keeps the score: the detail opened again shows the new mean and refuses
        MovieBaseActivity again = run.openDetail(new Intent(detail.getIntent()), "星河远征");
        waitFor(() -> "7.4".equals(again.infoView.pointText.getText().toString()));
        // Clears the toast record so the refusal asserted next must come from the reopened screen,
        // not from the first one.
        ShadowToast.reset();
        again.infoView.moviePointImage.performClick();
        assertEquals("您已经评过分了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportSendsTheReasonsPicked() {
        MovieBaseActivity detail = run.openFromHome("星河远征");
        detail.infoView.movieReportImage.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = (ListView) dialog.findViewById(R.id.listView);
        // A null view with positions 0 and 2 picks the first and third reasons through the list's
        // item-click listener, without needing rendered rows.
        reasons.performItemClick(null, 0, 0);
        reasons.performItemClick(null, 2, 2);
        dialog.findViewById(R.id.dialogPositiveButton).performClick();
        waitFor(() -> ShadowToast.showedToast("反馈成功"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void favouriteSignedInFollowsTheServer() {
        run.login("13800000001", "pass1001");
        MovieBaseActivity detail = run.openFromHome("星河远征");
        // icon() compares drawable resource ids, so these checks tell the not-favourite and
        // favourite drawables apart.
        assertEquals(R.drawable.user_fav_icon, icon(detail.infoView.movieFavImage));
        detail.infoView.movieFavImage.performClick();
        // Signed in, the icon changes only after the server answers, which is why this waits;
        // favAlertLayout must be visible once it has.
        waitFor(() -> icon(detail.infoView.movieFavImage) == R.drawable.movie_fav_icon);
        assertEquals(View.VISIBLE, detail.favAlertLayout.getVisibility());

        MovieBaseActivity again = run.openDetail(new Intent(detail.getIntent()), "星河远征");
        waitFor(() -> again.movieInfo.getIs_favorite() == 1);
        assertEquals(R.drawable.movie_fav_icon, icon(again.infoView.movieFavImage));
        again.infoView.movieFavImage.performClick();
        waitFor(() -> ShadowToast.showedToast("已取消收藏"));
        assertEquals(R.drawable.user_fav_icon, icon(again.infoView.movieFavImage));
        // the first screen heard the favourites broadcast
        assertEquals(0, detail.movieInfo.getIs_favorite());
    }

    @Test
    public void favouriteSignedOutKeepsLocalRows() {
        MovieBaseActivity detail = run.openFromHome("星河远征");
        // Signed out, the click changes the icon and writes the local row for movie 101 at once,
        // so the checks follow it with no wait.
        detail.infoView.movieFavImage.performClick();
        assertEquals(R.drawable.movie_fav_icon, icon(detail.infoView.movieFavImage));
        assertTrue(new FavMovieModel(detail, 0).isExit(101));

        MovieBaseActivity again = run.openDetail(new Intent(detail.getIntent()), "星河远征");
        assertEquals(R.drawable.movie_fav_icon, icon(again.infoView.movieFavImage));
        again.infoView.movieFavImage.performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(new FavMovieModel(detail, 0).isExit(101));
    }

    @Test
    public void shareMenuOpensAndAPickEndsInNotAvailable() {
        MovieBaseActivity detail = run.openFromHome("星河远征");
        detail.findViewById(R.id.shareBtn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The test environment has no other apps installed, so picking the qqFriend entry ends in
        // the not-installed toast.
        menu.getContentView().findViewById(R.id.qqFriend).performClick();
        assertEquals("您还没有安装QQ客户端", ShadowToast.getTextOfLatestToast());
    }

    /** The cannot-play feedback opens the service chat. */
    @Test
    public void cannotPlayFeedbackThenServiceChat() {
        MovieBaseActivity detail = run.openFromHome("星河远征");
        detail.playBtn.performClick();
        Intent play = next(detail);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // Feeds back a cancelled result with playError set to true, as the player returns it on
        // failure, and this is what makes canNotPlayLayout show.
        shadowOf(detail).receiveResult(play, Activity.RESULT_CANCELED, new Intent().putExtra("playError", true));
        assertEquals(View.VISIBLE, detail.canNotPlayLayout.getVisibility());
        detail.canNotPlayLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The service chat is reached through the dialog's negative button, not the positive one.
        dialog.findViewById(R.id.textDialogNegative).performClick();
        Intent chat = next(detail);
        assertEquals(ServerInActivity.class.getName(), chat.getComponent().getClassName());
    }

    /**
     * Reads the resource id that Robolectric recorded for the drawable the ImageView currently
     * shows.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
