/*
 * Hosts one editing fragment, for the nickname or the password, chosen by an int extra, and
 * performs the server request each fragment asks for through its listener interface. initialize
 * must run before initView, because initView switches on the action that initialize reads. Each
 * request disables the fragment's confirm button, calls UserHttpManager, and re-enables the button
 * on any response. An s value of 1 is handled as success: the new value is stored locally and the
 * activity finishes. Any other value shows the server's error string.
 */
package com.lorvinex.ttkvod.user;

import android.content.Intent;
import android.text.TextUtils;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.tools.UserDataManager;
import com.lorvinex.ttkvod.BaseActivity;

public class EditUserDataActivity extends BaseActivity implements EditNicknameFragment.OnEditNicknameListener,
        EditPasswordFragment.OnEditPasswordListener{

    /**
     * The values of the EXTRA_EDIT_TYPE extra that initView recognises.
     */
    public static final int EDIT_TYPE_NICKNAME = 1;
    public static final int EDIT_TYPE_PASSWORD = 2;

    public static final String EXTRA_EDIT_TYPE = "edit_type";
    public static final String EXTRA_NICKNAME = "nickname";
    public static final String EXTRA_IS_FIND_PASSWORD = "is_find_password";
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_FIND_PWD_KEY = "find_password_key";
    public static final String EXTRA_NEED_UPDATE_REQUEST = "need_update_request";


    private BaseFragment mContentFragment;
    private int mAction;
    /**
     * When false, a nickname edit goes back to the caller as a result without contacting the
     * server. Password edits ignore this flag.
     */
    private boolean isNeedUpdateReq = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_data;
    }

    @Override
    protected void initView() {

        // Any other action, including the default -1 from a missing extra, leaves mContentFragment
        // null, so no fragment is added.
        switch (mAction){
            case EDIT_TYPE_NICKNAME:
                mContentFragment = EditNicknameFragment.newInstance(getIntent().getStringExtra(EXTRA_NICKNAME));
                break;
            case EDIT_TYPE_PASSWORD:
                mContentFragment = EditPasswordFragment.newInstance(getIntent().getBooleanExtra(EXTRA_IS_FIND_PASSWORD, false));
                break;
        }

        if(mContentFragment != null){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, mContentFragment)
                    .commit();
        }
    }

    @Override
    protected void initialize() {
        mAction = getIntent().getIntExtra(EXTRA_EDIT_TYPE, -1);
        isNeedUpdateReq = getIntent().getBooleanExtra(EXTRA_NEED_UPDATE_REQUEST, true);
    }

    @Override
    public void onEditNickname(String nickname) {
        requestUpdateBasic(nickname);
    }

    @Override
    public void onEditPassword(String oldPwd, String newPwd) {
        requestUpdatePassword(oldPwd, newPwd);
    }

    @Override
    public void onFindPassword(String newPwd) {
        requestFindPassword(newPwd);
    }

    /**
     * Casts mContentFragment to EditNicknameFragment, which matches only when the action was
     * EDIT_TYPE_NICKNAME.
     */
    private void requestUpdateBasic(final String nickname){
        // Path with no request: puts the nickname into a new result intent and finishes with
        // RESULT_OK.
        if(!isNeedUpdateReq){
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EditUserDataActivity.EXTRA_NICKNAME, nickname);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            ((EditNicknameFragment)mContentFragment).setConfirmBtnEnable(false);

            UserHttpManager.getInstance().updateUserBasic(nickname, "", new OnHttpResponseListener() {
                @Override
                public void onSucces(Object response, boolean isCache) {
                    ((EditNicknameFragment)mContentFragment).setConfirmBtnEnable(true);

                    BaseEntity entity = (BaseEntity) response;
                    // On success the nickname is saved in TTKVodConfig before the user data for
                    // the login account is refreshed, so the refresh sees the new nickname.
                    if(entity.getS() == 1){
                        TTKVodConfig.setLoginUserNickname(nickname);
                        UserDataManager.getInstance().updateUserData(TTKVodConfig.getLoginAccount());
                        showMsg("昵称修改成功");

                        // Reuses the launching intent as the result, so the caller gets its
                        // original extras back along with the new nickname.
                        Intent resultIntent = getIntent();
                        resultIntent.putExtra(EXTRA_NICKNAME, nickname);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        showMsg(entity.getErr_str());
                    }
                }
                // Errors and disconnects only re-enable the button; no message is shown here.
                @Override
                public void onError(String error) {
                    ((EditNicknameFragment)mContentFragment).setConfirmBtnEnable(true);
                }
                @Override
                public void onNetDisconnect() {
                    ((EditNicknameFragment)mContentFragment).setConfirmBtnEnable(true);
                }
            });
        }
    }

    /**
     * Change mode. Sends the old and new passwords. On success it stores the new one under the
     * loginPass key and finishes without setting a result.
     */
    private void requestUpdatePassword(final String oldPwd, final String newPwd){
        ((EditPasswordFragment)mContentFragment).setConfirmBtnEnable(false);

        UserHttpManager.getInstance().updatePassword(oldPwd, newPwd, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                ((EditPasswordFragment)mContentFragment).setConfirmBtnEnable(true);

                BaseEntity entity = (BaseEntity) response;
                if(entity.getS() == 1){
                    TTKVodConfig.setStringByKey("loginPass", newPwd);
                    showMsg("密码修改成功");

                    finish();
                } else {
                    showMsg(entity.getErr_str());
                }
            }
            @Override
            public void onError(String error) {
                ((EditPasswordFragment)mContentFragment).setConfirmBtnEnable(true);
            }
            @Override
            public void onNetDisconnect() {
                ((EditPasswordFragment)mContentFragment).setConfirmBtnEnable(true);
            }

        });
    }

    /**
     * Find mode needs the phone and key extras from the launching intent. If either is missing or
     * empty, nothing is sent and an error message is shown instead.
     */
    private void requestFindPassword(String newPwd){
        String phone = getIntent().getStringExtra(EditUserDataActivity.EXTRA_PHONE);
        String verifyKey = getIntent().getStringExtra(EditUserDataActivity.EXTRA_FIND_PWD_KEY);
        if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyKey)){
            // A final copy so the anonymous listener below can capture it.
            final String finalNewPwd = newPwd;
            ((EditPasswordFragment)mContentFragment).setConfirmBtnEnable(false);

            UserHttpManager.getInstance().findPassword(phone, verifyKey, finalNewPwd, new OnHttpResponseListener() {
                @Override
                public void onSucces(Object response, boolean isCache) {
                    ((EditPasswordFragment)mContentFragment).setConfirmBtnEnable(true);

                    BaseEntity entity = (BaseEntity) response;
                    if(entity.getS() == 1){
                        TTKVodConfig.setStringByKey("loginPass", finalNewPwd);
                        showMsg("密码修改成功");

                        finish();
                    } else {
                        showMsg(entity.getErr_str());
                    }
                }
                @Override
                public void onError(String error) {
                    ((EditPasswordFragment)mContentFragment).setConfirmBtnEnable(true);
                }
                @Override
                public void onNetDisconnect() {
                    ((EditPasswordFragment)mContentFragment).setConfirmBtnEnable(true);
                }
            });
        } else {
            showMsg("找回密码参数错误");
        }
    }
}
