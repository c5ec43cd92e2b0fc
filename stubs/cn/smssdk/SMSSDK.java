/*
 * Stand-in for cn.smssdk.SMSSDK (SMS sign-in SDK): no SMS can be sent here. getVerificationCode makes
 * a 4-digit code, writes it (alone, one line) to the file CODE_FILE in the app's files dir and to
 * `<phone>.txt` in the shared folder OUTBOX, where the stand-in server (stubs/standin, UserArea) reads
 * it to check the code the user types for that phone, logs it, and then answers every
 * registered EventHandler on a background thread: EVENT_GET_VERIFICATION_CODE with RESULT_COMPLETE,
 * or RESULT_ERROR with a Throwable whose message is {"detail": ...} when the code could not be kept.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    /** Name of the file (in the app's files dir) holding the last code sent. */
    public static final String CODE_FILE = "sms_code.txt";
    /** The folder shared with the stand-in server (system property standin.sms.outbox, else tmp/standin-sms). */
    public static final File OUTBOX = new File(System.getProperty("standin.sms.outbox",
            new File(System.getProperty("java.io.tmpdir"), "standin-sms").getPath()));
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();
    private static volatile Context appContext;

    public static void initSDK(Context context, String appKey, String appSecret) {
        appContext = context.getApplicationContext();
    }

    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = String.valueOf(1000 + RANDOM.nextInt(9000));
                try {
                    Context context = appContext;
                    if (context == null) {
                        throw new IOException("SMSSDK not initialised");
                    }
                    File file = new File(context.getFilesDir(), CODE_FILE);
                    write(file, code);
                    write(new File(OUTBOX, phone.replaceAll("\\D", "") + ".txt"), code);
                    Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code + " (in " + file + ")");
                    answer(RESULT_COMPLETE, true);
                } catch (IOException e) {
                    answer(RESULT_ERROR, error(e.getMessage()));
                }
            }
        }, "smssdk").start();
    }

    private static void write(File file, String code) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write((code + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static Throwable error(String detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("detail", detail);
        } catch (JSONException ignored) {
        }
        return new Throwable(json.toString());
    }

    private static void answer(int result, Object data) {
        for (EventHandler handler : HANDLERS) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
        }
    }
}
