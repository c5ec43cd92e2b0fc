/*
 * Shows a countdown in mm:ss and, on reaching zero, clears the text and switches to a different
 * background image. start runs a java.util.Timer every second on a background thread; each tick
 * decrements time and posts to the handler, which updates the views. setTime must be called before
 * start to supply the count. When the count is 0 at a tick, isEnd becomes true and the task
 * cancels itself and its timer.
 */
package com.lorvinex.ttkvod.gold;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.tools.ComputingTime;

import java.util.Timer;
import java.util.TimerTask;

public class TimeGoldView extends RelativeLayout {
TextView timeText;
ImageView imageGetBg;

public TimeGoldView(Context context) {
    super(context);
    init();
}

public TimeGoldView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
}

public TimeGoldView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
}

boolean isEnd;

private void init() {
    View view = View.inflate(getContext(), R.layout.time_gold_layout, this);
    timeText = (TextView) view.findViewById(R.id.timeText);
    imageGetBg = (ImageView) view.findViewById(R.id.imageGetBg);
    initTimeText();
}

public boolean isEnd() {
    return isEnd;
}

int time;

public void setTime(int time) {
    this.time = time;
}

/**
 * Message 0 shows the zero state. Any other message restores the counting background and redraws
 * the text, and that redraw itself posts 0 once time has reached 0.
 */
Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            timeText.setText("");
            imageGetBg.setImageResource(R.drawable.home_time_get_bg);
        } else {
            imageGetBg.setImageResource(R.drawable.home_time_bg);
            initTimeText();
        }
    }
};

private void initTimeText() {
    if (time == 0) {
        handler.sendEmptyMessage(0);
    } else {
        timeText.setText(ComputingTime.getInitTime("mm:ss", time));
    }
}

private Timer timer;

public void start() {
    stop();
    // The task cancels, through this local, the timer it was scheduled on, so it never cancels a
    // newer timer that a later start stored in the field.
    final Timer newTimer = new Timer();
    timer = newTimer;
    timer.schedule(new TimerTask() {
        @Override
        public void run() {
            if (time == 0) {
                isEnd = true;
                handler.sendEmptyMessage(0);
                cancel();
                newTimer.cancel();
            } else {
                isEnd = false;
                time--;
                handler.sendEmptyMessage(1);
            }
        }
    }, 0, 1000);
}

public void stop() {
    if (timer != null) {
        timer.cancel();
        timer = null;
    }
}

/**
 * Returns 3600 minus the minutes and seconds read from the mm:ss text, or 0 when the input is 0.
 * For example, text 02:05 gives 3600 - 125 = 3475.
 */
public int getInitTime(int timeScape) {
    int result = 0;
    if (timeScape != 0) {
        String[] str = ComputingTime.getInitTime("mm:ss", timeScape).split(":");
        int min = Integer.parseInt(str[0]);
        int ss = Integer.parseInt(str[1]);
        result = 3600 - (min * 60 + ss);
    }
    return result;
}
}
