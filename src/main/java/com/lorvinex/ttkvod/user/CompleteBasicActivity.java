/*
 * Screen for filling in a nickname and avatar, acting as the View for a CompleteBasicPresenter
 * built in onCreate. The nickname area opens EditUserDataActivity for a result. The head area
 * opens a picture menu, and its result is forwarded to CropImageActivity. The cropped path returns
 * to onActivityResult, which stores and displays it. Confirm hands the stored nickname and path to
 * the presenter, while skip just finishes; progress and messages from the presenter go through the
 * base activity's dialog and showMsg.
 */
package com.lorvinex.ttkvod.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.image.CropImageActivity;
import com.lorvinex.ttkvod.user.model.CompleteBasicModel;
import com.lorvinex.ttkvod.user.presenter.CompleteBasicPresenter;
import com.lorvinex.ttkvod.user.userinterface.CompleteBasicContract;
import com.lorvinex.view.BottomMenu.SelectPicMenu;
import com.lorvinex.view.RoundImageView;

public class CompleteBasicActivity extends BaseActivity implements View.OnClickListener,CompleteBasicContract.View{

    @BindView(R.id.btn_jump)
    Button mJumpBtn;// 点击跳过向导
    @BindView(R.id.iv_head)
    RoundImageView mHead;
    @BindView(R.id.parent_upload_head)
    LinearLayout mUploadHeadParent; // 上传头像点击区域
    @BindView(R.id.tv_nickname)
    TextView mNicknameView; // 昵称
    @BindView(R.id.parent_edit_nickname)
    RelativeLayout mEditNicknameParent; // 修改昵称点击区域
    @BindView(R.id.btn_confirm)
    Button mConfirmBtn; // 完成按钮
    /**
     * Local path of the cropped avatar. It stays null until a crop result with a non-empty path
     * arrives, and is passed to updateBasic as is.
     */
    private String mHeadImagePath;
    /**
     * Set only from the nickname editor's result, so it is null if the user never edited it.
     */
    private String mNickname;
    /**
     * Request code for the nickname editor; crops are requested with 0x4 and land in the default
     * branch of onActivityResult.
     */
    private static final int REQ_CODE_EDIT_NIME = 0x1;
    private CompleteBasicContract.Presenter mPresenter;
    private SelectPicMenu mSelectPicMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complete_basic;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        mJumpBtn.setOnClickListener(this);
        mUploadHeadParent.setOnClickListener(this);
        mEditNicknameParent.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompleteBasicContract.Model model = new CompleteBasicModel();
        mPresenter = new CompleteBasicPresenter(this, this, model);
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending avatar upload before the activity is torn down, so the presenter
        // stops working for a destroyed view.
        mPresenter.cancleUpdateAvatar();
        super.onDestroy();
    }

    @Override
    public void showProgerss() {
        progressDialog.DialogCreate();
    }

    @Override
    public void hideProgress() {
        progressDialog.cancel();
    }

    @Override
    protected void initialize() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jump:
                finish();
                break;
            case R.id.parent_upload_head:
                showSelectPicMenu();
                break;
            case R.id.parent_edit_nickname:
                // Opens the editor on the current nickname; the edited name comes back in
                // onActivityResult under "nickname".
                Intent intent = new Intent(this, EditUserDataActivity.class);
                intent.putExtra("edit_type", 1);
                intent.putExtra("nickname", mNickname);
                intent.putExtra("need_update_request", false);
                startActivityForResult(intent, REQ_CODE_EDIT_NIME);
                break;
            case R.id.btn_confirm:
                // Either value may be null if the user skipped that step; the presenter receives
                // them unchanged.
                mPresenter.updateBasic(mNickname, mHeadImagePath);
                break;
            default:
                break;
        }
    }

    @Override
    public void setNickname(String nickname) {
        mNicknameView.setText(nickname);
    }

    @Override
    public void setAvatar(String uri) {
        ImageLoader.getInstance().displayImage(uri, mHead);
    }

    @Override
    public void showMessage(String message) {
        showMsg(message);
    }


    private void showSelectPicMenu() {
        // A new menu is built on each tap. The field is kept because onActivityResult later reads
        // the image file name from it.
        mSelectPicMenu = new SelectPicMenu(this);
        mSelectPicMenu.create();
        mSelectPicMenu.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the nickname request is matched by code; every other request code, including crop's
        // 0x4, falls to default and is told apart by resultCode.
        switch (requestCode){
            case REQ_CODE_EDIT_NIME:
                if(resultCode == RESULT_OK && data != null){
                    String newName = data.getStringExtra("nickname");
                    mNickname = newName;
                    setNickname(newName);
                }
                break;
            default:
                // resultCode 2 carries an image path in the data, which is forwarded to cropping
                // with the aspect ratio kept.
                if (resultCode == 2 && data != null) {
                    debugInfo(data.getStringExtra("path"));
                    Intent it = new Intent(this,
                            CropImageActivity.class);
                    it.putExtra("path", data.getStringExtra("path"));
                    it.putExtra("maintainAspectRatio", true);
                    startActivityForResult(it, 0x4);
                } else if (resultCode == RESULT_OK) {
                    Intent it = new Intent(this,
                            CropImageActivity.class);
                    it.putExtra("path", mSelectPicMenu.getFileImageName());
                    it.putExtra("maintainAspectRatio", true);
                    startActivityForResult(it, 0x4);
                } else if (resultCode == 0x1 && data != null) {
                    String path = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(path)){
                        mHeadImagePath = path;
                        setAvatar("file://" + path);
                    }
                }
                break;
        }
    }
}
