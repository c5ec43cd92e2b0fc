/*
 * Keeps per-user viewing history in new_history_model, using a DBHelper built for the given uid.
 * insertHistory is the main write path: it adjusts position and source_model, deletes any row with
 * the same id and his_type, inserts the new row, and broadcasts movie entries. insertLiveHistory
 * uploads a live entry through MovieManage and also records it locally, and both its local insert
 * and its success callback go through insertHistory. Readers return the first row for a movie, the
 * latest row by time, or the rows whose is_update is still 0.
 */
package com.lorvinex.sql.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvinex.entity.History;
import com.lorvinex.entity.SaveHistory;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.sql.BaseDaoImpl;
import com.lorvinex.sql.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryModel extends BaseDaoImpl<History> {

    /**
     * Matches the table name that the delete statement spells out literally.
     */
    public static final String TABLE_NAME = "new_history_model";

    public static final String MOVIE_ID = "movie_id";

    /**
     * 1为直播，2为电影
     */
    public static final String HIS_TYPE = "his_type";

    public static final String POSITION = "position";
    public static final String TAG_TIME = "tag_time";
    public static final String DURATION = "duration";

    /**
     * Values for device_type; insertLiveHistory always records ANDROID_TYPE.
     */
    public static final int IOS_TYPE = 2;
    public static final int ANDROID_TYPE = 1;
    public static final int IPAD_TYPE = 3;
    public static final int TV_TYPE = 4;

    public static final String DEVICE_TYPE = "device_type";

    public static final String MOVIE_NAME = "movie_name";

    /**
     * 1为直播，2为电影
     */
    public static final int LIVE_TYPE = 1;
    public static final int MOVIE_TYPE = 2;

    public static final String TIME = "time";
    public static final String SOURCE_ID = "source_id";
    public static final String SOURCE_NAME = "source_name";

    public static final String SOURCE_MODEL = "source_model";
    public static final String IS_UPDATE = "is_update";
    public static final String HIS_ID = "his_id";

    public static final String EXTRA_1 = "extra1";
    public static final String EXTRA_2 = "extra2";
    public static final String EXTRA_3 = "extra3";

    private Context context;
    private int mUid;

    public HistoryModel(Context context, int uid) {
        super(new DBHelper(context, uid), History.class);
        this.context = context;
        this.mUid = uid;
    }

    public int getUid() {
        return mUid;
    }

    /**
     * Removes only the entry of the given type, so a live entry and a movie entry with the same id
     * are independent.
     */
    public void delete(int id, int type) {
        execSql(" delete from new_history_model where movie_id = ? and his_type = ?",
                new String[]{String.valueOf(id), String.valueOf(type)});
    }

    /**
     * Matches movie_id regardless of his_type and sets no order, so if both a live and a movie
     * entry exist for the id, either may be returned; null when neither exists.
     */
    public History select(int mid) {
        List<History> history = find(null, "movie_id = ? ", new String[]{String.valueOf(mid)},
                null, null, null, null);
        if (history == null || history.size() <= 0) {
            return null;
        } else {
            return history.get(0);
        }
    }

    /**
     * Returns rows still at is_update 0, the value insertHistory writes; never null.
     */
    public List<History> selectByIsUpdate() {
        List<History> historyList = find(null, "is_update = ? ",
                new String[]{String.valueOf(0)}, null, null, null, null);
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        return historyList;
    }


    /**
     * Sorts by time descending with a limit of offset 0, count 1, giving the most recent entry or
     * null.
     */
    public History selectLast() {
        List<History> history = find(null, null, null,
                null, null, "time desc", " 0, 1");
        if (history == null || history.size() == 0) {
            return null;
        } else {
            return history.get(0);
        }
    }

    /**
     * Replaces any entry with the same id and his_type. Movie entries (his_type 2) are then
     * broadcast as com.lorvinex.ttk.his with extra "history". Callers pass time in seconds.
     */
    public void insertHistory(int id, String name, int his_type, int device_type, long duration,
                              int source_model, long position, int source_id, String source_name, int time,
                              int extra1, int his_id) {
        History history;
        history = new History();
        history.setId(id);
        history.setMovie_name(name);
        history.setHis_type(his_type);
        history.setTime(time);
        history.setSource_id(source_id);
        // 距结尾不足10秒时视为已看完
        if (duration - position <= 10 * 1000 && position != 0) {
            position = duration;
        }
        history.setDuration(duration);
        history.setPosition(position);
        history.setIsUpdate(0);
        history.setDevice_type(device_type);
        // A source_model of 0 is stored as 2; any other value is kept as given.
        history.setSource_model(source_model == 0 ? 2 : source_model);
        history.setSource_name(source_name);
        history.setExtra1(extra1);
        history.setHis_id(his_id);
        // Deleting first means repeated calls for the same id and his_type leave one row instead
        // of piling up.
        delete(id, his_type);
        insert(history);
        if (his_type == MOVIE_TYPE) {
            Intent intent = new Intent("com.lorvinex.ttk.his");
            intent.putExtra("history", history);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends the live entry to the server and also writes it locally. Whichever insertHistory call
     * runs last decides the stored row, because both replace the same id with LIVE_TYPE.
     */
    public void insertLiveHistory(int id, String name, int his_id) {
        final History history;
        history = new History();
        history.setId(id);
        history.setMovie_name(name);
        history.setHis_type(HistoryModel.LIVE_TYPE);
        history.setDevice_type(ANDROID_TYPE);
        MovieManage.getInstance().requestSaveHistory(history, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                Log.i("Alder", "onSucces: response:" + response);
                SaveHistory entity = (SaveHistory) response;
                // Only a response whose s equals 1 is taken as success; error and disconnect
                // callbacks store nothing.
                if (entity.getS() == 1) {
                    Log.i("TAG", "onSucces: 直播历史记录上传成功");
                    // Uses the id the server assigned as his_id, then re-inserts the entry so the
                    // local row carries it.
                    history.setHis_id(entity.getD().getId());
                    insertHistory(history.getId(), history.getMovie_name(), history.getHis_type(), history.getDevice_type(),
                            history.getDuration(), history.getSource_model(), history.getPosition(), history.getSource_id(),
                            history.getSource_name(), (int) (System.currentTimeMillis() / 1000), history.getExtra1(),
                            history.getHis_id());
                }
            }

            @Override
            public void onNetDisconnect() {

            }

            @Override
            public void onError(String error) {
                Log.i("Alder", "onError: error:" + error);
            }
        });
        // Stores the entry at once with the caller's his_id and the current time in seconds, zero
        // duration and position, and an empty source name.
        insertHistory(id, name, LIVE_TYPE, ANDROID_TYPE, 0, 0, 0, 0, "", (int) (System.currentTimeMillis() / 1000), 0, his_id);
    }
}
