/*
 * User account record that extends UserInfo and maps to the user_data table through Table and
 * Column annotations. It converts to and from JSON with Gson. The string constants name the
 * columns. Five fields carry a Column annotation; the rest, such as key, uid and the balance
 * counters, carry none. tojson and toUserinfo form the JSON round trip, and tojson blanks the key
 * on the way out.
 */
package com.lorvinex.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvinex.sql.Column;
import com.lorvinex.sql.Table;

@Table(name = "user_data")
public class TTKAccount extends UserInfo {
    /**
     * No annotation in this class uses AVATAR, NICKNAME or UID. The other names match the Column
     * annotations below, and TABLE_NAME repeats the Table name.
     */
    public static final String AVATAR = "avatar";
    public static final String NICKNAME = "nickname";
    public static final String TABLE_NAME = "user_data";
    public static final String ACCOUNT = "account";
    public static final String STATUS = "status";
    public static final String PHONE = "phone";
    public static final String REG_TIME = "reg_time";
    public static final String CACHE_TIME = "cache_time";
    public static final String UID = "uid";


    @Column(name = ACCOUNT)
    private String username;// 登录用户名
    @Column(name = STATUS)
    private int status;//用户状态 type(0:正常 1:封号 2:未绑定)
    @Column(name = PHONE)
    private String phone;// 电话
    @Column(name = REG_TIME)
    private int regtime;//注册时间
    @Column(name = CACHE_TIME)
    private int cacheTime;// 本地缓存的时间
    /**
     * Has no Column annotation, and tojson overwrites it with an empty string before serialising.
     */
    private String key;//用于请求接口数据的
    private int bind_status;//绑定状态:（0：未绑定，1：已绑定）
    int uid;
    int level;
    int growth;
    int growth_value;

    int money;//点卡余额
    int history_money;//总充值
    int num; // 充值次数

    public int getIs_force_up() {
        return is_force_up;
    }

    public void setIs_force_up(int is_force_up) {
        this.is_force_up = is_force_up;
    }

    int is_force_up;//是否需要强制升级



    int friend_num;//推广人数

    public int getFriend_num() {
        return friend_num;
    }

    public void setFriend_num(int friend_num) {
        this.friend_num = friend_num;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getHistory_money() {
        return history_money;
    }

    public void setHistory_money(int history_money) {
        this.history_money = history_money;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getGrowth_value() {
        return growth_value;
    }

    public void setGrowth_value(int growth_value) {
        this.growth_value = growth_value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getGrowth() {
        return growth;
    }

    public void setGrowth(int growth) {
        this.growth = growth;
    }

    public int getBind_status() {

        return bind_status;
    }

    public void setBind_status(int bind_status) {
        this.bind_status = bind_status;
    }

    public TTKAccount() {
    }

    public TTKAccount(int id, String nickname, String avatar) {
        super(id, nickname, avatar);
    }


    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRegtime() {
        return regtime;
    }

    public void setRegtime(int regtime) {
        this.regtime = regtime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Falls back to username when the inherited nickname is null or empty, so an account with only
     * a login name still shows a name.
     */
    @Override
    public String getNickname() {
        return TextUtils.isEmpty(this.nickname) ? this.username : this.nickname;
    }

    /**
     * Returns an empty string for null. Otherwise it sets key to "" on the passed object itself
     * before Gson serialises it. The caller's account therefore loses its key too, and the JSON
     * carries an empty key.
     */
    public static String tojson(TTKAccount info) {
        if (info == null) {
            return "";
        }
        info.setKey("");
        Gson gson = new Gson();
        return gson.toJson(info);
    }

    /**
     * Returns null when Gson throws on malformed JSON, after printing the stack trace. Null or
     * empty input also comes back as null, so callers must check the result.
     */
    public static TTKAccount toUserinfo(String json) {
        TTKAccount userinfo = null;
        Gson gson = new Gson();
        try {
            userinfo = gson.fromJson(json, TTKAccount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userinfo;
    }

    /**
     * Prints username through key only; inherited fields and counters such as uid, money and level
     * are left out.
     */
    @Override
    public String toString() {
        return "TTKAccount{" +
                "username='" + username + '\'' +
                ", status=" + status +
                ", phone='" + phone + '\'' +
                ", regtime=" + regtime +
                ", cacheTime=" + cacheTime +
                ", key='" + key + '\'' +
                '}';
    }
}
