/*
 * Requests SMS verification codes through SMSSDK and checks entered codes against the app's HTTP
 * backend. getCode stores the caller's listener and starts the SDK request; the answer comes back
 * asynchronously in mEventHandler, so registerCodeEventHandler must have been called first, and
 * unregisterCodeEventHandler undoes it. Results are posted to the main thread, delivered to the
 * stored listener at most once, and the listener is then cleared. checkCode does not use the SDK
 * and answers its own listener directly.
 */
package com.lorvinex.ttkvod.user.model;

import android.os.Handler;
import android.os.Looper;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.CheckVerify;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.ttkvod.TTKApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeModelImpl implements VerifyCodeModel{
    /**
     * Set by getCode and not reset here, so it reports whether a code was ever requested, not
     * whether one arrived.
     */
    private boolean isGetCode;
    /**
     * Listener of the pending getCode; a newer getCode replaces it and delivery clears it.
     */
    private ModelResponseListener mResponseListener;
    private String mCountry = "86";
    private static final String TAG = "VerifyCodeModelImpl";

    /**
     * Main-looper handler, so listener callbacks and the listener comparison run on the UI thread
     * whatever thread afterEvent is called on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private EventHandler mEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, final Object data) {
            // Result -1 is success, but only event 2 is acted on and other successful events are
            // ignored; any other result is reported as failure whatever the event.
            if (result == -1) {
                if(event == 2){
                    if( mResponseListener != null){
                        final ModelResponseListener listener = mResponseListener;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is compared again on the main thread: if a newer
                                // getCode replaced it, or it was already delivered, this stale
                                // result is dropped.
                                if (mResponseListener != listener) {
                                    return;
                                }
                                listener.onResponse(true, "");
                                mResponseListener = null;
                            }
                        });
                    }
                }
            } else {
                if(mResponseListener != null){
                    final ModelResponseListener listener = mResponseListener;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mResponseListener != listener) {
                                return;
                            }
                            BaseEntity baseEntity = new BaseEntity();
                            try {
                                // Failure data is treated as a Throwable whose message is a JSON
                                // object, and its detail field becomes the error text; if parsing
                                // fails, the error text stays unset but failure is still reported.
                                JSONObject obj = new JSONObject(((Throwable)data).getMessage());
                                String des = obj.getString("detail");
                                baseEntity.setErr_str(des);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onResponse(false, baseEntity);
                            mResponseListener = null;
                        }
                    });
                }
            }
        }
    };

    @Override
    public void registerCodeEventHandler() {
        SMSSDK.registerEventHandler(mEventHandler);
    }

    @Override
    public void unregisterCodeEventHandler() {
        SMSSDK.unregisterEventHandler(mEventHandler);

    }

    @Override
    public void getCode(String phone, ModelResponseListener listener) {
        // Stored before the request starts so an event for it finds this listener.
        this.mResponseListener = listener;
        isGetCode = true;
        // The SDK is initialised on every request with the configured key and secret.
        SMSSDK.initSDK(TTKApplication.getInstance(), TTKVodConfig.getSmsAppkey(),
                TTKVodConfig.getSmsAppsecret());
        // Uses the fixed mCountry value; the result arrives later through mEventHandler.
        SMSSDK.getVerificationCode(mCountry, phone);
    }

    @Override
    public void checkCode(final String phone, String code, final ModelResponseListener listener) {

        UserHttpManager.getInstance().checkVerify(phone, code, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object response, boolean isCache) {
                CheckVerify checkVerify = (CheckVerify) response;
                if (checkVerify.getS() < 1) {
                    if (listener != null) {
                        listener.onResponse(false, checkVerify);
                    }
                } else {
                    if (listener != null) {
                        // Success delivers the phone as data[0] and the server's verify token as
                        // data[1]; failure delivers the CheckVerify response or a BaseEntity with
                        // the transport error.
                        listener.onResponse(true, phone, checkVerify.getD().getVerify());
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
    public boolean isGetCode() {
        return isGetCode;
    }

}
