package com.lorvinex.ttkvod.setting;

import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.FeedbackType;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.view.TextDialog;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FeedbackActivity2 extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackActivity2";

    @BindView(R.id.btn_submit)
    Button mSubmitBtn;

    @BindView(R.id.et_content)
    EditText mInputContent;

    @BindView(R.id.et_others_num)
    EditText mInputOthersNum;

    @BindViews({R.id.tv_first_type, R.id.tv_second_type, R.id.tv_third_type, R.id.tv_fourth_type,
            R.id.tv_fifth_type, R.id.tv_sixth_type})
    TextView[] mTypeViews;

    //手机型号
    private String mModel;

    //操作系统版本号
    private String mSystem;

    /**
     * A TreeSet keeps the selected reason values unique and ascending, so tapping 3 and then 1 is
     * sent as "1,3".
     */
    private Set<Integer> mReasonSet = new TreeSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback2;
    }

    @Override
    protected void initialize() {
        getDeviceInfo();
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Submit stays disabled until at least one reason is selected; updateSubmitBtnState turns
        // it back on.
        mSubmitBtn.setEnabled(false);
        List<FeedbackType> feedbackTypes = TTKVodConfig.getDynamicConfig().getAdvice_val();
        // Any exception here, such as a null list, fewer than six types, or a value that can't
        // become an Integer, skips initListener. Then no type view and not the submit button gets
        // a click listener, and views filled before the failure keep their text.
        try {
            for (int i = 0; i < mTypeViews.length; i++) {
                mTypeViews[i].setText(feedbackTypes.get(i).getStr());
                // The tag holds the reason value that selectReason reads back into mReasonSet.
                mTypeViews[i].setTag(Integer.valueOf(feedbackTypes.get(i).getVal()));
            }
            initListener();
        } catch (Exception e) {
            if(TTKVodConfig.isDebug()){
                Log.e(TAG, "出错", e);
            }
        }
    }

    private void initListener() {
        mSubmitBtn.setOnClickListener(this);
        for (TextView view : mTypeViews) {
            view.setOnClickListener(this);
        }
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo() {
        // Model and OS version are sent with every feedback. A null model becomes "".
        mModel = Build.MODEL;
        mSystem = "Android_" + Build.VERSION.RELEASE;
        mModel = TextUtils.isEmpty(mModel) ? "" : mModel;
        mSystem = TextUtils.isEmpty(mSystem) ? "" : mSystem;
    }

    private void updateSubmitBtnState() {
        if (mReasonSet.size() == 0) {
            mSubmitBtn.setEnabled(false);
        } else {
            mSubmitBtn.setEnabled(true);
        }
    }

    /**
     * 检查输入条件
     */
    private boolean checkInput() {

        return true;
    }

    /**
     * Joins the selected values with commas and drops the trailing one. For example, {1, 3} gives
     * "1,3," and then "1,3"; an empty set gives "".
     */
    private String getReason() {
        String reason = "";
        for (Integer integer : mReasonSet) {
            reason += integer + ",";
        }
        return TextUtils.isEmpty(reason) ? "" : reason.substring(0, reason.length() - 1);
    }

    private void submit() {
        if (checkInput()) {
            progressDialog.DialogCreate();
            // The button is unclickable while the request is pending, which blocks double submits.
            // Every callback restores it and dismisses the progress dialog.
            mSubmitBtn.setClickable(false);
            String types = getReason();
            String content = mInputContent.getText().toString().trim();
            String others = mInputOthersNum.getText().toString().trim();
            UserHttpManager.getInstance().feedback(types, mModel, mSystem, others, content,
                    new OnHttpResponseListener() {
                        @Override
                        public void onSucces(Object result, boolean isCache) {
                            mSubmitBtn.setClickable(true);
                            progressDialog.dismiss();
                            BaseEntity entity = (BaseEntity) result;
                            // Only s == 1 counts as success. Any other value shows the server's
                            // err_str and leaves the screen open.
                            if (entity.getS() != 1) {
                                showMsg(entity.getErr_str());
                            } else {
                                showFeedbackDialog();
                            }
                        }

                        @Override
                        public void onError(String failInfo) {
                            mSubmitBtn.setClickable(true);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onNetDisconnect() {
                            mSubmitBtn.setClickable(true);
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Both the close button and the back key finish the activity after a successful submit.
     */
    private void showFeedbackDialog() {
        TextDialog.Builder builder = new TextDialog.Builder(this);
        builder.setMessage(getString(R.string.feedback_dialog_message));
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        TextDialog dialog = builder.create();
        dialog.setOnBackPressedListener(new TextDialog.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 选择原因
     */
    private void selectReason(View view) {
        // The tag was set in initView. A negative value is ignored and changes nothing. Otherwise
        // each tap toggles both the set membership and the view's selected state.
        int reason = (int) view.getTag();
        if (reason > -1) {
            if (mReasonSet.contains(reason)) {
                mReasonSet.remove(reason);
                view.setSelected(false);
            } else {
                mReasonSet.add(reason);
                view.setSelected(true);
            }
            updateSubmitBtnState();
        }
    }

    @Override
    public void onClick(View v) {
        // The six type views toggle reasons, and only the submit button sends.
        switch (v.getId()) {
            case R.id.tv_first_type:
            case R.id.tv_second_type:
            case R.id.tv_third_type:
            case R.id.tv_fourth_type:
            case R.id.tv_fifth_type:
            case R.id.tv_sixth_type:
                selectReason(v);
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

}
