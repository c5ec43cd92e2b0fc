// Stand-in for the TV on the network: the one UPnP MediaRenderer ("DMR") that answers a search made
// through this Cling stand-in. It offers AVTransport and RenderingControl, records what it is told
// (URI and metadata, play/pause/stop, seek, volume, mute) and reports its transport state, position
// and volume - in answers and, like a real renderer, in LastChange events to subscribers.
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.action.ActionArgumentValue;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StandInRenderer implements Service.Endpoint {

    public static final String FRIENDLY_NAME = "Stand-in TV";

    private static final StandInRenderer INSTANCE = new StandInRenderer();

    private final Service avTransport = new Service(new UDAServiceType("AVTransport"), this);
    private final Service renderingControl = new Service(new UDAServiceType("RenderingControl"), this);
    private final RemoteDevice device = new RemoteDevice("uuid:" + UUID.randomUUID(),
            new UDADeviceType("MediaRenderer"), new DeviceDetails(FRIENDLY_NAME), avTransport, renderingControl);

    private final List<SubscriptionCallback> subscribers = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();

    private String uri;
    private String uriMetaData;
    /** NO_MEDIA_PRESENT, STOPPED, TRANSITIONING, PLAYING or PAUSED_PLAYBACK. */
    private String transportState = "NO_MEDIA_PRESENT";
    private long positionMs;
    private long playingSince;
    private int volume = 50;
    private boolean mute;

    public static StandInRenderer getInstance() {
        return INSTANCE;
    }

    public RemoteDevice getDevice() {
        return device;
    }

    // ---- what the renderer was told and where it is -------------------------------------------

    /** Every action it carried out, e.g. "SetAVTransportURI http://...", "Play", "Seek 00:01:00". */
    public synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized String getUriMetaData() {
        return uriMetaData;
    }

    public synchronized String getTransportState() {
        return transportState;
    }

    public synchronized long getPositionMs() {
        // A real renderer stops counting at the end of the track. This count grows with the wall
        // clock for as long as the state is PLAYING. For example, after Seek to 0:01:00 while
        // playing, a read 5 s later gives 65000, and a Seek made while paused only moves the
        // frozen position.
        return "PLAYING".equals(transportState)
                ? positionMs + System.currentTimeMillis() - playingSince : positionMs;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    // ---- Service.Endpoint ---------------------------------------------------------------------

    @Override
    public synchronized void invoke(ActionInvocation invocation) {
        String action = invocation.getActionName();
        try {
            switch (action) {
                // The InstanceID argument is never read, so a wrong instance is accepted here,
                // unlike a real AVTransport.
                case "SetAVTransportURI":
                    uri = string(invocation, "CurrentURI");
                    uriMetaData = string(invocation, "CurrentURIMetaData");
                    if (uri == null || uri.length() == 0) {
                        throw new ActionException(716, "Resource not found");
                    }
                    positionMs = 0;
                    commands.add(action + " " + uri);
                    setTransportState("STOPPED");
                    break;
                case "Play":
                    requireMedia();
                    commands.add(action);
                    if (!"PLAYING".equals(transportState)) {
                        // A real renderer stays in TRANSITIONING while it loads the media. Here
                        // subscribers get the TRANSITIONING event and then the PLAYING event
                        // straight after it.
                        setTransportState("TRANSITIONING");
                        playingSince = System.currentTimeMillis();
                        setTransportState("PLAYING");
                    }
                    break;
                case "Pause":
                    if (!"PLAYING".equals(transportState)) {
                        throw new ActionException(701, "Transition not available");
                    }
                    positionMs = getPositionMs();
                    commands.add(action);
                    setTransportState("PAUSED_PLAYBACK");
                    break;
                case "Stop":
                    requireMedia();
                    positionMs = 0;
                    commands.add(action);
                    setTransportState("STOPPED");
                    break;
                case "Seek": {
                    requireMedia();
                    String target = string(invocation, "Target");
                    if (!"REL_TIME".equals(string(invocation, "Unit"))) {
                        throw new ActionException(710, "Seek mode not supported");
                    }
                    long ms = parseTime(target);
                    if (ms < 0) {
                        throw new ActionException(711, "Illegal seek target");
                    }
                    positionMs = ms;
                    playingSince = System.currentTimeMillis();
                    commands.add(action + " " + target);
                    break;
                }
                case "GetPositionInfo":
                    invocation.setOutput("Track", uri == null ? 0L : 1L);
                    invocation.setOutput("TrackDuration", "00:00:00");
                    invocation.setOutput("TrackMetaData", uriMetaData == null ? "" : uriMetaData);
                    invocation.setOutput("TrackURI", uri == null ? "" : uri);
                    invocation.setOutput("RelTime", formatTime(getPositionMs()));
                    invocation.setOutput("AbsTime", formatTime(getPositionMs()));
                    break;
                case "SetVolume": {
                    // The Channel argument is ignored, and the fixed 0 to 100 range stands in for
                    // the range a real device declares for its volume.
                    long desired = ((Number) value(invocation, "DesiredVolume")).longValue();
                    if (desired < 0 || desired > 100) {
                        throw new ActionException(402, "Invalid Args");
                    }
                    volume = (int) desired;
                    commands.add(action + " " + volume);
                    fireRenderingEvent();
                    break;
                }
                case "GetVolume":
                    invocation.setOutput("CurrentVolume", (long) volume);
                    break;
                case "SetMute":
                    mute = (Boolean) value(invocation, "DesiredMute");
                    commands.add(action + " " + mute);
                    fireRenderingEvent();
                    break;
                default:
                    throw new ActionException(401, "Invalid Action");
            }
        } catch (ActionException e) {
            invocation.setFailure(e);
        }
    }

    @Override
    public synchronized void subscribe(SubscriptionCallback callback) {
        subscribers.add(callback);
        callback.establish(new GENASubscription("uuid:" + UUID.randomUUID(), callback.getService()));
        // The initial event carries the current values.
        if (callback.getService() == avTransport) {
            callback.receive(lastChange(avTransportEvent()));
        } else {
            callback.receive(lastChange(renderingEvent()));
        }
    }

    @Override
    public synchronized void unsubscribe(SubscriptionCallback callback) {
        subscribers.remove(callback);
    }

    // ---- internals ----------------------------------------------------------------------------

    private void requireMedia() throws ActionException {
        if (uri == null) {
            throw new ActionException(701, "Transition not available");
        }
    }

    private void setTransportState(String state) {
        transportState = state;
        Map<String, StateVariableValue> event = lastChange(avTransportEvent());
        for (SubscriptionCallback subscriber : new ArrayList<>(subscribers)) {
            if (subscriber.getService() == avTransport) {
                subscriber.receive(event);
            }
        }
    }

    private void fireRenderingEvent() {
        Map<String, StateVariableValue> event = lastChange(renderingEvent());
        for (SubscriptionCallback subscriber : new ArrayList<>(subscribers)) {
            if (subscriber.getService() == renderingControl) {
                subscriber.receive(event);
            }
        }
    }

    private String avTransportEvent() {
        return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
                + "<TransportState val=\"" + transportState + "\"/>"
                + "<AVTransportURI val=\"" + escape(uri == null ? "" : uri) + "\"/>"
                + "</InstanceID></Event>";
    }

    private String renderingEvent() {
        return "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">"
                + "<Volume channel=\"Master\" val=\"" + volume + "\"/>"
                + "<Mute channel=\"Master\" val=\"" + (mute ? 1 : 0) + "\"/>"
                + "</InstanceID></Event>";
    }

    private static Map<String, StateVariableValue> lastChange(String xml) {
        Map<String, StateVariableValue> values = new LinkedHashMap<>();
        values.put("LastChange", new StateVariableValue("LastChange", xml));
        return Collections.unmodifiableMap(values);
    }

    private static Object value(ActionInvocation invocation, String name) throws ActionException {
        ActionArgumentValue argument = invocation.getInput(name);
        if (argument == null || argument.getValue() == null) {
            throw new ActionException(402, "Invalid Args: " + name);
        }
        return argument.getValue();
    }

    private static String string(ActionInvocation invocation, String name) {
        ActionArgumentValue argument = invocation.getInput(name);
        return argument == null || argument.getValue() == null ? null : argument.getValue().toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** "H:MM:SS[.fff]" to ms, or -1 if it is not such a time. */
    private static long parseTime(String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            return (long) ((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
