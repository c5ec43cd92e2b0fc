/*
 * Plays an episode, casts it from the player's TV button to StandInRenderer, and checks what the
 * renderer receives. It covers the URI, the seek to the phone's position, pause and resume,
 * volume, the next episode, and quitting back to the phone. playingEvents counts the
 * EventDlanPlayMessage posts this test receives through EventBus. It is registered after
 * run.start() and unregistered before run.stop().
 */
package com.lorvinex.ttkvod.play;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lorvinex.ttkvod.tvdlna.EventDlanPlayMessage;
import com.qpstv.app.R;

import org.fourthline.cling.StandInRenderer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Casting from the player to the UPnP stand-in's renderer (TvDlnaManager, SelectDmrFragment). */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private final PlayRun run = new PlayRun();
    /**
     * Raised by onEvent; any value above 0 shows that the renderer's state events were posted.
     */
    private int playingEvents;

    @Before
    public void start() throws Exception {
        run.start();
        // Without this registration onEvent never runs and the wait on playingEvents cannot pass.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        run.stop();
    }

    @Subscribe
    public void onEvent(EventDlanPlayMessage message) {
        playingEvents++;
    }

    @Test
    public void castEpisodeToTheTvThenComeBack() {
        ActivityController<PlayVideoActivity> c = run.play(run.detail("星河远征"));
        PlayVideoActivity player = c.get();
        waitFor(() -> PlayVideoActivity.cPlayer.isPrepared());
        // Two minutes of playback, so the cast is expected to seek to 00:02:00.
        idle(2 * 60_000);

        // the TV button opens the device list with the renderer found on the network
        player.findViewById(R.id.video_btn_tv).performClick();
        // The renderer is picked in the device list by the name it announces.
        PlayRun.tapRow(player, StandInRenderer.FRIENDLY_NAME);

        StandInRenderer tv = StandInRenderer.getInstance();
        waitFor(() -> "PLAYING".equals(tv.getTransportState()));
        // Episode 10101's file is what the TV is told to play.
        assertEquals(run.server.getBase() + "media/10101/sd.mp4", tv.getUri());
        assertEquals(StandInRenderer.FRIENDLY_NAME, ((TextView) player.findViewById(R.id.dlnaDeviceName)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.dlnaViewLayout).getVisibility());
        // its state events reach the manager; it is taken to where the phone was
        waitFor(() -> playingEvents > 0);
        // The TV is sent to the phone's position: the two minutes idled above.
        waitFor(() -> tv.getCommands().contains("Seek 00:02:00"));

        player.findViewById(R.id.video_btn_pause).performClick();
        waitFor(() -> "PAUSED_PLAYBACK".equals(tv.getTransportState()));
        player.findViewById(R.id.video_btn_pause).performClick();
        waitFor(() -> "PLAYING".equals(tv.getTransportState()));

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Setting the volume alone is not enough. The notifyChange below is what tells observers
        // of system settings that it changed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        player.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        // Any value other than 50 shows that the phone's volume reached the TV.
        waitFor(() -> tv.getVolume() != 50);

        // next episode goes to the TV
        player.findViewById(R.id.video_btn_next).performClick();
        // The next episode's file, 10102, is sent to the TV instead of the phone.
        waitFor(() -> (run.server.getBase() + "media/10102/sd.mp4").equals(tv.getUri()));

        // quitting stops the TV and the phone plays again
        player.findViewById(R.id.quitDlnaBtn).performClick();
        // Both must hold: the TV stopped, and the phone player prepared again.
        waitFor(() -> "STOPPED".equals(tv.getTransportState()) && PlayVideoActivity.cPlayer.isPrepared());
        assertEquals(View.GONE, player.findViewById(R.id.dlnaViewLayout).getVisibility());
    }
}
