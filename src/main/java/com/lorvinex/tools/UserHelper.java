/*
 * Handles account sign-in state: it sends login, register and logout requests through
 * UserHttpManager, and on a good reply writes the account, session key and credentials into
 * TTKVodConfig, updates UserDataManager and posts a LoginEventMessage on EventBus for other
 * screens. autoLogin replays the credentials saved by saveLoginUserData, reading account and
 * password or open id and access token by the stored login type, so the two must use the same
 * keys. After a login, requestUserHis replaces the local history table with the server's list.
 * isLogin and isBindPhone read the same stored state to gate screens, and open the login or
 * phone-binding screen when asked.
 */
package com.lorvinex.tools;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.History;
import com.lorvinex.entity.ListHistory;
import com.lorvinex.entity.LoginData;
import com.lorvinex.entity.RegisterData;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.entity.event.LoginEventMessage;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.fav.FavActivity;
import com.lorvinex.ttkvod.gold.PlayTimeUtil;
import com.lorvinex.ttkvod.his.HistoryActivity;
import com.lorvinex.ttkvod.home.UserFragment;
import com.lorvinex.ttkvod.user.BindPhoneActivity;
import com.lorvinex.ttkvod.user.LoginActivity;

import org.greenrobot.eventbus.EventBus;

public class UserHelper {

    /**
     * Time in milliseconds of the last autoLogin attempt, shared across calls so that repeated
     * triggers within two seconds are dropped.
     */
    public static long longinTime;
    /**
     * Does nothing unless the autoLogin flag is set. If two calls come 1500 ms apart, the second
     * sees a gap under 2000 and returns before any request. The result goes to no listener, so
     * callers learn of a success only through the LoginEventMessage that login posts.
     */
    public static void autoLogin() {
        if (TTKVodConfig.getBooleanByKey("autoLogin")) {
            if(System.currentTimeMillis()-longinTime<2000){
                return;
            }
            // The time is stamped before the credentials are checked, so an attempt that stops on
            // empty credentials still opens a new two-second window.
            longinTime=System.currentTimeMillis();
            String deviceId = JPushHelper.getDevicesId();
            System.out.println("deviceId = " + deviceId);
            int loginType = TTKVodConfig.getLoginType();
            String username;
            String password;
            // Type 0 reads the keys written by the type-0 branch of saveLoginUserData, and any
            // other value reads the open id and access token written by its default branch.
            switch (loginType){
                case 0:
                    username = TTKVodConfig.getStringByKey("loginAccount");
                    password = TTKVodConfig.getStringByKey("loginPass");
                    break;
                default:
                    username = TTKVodConfig.getOpenId();
                    password = TTKVodConfig.getAccessToken();
                    break;
            }
            // No request is sent if either value is null or empty, since TextUtils.isEmpty treats
            // both alike.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
                return;
            login(username, password, loginType, deviceId, null);
        }

    }


    /**
     * Sends the credentials and device id, and the reply arrives in the callback. listener may be
     * null, and every branch checks it. Network errors and disconnects reach the listener as
     * onLogin(null) rather than onFail, so callers must treat a null account as a failure.
     */
    public static void login(final String userName, final String password,final int login_type,
                             String device_id, final OnLoginListener listener) {
        UserHttpManager.getInstance().login(userName, password, device_id, login_type, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object obj, boolean isCache) {
                LoginData data = (LoginData) obj;
                // A status other than 1 is a refusal: the server's error text goes to onFail and a
                // device id update is sent.
                if (data.getS() != 1) {
                    if (listener != null)
                        listener.onFail(data.getErr_str());
                    UserHttpManager.getInstance().updateUserDeviceId();
                } else {
                    // On success the account is saved to TTKVodConfig before requestUserHis runs,
                    // which opens the history table for TTKVodConfig.getUserId().
                    UserFragment.saveIsFavChange();
                    TTKAccount account = data.getD().getUserInfo();
                    UserDataManager.getInstance().updateUserData(account);
                    saveLoginUserData(account, userName, password, account.getKey(), true, login_type);
                    PlayTimeUtil.setLastKey();
                    EventBus.getDefault().post(new LoginEventMessage(true));
                    // History and favourites screens found in the application's activity map,
                    // which is keyed by simple class name, are finished.
                    if(TTKApplication.getInstance().getActivityMap().get(HistoryActivity.class.getSimpleName())!=null){
                        ((Activity)TTKApplication.getInstance().getActivityMap().get(HistoryActivity.class.getSimpleName())).finish();
                    }
                    if(TTKApplication.getInstance().getActivityMap().get(FavActivity.class.getSimpleName())!=null){
                        ((Activity)TTKApplication.getInstance().getActivityMap().get(FavActivity.class.getSimpleName())).finish();
                    }
                    requestUserHis();
                    TTKVodConfig.setLoginType(login_type);
                    if (listener != null)
                        listener.onLogin(account);
                }

            }

            @Override
            public void onError(String msg) {
                if (listener != null)
                    listener.onLogin(null);
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null)
                    listener.onLogin(null);
            }
        });
    }

    /**
     * Mirrors the server's history into the local HistoryModel table. Status 2 empties the table,
     * and a non-empty list replaces the table. An empty or missing list, an error or a disconnect
     * leaves the table as it was.
     */
    public static void requestUserHis(){
        final HistoryModel historyModel=new HistoryModel(TTKVodConfig.getConfigContext(),TTKVodConfig.getUserId());
        MovieManage.getInstance().getUserHistory(new OnHttpResponseListener() {
            @Override
            public void onSucces(Object obj, boolean isCache) {
                ListHistory history= (ListHistory) obj;
                if(history.getS()==2){
                    historyModel.clearTable();
                }else if(history.getD()!=null&&history.getD().getData()!=null&&history.getD().getData().size()!=0){
                    historyModel.clearTable();
                    // Entries with his_type 0 are skipped, so a list of 3 entries with one of type
                    // 0 leaves 2 rows.
                    for(History item :history.getD().getData()){
                        if(item.getHis_type()==0){
                            continue;
                        }
                        historyModel.insertHistory(item.getMovie_id(),item.getMovie_name(),item.getHis_type(),item.getDevice_type(),item.getDuration(),item.getSource_model()
                                ,item.getPosition(),item.getSource_id(),item.getSource_name(),item.getTime(),item.getNum(),item.getId());                    }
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

    /**
     * Clears the session locally first: it sends the device id update, saves a null account and
     * key with autoLogin off, and posts LoginEventMessage(false), all before the server call. The
     * listener hears onLogout only when the server answers with status 1. Errors and disconnects
     * are silent, but the local state is already cleared by then.
     */
    public static void logout(final OnLoginListener listener) {
        UserHttpManager.getInstance().updateUserDeviceId();
        // The four-argument overload is used here. With a null account it leaves the stored
        // account name and password keys unchanged.
        saveLoginUserData(null, null, null, false);
        EventBus.getDefault().post(new LoginEventMessage(false));
        UserHttpManager.getInstance().logout(new OnHttpResponseListener() {
            @Override
            public void onSucces(Object obj, boolean isCache) {
                BaseEntity entity = (BaseEntity) obj;
                if (entity.getS() == 1) {
                    if (listener != null)
                        listener.onLogout();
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


    /**
     * On success the account is built locally from the reply's id and key, with username used as
     * username, nickname and phone, and is saved as a type-0 login with autoLogin on. Unlike
     * login, it does not reload history or close screens. A disconnect reports onFail with an
     * empty message.
     */
    public static void register(final String username, final String password, String phone_verify,
                                String device_id, final OnLoginListener listener) {
        UserHttpManager.getInstance().register(username, password, phone_verify, device_id, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object obj, boolean isCache) {
                RegisterData data = (RegisterData) obj;
                if (data.getS() != 1) {
                    if (listener != null)
                        listener.onFail(data.getErr_str());
                } else {
                    RegisterData.RegisterDataD d = data.getD();
                    // A status 1 reply without a data block is treated as a failure: it is shown
                    // as a message and sent to onFail.
                    if (d == null) {
                        TTKVodConfig.showMsg("\u6ce8\u518c\u5931\u8d25");
                        if (listener != null)
                            listener.onFail("\u6ce8\u518c\u5931\u8d25");
                    } else {
                        TTKAccount account = new TTKAccount();
                        account.setId(d.getId());
                        account.setUsername(username);
                        account.setNickname(username);
                        account.setPhone(username);
                        account.setKey(d.getKey());
                        saveLoginUserData(account, username, password, d.getKey(), true, 0);
                        UserDataManager.getInstance().updateUserData(account);
                        EventBus.getDefault().post(new LoginEventMessage(true));
                        if (listener != null) {
                            listener.onRegister(account);
                        }
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null)
                    listener.onFail(msg);
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null)
                    listener.onFail("");
            }
        });
    }


    /**
     * Writes the session key, account and autoLogin flag. The name and password keys are written
     * only when account is non-null and username is non-empty, and they receive
     * account.getUsername() and the username argument.
     */
    public static void saveLoginUserData(TTKAccount account, String username, String key, boolean isAutoLogin) {
        TTKVodConfig.setSessionKey(key);
        TTKVodConfig.setLoginAccount(account);
        TTKVodConfig.setBooleanByKey("autoLogin", isAutoLogin);
        if (account!=null&&!TextUtils.isEmpty(username)) {
            TTKVodConfig.setStringByKey("loginAccount", account.getUsername());
            TTKVodConfig.setStringByKey("loginPass", username);
        }
    }
    /**
     * login type 0 stores account and password, any other type stores open id and access token
     * */
    public static void saveLoginUserData(TTKAccount account, String username, String password, String key, boolean isAutoLogin,int loginType) {
        // The key, account, flag and type are written in every case, so autoLogin later reads the
        // branch that matches this loginType.
        TTKVodConfig.setSessionKey(key);
        TTKVodConfig.setLoginAccount(account);
        TTKVodConfig.setBooleanByKey("autoLogin", isAutoLogin);
        TTKVodConfig.setLoginType(loginType);
        switch (loginType){
            case 0: // username password
                TTKVodConfig.setStringByKey("loginAccount", username);
                TTKVodConfig.setStringByKey("loginPass", password);
                break;
            default:
                TTKVodConfig.setOpenId(username);
                TTKVodConfig.setAccessToken(password);
                break;
        }

    }

    /**
     * Logged in means a stored account with an id above 0 plus a non-empty session key, so an
     * account with id 0 counts as logged out. When toLogin is true and an activity is given, the
     * login screen is started, and the method returns false without waiting for it.
     */
    public static boolean isLogin(BaseActivity baseActivity, boolean toLogin) {
        if (TTKVodConfig.getLoginAccount() == null || TextUtils.isEmpty(TTKVodConfig.getSessionKey())
                || TTKVodConfig.getLoginAccount().getId()<=0) {
            if (toLogin && baseActivity != null) {
                Intent intent = new Intent(baseActivity, LoginActivity.class);
                baseActivity.startActivity(intent);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the same test as the two-argument form, but starts the login screen for a result under
     * forResultCode so that the caller's onActivityResult can react.
     */
    public static boolean isLogin(BaseActivity baseActivity, boolean toLogin, int forResultCode) {
        if (TTKVodConfig.getLoginAccount() == null || TextUtils.isEmpty(TTKVodConfig.getSessionKey())
                || TTKVodConfig.getLoginAccount().getId()<=0) {
            if (toLogin && baseActivity != null) {
                Intent intent = new Intent(baseActivity, LoginActivity.class);
                baseActivity.startActivityForResult(intent, forResultCode);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only for a logged-in account with a non-empty phone. A logged-in account
     * without a phone opens the phone-binding screen whatever toLogin says. When the user is not
     * logged in, the login screen opens only if toLogin is true.
     */
    public static boolean isBindPhone(BaseActivity baseActivity,boolean toLogin) {
        boolean isBind = false;
        if (isLogin(baseActivity, toLogin)) {
            if (TextUtils.isEmpty(TTKVodConfig.getLoginAccount().getPhone())) {
                Intent intent = new Intent(baseActivity, BindPhoneActivity.class);
                baseActivity.startActivity(intent);
                isBind = false;
            } else {
                isBind = true;
            }
        }
        return isBind;
    }


    /**
     * These callbacks are called from the HTTP callbacks, after the method that started the
     * request has returned.
     */
    public interface OnLoginListener {
        public void onLogin(TTKAccount userInfo);

        public void onRegister(TTKAccount account);

        public void onLogout();

        public void onFail(String msg);

    }

    /**
     * Has empty bodies for every callback, so callers override only the ones they need.
     */
    public static class SimpleLoginListener implements OnLoginListener {

        @Override
        public void onLogin(TTKAccount userInfo) {

        }

        @Override
        public void onRegister(TTKAccount account) {

        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onFail(String msg) {

        }
    }
}
