/*
 * Shows a user's profile (avatar, nickname, phone, registration date) and, when setIdentity is
 * told the viewer is the owner, lets them change the avatar or nickname, bind a phone, or log out.
 * onCreate reads the user id from the intent and creates and starts a presenter only for a
 * positive id. The presenter then fills the screen through the UserDataContract.View callbacks.
 * Clicks open the image picker, the nickname editor or the phone-binding screen, each with its own
 * request code, and onActivityResult sends their results to the presenter or straight into the
 * views.
 */
package com.lorvinex.ttkvod.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.tools.BitmapUtils;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.home.UserFragment;
import com.lorvinex.ttkvod.user.model.UserDataModel;
import com.lorvinex.ttkvod.user.presenter.UserDataPresenter;
import com.lorvinex.ttkvod.user.userinterface.UserDataContract;
import com.lorvinex.ttkvod.usercomment.ImagePath;
import com.lorvinex.view.RoundImageView;
import com.lorvinex.view.TextDialog;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.List;

public class UserDataActivity extends BaseActivity implements View.OnClickListener, UserDataContract.View {
    /**
     * Intent extra key for the profile's user id; a missing or non-positive value leaves the
     * screen without a presenter.
     */
    public static final String EXTRA_USER_ID = "user_id";

    @BindView(R.id.iv_head)
    RoundImageView mHead;
    @BindView(R.id.tv_nickname)
    TextView mNickname;
    @BindView(R.id.tv_register_date)
    TextView mRegisterDate;
    @BindView(R.id.btn_logout)
    Button mLogoutBtn;
    @BindView(R.id.tv_phone)
    TextView mPhone;
    @BindView(R.id.group_head)
    View mHeadGroup;
    @BindView(R.id.group_nickname)
    View mNicknameGroup;
    @BindView(R.id.parent_phone)
    View mPhoneParent;
    @BindView(R.id.group_register_date)
    View mRegistDateParent;

    /**
     * Stays null when onCreate receives no positive user id, which is why onDestroy checks it
     * before cancelling an update.
     */
    private UserDataContract.Presenter mPresenter;

    /**
     * Request code for the image picker; onActivityResult handles it after its switch, so it must
     * differ from the two codes below.
     */
    public final static int REQUEST_CODE = 596;
    /**
     * The switch in onActivityResult returns early for these codes, so the avatar branch never
     * sees their results.
     */
    public final static int REQCODE_EDIT_NICKNAME = 1;
    public final static int REQCODE_BIND_PHONE = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_data;
    }

    @Override
    protected void initView() {
        // The @BindView fields are null until this bind runs; the generated
        // UserDataActivity_ViewBinding does the lookups.
        ButterKnife.bind(this);
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is missing, so the uid > 0 check below skips presenter
        // creation for a missing id.
        int uid = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        if (uid > 0) {
            mPresenter = new UserDataPresenter(this, this, new UserDataModel());
            mPresenter.start(uid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Asks the presenter to cancel any avatar update still in flight before the activity
            // goes away.
            mPresenter.cancleUpdateAvatar();
        }
    }

    @Override
    public void setHeader(String avatar) {
        // Empty URI, failure and loading all show the same placeholder, and the result is cached
        // in memory and on disk so reopening the screen reuses the downloaded avatar.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.ic_empty_user_header);
        builder.showImageOnFail(R.drawable.ic_empty_user_header);
        builder.showImageForEmptyUri(R.drawable.ic_empty_user_header);
        builder.showImageOnLoading(R.drawable.ic_empty_user_header);

        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);

        ImageLoader.getInstance().displayImage("" + avatar, mHead,
                builder.build());
    }

    @Override
    public void setName(String name) {
        mNickname.setText(name);
    }

    @Override
    public void showPhone(boolean isShow) {
        mPhoneParent.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRegistDate(boolean isShow) {
        mRegistDateParent.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPhone(String phone) {
        // With no phone bound, the row stays clickable and shows a grey hint followed by a bind
        // prompt; only characters 0 to hint.length() are coloured, e.g. the first 6 of the
        // 9-character text.
        if (TextUtils.isEmpty(phone)) {
            String hint = "用于找回密码";
            String content = hint + " 绑定";
            SpannableString span = new SpannableString(content);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, hint.length(), Spanned
                    .SPAN_INCLUSIVE_INCLUSIVE);
            mPhone.setText(span);
        } else {
            // Once a phone is bound the row becomes read-only: clicks are turned off, the arrow is
            // hidden and the number is right-aligned in its parent.
            mPhone.setText(phone);
            mPhoneParent.setClickable(false);
            mPhoneParent.findViewById(R.id.view_phone_right_go).setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) mPhone.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    @Override
    public void setRegTime(String time) {
        mRegisterDate.setText(time);
    }

    @Override
    public void setIdentity(boolean isSelf) {
        // Only the owner gets the arrows, click listeners on the head, nickname, phone and logout
        // views, and a visible logout button; other viewers get disabled head and nickname rows
        // and no logout.
        if (isSelf) {
            findViewById(R.id.view_head_right_go).setVisibility(View.VISIBLE);
            findViewById(R.id.view_nickname_right_go).setVisibility(View.VISIBLE);

            mHeadGroup.setOnClickListener(this);
            mNicknameGroup.setOnClickListener(this);
            mLogoutBtn.setOnClickListener(this);
            mPhoneParent.setOnClickListener(this);

            mLogoutBtn.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.view_head_right_go).setVisibility(View.GONE);
            findViewById(R.id.view_nickname_right_go).setVisibility(View.GONE);
            mHeadGroup.setEnabled(false);
            mNicknameGroup.setEnabled(false);
            mLogoutBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress() {
        progressDialog.DialogCreate();
    }

    @Override
    public void hideProgress() {
        progressDialog.cancel();
    }

    @Override
    public void showMessage(String msg) {
        showMsg(msg);
    }

    /**
     * 初始化图片选择
     */
    private void showSelectPicMenu() {

        // Single selection with camera and cropping enabled; onActivityResult reads the chosen
        // paths from the "result" extra under REQUEST_CODE.
        ISListConfig config = new ISListConfig.Builder().multiSelect(false).rememberSelected(false) // 是否记忆上次选择
                .btnTextColor(getResources().getColor(R.color.home_tab_selected)).statusBarColor(Color.GRAY)
                .title("图片")
                .titleColor(getResources().getColor(R.color.action_text_color))
                .titleBgColor(0xffffffff)
                .needCamera(true).needCrop(true).backResId(R.drawable.go_back_arrow_true).build();

        ISNav.getInstance().toListActivity(that, config, REQUEST_CODE);

    }

    private void gotoEditNickname() {
        Intent intent = new Intent(this, EditUserDataActivity.class);
        // onActivityResult reads the edited name back from the same "nickname" key.
        intent.putExtra("edit_type", 1);
        intent.putExtra("nickname", mNickname.getText().toString());
        startActivityForResult(intent, REQCODE_EDIT_NICKNAME);
    }

    private void gotoBindPhone() {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        // The binding screen's result is read back from the "extra_phone" extra.
        startActivityForResult(intent, REQCODE_BIND_PHONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_head://  头像
                showSelectPicMenu();
                break;

            case R.id.group_nickname://  昵称
                gotoEditNickname();
                break;

            case R.id.parent_phone://  绑定手机号码
                gotoBindPhone();
                break;
            case R.id.btn_logout:// 退出登录
                // Logout asks for confirmation first: cancel only closes the dialog, and confirm
                // calls UserFragment.saveIsFavChange before the presenter's logout.
                TextDialog.Builder builder = new TextDialog.Builder(this);
                builder.setMessage("确定退出登录？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserFragment.saveIsFavChange();
                        mPresenter.logout();
                    }
                });
                builder.create().show();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The nickname and phone codes are handled here and return, so the avatar branch below
        // runs only for other request codes.
        switch (requestCode) {
            case REQCODE_EDIT_NICKNAME://  昵称编辑
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String nickname = data.getStringExtra("nickname");
                    // An empty name from the editor is ignored instead of being sent to the
                    // presenter.
                    if (!TextUtils.isEmpty(nickname)) {
                        mPresenter.updateName(nickname);
                    }
                }
                return;

            case REQCODE_BIND_PHONE://  绑定手机号码
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String phone = data.getStringExtra("extra_phone");
                    // The returned number is masked by TTKVODUtil.phoneMosaics before display; a
                    // non-empty result makes setPhone lock the row.
                    setPhone(TTKVODUtil.phoneMosaics(phone));// 设置手机号，打马赛克
                }
                return;
        }

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Each picked path is decoded to a bitmap, re-encoded as JPEG base64 at quality 100
            // and sent to the presenter. An empty path ends the whole loop and skips any later
            // paths. The picker is set to single selection.
            List<String> pathList = data.getStringArrayListExtra("result");
            for (String path : pathList) {
                ImagePath image = new ImagePath();
                image.setUrl(path);
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // 更新头像
                Bitmap bm = BitmapFactory.decodeFile(path);
                // 获取base64
                String base64 = BitmapUtils.bitmapToJpegBase64(bm, 100);
                mPresenter.updateAvatar(base64);
            }
        }
    }

}
