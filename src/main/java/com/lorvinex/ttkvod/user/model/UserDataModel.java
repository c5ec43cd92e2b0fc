/*
 * Loads and edits the signed-in user's profile for the user screens. getUserData fetches the
 * account once over HTTP and keeps it in mAccount, which every later call reads: the avatar,
 * nickname and phone setters all write through it to UserDataManager and TTKVodConfig. Changing
 * the avatar takes two requests, first uploading the image and then sending the returned URL as
 * the new profile avatar. Failures reach the listener as false plus an entity carrying the error
 * text.
 */
package com.lorvinex.ttkvod.user.model;

import android.text.TextUtils;

import com.android.volley.Request;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.AvatarData;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.entity.UserDataRes;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserDataManager;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.user.userinterface.UserDataContract;

public class UserDataModel implements UserDataContract.Model {
    /**
     * Account cached by the first successful getUserData; later calls are served from it without a
     * request, and the avatar and profile setters modify it in place.
     */
    private TTKAccount mAccount;
    /**
     * Most recent avatar upload request, kept so cancleUpdateAvatar can cancel it; only the upload
     * stage is tracked, not the follow-up profile update, and a newer upload overwrites the
     * reference.
     */
    private Request mUploadRequest;

    @Override
    public void getUserData(final int uid, final ModelResponseListener listener) {
        // Once loaded, the account is never refetched by this instance, even if a different uid is
        // passed.
        if (mAccount != null) {
            if(listener != null){
                listener.onResponse(true,mAccount);
            }
            return;
        }
        UserHttpManager.getInstance().getUserDataDetail(uid, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                UserDataRes basicRes = (UserDataRes) response;
                // A status below 1 counts as failure and the raw response is handed back; by this
                // rule status 2 succeeds here, while the avatar upload rejects anything but
                // exactly 1.
                if (basicRes.getS() < 1) {
                    if (listener != null) {
                        listener.onResponse(false, basicRes);
                    }
                } else {
                    TTKAccount account = basicRes.getD();
                    // With a success status but no account in the payload, no callback is made.
                    if (account != null) {
                        UserDataManager.getInstance().updateUserData(account);
                        UserDataModel.this.mAccount = account;
                        // The requested uid is stamped onto the cached account before it is
                        // returned to the listener.
                        UserDataModel.this.mAccount.setId(uid);
                        if (listener != null) {
                            listener.onResponse(true, UserDataModel.this.mAccount);
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (listener != null) {
                    // Transport errors are wrapped in a BaseEntity so failure callbacks carry the
                    // error text in data[0].
                    BaseEntity baseEntity = new BaseEntity();
                    baseEntity.setErr_str(errorMsg);
                    listener.onResponse(false, baseEntity);
                }
            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

    @Override
    public void cancleUpdateAvatar() {
        // No-op before any upload has started.
        if(mUploadRequest != null){
            mUploadRequest.cancel();
        }
    }

    @Override
    public void updateAvatar(final String headUrl, final ModelResponseListener listener) {
        // Null or empty input returns without any callback.
        if (TextUtils.isEmpty(headUrl)) {
            return;
        }
        uploadImage(headUrl, listener);
    }

    private void uploadImage(String headUrl, final ModelResponseListener listener) {
        mUploadRequest = UserHttpManager.getInstance().uploadAvatar(headUrl, new AbstractHttpRepsonse() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                AvatarData avatarData = (AvatarData) response;
                // Only status exactly 1 continues; the server-returned URL, not the headUrl passed
                // in, is what gets saved to the profile.
                if (avatarData.getS() != 1) {
                    if (listener != null) {
                        BaseEntity errEntity = new BaseEntity();
                        errEntity.setErr_str(avatarData.getErr_str());
                        listener.onResponse(false, errEntity);
                    }
                } else {
                    requestUpdateAvatar(avatarData.getD().getUrl(), listener);
                }
            }
        });
    }

    private String getUploadFileName() {
        Md5FileNameGenerator generator = new Md5FileNameGenerator();
        return generator.generate(System.currentTimeMillis() + "");
    }

    private String getUploadDir() {
        return "/avatar/" + ComputingTime.getInitTime("yyyyMM/dd",(int)(System.currentTimeMillis()/1000));
    }

    private void requestUpdateAvatar(final String headUrl, final ModelResponseListener listener) {
        UserHttpManager.getInstance().updateUserBasic("", headUrl, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                BaseEntity basicRes = (BaseEntity) response;
                // Expects mAccount to have been loaded by getUserData beforehand, since it is used
                // directly here.
                if (basicRes.getS() == 1) {
                    // The new URL is written to the login account and UserDataManager and returned
                    // as data[0]; with an empty URL no callback is made.
                    if (!TextUtils.isEmpty(headUrl)) {
                        mAccount.setAvatar(headUrl);
                        TTKVodConfig.setLoginAccount(mAccount);
                        UserDataManager.getInstance().updateUserData(TTKVodConfig.getLoginAccount());
                        if (listener != null) {
                            listener.onResponse(true, headUrl);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onResponse(false, basicRes);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (listener != null) {
                    BaseEntity baseEntity = new BaseEntity();
                    baseEntity.setErr_str(errorMsg);
                    listener.onResponse(false, baseEntity);
                }
            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }

    @Override
    public void logout() {
        // Delegates entirely to UserHelper, passing no callback.
        UserHelper.logout(null);
    }

    @Override
    public void setNewName(String nickName) {
        // Local update only, no request is made here; it needs mAccount already loaded and keeps
        // UserDataManager and the login account in step with it.
        mAccount.setNickname(nickName);
        UserDataManager.getInstance().updateUserData(mAccount);
        TTKVodConfig.setLoginAccount(mAccount);
    }

    @Override
    public void setNewPhone(String phone) {
        // Same local write-through as setNewName, for the phone number.
        mAccount.setPhone(phone);
        UserDataManager.getInstance().updateUserData(mAccount);
        TTKVodConfig.setLoginAccount(mAccount);
    }
}
