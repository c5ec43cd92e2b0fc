package com.lorvinex.ttkvod.info;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.History;
import com.lorvinex.entity.SaveHistory;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.MovieManage;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.testsupport.Answers;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.MainActivity;
import com.lorvinex.ttkvod.StartActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Shared steps of the detail, favourites and history tests: the stand-in server, the launcher
 * handing over to the main screen, a login through the app's UserHelper, taps and waits.
 */
public class DetailRun {
    public StandInServer server;
    public MainActivity main;

    /** Starts the server and the app (launcher, then main screen with the home titles). */
    public DetailRun start() throws Exception {
        Answers.forgetEarlier();
        server = StandInServer.startDefault(new File("."));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = next(start);
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> view(main, "星河远征") != null);
        return this;
    }

    public void stop() {
        if (server != null) server.stop();
    }

    /** Signs in as the LoginActivity does, through UserHelper.login. */
    public void login(String phone, String password) {
        final TTKAccount[] done = {null};
        UserHelper.login(phone, password, 0, "", new UserHelper.SimpleLoginListener() {
            @Override
            public void onLogin(TTKAccount account) {
                done[0] = account;
            }
        });
        waitFor(() -> done[0] != null);
    }

    /** Opens a personal-centre entry (its layout id) from the main screen's user tab. */
    public Intent fromUserTab(int entryId) {
        ((android.widget.RadioButton) main.findViewById(com.qpstv.app.R.id.userRadio)).performClick();
        idle(100);
        main.findViewById(entryId).performClick();
        return next(main);
    }

    /** A history row as the player writes it: to the server when signed in, then locally. */
    public void watched(int movieId, String name, int sourceId, String sourceName, int num, long duration, long position,
                        int daysAgo) {
        final History h = new History();
        h.setId(movieId);
        h.setMovie_name(name);
        h.setHis_type(2);
        h.setDevice_type(1);
        h.setDuration(duration);
        h.setPosition(position);
        h.setSource_id(sourceId);
        h.setSource_name(sourceName);
        h.setSource_model(2);
        h.setExtra1(num);
        final HistoryModel model = new HistoryModel(main.getApplication(), TTKVodConfig.getUserId());
        final boolean[] done = {!UserHelper.isLogin(null, false)};
        if (!done[0]) {
            MovieManage.getInstance().requestSaveHistory(h, new AbstractHttpRepsonse() {
                @Override
                public void onSucces(Object data, boolean isCache) {
                    SaveHistory saved = (SaveHistory) data;
                    if (saved.getS() == 1) h.setHis_id(saved.getD().getId());
                    done[0] = true;
                }
            });
            waitFor(() -> done[0]);
        }
        model.insertHistory(movieId, name, 2, 1, duration, 2, position, sourceId, sourceName,
                (int) (System.currentTimeMillis() / 1000) - daysAgo * 86400, num, h.getHis_id());
    }

    /** Taps the home tile named so and opens the detail screen it starts. */
    public MovieBaseActivity openFromHome(String name) {
        ((android.widget.RadioButton) main.findViewById(com.qpstv.app.R.id.indexRadio)).performClick();
        waitFor(() -> inList(main.getWindow().getDecorView(), name, false) != null);
        return openDetail(tapItem(main, name), name);
    }

    public MovieBaseActivity openDetail(Intent intent, String name) {
        assertNotNull(intent);
        MovieBaseActivity detail = Robolectric.buildActivity(MovieBaseActivity.class, intent).setup().get();
        waitFor(() -> detail.movieInfoBaseFragment != null && name.equals(detail.movieTitleText.getText().toString()));
        // its last answer: the comments (with the user's favourite and score), asked once the web parser allows them
        waitFor(() -> !detail.commentInfos.isEmpty() || detail.infoView.getEmptyView().getVisibility() == View.VISIBLE);
        idle(600);
        return detail;
    }

    /** Taps the detail screen's heart and waits for the movie to be a favourite. */
    public static void tapHeart(MovieBaseActivity detail) {
        detail.infoView.movieFavImage.performClick();
        waitFor(() -> detail.movieInfo.getIs_favorite() == 1);
    }

    /** Taps the list or grid row that shows the text; answers the Intent the tap started. */
    public static Intent tapItem(Activity activity, String text) {
        View v = inList(activity.getWindow().getDecorView(), text, false);
        assertNotNull(text, v);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        return next(activity);
    }

    /** Taps the clickable view holding the text (or the view itself). */
    public static void tap(Activity activity, String text) {
        View v = view(activity, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(0);
    }

    /** Waits for the next activity started from this one. */
    public static Intent next(Activity activity) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            idle(50);
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null) return i;
            sleep();
        }
        return null;
    }

    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        boolean ok;
        while (!(ok = !Answers.outstanding() && done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            idle(50);
            sleep();
        }
        assertTrue("timed out", ok);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first shown view whose text is exactly this. */
    public static View view(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first shown view with this text inside a list or grid row. */
    private static View inList(View v, String text, boolean inAdapter) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (inAdapter && v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = inList(g.getChildAt(i), text, inAdapter || v instanceof AdapterView);
                if (f != null) return f;
            }
        }
        return null;
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
