package com.lorvinex.ttkvod.play;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.next;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvinex.ttkvod.info.DetailRun;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.qpstv.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.android.controller.ActivityController;

/** Steps of the playback tests: the app started as DetailRun does, a movie's detail from a home list, its player. */
public class PlayRun extends DetailRun {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** As DetailRun, on Wi-Fi (the player asks before playing over mobile data). */
    @Override
    public PlayRun start() throws Exception {
        wifi(true);
        super.start();
        return this;
    }

    public static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the home list row that shows the movie's name and opens its detail screen. */
    public MovieBaseActivity detail(String name) {
        tapRow(main, name);
        return openDetail(next(main), name);
    }

    /** Taps the list or grid item that shows this text, once it is shown. */
    public static void tapRow(Activity activity, String text) {
        waitFor(() -> row(activity.getWindow().getDecorView(), text) != null);
        View v = row(activity.getWindow().getDecorView(), text);
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
    }

    /** The play button of the detail screen: the player it starts, created and resumed. */
    public ActivityController<PlayVideoActivity> play(MovieBaseActivity detail, int button) {
        detail.findViewById(button).performClick();
        return started(detail);
    }

    /** The player the detail screen has started, created and resumed. */
    public ActivityController<PlayVideoActivity> started(MovieBaseActivity detail) {
        return open(PlayVideoActivity.class, next(detail));
    }

    /** An activity built from the Intent the app sent, set up; destroyed by stop() if still there. */
    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    @Override
    public void stop() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        super.stop();
    }

    public ActivityController<PlayVideoActivity> play(MovieBaseActivity detail) {
        return play(detail, R.id.playBtn);
    }

    /** Back out of the player with its back button: it finishes, is destroyed, and its result reaches the detail screen. */
    public static void leave(ActivityController<PlayVideoActivity> c, MovieBaseActivity detail) {
        PlayVideoActivity player = c.get();
        if (!player.isFinishing()) player.findViewById(R.id.video_btn_back).performClick();
        c.pause().stop().destroy();
        shadowOf(detail).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        idle(100);
    }

    /** The child of an AdapterView (a list row) holding a shown TextView with exactly this text. */
    static View row(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                if (c.getParent() instanceof AdapterView) return c;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = row(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
