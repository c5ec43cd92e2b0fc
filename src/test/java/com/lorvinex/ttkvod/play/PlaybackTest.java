package com.lorvinex.ttkvod.play;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.History;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.ttkvod.info.DetailRun;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.qpstv.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Playback from the detail screen (PlayVideoActivity) with its sources from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private final PlayRun run = new PlayRun();

    @Before
    public void start() throws Exception {
        run.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void episodePlaysFromDetailThenResumesWhereLeft() {
        run.login("13800000001", "pass1001");
        MovieBaseActivity detail = run.detail("山海人家");
        ActivityController<PlayVideoActivity> c = run.play(detail);
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared());
        Player player = PlayVideoActivity.cPlayer;
        // the series is running: the newest episode (10), 50 minutes as its playlist's segments add up
        assertEquals(50 * 60_000L, player.getDuration());
        assertTrue(player.isPlaying());
        idle(5 * 60_000);
        assertEquals(5 * 60_000L, player.getCurrentPosition(), 2_000);

        PlayRun.leave(c, detail);
        // kept on the phone, and for the signed-in user on the server, whose row id the phone keeps
        waitFor(() -> new HistoryModel(detail, TTKVodConfig.getUserId()).select(107).getHis_id() > 0);
        History history = new HistoryModel(detail, TTKVodConfig.getUserId()).select(107);
        assertEquals(10710, history.getSource_id());
        assertEquals(5 * 60_000L, history.getPosition(), 2_000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.playHisLayout).getVisibility());
        assertEquals("继续观看 第10集", ((TextView) detail.findViewById(R.id.playNumText)).getText().toString());

        // the resume bar plays the same episode again from where it was left
        run.play(detail, R.id.playHisLayout);
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared() && PlayVideoActivity.cPlayer.getCurrentPosition() > 0);
        assertEquals(5 * 60_000L, PlayVideoActivity.cPlayer.getCurrentPosition(), 2_000);
    }

    @Test
    public void qualitySwitchKeepsThePosition() {
        ActivityController<PlayVideoActivity> c = run.play(run.detail("星河远征"));
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared());
        // a film is a plain file: 105 minutes by its MP4 header; played first in the sd list (超清 button)
        assertEquals(105 * 60_000L, PlayVideoActivity.cPlayer.getDuration());
        assertEquals("超清", quality(c).getText().toString());
        idle(2 * 60_000);
        c.get().findViewById(R.id.video_btn_quality).performClick();
        c.get().findViewById(R.id.video_definition_HD).performClick();
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared() && PlayVideoActivity.cPlayer.getCurrentPosition() > 0);
        assertEquals("高清", quality(c).getText().toString());
        assertEquals(2 * 60_000L, PlayVideoActivity.cPlayer.getCurrentPosition(), 2_000);
    }

    @Test
    public void qualityWithoutUrlsFallsBackToOneThatHas() {
        ActivityController<PlayVideoActivity> c = run.play(run.detail("风起南山"));
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared());
        // no sd list for this film: the high one plays and the 超清 choice is not offered
        assertEquals("高清", quality(c).getText().toString());
        assertEquals(View.GONE, c.get().findViewById(R.id.video_definition_UHD).getVisibility());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.video_definition_F).getVisibility());
    }

    @Test
    public void unresolvedOrUnreadableSourceEndsInCannotPlay() {
        MovieBaseActivity detail = run.detail("末班列车");
        // harmless mistake: the featurette has no source on the server; back on the detail screen it cannot play
        DetailRun.tap(detail, "花絮");
        ActivityController<PlayVideoActivity> first = run.started(detail);
        idle(2_000);
        assertFalse(PlayVideoActivity.cPlayer.isPrepared());
        PlayRun.leave(first, detail);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.canNotPlayLayout).getVisibility());

        // the feature resolves, but its media file is gone: the player reports the error, retries once, gives up
        ActivityController<PlayVideoActivity> second = run.play(detail);
        waitFor(() -> second.get().isFinishing());
        assertTrue(shadowOf(second.get()).getResultIntent().getBooleanExtra("playError", false));
    }

    private static TextView quality(ActivityController<PlayVideoActivity> c) {
        return c.get().findViewById(R.id.video_btn_quality);
    }
}
