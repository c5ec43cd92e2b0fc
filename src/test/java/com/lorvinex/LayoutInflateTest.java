package com.lorvinex;

import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.play.DramaFragment;
import com.qpstv.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inflates every layout of the app (each file in src/main/res/layout) in an activity that uses the
 * app's theme, the way the screens and adapters inflate them. A layout whose views cannot be built
 * (unknown class, wrong attribute, missing resource) fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);

        String[] files = new File("src/main/res/layout").list();
        assertTrue("no layouts found", files != null && files.length > 0);
        Arrays.sort(files);
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (String file : files) {
            if (!file.endsWith(".xml")) {
                continue;
            }
            String name = file.substring(0, file.length() - 4);
            int id = R.layout.class.getField(name).getInt(null);
            try {
                View view;
                if (isMerge(activity, id)) {
                    // <merge> layouts are inflated into their custom view, as the view itself does.
                    FrameLayout parent = new FrameLayout(activity);
                    inflater.inflate(id, parent, true);
                    view = parent;
                } else {
                    view = inflater.inflate(id, new FrameLayout(activity), false);
                }
                if (view == null) {
                    failures.add(name + ": null view");
                }
                inflated++;
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(name + ": " + cause);
            }
        }
        assertTrue("layouts that failed to inflate (" + failures.size() + "):\n"
                + String.join("\n", failures), failures.isEmpty());
        assertTrue(inflated > 0);
    }

    private static boolean isMerge(AppCompatActivity activity, int id) throws Exception {
        XmlResourceParser parser = activity.getResources().getLayout(id);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root element
            }
            return type == XmlPullParser.START_TAG && "merge".equals(parser.getName());
        } finally {
            parser.close();
        }
    }

    /** An app screen wearing the app theme; it hosts the episode panel as the player does. */
    public static class ThemedActivity extends BaseActivity implements DramaFragment.OnInteractionListener {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_start;
        }

        @Override
        protected void initialize() {
        }

        @Override
        protected void initView() {
        }

        @Override
        public void removeDramaFragment(DramaFragment dramaFragment) {
        }

        @Override
        public void selectDmrSucc() {
        }
    }
}
