/*
 * Shows the user's level screen. initView binds the views, wires three click targets and then
 * sends one level-info request, whose success callback fills every view. On success the response
 * is first posted on the default EventBus. It then drives the today gauge, the progress bar toward
 * the next level, the level labels, an image gated by a configured level, and a table of growth
 * strategy entries. A response whose status is not 1 only shows its error text, and the failure
 * callbacks leave the screen as it is.
 */
package com.lorvinex.ttkvod.lv;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.UserLvInfoData;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.CircleBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LvInfoActivity extends BaseActivity implements View.OnClickListener {

    View lvRankBtn;
    CircleBar circleBar;
    View levelLayout;
    View lvDesText;
    ProgressBar userLvProgress;
    TextView userMinLvText;
    TextView userMaxLvText;
    LinearLayout tableParentLayout;
    View tqImage;
    TextView lvInfoText;
    TextView lvText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lv_info;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initView() {
        lvRankBtn = findViewById(R.id.lvRankBtn);
        circleBar = (CircleBar) findViewById(R.id.circleBar);
        levelLayout = findViewById(R.id.levelLayout);
        lvDesText = findViewById(R.id.lvDesText);
        userLvProgress = (ProgressBar) findViewById(R.id.userLvProgress);
        userMinLvText = (TextView) findViewById(R.id.userMinLvText);
        userMaxLvText = (TextView) findViewById(R.id.userMaxLvText);
        tableParentLayout = (LinearLayout) findViewById(R.id.tableParentLayout);
        tqImage = findViewById(R.id.tqImage);
        lvInfoText = (TextView) findViewById(R.id.lvInfoText);
        lvText = (TextView) findViewById(R.id.lvText);

        lvDesText.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        lvRankBtn.setOnClickListener(this);
        // The request is sent last because its callback writes into the fields bound above, so
        // they must be assigned before it runs.
        requestEmit();
    }

    private void requestEmit() {
        UserHttpManager.getInstance().getUserLvInfo(new OnHttpResponseListener() {
            @Override
            public void onSucces(Object jsonObject, boolean fromCache) {
                UserLvInfoData json = (UserLvInfoData) jsonObject;
                if (json.getS() != 1) {
                    showMsg(json.getErr_str());
                } else {
                    EventBus.getDefault().post(json);
                    // The gauge's tag remembers the value last drawn, and a missing tag reads as
                    // 0. The gauge is redrawn only when the new value differs, so a first response
                    // of 0 leaves it untouched, while a later 35 sets the text "35" and a sweep of
                    // 35.
                    int tag = circleBar.getTag() == null ? 0 : (int) circleBar.getTag();
                    if (tag != json.getD().getToday_growth_value()) {
                        circleBar.setTag(json.getD().getToday_growth_value());
                        circleBar.setText(json.getD().getToday_growth_value() + "");
                        circleBar.setSweepAngle(json.getD().getToday_growth_value());
                    }
                    // Example: growth 150 with a next-level value of 200 gives a bar at 150 of 200
                    // and a remaining amount of 200 - 150 = 50 in the info text.
                    userLvProgress.setMax(json.getD().getNext_level_growth_value());
                    userLvProgress.setProgress(json.getD().getGrowth_value());
                    lvInfoText.setText("当前成长值：" + json.getD().getGrowth_value() + "， 升级还需要：" + (json.getD().getNext_level_growth_value() - json.getD().getGrowth_value()));
                    // The threshold is read from the dynamic config on each response, and a level
                    // equal to it counts as reaching it.
                    if (json.getD().getLevel() >= TTKVodConfig.getDynamicConfig().getPrerogative_level()) {
                        tqImage.setVisibility(View.VISIBLE);
                    } else {
                        tqImage.setVisibility(View.GONE);
                    }
                    lvText.setText(json.getD().getLevel() + "");
                    userMinLvText.setText("Lv." + json.getD().getLevel());
                    userMaxLvText.setText("Lv." + (json.getD().getLevel() + 1));
                    // At level 20 or above the upper label is hidden and the lower one gets a
                    // trailing "+", so level 21 shows "Lv.21+". The info text is rewritten to drop
                    // the remaining amount set above.
                    if (json.getD().getLevel() >= 20) {
                        userMinLvText.setText("Lv." + json.getD().getLevel() + "+");
                        userMaxLvText.setVisibility(View.GONE);
                        lvInfoText.setText("当前成长值：" + json.getD().getGrowth_value());
                    }
                    addTableItem(json.getD().getGrowth_strategy());
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

    private void addTableItem(List<UserLvInfoData.GrowthStrategy> lists) {
        // Old rows are removed first so a repeated call replaces the table instead of appending to
        // it; a null list leaves the table empty.
        tableParentLayout.removeAllViews();
        if (lists != null) {
            for (UserLvInfoData.GrowthStrategy v : lists) {
                // Entries of type 5 get no row. Every other entry adds one row in list order.
                if (v.getType() == 5) {
                    continue;
                }
                View view = getLayoutView(R.layout.lv_item_layout);
                TextView titleText = (TextView) view.findViewById(R.id.titleText);
                TextView desText = (TextView) view.findViewById(R.id.desText);
                TextView valueText = (TextView) view.findViewById(R.id.valueText);
                titleText.setText(v.getTask_name());
                desText.setText(v.getGrowth_value());
                valueText.setText(v.getCur_growth_value() + "");
                tableParentLayout.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The rank button opens the ranking screen, the description text opens a web page, and the
        // level area opens the growth history list.
        switch (v.getId()) {
            case R.id.lvRankBtn:
                goTargetActivity(LvRankActivity.class);
                break;
            case R.id.lvDesText:
                goWeb("http://www.videoapp.example/m/app/2017080701.html");
                break;
            case R.id.levelLayout:
                goTargetActivity(LvListActivity.class);
                break;
        }
    }
}
