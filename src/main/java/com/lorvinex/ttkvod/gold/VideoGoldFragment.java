/*
 * Drives a watch-time reward screen with three tiers, unlocked when lookTimes reaches 5, 15 and
 * 30, plus a progress bar and a detail panel for one chosen reward. initView binds the views and
 * fills parallel lists of tier texts and containers whose indexes match timeValue2, progressValue
 * and the title arrays. createView fills each container from watchVideoRewardData, and initData
 * calls it, then sets the progress bar and scrolls to the last reached tier. Tapping a tier swaps
 * loginLayout for rewardLayout through initRewardData, and show(), run when a ShowGoldEventMessage
 * arrives on EventBus, swaps them back.
 */
package com.lorvinex.ttkvod.gold;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.HomeCate;
import com.lorvinex.entity.WatchVideoRewardData;
import com.lorvinex.entity.event.ShowGoldEventMessage;
import com.lorvinex.tools.BitmapCondense;
import com.lorvinex.tools.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoGoldFragment extends BaseFragment {
	/**
	 * Source of getD().getLookTimes(), getDetails() and getReward_desc(), read by initData,
	 * createView and the tier click handlers; the details and reward_desc lists need at least
	 * three entries, one per tier index.
	 */
	WatchVideoRewardData watchVideoRewardData;
	
	
	ViewGroup  goldLayout1;
	ViewGroup  goldLayout2;
	ViewGroup  goldLayout3;
	ViewGroup  goldLayout4;
	ViewGroup  goldLayout5;
	ViewGroup  goldLayout6;
	ViewGroup  goldLayout7;
	TextView timeText1;
	TextView timeText2;
	TextView timeText3;
	TextView timeText4;
	TextView timeText5;
	TextView timeText6;
	TextView timeText7;
	/**
	 * Read as goldValue[i] for tier indexes 0 to 2 only, since layoutViews holds three containers.
	 */
	int[] goldValue = new int[]{5,5,15,30,45};
	

	public static String[] titleTextValue = {"", "", "！"};
	public static String[] status_value_1 = {"", "!", "!"};
	public static String[] status_value_2 = {"", "", ""};
	/**
	 * Tier thresholds compared with lookTimes; index i here lines up with textViews, layoutViews,
	 * titleTextValue, status_value_1, status_value_2 and progressValue.
	 */
	public static int[] timeValue2 = {5,15, 30};
	/**
	 * Progress shown once lookTimes reaches timeValue2 of the same index, e.g. 85 at 5 and 50 at
	 * 15.
	 */
	int[] progressValue =new int[]{85, 50, 0};
	/**
	 * Filled in initView in the order 3, 4, 5, so index 0 is the tier with threshold 5.
	 */
	List<TextView> textViews = new ArrayList<>();
	List<ViewGroup> layoutViews = new ArrayList<>();
	TextView goldNumText;
	ScrollView scrollView;
	ProgressBar progressBar;
	ImageView rewardImage;
	TextView subRewardText;
	TextView nagetiveText;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_video_gold;
	}

	@Override
	protected void initialize() {
		// Paired with the unregister in onDestroy so onEvent is not delivered to a destroyed
		// fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	@Subscribe
	public void onEvent(ShowGoldEventMessage msg) {
		show();
	}

	@Override
	protected void initView() {
		unLoginLayout = findViewById(R.id.unLoginLayout);
		rewardLayout = findViewById(R.id.rewardLayout);
		listLayout = findViewById(R.id.listLayout);
		loginLayout = findViewById(R.id.loginLayout);
		watchVideoLayout = findViewById(R.id.watchVideoLayout);
		nagetiveText = (TextView) findViewById(R.id.nagetiveText);
		subRewardText = (TextView) findViewById(R.id.subRewardText);
		loginBtn = findViewById(R.id.loginBtn);
		missCenterBtn = findViewById(R.id.missCenterBtn);
		scrollView = (ScrollView) findViewById(com.selmeno.dlna.R.id.scrollView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		rewardImage = (ImageView) findViewById(R.id.rewardImage);

		timeText3 = (TextView) findViewById(R.id.timeText3);
		timeText4 = (TextView) findViewById(R.id.timeText4);
		timeText5 = (TextView) findViewById(R.id.timeText5);
		textViews.add(timeText3);
		textViews.add(timeText4);
		textViews.add(timeText5);

		goldLayout3 = (ViewGroup) findViewById(R.id.goldLayout3);
		goldLayout4 = (ViewGroup) findViewById(R.id.goldLayout4);
		goldLayout5 = (ViewGroup) findViewById(R.id.goldLayout5);
		layoutViews.add(goldLayout3);
		layoutViews.add(goldLayout4);
		layoutViews.add(goldLayout5);

		goldNumText = (TextView) findViewById(R.id.goldNumText);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UserHelper.isLogin(baseActivity, true)) {
				}

			}
		});

		nagetiveText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rewardLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
			}
		});

		// Fixes the list height to the screen height minus 80dp converted to pixels.
		listLayout.getLayoutParams().height = baseActivity.getScreenHeight() - BitmapCondense.DIPtoPX(baseActivity, 80);

		requestEmit();
	}
	/**
	 * Loads homeCate's icon and sets the claim button: isTrue == 1 shows it greyed and disabled
	 * with a close label, any other value enables it in white.
	 */
	private void initRewardData(int type, HomeCate homeCate, int isTrue) {
		ImageLoader.getInstance().displayImage(homeCate.getIcon(), rewardImage, baseActivity.application.imageOption());
		if(isTrue == 1){
			subRewardText.setText("已领取");
			subRewardText.setEnabled(false);
			subRewardText.setTextColor(getResources().getColor(R.color.video_gold_get_color));
			nagetiveText.setText("关闭");
		}else{
			subRewardText.setTextColor(getResources().getColor(R.color.white));
			subRewardText.setText("领取");
			subRewardText.setEnabled(true);
			nagetiveText.setText("暂不领取");
		}
		subRewardText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

	}

	private void initData() {
		int lookTimes=watchVideoRewardData.getD().getLookTimes();
		createView();
		// Below the first threshold the bar is set to 100; otherwise the loop leaves the value of
		// the last threshold reached.
		if(lookTimes<5){
			progressBar.setProgress(100);
		}
		else{
			// timeValue2 is ascending, so later matches overwrite earlier ones: lookTimes 20 sets
			// 85, then 50, and enables the first two tier texts.
			for(int i=0;i<timeValue2.length;i++){
				if(lookTimes>=timeValue2[i]){
					progressBar.setProgress(progressValue[i]);
					textViews.get(i).setEnabled(true);
				}
			}
		}
		// Posted so it runs after layout, when getTop of the container holds its real position.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, layoutViews.get(canGetIndex).getTop());
			}
		});
	}
	/**
	 * Inflates one item row per tier and puts it in that tier's container, choosing locked,
	 * claimable or claimed look from lookTimes and details.get(i).getIs_ok().
	 */
	private void createView() {
		int lookTimes=watchVideoRewardData.getD().getLookTimes();
		List<WatchVideoRewardData.VideoGoldInfo> details=watchVideoRewardData.getD().getDetails();
		for(int i=0;i<layoutViews.size();i++){
			View view = baseActivity.getLayoutView(R.layout.item_video_gold_layout);
			TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
			TextView subText = (TextView) view.findViewById(R.id.subText);
			// With lookTimes 12: tier 0 gives -7 (reached), tier 1 gives 3, tier 2 gives 18.
			int haveTime=timeValue2[i]-lookTimes;
			if(haveTime>0){
				subText.setEnabled(false);
				String timeStr = "再看" + haveTime + "分钟";
				// For haveTime 3 the number starts at index 2 and ends at 3, so only the digits
				// get the colored span.
				int index = timeStr.indexOf(String.valueOf(haveTime));
				subText.setText(getSpannableString(timeStr, R.color.home_tab_selected, index, index + String.valueOf(haveTime).length()));
				layoutViews.get(i).setBackgroundResource(R.drawable.item_video_gold_bg);
				textTitle.setText(titleTextValue[i]);
			}else{
				// Overwritten for every reached tier, so it ends as the highest reached index; it
				// stays at its previous value, 0 by default, when none is reached.
				canGetIndex = i;
				if(details.get(i).getIs_ok()==1){
					subText.setEnabled(true);
					subText.setText("已领取");
					subText.setBackgroundResource(R.drawable.lingqu_btn_bg);
					textTitle.setText(status_value_2[i]);
					textTitle.setTextColor(getResources().getColor(R.color.video_gold_get_color));
					subText.setTextColor(getResources().getColor(R.color.video_gold_get_color));
					layoutViews.get(i).setBackgroundResource(R.drawable.item_video_gold_bg);

				}else{
					subText.setEnabled(true);
					subText.setText("领取");
					subText.setBackgroundResource(R.drawable.item_video_gold_btn_bg);
					layoutViews.get(i).setBackgroundResource(R.drawable.item_video_gold_bg_true);
					textTitle.setText(status_value_1[i]);
				}
				}
			final int index = i;
			final int gold = goldValue[i];
			// The tag carries the detail's type so the click handler can read it back from the
			// view.
			subText.setTag(details.get(i).getType());
			subText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int type = (Integer) v.getTag();
					rewardLayout.setVisibility(View.VISIBLE);
					loginLayout.setVisibility(View.GONE);
					// index and details are captured per iteration, so each row opens its own
					// reward_desc and is_ok entry.
					initRewardData(type, watchVideoRewardData.getD().getReward_desc().get(index), details.get(index).getIs_ok());
				}
			});
			// Clearing first makes repeated calls replace the row instead of stacking new ones.
			layoutViews.get(i).removeAllViews();
			layoutViews.get(i).addView(view);
		}
	}
    int canGetIndex;
	/**
	 * @param text  数据源
	 * @param color 点击部分的颜色
	 * @param s     点击部分开始位置
	 * @param e     点击部分结束为止
	 * @return SpannableString
	 */
	private Spannable getSpannableString(String text, int color, int s, int e) {
		SpannableString spannableString = null;
		// Returns null for null text; otherwise the span covers s inclusive to e exclusive.
		if (null != text) {
			spannableString = new SpannableString(text);
			CustomSpan clickSpanTo = new CustomSpan(baseActivity, color);
			spannableString.setSpan(clickSpanTo, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * Used only for its drawing: updateDrawState turns off the link underline and paints the span
	 * in the given color resource.
	 */
	private class CustomSpan extends ClickableSpan {

		Context context;
		int color;

		public CustomSpan(Context context, int color) {
			this.context = context;
			this.color = color;
		}

		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			ds.setColor(context.getResources().getColor(color));
		}
	}

	/**
	 * 记录请求时间，30秒内只记录一次
	 */
	private void requestEmit()
	{
		// Once more than 30 seconds have passed the flag clears, so lastRequestTime is refreshed
		// at most once per 30-second window.
		if((System.currentTimeMillis() - lastRequestTime) > 30000)
			isRequestTimer = false;
		if(!isRequestTimer)
		{
			lastRequestTime = System.currentTimeMillis();
			isRequestTimer = true;
		}
	}

	private void initLoginView() {

		// Only the not-logged-in case changes visibility; when logged in the layouts keep their
		// current state.
		if (!UserHelper.isLogin(baseActivity, false)) {
			unLoginLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			watchVideoLayout.setVisibility(View.GONE);
			rewardLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initLoginView();
	}
	
	public void show() {
		// Returns from the reward detail panel to the tier list.
		rewardLayout.setVisibility(View.GONE);
		loginLayout.setVisibility(View.VISIBLE);
		requestEmit();

	}


	


	 View listLayout;
	long lastRequestTime = 0;
	boolean isRequestTimer = false;
	View unLoginLayout;
	View loginLayout;
	 View loginBtn;
	 View missCenterBtn;
	 View rewardLayout;
	View watchVideoLayout;
	
	
}
