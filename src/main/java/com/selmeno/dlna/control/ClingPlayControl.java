/*
 * Sends playback and volume actions to the selected renderer through the cling control point.
 * Every action method first looks up the needed service, AVTransport or RenderingControl, together
 * with the control point. When either is missing it returns and never calls the callback;
 * otherwise it executes an asynchronous cling action. Outcomes reach the optional callback through
 * succeed and fail, wrapped as ClingResponse, while reads deliver ClingPositionResponse or
 * ClingVolumeResponse through receive. playNew chains two actions: the URI is set first, and play
 * runs only after that succeeds.
 */
package com.selmeno.dlna.control;

import android.support.annotation.Nullable;
import android.util.Log;

import com.selmeno.dlna.control.callback.ControlCallback;
import com.selmeno.dlna.control.callback.ControlReceiveCallback;
import com.selmeno.dlna.entity.ClingPositionResponse;
import com.selmeno.dlna.entity.ClingResponse;
import com.selmeno.dlna.entity.ClingVolumeResponse;
import com.selmeno.dlna.entity.DLANPlayState;
import com.selmeno.dlna.service.manager.ClingManager;
import com.selmeno.dlna.util.ClingUtils;
import com.selmeno.dlna.util.Utils;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

/**
 * 对选中设备的播放控制。没有选中设备或服务未绑定时不发送请求。
 * 回调在 UPnP 协议栈的线程上执行。
 */
public class ClingPlayControl implements IPlayControl {

    private static final String TAG = "ClingPlayControl";

    /**
     * 设备的播放状态，见 DLANPlayState
     */
    private int mCurrentState = DLANPlayState.STOP;

    /**
     * metadata may be a full DIDL-Lite document or just a title; see createMetadata. If
     * SetAVTransportURI fails, fail receives that invocation and Play is never sent.
     */
    @Override
    public void playNew(final String url, String metadata, @Nullable final ControlCallback callback) {
        final Service avtService = ClingUtils.findServiceFromSelectedDevice(ClingManager.AV_TRANSPORT_SERVICE);
        final ControlPoint controlPoint = ClingUtils.getControlPoint();
        // Only this method logs the missing lookup; the other actions return silently.
        if (Utils.isNull(avtService) || Utils.isNull(controlPoint)) {
            Log.e(TAG, "playNew: no selected device");
            return;
        }
        // 先把地址交给设备，成功后再播放
        controlPoint.execute(new SetAVTransportURI(avtService, url, createMetadata(url, metadata)) {
            @Override
            public void success(ActionInvocation invocation) {
                // play looks up the service and control point again, so if they are gone by now it
                // returns and the callback is never called. Otherwise the callback reports the
                // outcome of Play, not of SetAVTransportURI.
                play(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "playNew failure " + defaultMsg);
                fail(callback, invocation);
            }
        });
    }

    /**
     * Plays whatever URI the renderer currently holds; playNew is the way to hand it a new one
     * first.
     */
    @Override
    public void play(@Nullable final ControlCallback callback) {
        final Service avtService = ClingUtils.findServiceFromSelectedDevice(ClingManager.AV_TRANSPORT_SERVICE);
        final ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(avtService) || Utils.isNull(controlPoint)) {
            return;
        }
        controlPoint.execute(new Play(avtService) {
            @Override
            public void success(ActionInvocation invocation) {
                succeed(callback, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "play failure " + defaultMsg);
                fail(callback, invocation);
            }
        });
    }

    /**
     * Same lookup and reporting as play, sending Pause instead.
     */
    @Override
    public void pause(@Nullable final ControlCallback callback) {
        final Service avtService = ClingUtils.findServiceFromSelectedDevice(ClingManager.AV_TRANSPORT_SERVICE);
        final ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(avtService) || Utils.isNull(controlPoint)) {
            return;
        }
        controlPoint.execute(new Pause(avtService) {
            @Override
            public void success(ActionInvocation invocation) {
                succeed(callback, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "pause failure " + defaultMsg);
                fail(callback, invocation);
            }
        });
    }

    /**
     * Sends Stop and reports its outcome; mCurrentState is not changed here.
     */
    @Override
    public void stop(@Nullable final ControlCallback callback) {
        final Service avtService = ClingUtils.findServiceFromSelectedDevice(ClingManager.AV_TRANSPORT_SERVICE);
        final ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(avtService) || Utils.isNull(controlPoint)) {
            return;
        }
        controlPoint.execute(new Stop(avtService) {
            @Override
            public void success(ActionInvocation invocation) {
                succeed(callback, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "stop failure " + defaultMsg);
                fail(callback, invocation);
            }
        });
    }

    /**
     * @param target 目标位置（毫秒）
     */
    @Override
    public void seek(int target, @Nullable final ControlCallback callback) {
        // target is in milliseconds and goes through Utils.getStringTime to become the position
        // text sent with Seek.
        final Service avtService = ClingUtils.findServiceFromSelectedDevice(ClingManager.AV_TRANSPORT_SERVICE);
        final ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(avtService) || Utils.isNull(controlPoint)) {
            return;
        }
        controlPoint.execute(new Seek(avtService, Utils.getStringTime(target)) {
            @Override
            public void success(ActionInvocation invocation) {
                succeed(callback, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "seek failure " + defaultMsg);
                fail(callback, invocation);
            }
        });
    }

    /**
     * The position arrives through received rather than success. A failure still goes to fail,
     * which accepts this callback as a ControlCallback.
     */
    @Override
    public void getPositionInfo(@Nullable final ControlReceiveCallback callback) {
        final Service avtService = ClingUtils.findServiceFromSelectedDevice(ClingManager.AV_TRANSPORT_SERVICE);
        final ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(avtService) || Utils.isNull(controlPoint)) {
            return;
        }
        controlPoint.execute(new GetPositionInfo(avtService) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                // The raw PositionInfo is wrapped so that the callback sees an IResponse.
                if (Utils.isNotNull(callback)) {
                    callback.receive(new ClingPositionResponse(positionInfo));
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "getPositionInfo failure " + defaultMsg);
                fail(callback, invocation);
            }
        });
    }

    /**
     * Volume belongs to the RenderingControl service, not AVTransport, so the service looked up
     * differs from the transport actions.
     */
    @Override
    public void getVolume(@Nullable final ControlReceiveCallback callback) {
        final Service rcService = ClingUtils.findServiceFromSelectedDevice(ClingManager.RENDERING_CONTROL_SERVICE);
        final ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(rcService) || Utils.isNull(controlPoint)) {
            return;
        }
        controlPoint.execute(new GetVolume(rcService) {
            @Override
            public void received(ActionInvocation invocation, int currentVolume) {
                if (Utils.isNotNull(callback)) {
                    callback.receive(new ClingVolumeResponse(currentVolume));
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "getVolume failure " + defaultMsg);
                fail(callback, invocation);
            }
        });
    }

    /**
     * value is sent as given; no range check happens here.
     */
    @Override
    public void setVolume(int value, @Nullable final ControlCallback callback) {
        final Service rcService = ClingUtils.findServiceFromSelectedDevice(ClingManager.RENDERING_CONTROL_SERVICE);
        final ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(rcService) || Utils.isNull(controlPoint)) {
            return;
        }
        controlPoint.execute(new SetVolume(rcService, value) {
            @Override
            public void success(ActionInvocation invocation) {
                succeed(callback, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "setVolume failure " + defaultMsg);
                fail(callback, invocation);
            }
        });
    }

    /**
     * true asks the renderer to mute, and false to unmute.
     */
    @Override
    public void setMute(boolean value, @Nullable final ControlCallback callback) {
        final Service rcService = ClingUtils.findServiceFromSelectedDevice(ClingManager.RENDERING_CONTROL_SERVICE);
        final ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (Utils.isNull(rcService) || Utils.isNull(controlPoint)) {
            return;
        }
        controlPoint.execute(new SetMute(rcService, value) {
            @Override
            public void success(ActionInvocation invocation) {
                succeed(callback, invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Log.e(TAG, "setMute failure " + defaultMsg);
                fail(callback, invocation);
            }
        });
    }

    /**
     * Returns only what setCurrentState last stored, DLANPlayState.STOP at first; none of the
     * actions in this class update it.
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int currentState) {
        mCurrentState = currentState;
    }

    /**
     * Shared success path; a null callback makes it do nothing.
     */
    private static void succeed(ControlCallback callback, ActionInvocation invocation) {
        if (Utils.isNotNull(callback)) {
            callback.success(new ClingResponse(invocation));
        }
    }

    /**
     * The invocation passed on carries cling's failure details.
     */
    private static void fail(ControlCallback callback, ActionInvocation invocation) {
        if (Utils.isNotNull(callback)) {
            callback.fail(new ClingResponse(invocation));
        }
    }

    /**
     * 影片的 DIDL-Lite 描述；传入的已是 DIDL-Lite 时原样使用，否则把它当作片名（dc:title）
     */
    private static String createMetadata(String url, String metadata) {
        // Leading whitespace is ignored and the prefix check is case-sensitive. "  <DIDL-Lite
        // ...>" passes through unchanged, "My Film" becomes the title, and null gives an empty
        // title.
        if (Utils.isNotNull(metadata) && metadata.trim().startsWith("<DIDL-Lite")) {
            return metadata;
        }
        String title = Utils.isNull(metadata) ? "" : metadata;
        // Builds one item with id 1 under parent 0, classed as a movie. Its res points at the url,
        // with a protocolInfo that accepts any video type over HTTP GET. Title and url are escaped
        // first, so "Tom & Jerry" becomes "Tom &amp; Jerry".
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + escapeXml(title) + "</dc:title>"
                + "<upnp:class>object.item.videoItem.movie</upnp:class>"
                + "<res protocolInfo=\"http-get:*:video/*:*\">" + escapeXml(url) + "</res>"
                + "</item></DIDL-Lite>";
    }

    /**
     * & must be replaced first: replaced last, it would turn the "&lt;" made from "<" into
     * "&amp;lt;". For example, a<b"c becomes a&lt;b&quot;c.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
