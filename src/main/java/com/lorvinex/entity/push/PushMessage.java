/*
 * Stored push message, mapped to the push_message table through the @Table and @Column
 * annotations, with the type column marked as a non-autoincrement id. Static helpers turn an
 * incoming event string into a numeric push type and a display title. The raw extra JSON is kept
 * as a string. It is turned into a PushBody lazily, on the first getPushBody call, and only
 * comment pushes get a parsed body.
 */
package com.lorvinex.entity.push;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinex.sql.Column;
import com.lorvinex.sql.Id;
import com.lorvinex.sql.Table;

@Table(name = PushMessage.TABLE_NAME)
public class PushMessage {

    public static final String EVENT = "event";
    /**
     * 电影评价
     */
    public static final String EVENT_MOVIE_COMMENT = "comment";
    /**
     * 收藏更新*/
    public static final String EVENT_UPDATE_MSG = "favorite_movie_update";
    /**
     * 系统消息*/
    public static final String EVENT_SYSTEM_MSG = "announcement";
    /**
     * 广告消息
     */
    public static final String EVENT_SHOW_AD = "show_ad";
    /**
     * 后台主动给用户聊天信息
     */
    public static final String EVENT_SERVER_CHAT = "service_chat";
    /**
     * 通知消息
     */
    public static final String EVENT_NOTIFY = "notify";
    /**
     * 电影评价通知
     */
    public static final int PUSH_TYPE_MOVIE_COMMENT = 1;
    /**
     * 追剧更新提醒
     */
    public static final int PUSH_TYPE_UPDATE_MSG = 2;
    /**
     * 系统消息
     */
    public static final int PUSH_TYPE_SYSTEM_MSG = 3;
    /**
     * 广告消息
     */
    public static final int PUSH_TYPE_SHOW_AD = 4;
    /**
     * 客服消息推送
     */
    public static final int PUSH_SERVER_CHAT = 5;
    /**
     * 系统通知
     */
    public static final int PUSH_NOTIFY = 6;

    @Column(name = "time")
    private int time;

    @Column(name = "summary")
    private String summary;

    /**
     * The id is the push type itself rather than a generated key, so it has to be set before the
     * row is stored.
     */
    @Column(name = "type")
    @Id(autoincrement = false)
    private int type;

    @Column(name = "extra")
    private String extra;

    /**
     * The Java field is named en, but it is stored under the "event" column, matching the EVENT
     * constant.
     */
    @Column(name = "event")
    private String en;

    @Column(name = "unread_num")
    private int unreadNum;

    private PushBody pushBody;

    public static final String TITLE_COMMENT = "评论";
    public static final String TITLE_UPDATE = "更新消息";
    public static final String TITLE_AD = "广告消息";
    public static final String TITLE_SYSTEM = "系统消息";
    public static final String TITLE_NOTIFY = "系统通知";
    public static final String TITLE_SERVER_CHAT = "客服消息";
    public static final String SUMMARY = "summary";
    public static final String TYPE = "type";
    public static final String UNREAD_NUM = "unread_num";
    public static final String TIME = "time";
    public static final String EXTRA = "extra";
    public static final String TABLE_NAME = "push_message";

    public PushMessage() {

    }

    /**
     * Leaves time, extra and unreadNum at their defaults (0 or null), so a body cannot be parsed
     * until extra is set.
     */
    public PushMessage(int type, String en, String summary) {
        this.en = en;
        this.summary = summary;
        this.type = type;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * While pushBody is null, each call runs initBody again. When extra is empty or the type has
     * no body class, every call returns null.
     */
    public PushBody getPushBody() {
        if (pushBody == null) {
            initBody();
        }
        return pushBody;
    }

    public void setPushBody(PushBody pushBody) {
        this.pushBody = pushBody;
    }

    /**
     * Only PUSH_TYPE_MOVIE_COMMENT is parsed. Gson fills fields by name: type 1 with extra
     * {"commid":42} yields a CommentPushBody whose getCommid returns 42. If the JSON is malformed,
     * Gson throws, and the exception propagates out of getPushBody.
     */
    private void initBody() {
        if (!TextUtils.isEmpty(extra)) {
            switch (type) {
                case PUSH_TYPE_MOVIE_COMMENT:
                    Gson gson = new Gson();
                    pushBody = gson.fromJson(extra,CommentPushBody.class);
                    break;
            }
        }
    }

    /**
     * 获取推送类型
     */
    public static int getPushType(String type) {
        // A switch on a String throws NullPointerException for null input. For example,
        // "announcement" maps to PUSH_TYPE_SYSTEM_MSG, which is 3.
        switch (type) {
            case EVENT_MOVIE_COMMENT:
                return PUSH_TYPE_MOVIE_COMMENT;
            case EVENT_UPDATE_MSG:
                return PUSH_TYPE_UPDATE_MSG;
            case EVENT_SYSTEM_MSG:
                return PUSH_TYPE_SYSTEM_MSG;
            case EVENT_SHOW_AD:
                return PUSH_TYPE_SHOW_AD;
            case EVENT_SERVER_CHAT:
                return PUSH_SERVER_CHAT;
            case EVENT_NOTIFY:
                return PUSH_NOTIFY;
        }
        // Any event string not listed above maps to -1.
        return -1;
    }

    /**
     * 获取推送标题
     */
    public static String getPushTitle(String type) {
        // Only the comment, update and system events get a title. show_ad, service_chat, notify
        // and any unknown string return the empty string, and null throws NullPointerException.
        String title = "";
        switch (type) {
            case EVENT_MOVIE_COMMENT:
                title = TITLE_COMMENT;
                break;
            case EVENT_UPDATE_MSG:
                title = TITLE_UPDATE;
                break;
            case EVENT_SYSTEM_MSG:
                title = TITLE_SYSTEM;
                break;
        }
        return title;
    }
}
