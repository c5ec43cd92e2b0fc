package com.lorvinex.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.push.ADPushBody;
import com.lorvinex.entity.push.PushMessage;
import com.lorvinex.sql.model.PushModel;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.info.MovieBaseActivity;
import com.lorvinex.ttkvod.message.MyMessageActivity;
import com.lorvinex.ttkvod.setting.ServerInActivity;
import com.lorvinex.ttkvod.subject.TopicDetailActivity;
import com.lorvinex.ttkvod.usercomment.UserCommentAcitivty;
import com.lorvinex.ttkvod.web.WebActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPushHelper
{

    private static final String TAG = "AppPushHelper";

    public static final String COMM_NUM = "comm_num";

    /**
     * msgBody is JSON with an "en" event name and a "data" string. Any exception is logged and the
     * push is dropped.
     */
    public static void appPush(String title, String msgBody)
    {
        L.d(TAG, "推送内容："+msgBody);
        try
        {
            String event = getEvent(msgBody);
            String dataString = getDataJsonString(msgBody);
            PushMessage message = null;
            // Events mapping to no type 1 to 6 leave message null, so nothing is stored or posted.
            switch (PushMessage.getPushType(event))
            {
                case PushMessage.PUSH_TYPE_MOVIE_COMMENT:
                    message = new PushMessage(PushMessage.PUSH_TYPE_MOVIE_COMMENT, event, getSummary(msgBody));
                    break;
                case PushMessage.PUSH_TYPE_UPDATE_MSG:
                    message = new PushMessage(PushMessage.PUSH_TYPE_UPDATE_MSG, event, getSummary(msgBody));
                    break;
                case PushMessage.PUSH_TYPE_SYSTEM_MSG:
                    message = new PushMessage(PushMessage.PUSH_TYPE_SYSTEM_MSG, event, getSummary(msgBody));
                    break;
                case PushMessage.PUSH_TYPE_SHOW_AD:
                    // Type 4 needs "data" to be JSON with an int "time"; otherwise the exception
                    // aborts the whole push.
                    JSONObject obj = new JSONObject(dataString);
                    int time = obj.getInt("time");
                    ADPushBody body = new ADPushBody(time);
                    message = new PushMessage(PushMessage.PUSH_TYPE_SHOW_AD, event, getSummary(msgBody));
                    message.setPushBody(body);
                    break;
                case PushMessage.PUSH_SERVER_CHAT:
                case PushMessage.PUSH_NOTIFY:
                    int type = PushMessage.getPushType(event);
                    message = new PushMessage(type, event, getSummary(msgBody));
                    break;
            }
            if (message != null)
            {
                // chat messages (types 5 and 6) are stored even without a logged-in user
                if (TTKVodConfig.getUserId() != 0 || message.getType() == PushMessage.PUSH_SERVER_CHAT || message.getType() == PushMessage.PUSH_NOTIFY) {

                    String extra = makeExtra(dataString);
                    message.setExtra(extra);
                    message.setTime((int) (System.currentTimeMillis() / 1000));
                    // Messages are stored under the current user id, which is 0 for chat messages
                    // received while logged out.
                    PushModel model = new PushModel(TTKApplication.getInstance(), TTKVodConfig.getUserId());

                    // The unread count for this type goes up by one: 3 stored becomes 4.
                    int num = model.getUnreadCount(message.getType());
                    num += 1;
                    message.setUnreadNum(num);
                    model.updataMessage(message);
                    // Subscribers get the message only after it has been stored.
                    EventBus.getDefault().post(message);
                }
            }
        } catch (Exception e)
        {
            Log.e(TAG, TAG, e);
        }

    }

    /**
     * extras is JSON like {"open_activity":{"type":..., "data":"<json string>"}}; type picks the
     * screen to open.
     */
    public static void handlePushNotification(Context context, String title, String msgBody, String extras)
    {
        Intent intent = new Intent();
        PushExtra pushExtra = new PushExtra(extras);
        switch (pushExtra.getType())
        {
            case PushExtra.TYPE_MOVIE:
                int movieId = Integer.parseInt(String.valueOf(pushExtra.getDataMap().get(PushExtra.KEY_MOVIE_ID)));
                // A non-positive id returns without starting anything.
                if (movieId > 0) {
                    intent.setClass(context, MovieBaseActivity.class);
                    intent.putExtra("movieId", movieId);
                } else {
                    return;
                }
                break;
            case PushExtra.TYPE_SYSTEM:
                intent.setClass(context, MyMessageActivity.class);
                intent.setAction("action_msg_system");
                break;
            case PushExtra.TYPE_SP:
                int spId = Integer.parseInt(String.valueOf(pushExtra.getDataMap().get(PushExtra.KEY_SP_ID)));
                if (spId > 0) {
                    intent.setClass(context, TopicDetailActivity.class);
                    intent.putExtra("topic_id", spId);
                } else {
                    return;
                }
                break;
            case PushExtra.TYPE_UPDATE:
                intent.setClass(context, MyMessageActivity.class);
                intent.setAction("action_msg_update");
		break;
            case PushExtra.TYPE_APP:
                Map<String, Object> dataMap = pushExtra.getDataMap();
                // A missing key becomes the string "null" through String.valueOf, so only an
                // explicitly empty pkg takes the web branch here.
                String packageName = String.valueOf(dataMap.get("pkg"));
                String webUrl = String.valueOf(dataMap.get("webUrl"));

                try {
                    if (TextUtils.isEmpty(packageName)) {
                        intent.setClass(context, WebActivity.class);
                        intent.putExtra("url", webUrl);
                    } else {
                        if (ShareMenu.isInstalled(context, packageName)) {
                            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                            // An installed package with no launch intent falls back to the web
                            // page.
                            if (intent == null) {
                                intent = new Intent();
                                intent.setClass(context, WebActivity.class);
                                intent.putExtra("url", webUrl);
                            } else {
                                context.startActivity(intent);
                            }
                        } else {
                            intent.setClass(context, WebActivity.class);
                            intent.putExtra("url", webUrl);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case PushMessage.EVENT_MOVIE_COMMENT:
                intent.setClass(context, UserCommentAcitivty.class);
                break;
            case PushMessage.EVENT_SERVER_CHAT:
                intent.setClass(context, ServerInActivity.class);
                break;
            default:
                break;
        }
        // Needed because the activity is started from the application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TTKApplication.getInstance().startActivity(intent);
    }

    private static String getSummary(String msgBody)
    {
        if (TextUtils.isEmpty(msgBody)) return "";
        return "";
    }

    /**
     * Returns data without its "summary" key, or "" when data is empty or not valid JSON.
     */
    private static String makeExtra(String data)
    {
        String extra = "";
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                obj.remove("summary");
                extra = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extra;
    }

    /**
     * Returns "" for an empty or unparsable body or a missing "data" key.
     */
    private static String getDataJsonString(String msgBody)
    {
        if (TextUtils.isEmpty(msgBody)) return "";
        String dataString = "";
        try
        {
            JSONObject jsonObject = new JSONObject(msgBody);
            dataString = jsonObject.getString("data");
            if (TextUtils.isEmpty(dataString)) dataString = "";
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dataString;
    }

    /**
     * Returns "" for an empty or unparsable body or a missing "en" key.
     */
    private static String getEvent(String msgBody)
    {
        String dataString = "";
        if (!TextUtils.isEmpty(msgBody)) {
            try
            {
                JSONObject jsonObject = new JSONObject(msgBody);
                dataString = jsonObject.getString("en");
                if (TextUtils.isEmpty(dataString)) dataString = "";
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return dataString;
    }


    /**
     * Bumps a per-user counter: user 42 increments key "comm_num42". Does nothing when the user id
     * is 0.
     */
    public static void initCommentPush() {
        if (TTKVodConfig.getUserId() != 0) {
            TTKVodConfig.setIntByKey(AppPushHelper.COMM_NUM + TTKVodConfig.getUserId(), TTKVodConfig.getIntByKey(AppPushHelper.COMM_NUM + TTKVodConfig.getUserId()) + 1);
        }
    }
    public static class PushExtra
    {
        public static final String TYPE_MOVIE = "movie";
        public static final String TYPE_SP = "sp";
        public static final String TYPE_SYSTEM = "announcement";
        public static final String TYPE_APP = "ad_app";
        public static final String TYPE_UPDATE = "favorite_movie_update";
        public static final String KEY_MOVIE_ID = "movie_id";
        public static final String KEY_SP_ID = "sp_id";

        private String type;
        private String data;
        private Map<String, Object> mDataMap;

        /**
         * On a parse failure, type and data stay null.
         */
        public PushExtra(String open)
        {
            try
            {
                JSONObject obj = new JSONObject(open);
                JSONObject activityObj = obj.getJSONObject("open_activity");
                if (!activityObj.isNull("type"))
                {
                    setType(activityObj.getString("type"));
                }
                if (!activityObj.isNull("data"))
                {
                    setData(activityObj.getString("data"));
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        private void setData(String data)
        {
            this.data = data;
        }

        /**
         * Built lazily and cached. A parse failure caches an empty map, so later calls do not
         * retry.
         */
        public Map<String, Object> getDataMap()
        {
            if (mDataMap == null)
            {
                mDataMap = new HashMap<>();
                try
                {
                    JSONObject obj = new JSONObject(data);
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        mDataMap.put(key, obj.get(key));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return mDataMap;
        }
    }
}
