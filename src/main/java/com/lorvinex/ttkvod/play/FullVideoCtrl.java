/*
 * Drives the full-screen player overlay: it looks up the top and bottom control bars, the lock
 * toggle, the frame and GIF capture buttons, the definition panel and the collect tip from the
 * layout, then routes their clicks to a ControlInterface, OnCutGifListener or
 * OnLockChangedListener supplied by the host. Visibility is tracked in cVisible and the lock state
 * in cLockView's selected flag. showControlBar and hideControlBar animate the bars and arm or
 * cancel a delayed HAND_BAR_FADE_OUT message on cHandler that hides them automatically. Gesture
 * callbacks inherited from VideoController are overridden so that taps toggle the bars, scrolls
 * and double taps are refused while locked, and a visible definition panel swallows the next
 * touch. The constructor registers the instance with EventBus, so onDestory must be called to
 * unregister it.
 */
package com.lorvinex.ttkvod.play;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.http.LorviNexUrl;
import com.lorvinex.http.XyHttpManage;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.tvdlna.EventDlanPlayMessage;
import com.lorvinex.ttkvod.web.WebActivity;
import com.lorvinex.view.RecGifProgressView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FullVideoCtrl extends VideoController {
    /**
     * Delay in milliseconds before a HAND_BAR_FADE_OUT message hides the bars; startFadeOutTiming
     * posts it and resetFadeOutTiming restarts it.
     */
    private final int DIMISS_MILLIS = 4100;// 渐渐隐藏掉

    /**
     * Message codes for cHandler: one auto-hides the control bars, the other hides the tip shown
     * by showCollectTip.
     */
    private final int HAND_BAR_FADE_OUT = 0x01;//渐变隐藏MSG
    private final int HAND_COLLECT_TIP_CLOSE = 0x02;

    /**
     * When false, progress-type scrolls are consumed without seeking and double taps are ignored;
     * initField sets it to true.
     */
    public boolean cControlEnabled;
    public View cCollect, cNext, cTvDlna, cSelect, cLockView;
    /**
     * Created with the constructing thread's looper, so the delayed auto-hide and tip-close
     * messages run their callbacks on that thread.
     */
    private Handler cHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HAND_BAR_FADE_OUT:
                    hideControlBar();
                    break;
                case HAND_COLLECT_TIP_CLOSE:
                    cTipCollect.setVisibility(View.GONE);
                    break;
            }
        }
    };
    public TextView cTipCollect;
    public Animation cQualityOut;
    public Animation cTopSlideOut, cTopSlideIn, cBottomSlideOut, cBottomSlideIn;
    public RelativeLayout container;
    public View cTopBar, cBottomBar;
    public TextView cSpeed;
    public TextView cVideoName, cVideoSource;
    public View cPatchDefinition;
    public TextView cQuality;
    public Button cSpeedBtn;
    public View cDown;
    public View cutImageLayout;
    public View farmeImage;
    public View gifImage;
    public View cutImageMenu;
    public RecGifProgressView stopGifBtn;
    public View recordGifLayout;
    public View cTopRightBtns, cTitleArea;
    /**
     * True while cPatchDefinition is shown; onDown and the quality button read it to decide
     * whether to close or open the panel.
     */
    public boolean cDefinitionVisible;

    /**
     * hideControlBar and showControlBar act only when this flag differs from the requested state;
     * setcVisible changes the flag but not the views.
     */
    public boolean cVisible;
    public Resources res;
    public OnLockChangedListener cOnLockChanged;

    public void setcVisible(boolean cVisible) {
        this.cVisible = cVisible;
    }

    public OnCutGifListener onCutGifListener;

    public void setOnCutGifListener(OnCutGifListener onCutGifListener) {
        this.onCutGifListener = onCutGifListener;
    }

    public void setOnLockChangedListener(OnLockChangedListener onLockChanged) {
        this.cOnLockChanged = onLockChanged;
    }

    public FullVideoCtrl(View view) {
        super(view);
        initialize();
        // Registration keeps this instance referenced by the default EventBus until onDestory
        // unregisters it.
        EventBus.getDefault().register(this);

    }

    public void onDestory() {
        EventBus.getDefault().unregister(this);
    }

    public interface OnCutGifListener {
        void onCutImage();

        void onCutGif();

        void onStopGif(int time);
    }

    public interface OnLockChangedListener {
        void onLock();

        void onUnlock();
    }

    /**
     * Views must be looked up before initField, initAnim and initView use them, and initAnim reads
     * res, which initField sets, so this call order matters.
     */
    private void initialize() {
        //设置view
        cTopBar = super.getView(R.id.video_controller_top);
        cBottomBar = super.getView(R.id.video_controller_bottom);
        cPatchDefinition = super.getView(R.id.video_patch_definition);
        cTopRightBtns = super.getView(R.id.video_controller_top_btns);
        cTitleArea = super.getView(R.id.video_title_area);
        cutImageMenu = super.getView(R.id.cutImageMenu);
        cTvDlna = super.getView(R.id.video_btn_tv);
        cSpeedBtn = (Button) super.getView(R.id.video_btn_speed);
        cDown = super.getView(R.id.video_btn_down);
        cCollect = super.getView(R.id.video_btn_collect);
        cNext = super.getView(R.id.video_btn_next);
        cQuality = (TextView) super.getView(R.id.video_btn_quality);
        cSelect = super.getView(R.id.video_btn_select);
        cLockView = super.getView(R.id.video_lock_view);
        farmeImage = super.getView(R.id.farmeImage);
        gifImage = super.getView(R.id.gifImage);
        stopGifBtn = (RecGifProgressView) super.getView(R.id.stopGifBtn);
        cutImageLayout = super.getView(R.id.cutImageLayout);

        // Forwards the recorded GIF length reported by the progress view to the host listener, if
        // one is set.
        stopGifBtn.setOnStopGifListener(new RecGifProgressView.OnStopGifListener() {
            @Override
            public void onStop(int time) {
                if (onCutGifListener != null) {
                    onCutGifListener.onStopGif(time);
                }
            }
        });
        recordGifLayout = super.getView(R.id.recordGifLayout);
        // An empty click listener makes the recording overlay clickable, so taps on it are
        // consumed instead of reaching the views underneath.
        recordGifLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        stopGifBtn.setParentView(recordGifLayout);
        cSpeed = (TextView) super.getView(R.id.video_label_speed);
        cSpeed.setText(null);
        cVideoName = (TextView) super.getView(R.id.video_name);
        cVideoName.setText(null);
        // Touching the title restarts the auto-hide countdown and consumes the down event; other
        // actions are not consumed.
        cVideoName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        resetFadeOutTiming();
                        return true;
                }
                return false;
            }
        });
        cVideoSource = (TextView) super.getView(R.id.video_from);
        cVideoSource.setText(null);
        cTipCollect = (TextView) super.getView(R.id.video_tip_collect);
        cTipCollect.setVisibility(View.GONE);

        //初始化变量
        initField();

        // initField has just set cVisible to false, so this takes the hide branch and the overlay
        // starts hidden.
        if (cVisible) {
            cTopBar.setVisibility(View.VISIBLE);
            cBottomBar.setVisibility(View.VISIBLE);
            cLockView.setVisibility(View.VISIBLE);
            farmeImage.setVisibility(View.VISIBLE);
            gifImage.setVisibility(View.VISIBLE);
        } else {
            cTopBar.setVisibility(View.GONE);
            cBottomBar.setVisibility(View.GONE);
            cLockView.setVisibility(View.GONE);
            farmeImage.setVisibility(View.GONE);
            gifImage.setVisibility(View.GONE);
        }
        initAnim();
        initView();
    }

    private void initField() {
        cVisible = false;
        cDefinitionVisible = false;
        // The controller's root view is cast to RelativeLayout, so a different root type throws
        // here.
        container = (RelativeLayout) getView();
        cControlEnabled = true;
        res = super.getContext().getResources();

    }

    private void initAnim() {
        /*底部图层*/
        cBottomSlideIn = AnimationUtils.loadAnimation(super.getContext(), R.anim.controller_bottom_slide_in);
        // Slide-in listeners make a bar visible when the animation starts and slide-out listeners
        // set it GONE when it ends, so the bar stays on screen for the whole animation in both
        // directions.
        cBottomSlideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                cBottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        cBottomSlideOut = AnimationUtils.loadAnimation(super.getContext(), R.anim.controller_bottom_slide_out);
        cBottomSlideOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cBottomBar.setVisibility(View.GONE);
            }
        });

        /*顶部图层*/
        cTopSlideIn = AnimationUtils.loadAnimation(super.getContext(), R.anim.controller_top_slide_in);
        cTopSlideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                cTopBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        cTopSlideOut = AnimationUtils.loadAnimation(super.getContext(), R.anim.controller_top_slide_out);
        cTopSlideOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cTopBar.setVisibility(View.GONE);
            }
        });

        // Definition panel exit: a 300 ms slide down by the bottom bar's height runs together with
        // a fade from opaque to transparent, then the panel is set GONE; AnimationSet(false) lets
        // each child keep its own interpolator.
        float patchBottomHeight = res.getDimension(R.dimen.video_controller_bottom_height);
        TranslateAnimation qualityTransOut = new TranslateAnimation(0.0f, 0.0f, 0.0f, patchBottomHeight);
        qualityTransOut.setDuration(300);
        AlphaAnimation qualityAlphaOut = new AlphaAnimation(1.0f, 0.0f);
        qualityAlphaOut.setDuration(300);
        AnimationSet qualityOutSet = new AnimationSet(false);
        qualityOutSet.addAnimation(qualityTransOut);
        qualityOutSet.addAnimation(qualityAlphaOut);
        qualityOutSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cPatchDefinition.setVisibility(View.GONE);
            }
        });
        cQualityOut = qualityOutSet;
    }

    private void initView() {
        cNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cControlInterface != null) {
                    cControlInterface.onNext();
                }
            }
        });
        cDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cControlInterface != null) {
                    // The bars are hidden before the host handles the download action.
                    hideControlBar();
                    cControlInterface.onDown();
                }
            }
        });

        cTvDlna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cControlInterface != null){
                    cControlInterface.onTvClick();
                }
            }
        });

        cCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cControlInterface != null) {

                    // The button's selected state is the current collect state; it is passed to
                    // the host and flipped only when onCollect returns true, so a refused request
                    // leaves the button unchanged.
                    boolean isOk = cControlInterface.onCollect(v.isSelected());
                    if (isOk) {
                        v.setSelected(!v.isSelected());
                    }
                }
            }
        });
        cQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cControlInterface != null) {
                    // Toggles the definition panel, but only once a ControlInterface has been set.
                    if (cDefinitionVisible) {
                        hidePatchDefinition();
                    } else {
                        showPatchDefinition();
                    }
                }
            }
        });
        cSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cControlInterface != null) {
                    cControlInterface.onSelect();
                }
            }
        });
        cSpeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cControlInterface != null) {
                    cControlInterface.onSpeedClick();
                }
            }
        });
        cLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock view's selected flag is the lock state: a selected view unlocks, an
                // unselected one locks, and the host listener is told after the views have
                // changed.
                if (v.isSelected()) {
                    controlUnlock();
                    if (cOnLockChanged != null) {
                        cOnLockChanged.onUnlock();
                    }
                } else {
                    controlLock();
                    if (cOnLockChanged != null) {
                        cOnLockChanged.onLock();
                    }
                }
            }
        });

        farmeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCutGifListener != null) {
                    onCutGifListener.onCutImage();
                }
            }
        });

        gifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network available, at least 2000 ms since the last accepted
                // tap, then login; only then does recording start and its overlay appear. Example:
                // taps at 0 ms and 1500 ms start one recording; a third tap at 2100 ms passes the
                // time check. The timestamp is updated even if the login check then fails.
                if (!XyHttpManage.checkNetState()) {
                    TTKVodConfig.showMsg("当前网络不可用");
                } else if (System.currentTimeMillis() - time >= 2000) { //不能快速点击
                    time = System.currentTimeMillis();
                    if (UserHelper.isLogin(baseActivity, true)) {
                        if (onCutGifListener != null) {
                            onCutGifListener.onCutGif();
                        }
                        stopGifBtn.star();
                        recordGifLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Time of the last GIF tap that passed the network check and throttle; it starts at 0, so the
     * first tap passes the 2000 ms check.
     */
    long time;
    /**
     * Passed to UserHelper.isLogin by the GIF button, so it must be set through setBaseActivity
     * before that button is used.
     */
    BaseActivity baseActivity;

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }




    public void setSpeedText(String s) {
        cSpeedBtn.setText(s);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean result;
        if (cDefinitionVisible) {
            hidePatchDefinition();
            result = true;
        } else {
            result = super.onDown(e);
        }
        return result;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (cVisible) {
            hideControlBar();
        } else {
            showControlBar(true);
        }
        cutImageLayout.setVisibility(View.GONE);
        return true;
    }

    public void setVideoName(String name) {
        cVideoName.setText(name);
        // Selecting the TextView lets the title scroll if it uses marquee ellipsizing.
        cVideoName.setSelected(true);
    }

    public void setVideoSource(String videoSource) {
        // Only sources accepted by LorviNexUrl.isHttp become clickable and open WebActivity with
        // the URL kept in the tag. Otherwise a generic label is shown and clicks are removed.
        if (videoSource != null && LorviNexUrl.isHttp(videoSource)) {
            String source = getContext().getString(R.string.video_source, videoSource);
            cVideoSource.setText(source);
            cVideoSource.setTag(videoSource);
            cVideoSource.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = (String) v.getTag();
                    if (url != null) {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("url", url);
                        getContext().startActivity(intent);
                    }
                }
            });
        } else {
            cVideoSource.setText(getContext().getString(R.string.video_source, "网络"));
            cVideoSource.setOnClickListener(null);
        }
    }

    public void setSelectEnabled(boolean enabled) {
        cSelect.setEnabled(enabled);
    }

    public void setVideoSpeed(String speed) {
        cSpeed.setText(speed);
    }

    public ControlInterface cControlInterface;

    public void setControlInterface(ControlInterface controlInterface) {
        this.cControlInterface = controlInterface;
    }

    /*外部调用隐藏控制条*/
    public void hideControlBar() {
        // While locked, controlLock has already set the bars GONE, so only the lock and capture
        // buttons are hidden here; the pending auto-hide is cancelled because the overlay is
        // already down.
        if (cVisible) {
            if (!cLockView.isSelected()) {
                cTopBar.startAnimation(cTopSlideOut);
                cBottomBar.startAnimation(cBottomSlideOut);
            }
            cLockView.setVisibility(View.GONE);
            farmeImage.setVisibility(View.GONE);
            gifImage.setVisibility(View.GONE);
            cVisible = false;
            stopFadeOutTiming();
        }
    }

    /**
     * Hides everything at once, with no animation and whatever cVisible was.
     */
    public void hideControlBarImmediately() {
        cLockView.setVisibility(View.GONE);
        farmeImage.setVisibility(View.GONE);
        gifImage.setVisibility(View.GONE);
        cTopBar.setVisibility(View.GONE);
        cBottomBar.setVisibility(View.GONE);
        cVisible = false;
        stopFadeOutTiming();
    }

    /**
     * The flag only controls the countdown, not the slide animations: true arms (or restarts) the
     * auto-hide, false keeps the overlay up with no countdown, as onScroll and
     * onStartTrackingTouch need during a drag. While locked only the lock and capture buttons
     * reappear.
     */
    public void showControlBar(boolean animation) {
        if (cVisible) {
            if (animation) {
                resetFadeOutTiming();
            } else {
                stopFadeOutTiming();
            }
        } else {
            if (!cLockView.isSelected()) {
                cTopBar.startAnimation(cTopSlideIn);
                cBottomBar.startAnimation(cBottomSlideIn);
            }
            cLockView.setVisibility(View.VISIBLE);
            farmeImage.setVisibility(View.VISIBLE);
            gifImage.setVisibility(View.VISIBLE);
            cVisible = true;
            if (animation) {
                startFadeOutTiming();
            } else {
                stopFadeOutTiming();
            }
        }
    }

    public void showPatchDefinition() {
        cPatchDefinition.setVisibility(View.VISIBLE);
        cDefinitionVisible = true;
    }

    public void hidePatchDefinition() {
        // Hides the panel at once, without the cQualityOut animation.
        cPatchDefinition.setVisibility(View.GONE);
        cDefinitionVisible = false;
    }

    public void showCollectTip(int resId) {

        // Fades the tip in from 0.1 to full opacity over 300 ms.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(300);

        // The two collect messages get one substring, located with indexOf in the loaded string,
        // drawn in the home_tab_selected color; any other resource id is shown as plain text.
        if (resId == R.string.collect_in_login) {
            int color = getContext().getResources().getColor(R.color.home_tab_selected);
            String text = getContext().getString(R.string.collect_in_login);
            String patch = "更新消息";
            int index = text.indexOf(patch);
            SpannableString span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(color), index, index + patch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cTipCollect.setText(span);
        } else if (resId == R.string.collect_not_login) {
            int color = getContext().getResources().getColor(R.color.home_tab_selected);
            String text = getContext().getString(R.string.collect_not_login);
            String patch = "登录";
            int index = text.indexOf(patch);
            SpannableString span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(color), index, index + patch.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cTipCollect.setText(span);
        } else {
            cTipCollect.setText(resId);
        }

        cTipCollect.setVisibility(View.VISIBLE);
        cTipCollect.startAnimation(animation);
        // Dropping a pending close before posting a new one gives each call the full 2789 ms
        // display time, even if an earlier tip was still showing.
        if (cHandler.hasMessages(HAND_COLLECT_TIP_CLOSE)) {
            cHandler.removeMessages(HAND_COLLECT_TIP_CLOSE);
        }
        cHandler.sendEmptyMessageDelayed(HAND_COLLECT_TIP_CLOSE, 2789);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result;
        // Locked: the scroll is not consumed. Progress-type slides with controls disabled are
        // consumed but not passed on, so no seeking happens. Otherwise the superclass handles the
        // scroll, and a progress drag on hidden bars brings them up with no auto-hide countdown.
        if (cLockView.isSelected()) {
            result = false;
        } else if (!cControlEnabled && getSlideType() == C_SLIDE_TYPE_PROGRESS) {
            result = true;
        } else {
            result = super.onScroll(e1, e2, distanceX, distanceY);
            if ((getSlideType() == C_SLIDE_TYPE_PROGRESS) && (isSlideProgressTouch()) && !cVisible) {
                showControlBar(false);
            }
        }
        return result;
    }

    @Override
    protected void onStartTrackingTouch() {
        // Shows the bars with no countdown while the user drags, so they do not vanish in the
        // middle of a seek.
        showControlBar(false);
    }

    @Override
    public void onScrollSeek() {
        super.onScrollSeek();
        // After a seek, visible bars get a fresh 4100 ms countdown.
        if (cVisible) {
            resetFadeOutTiming();
        }
    }

    @Override
    public void pause(boolean clearScreen) {
        super.pause(clearScreen);
    }

    @Override
    public void start() {
        super.start();
        // Posts the auto-hide even when the bars are hidden; hideControlBar then does nothing
        // because cVisible is false.
        resetFadeOutTiming();
    }

    private void startFadeOutTiming() {
        cHandler.sendEmptyMessageDelayed(HAND_BAR_FADE_OUT, DIMISS_MILLIS);
    }

    private void stopFadeOutTiming() {
        cHandler.removeMessages(HAND_BAR_FADE_OUT);
    }

    @Subscribe
    public void onEvent(EventDlanPlayMessage s){
    }
    public void removeControl(){
        // Hides each action button and the cut-image menu; the title, lock and capture buttons are
        // left as they are.
        cCollect.setVisibility(View.GONE);
        cTvDlna.setVisibility(View.GONE);
        cDown.setVisibility(View.GONE);
        cQuality.setVisibility(View.GONE);
        cSelect.setVisibility(View.GONE);
        cNext.setVisibility(View.GONE);
        cSpeedBtn.setVisibility(View.GONE);
        cutImageMenu.setVisibility(View.GONE);
    }

    public void setQualitySelectEnabled(boolean enabled) {
        cQuality.setEnabled(enabled);
    }

    public void setQualityLabel(String s) {
        cQuality.setText(s);
    }

    public void setNextBtnEnabled(boolean enabled) {
        cNext.setEnabled(enabled);
    }

    public void controlLock() {
        // Locking hides the bars at once and restarts the countdown, so the lock button itself
        // hides after 4100 ms if the overlay is showing.
        cTopBar.setVisibility(View.GONE);
        cBottomBar.setVisibility(View.GONE);
        cLockView.setSelected(true);
        resetFadeOutTiming();
    }

    public void controlUnlock() {
        // Unlocking shows the bars directly, without the slide-in animation.
        cTopBar.setVisibility(View.VISIBLE);
        cBottomBar.setVisibility(View.VISIBLE);
        cLockView.setSelected(false);
        resetFadeOutTiming();
    }

    private void resetFadeOutTiming() {
        stopFadeOutTiming();
        startFadeOutTiming();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double taps reach the superclass only when the overlay is unlocked and controls are
        // enabled.
        if (!cLockView.isSelected() && cControlEnabled) {
            return super.onDoubleTap(e);
        }
        return false;
    }

    public void showLock() {
        // Acts only while locked, bringing back the lock and capture buttons with an auto-hide
        // countdown; showControlBar skips the bars in that state.
        if (cLockView.isSelected()) {
            showControlBar(true);
        }
    }

    public void hideTvBtn(){
        if (cTvDlna != null){
            cTvDlna.setVisibility(View.GONE);
        }

    }
    public void showTvBtn(){

        if (cTvDlna != null){
            cTvDlna.setVisibility(View.VISIBLE);
        }
    }
}
