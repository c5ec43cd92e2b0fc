/*
 * Sends the user-account, growth-value, ranking and feedback requests to the server. Each method
 * fills a parameter map and builds an address through LorviNexUrl from a random USER_URLS or
 * OTHER_URLS base plus an action. The action comes either from the FuncationHandler in the dynamic
 * configuration or from a fixed index.php path. The address goes to the inherited request helpers
 * together with the entity class the reply is parsed into, and some methods wrap the caller's
 * listener to parse or react to the reply before forwarding it. The shared instance and the static
 * funcationHandler are both set in getInstance, so getInstance must run before any method that
 * reads funcationHandler.
 */
package com.lorvinex.http;

import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.AdRankUserData;
import com.lorvinex.entity.AddScoreData;
import com.lorvinex.entity.AvatarData;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.CheckVerify;
import com.lorvinex.entity.FeedbackData;
import com.lorvinex.entity.FuncationHandler;
import com.lorvinex.entity.LoginData;
import com.lorvinex.entity.LvListData;
import com.lorvinex.entity.RankData;
import com.lorvinex.entity.RegisterData;
import com.lorvinex.entity.TtkFansData;
import com.lorvinex.entity.UserDataRes;
import com.lorvinex.entity.UserLvInfoData;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.home.UserFragment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 用户相关的接口 包含注册 找回密码 修改昵称头像 获取信息 修改密码 手机绑定
 *
 */
public class UserHttpManager extends XyHttpManage {

    /**
     * Only getInstance sets funcationHandler, so an instance built here directly relies on
     * getInstance having already run.
     */
    public UserHttpManager(TTKApplication mApplication) {
        super(mApplication);
    }

    /**
     * Growth-value types sent as type by addLvGrowth, which adds a duration only for LV_TYPE_PLAY
     * (1).
     */
    public static final int LV_TYPE_PLAY = 1;//播放时长
    public static final int LV_TYPE_COMM = 2;//评论
    public static final int LV_TYPE_FAV = 3;//收藏
    public static final int LV_TYPE_SHARE = 4;//分享
    public static final int LV_TYPE_APP = 5;//app分享

    public static final int SHARE_TYPE_MOVIE = 1;//分享影视
    public static final int SHARE_TYPE_SP = 2;
    public static final int SHARE_TYPE_IPAD = 3;//平板电脑
    public static final int SHARE_TYPE_PC = 4;//电脑
    public static final int SHARE_TYPE_APP = 5;//应用app
    public static final int SHARE_TYPE_LIVE = 6;//直播

    private static UserHttpManager mInstance;
    /**
     * Read once, when the first instance is created; later calls reuse it. uploadAvatar reads the
     * handler from the configuration on every call instead of using this field.
     */
    private static FuncationHandler funcationHandler;//对应的actionhandler 用于拼接action


    public static UserHttpManager getInstance() {
        // The instance is created lazily on the first call, using the inherited static
        // mApplication as it is at that moment.
        if (mInstance == null) {
            mInstance = new UserHttpManager(mApplication);
            funcationHandler = TTKVodConfig.getDynamicConfig().getFunction_handler();
        }
        return mInstance;
    }

    /***
     * 登录
     *
     * @param phone
     * @param pwd
     * @param deviceId      设备ID
     * @param listener
     */
    public void login(String phone, String pwd, String deviceId, int login_type, final OnHttpResponseListener listener) {
        // Phone and password go in the POST body under the keys p1 and p2, and the reply is parsed
        // into LoginData.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("p1", phone);
        paramsMap.put("p2", pwd);
        paramsMap.put("registration_id", deviceId);
        paramsMap.put("login_type", login_type);

        String url = LorviNexUrl.getActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getLogin());
        requestPostHttp(paramsMap, LoginData.class, url, listener);
    }

    public void login(String phone, String pwd, int login_type, final OnHttpResponseListener listener) {
        // Sends an empty registration_id when the caller has no device id.
        login(phone, pwd, "", login_type, listener);
    }

    /**
     * 退出登录
     *
     * @param listener
     */
    public void logout(final OnHttpResponseListener listener) {
        String url = LorviNexUrl.getActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getLogout());
        getStringRequest(Request.Method.GET, url, listener);
        requestBaseEntity(url, listener);
    }

    /**
     * @param phone
     * @param pwd
     * @param verify
     * @param deviceId
     * @param listener
     */
    public void register(String phone, String pwd, String verify, String deviceId, final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        paramsMap.put("password", pwd);
        paramsMap.put("verify", verify);
        paramsMap.put("registration_id", deviceId);

        String url = LorviNexUrl.getActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getRegister());
        requestPostHttp(paramsMap, RegisterData.class, url, listener);
    }

    /**
     * @param oldpassword
     * @param newpassword
     * @param listener
     */
    public void updatePassword(String oldpassword, String newpassword, final OnHttpResponseListener listener) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("oldPwd", oldpassword);
        paramsMap.put("pwd", newpassword);

        String url = LorviNexUrl.getActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getUpdate_password());
        // Only the key names are printed, not the password values.
        System.out.println("paramsMap = " + paramsMap.keySet().toString());
        // This helper takes a String map and an explicit method, whereas requestPostHttp takes an
        // Object map and a reply class.
        requestBaseEntity(Request.Method.POST, paramsMap, url, listener);
    }

    /**
     * @param phone
     * @param verify
     * @param listener
     */
    public void checkVerify(String phone, String verify, final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        paramsMap.put("verify", verify);

        // Phone and code travel in the query string of a GET; with the keys sorted, the suffix is
        // &phone=...&verify=....
        String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getCheck_verify(), paramsMap);
        requestGetHttp(CheckVerify.class, url, listener);
    }

    /**
     * 修改用户基本信息接口
     *
     * @param nickname 昵称 不修改传空
     * @param avatar   头像 不修改传空
     * @param listener
     */
    public void updateUserBasic(String nickname, String avatar, final OnHttpResponseListener listener) {
        Map<String, String> paramsMap = new HashMap<>();
        // Both edits travel as one JSON string under fields rather than as separate form values.
        paramsMap.put("fields", makeUpdateUserBasicFields(nickname, avatar));

        String url = LorviNexUrl.getActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getUpdate_user_info());
        System.out.println("paramsMap = " + paramsMap.toString());
        requestBaseEntity(Request.Method.POST, paramsMap, url, listener);
    }

    /***
     * 拼接传给后台的fields
     *
     * @param nickname 昵称 不修改传空
     * @param avatar   头像 不修改传空
     * @return
     */
    private String makeUpdateUserBasicFields(String nickname, String avatar) {
        // Empty or null arguments are left out. For example, nickname Tom with no avatar gives
        // {"nickname":"Tom"}, and two empty values give {}. If a JSONException is thrown, the
        // result stays an empty string.
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(nickname))
                jsonObject.put("nickname", nickname);
            if (!TextUtils.isEmpty(avatar))
                jsonObject.put("avatar", avatar);

            result = jsonObject.toString();
        } catch (JSONException e) {
        }
        return result;
    }


    public void getUserDataDetail(int id, final OnHttpResponseListener listener) {

        Map<String, Object> paramsMap = LorviNexUrl.getParamsMap();
        paramsMap.put("id", id);
        // fields is sent empty here, whereas getUserDataBasic asks for id,avatar,nickname.
        paramsMap.put("fields", "");

        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getGet_user_info(), paramsMap);
        // The request delivers the raw reply text. This wrapper parses it into UserDataRes through
        // TTKVodConfig.pareData together with the url, and turns any parse failure into onError
        // with the exception message.
        OnHttpResponseListener userListener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object t, boolean readCache) {
                try {
                    UserDataRes user = TTKVodConfig.pareData(url, String.valueOf(t), UserDataRes.class);
                    if (listener != null) {
                        listener.onSucces(user, readCache);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null) {
                    listener.onError(msg);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null) {
                    listener.onNetDisconnect();
                }
            }
        };
        // Goes through requestCacheHttp with the url, whereas getUserDataBasic uses requestHttp.
        LorviNexStringRequest cacheRequest = getStringRequest(Request.Method.GET, url, userListener);
        requestCacheHttp(cacheRequest, userListener, url);

    }

    /**
     * @param id       要获取的用户id
     * @param listener
     */
    public void getUserDataBasic(int id, final OnHttpResponseListener listener) {//获取用户基本数据包括昵称头像

        Map<String, Object> paramsMap = LorviNexUrl.getParamsMap();
        paramsMap.put("id", id);
        // With the keys sorted, id 5 gives the query &fields=id%2Cavatar%2Cnickname&id=5, because
        // URLEncoder turns each comma into %2C.
        paramsMap.put("fields", "id,avatar,nickname");

        final String url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getGet_user_info(), paramsMap);
        // Same parsing wrapper as in getUserDataDetail, so the caller receives a UserDataRes or an
        // error message.
        OnHttpResponseListener userListener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object t, boolean readCache) {
                try {
                    UserDataRes user = TTKVodConfig.pareData(url, String.valueOf(t), UserDataRes.class);
                    if (listener != null) {
                        listener.onSucces(user, readCache);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null) {
                    listener.onError(msg);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null) {
                    listener.onNetDisconnect();
                }
            }
        };
        LorviNexStringRequest request = getStringRequest(Request.Method.GET, url, userListener);
        requestHttp(request, userListener);
    }


    /***
     * 提交用户反馈
     *
     * @param types
     * @param model
     * @param os
     * @param contact
     * @param msg
     * @param listener
     */
    public void feedback(String types, String model, String os, String contact, String msg, final OnHttpResponseListener listener) {
        // The five fields are posted as a String map to the feedback action of the OTHER_URLS
        // group.
        Map<String, String> params = new HashMap<>();
        params.put("types", types);
        params.put("model", model);
        params.put("os", os);
        params.put("contact", contact);
        params.put("msg", msg);
        String url = LorviNexUrl.getActionUrl(LorviNexUrl.OTHER_URLS, funcationHandler.getOther().getFeedback_add());
        requestBaseEntity(Request.Method.POST, params, url, listener);
    }


    /**
     * 更新设备ID
     */
    public void updateUserDeviceId() {
        Map<String, Object> paramsMap = new HashMap<>();
        // The device id is read from TTKVodConfig under device_id and sent in the query string.
        paramsMap.put("registration_id", TTKVodConfig.getStringByKey("device_id"));
        String bindPhoneUrl = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getUpdate_user_deviceId(), paramsMap);

        // All three callbacks are empty, so the app reacts the same way to success, error and
        // disconnection.
        requestBaseEntity(bindPhoneUrl, new OnHttpResponseListener() {

            @Override
            public void onNetDisconnect() {
            }

            @Override
            public void onSucces(Object t, boolean isCache) {
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param phone    要绑定的手机号
     * @param code     验证码
     * @param password 密码
     * @param listener
     */

    public void bindPhone(String phone, String code, String password, final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        // The password goes in the POST body, while the phone and verification code go in the
        // query string of the same request.
        Map<String, Object> passMap = new HashMap<>();
        passMap.put("pwd", password);
        paramsMap.put("phone", phone);
        paramsMap.put("verify", code);

        String bindPhoneUrl = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getBind_phone(), paramsMap);
        requestPostHttp(passMap, BaseEntity.class, bindPhoneUrl, listener);
    }

    /**
     * 找回密码
     *
     * @param phone
     * @param verifyKey
     * @param newPwd
     * @param listener
     */
    public void findPassword(String phone, String verifyKey, String newPwd, final OnHttpResponseListener listener) {

        // Unlike in bindPhone, every value here goes in the POST body.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        paramsMap.put("verify", verifyKey);
        paramsMap.put("newPwd", newPwd);
        String findPassword = LorviNexUrl.getActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getFind_pwd());
        requestPostHttp(paramsMap, BaseEntity.class, findPassword, listener);
    }

    /**
     * 判断该手机号是否被绑定
     *
     * @param phone
     * @param listener
     */
    public void isPhoneBind(String phone, final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        // The phone is sent in the query string of a GET, and the reply is parsed into BaseEntity.
        String isBind = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, funcationHandler.getUser().getIs_bind(), paramsMap);
        requestGetHttp(BaseEntity.class, isBind, listener);
    }

    /**
     * 获取反馈留言页面
     *
     * @param pageid   页码
     * @param pagesize 每页数量
     * @param listener
     */
    public void getFeedbackMessage(int pageid, int pagesize, final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("pageid", pageid);
        paramsMap.put("pagesize", pagesize);
        // This serviceChat action, like the ones below, is a fixed path appended to an OTHER_URLS
        // base rather than taken from funcationHandler.
        String getMessage = LorviNexUrl.getParamActionUrl(LorviNexUrl.OTHER_URLS, "index.php?c=serviceChat&a=get", paramsMap);
        requestGetHttp(FeedbackData.class, getMessage, listener);
    }

    /**
     * 提交用户反馈
     *
     * @param model
     * @param os
     * @param app_version
     * @param msg
     * @param listener
     */
    public void sendFeedback2(String model, String os, String app_version, String msg, String movie_name, int movie_id, final OnHttpResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("model", model);
        params.put("os", os);
        params.put("app_version", app_version);
        params.put("msg", msg);

        final String url = LorviNexUrl.getActionUrl(LorviNexUrl.OTHER_URLS, "index.php?c=serviceChat&a=add");
        try {
            // A positive movie_id sends {"type":1,"source_id":id}, while zero or a negative id
            // sends {"type":2,"name":movie_name}. If building the JSON throws, extra is left out
            // and the other fields are still posted.
            if (movie_id > 0) {
                //影片反馈
                JSONObject json = new JSONObject();
                json.put("type", 1);
                json.put("source_id", movie_id);
                params.put("extra", json.toString());
            } else {
                JSONObject json = new JSONObject();
                json.put("type", 2);
                json.put("name", movie_name);
                params.put("extra", json.toString());
            }
        } catch (Exception e) {
        }

        requestPostHttp(params, BaseEntity.class, url, listener);
    }

    /***
     * 清空反馈留言
     *
     * @param listener
     */
    public void clearFeedbackMessage(final OnHttpResponseListener listener) {
        String clearMessage = LorviNexUrl.getActionUrl(LorviNexUrl.OTHER_URLS, "index.php?c=serviceChat&a=clear");
        // Clearing is a parameterless GET whose reply is parsed into BaseEntity.
        requestGetHttp(BaseEntity.class, clearMessage, listener);
    }

    /**
     * 获取我的收藏数量
     *
     * @param listener
     */
    public void getFavNum(final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fields", "fav_num");
        // Uses the same center action as getUserLvInfo, but is limited to fav_num and does not use
        // the cached helper.
        String getFavum = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=user&a=center", paramsMap);
        requestGetHttp(UserLvInfoData.class, getFavum, listener);
    }

    /**
     * 获取用户等级信息
     *
     * @param listener
     */
    public void getUserLvInfo(final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fields", "");
        String getUserLV = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=user&a=center", paramsMap);
        // Uses the cached helper, with fields left empty.
        requestGetCacheHttp(UserLvInfoData.class, getUserLV, listener);
    }

    /**
     * 获取成长值明细列表
     *
     * @param max_id   列表数据之后 id
     * @param listener
     */
    public void userLvList(int max_id, final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("max_id", max_id);
        String getLvList = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=growth&a=list", paramsMap);

        requestGetHttp(LvListData.class, getLvList, listener);
    }


    /**
     * 获取最后一个打榜的用户信息
     *
     * @param listener
     */
    public void getLastTtkFans(final OnHttpResponseListener listener) {
        // A null map makes getParamActionUrl return just the base plus the action, with no extra
        // query pairs.
        String getLastTtkFans = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=other&a=getLastTtkFan", null);
        requestGetHttp(TtkFansData.class, getLastTtkFans, listener);
    }

    /**
     * 获取打榜排行列表
     *
     * @param listener
     */
    public void getAdRankList(final OnHttpResponseListener listener) {
        String adRankList = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=other&a=ttkFansSortList", null);
        requestGetCacheHttp(AdRankUserData.class, adRankList, listener);
    }

    /**
     * 添加打榜
     *
     * @param listener
     */
    public void addAdRank(final OnHttpResponseListener listener) {
        String addRank = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=other&a=ttkFansUp", null);
        requestGetHttp(BaseEntity.class, addRank, listener);
    }

    /***
     * 添加成长值
     *
     * @param type    成长值类型 1=播放 2=评论 3=收藏 4=分享 5=app分享
     * @param time    播放视频时的播放时长，秒 (仅播放类型时发送)
     * @param listener
     */
    public void addLvGrowth(int type, int time, int target_type, int target_id, String target_name, final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("type", type);
        paramsMap.put("target_id", target_id);
        paramsMap.put("target_type", target_type);
        // A null or empty target_name is sent as an empty string.
        paramsMap.put("target_name", TextUtils.isEmpty(target_name) ? "" : target_name);
        if (type == 1) {
            paramsMap.put("duration", time);
        }
        // time is the current Unix time in seconds, cast to int.
        paramsMap.put("time", (int) (System.currentTimeMillis() / 1000));

        String url = "";
        Map<String, Object> dataMap = new HashMap<>();
        System.out.println("添加成长值 = " + paramsMap.toString());
        try {
            // The whole map is posted as one JSON string under data; for example, a 120-second
            // play holds type 1, duration 120 and the target fields. If this step throws, the
            // exception is printed and url stays empty.
            dataMap.put("data", new JSONObject(paramsMap).toString());
            url = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=growth&a=add", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OnHttpResponseListener onHttpResponseListener = new OnHttpResponseListener() {

            @Override
            public void onSucces(Object t, boolean isCache) {
                // The cast relies on the reply having been parsed as AddScoreData, the class
                // passed below. When s is 1, UserFragment.saveIsFavChange runs before the caller
                // is told.
                AddScoreData baseEntity = (AddScoreData) t;
                if (baseEntity.getS() == 1) {
                    UserFragment.saveIsFavChange();
                }
                if (listener != null) {
                    listener.onSucces(t, isCache);
                }
            }

            @Override
            public void onError(String msg) {
                if (listener != null) {
                    listener.onError(msg);
                }
            }

            @Override
            public void onNetDisconnect() {
                if (listener != null) {
                    listener.onNetDisconnect();
                }
            }
        };
        requestPostHttp(dataMap, AddScoreData.class, url, onHttpResponseListener);
    }

    /**
     * 获取排行榜
     *
     * @param listener
     */
    public void getRankList(final OnHttpResponseListener listener) {
        String getLastTtkFans = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, "index.php?c=growth&a=topList", null);
        // Cached GET whose reply is parsed into RankData.
        requestGetCacheHttp(RankData.class, getLastTtkFans, listener);
    }

    public void authCode(String phone, final OnHttpResponseListener listener) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);


        // This address is fixed in the code rather than chosen from the configured USER_URLS
        // bases. Only the URL-encoded phone is added to it.
        String authCodeAction = "http://203.0.113.10:1317/index.php?c=user&a=send&phone=" + URLEncoder.encode(String.valueOf(phone));
        requestGetHttp(BaseEntity.class, authCodeAction, listener);
    }

    /**
     * 上传头像
     *
     * @param base64ImgString 图片base64 字符串
     * @param listener
     */
    public Request uploadAvatar(String base64ImgString, final OnHttpResponseListener listener) {
        Map<String, Object> parmasMap = new HashMap<>();
        // The base64 image goes in the POST body under img, and the address carries no extra query
        // pairs.
        parmasMap.put("img", base64ImgString);
        String uploadAvatar = LorviNexUrl.getParamActionUrl(LorviNexUrl.USER_URLS, TTKVodConfig.getDynamicConfig().getFunction_handler().getUser().getUploadAvatar(), null);
        // The Request produced by requestPostHttp is returned to the caller.
        return requestPostHttp(parmasMap, AvatarData.class, uploadAvatar, listener);
    }
}
