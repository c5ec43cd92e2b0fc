/*
 * Offers a text field holding a playback address and starts VideoActivity with it when the button
 * is pressed. onCreate reads the key and path extras, puts a fixed address into the button tag and
 * the text field, and onClick plays whatever the field holds when pressed.
 */
package com.lorvinex.ttkvod.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qpstv.app.R;

public class TestPlayVideoActivity extends Activity implements View.OnClickListener {

    private static final String EXTRA_KEY = "key";
    private static final String EXTRA_PATH = "path";

    private EditText cEditPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String key = null;
        String path = null;

        Intent args = getIntent();
        // A null intent is swapped for an empty one so the extra lookups below return null instead
        // of throwing.
        if (args == null) {
            args = new Intent();
        }
        key = args.getStringExtra(EXTRA_KEY);
        path = args.getStringExtra(EXTRA_PATH);

        path = "http://video.acfun.cn/0300080700581E3EB1F38A2D9B7D2F393D915A-E4A4-B9F7-4A89-8785BAF740A9.mp4?customer_id=YOUR_CUSTOMER_ID&auth_key=YOUR_AUTH_KEY";

        setContentView(R.layout.activity_test_play_video);

        cEditPath = (EditText) findViewById(R.id.video_path);

        Button pBtn = (Button) findViewById(R.id.button1);
        pBtn.setOnClickListener(this);
        // The tag holds the address, but play() reads the text field, so any edits the user makes
        // are what get played.
        pBtn.setTag(path);

        if (path != null) {
            // Surrounding whitespace is trimmed only here; text typed later is passed to play() as
            // entered.
            cEditPath.setText(path.trim());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                play(cEditPath.getText().toString());
                break;
        }
    }

    private void play(String path) {
        // A null or empty address shows a short toast and nothing is launched; a string of only
        // spaces is not empty and still passes.
        if (path == null || path.isEmpty()) {
            Toast.makeText(this, "空的播放地址", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, VideoActivity.class);
        // The start-from extra and the video path and name extras are what VideoActivity is given
        // for this launch.
        intent.putExtra(VideoActivity.EXTRA_START_FROM, VideoActivity.FROM_MI);
        intent.putExtra("extra_video_path", path);
        intent.putExtra("extra_video_name", "指定播放地址");
        startActivity(intent);
    }

}
