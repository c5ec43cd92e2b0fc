package com.lorvinex.ttkvod.misc;

import static com.lorvinex.ttkvod.info.DetailRun.find;
import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.texts;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvinex.entity.FeedbackMessage;
import com.lorvinex.ttkvod.info.DetailRun;
import com.lorvinex.ttkvod.setting.ServerInActivity;
import com.qpstv.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Steps shared by the personal-centre, message and update tests (server and app start: DetailRun). */
class Misc {

    /** Shows the 我的 tab of the main screen (switching away first, so it reloads). */
    static Activity userTab(DetailRun run) {
        ((RadioButton) run.main.findViewById(R.id.indexRadio)).performClick();
        ((RadioButton) run.main.findViewById(R.id.userRadio)).performClick();
        idle(100);
        return run.main;
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id, v);
        return ((TextView) v).getText().toString();
    }

    private static Adapter rowsOf(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static int count(ListView list) {
        return rowsOf(list).getCount();
    }

    /** Each row of the list (without headers and footers) as its shown texts joined by spaces. */
    static List<String> rows(ListView list) {
        Adapter a = rowsOf(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add(String.join(" ", texts(a.getView(i, null, list))));
        return out;
    }

    /** The view with this text in a dialog that shows, the newest dialog first; null when none. */
    static View dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), text) : null;
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the button with this text in a dialog that shows. */
    static void tapInDialog(String text) {
        View b = dialogWith(text);
        assertNotNull(text, b);
        b.performClick();
        idle(100);
    }

    /** Taps a row of the bottom menu (ScreenMenu) shown last. */
    static void tapPopupItem(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.screenList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(100);
    }

    /** A custom message as the push service delivers it (a MESSAGE_RECEIVED broadcast). */
    static void push(String event, String data) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", "{\"en\":\"" + event + "\",\"data\":" + org.json.JSONObject.quote(data) + "}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(100);
    }

    /** Opens the service chat and waits for at least this many messages. */
    static ServerInActivity chat(Intent intent, int atLeast) {
        ServerInActivity chat = Robolectric.buildActivity(ServerInActivity.class, intent).setup().get();
        waitFor(() -> count(chat.findViewById(R.id.im_list_view)) >= atLeast);
        return chat;
    }

    private static FeedbackMessage message(ServerInActivity chat, int i) {
        return (FeedbackMessage) rowsOf(chat.findViewById(R.id.im_list_view)).getItem(i);
    }

    static String chatText(ServerInActivity chat, int i) {
        ListView list = chat.findViewById(R.id.im_list_view);
        return ((TextView) rowsOf(list).getView(i, null, list).findViewById(R.id.tv_content_text)).getText().toString();
    }

    static String chatImage(ServerInActivity chat, int i) {
        return message(chat, i).getMsg().getType() == 2 ? message(chat, i).getMsg().getContent() : "";
    }

    static void longPressChatText(ServerInActivity chat, int i) {
        ListView list = chat.findViewById(R.id.im_list_view);
        rowsOf(list).getView(i, null, list).findViewById(R.id.tv_content_text).performLongClick();
        idle(100);
    }

    /** Pulls the list down from its top, as a finger does, and lets go. */
    static void pull(ListView list) {
        waitFor(() -> !list.canScrollVertically(-1)); // all shown: the list is at its top
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // the rows take the press; the list itself gets the drag
        for (int y = 40; y <= 600; y += 40) list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        idle(1000);
    }

    /** A small JPEG picture in a temporary file. */
    static File jpeg() throws Exception {
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, x * 6 << 16 | y * 8);
        File f = File.createTempFile("pick", ".jpg");
        ImageIO.write(img, "jpg", f);
        return f;
    }
}
