/*
 * A tap-to-stop recording countdown. init inflates a layout with a round progress bar scaled to
 * 8000 and a seconds label. star starts a one-second Timer, and each tick posts to a Handler that
 * updates the bar and label on the thread that built the view. When index reaches 8, or on a tap
 * after two ticks, stop hides the parent view, reports index to OnStopGifListener and clears the
 * timer and bar. cancel does the same without reporting.
 */
package com.lorvinex.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecGifProgressView extends RelativeLayout implements View.OnClickListener {
    RoundProgressBar roundProgressBar;
    TextView timeText;
    private Timer timer;

    OnStopGifListener onStopGifListener;

    /**
     * Seconds elapsed since star; it is written on the timer thread and read on the Handler's
     * thread.
     */
    int index=0;
    View parentView;

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setOnStopGifListener(OnStopGifListener onStopGifListener) {
        this.onStopGifListener = onStopGifListener;
    }

    public RecGifProgressView(Context context) {
        super(context);
        init();
    }

    public RecGifProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecGifProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){

        View view = View.inflate(getContext(), R.layout.rec_gif_layout,this);
        roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        timeText=(TextView)view.findViewById(R.id.timeText);
        roundProgressBar.setMax(8000L);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The first tick fires at once, so index reaches 2 about one second after star.
        if(index>=2){
            stop();
        }
    }

    public void cancel(){
        if(parentView!=null){
            parentView.setVisibility(GONE);
        }
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        roundProgressBar.setProgress(0L);
    }

    public void stop() {
        if(parentView!=null){
            parentView.setVisibility(GONE);
        }
        if(onStopGifListener!=null){
            onStopGifListener.onStop(index);
        }
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        roundProgressBar.setProgress(0L);
    }

    public void star() {
        index=0;
        if(parentView!=null){
            parentView.setVisibility(VISIBLE);
        }
        timer=new Timer();
        // With zero delay and a 1000 ms period, ticks one to eight raise index to 8, and the ninth
        // tick, about eight seconds in, ends the run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (index >= 8) {
                    // Inside the TimerTask this resolves to TimerTask.cancel, so it stops this
                    // task, not the view.
                    cancel();
                    if(timer!=null){
                        timer.cancel();
                    }
                    // stop touches views, so it is routed through the Handler instead of running
                    // on the timer thread.
                    handler.sendEmptyMessage(2);
                }else{
                    index++;
                    handler.sendEmptyMessage(1);
                }
            }
        },0,1000);

    }

    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                // The bar's max is 8000, so each second fills one eighth, and index 8 fills it.
                roundProgressBar.setProgress(index*1000L);
                timeText.setText(index+"S");
            }else{
                stop();
            }
        }
    };

    public interface OnStopGifListener{
        void onStop(int index);
    }
}
