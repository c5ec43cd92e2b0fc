/*
 * Binds ClingUpnpService through Robolectric and hands its service to the ClingManager singleton.
 * It then registers a device listener and a receiver for four transport-state actions, and
 * searches until one renderer turns up. That renderer is selected and a ClingPlayControl casts a
 * URL, then pauses, seeks, reads the position, plays, sets the volume and stops. Every
 * asynchronous callback puts one item into the shared results queue, and next() takes them in
 * order, so each control call is awaited before the next starts. At the end, the renderer's
 * command log must match the exact sequence sent.
 */
package com.selmeno.dlna.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.selmeno.dlna.control.callback.ControlCallback;
import com.selmeno.dlna.control.callback.ControlReceiveCallback;
import com.selmeno.dlna.entity.ClingDevice;
import com.selmeno.dlna.entity.IDevice;
import com.selmeno.dlna.entity.IResponse;
import com.selmeno.dlna.listener.BrowseRegistryListener;
import com.selmeno.dlna.listener.DeviceListChangedListener;
import com.selmeno.dlna.service.ClingUpnpService;
import com.selmeno.dlna.service.manager.ClingManager;
import com.selmeno.dlna.service.manager.DeviceManager;
import com.selmeno.dlna.util.Utils;

import org.fourthline.cling.StandInRenderer;
import org.fourthline.cling.support.model.PositionInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Casting as TvDlnaManager drives it: bind the UPnP service, find the renderer, select it, cast a
 * URL, then pause, seek, read the position, resume, set the volume and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class ClingPlayControlTest {

    /**
     * Callbacks add "ok", "fail…" or a PositionInfo here and next() takes one per call, so an
     * extra or missing result would shift every later assertion.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Actions are only appended, so a contains() check still sees earlier ones, for example
     * "playing" stays in the list while awaitBroadcast waits for "stopped".
     */
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();

    @Test
    public void castsAUrlToTheFoundRendererAndControlsIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // onBind answers the binder, and casting it to LocalBinder gives getService() for the
        // manager below.
        ClingUpnpService.LocalBinder binder = (ClingUpnpService.LocalBinder) Robolectric
                .buildService(ClingUpnpService.class).create().get()
                .onBind(new Intent(app, ClingUpnpService.class));

        // What TvDlnaManager's service connection and registerReceivers do.
        final ClingManager manager = ClingManager.getInstance();
        // The manager gets the bound service and a fresh DeviceManager before the registry and
        // search calls below go through it.
        manager.setUpnpService(binder.getService());
        manager.setDeviceManager(new DeviceManager());
        // Copy-on-write because the search loop reads this list while the registry listener adds
        // and removes devices.
        final List<IDevice> found = new CopyOnWriteArrayList<>();
        BrowseRegistryListener registryListener = new BrowseRegistryListener();
        registryListener.setOnDeviceListChangedListener(new DeviceListChangedListener() {
            @Override
            public void onDeviceAdded(IDevice device) {
                found.add(device);
            }

            @Override
            public void onDeviceRemoved(IDevice device) {
                found.remove(device);
            }
        });
        // Registered before searchDevices(), so the renderer the search finds is reported to the
        // listener.
        manager.getRegistry().addListener(registryListener);
        IntentFilter filter = new IntentFilter();
        // Of the four actions, playing, paused_playback and stopped are awaited below;
        // transitioning is only recorded.
        filter.addAction("com.selmeno.dlna.action.playing");
        filter.addAction("com.selmeno.dlna.action.paused_playback");
        filter.addAction("com.selmeno.dlna.action.stopped");
        filter.addAction("com.selmeno.dlna.action.transitioning");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);

        manager.searchDevices();
        // Polls every 10 ms for at most 5 s and leaves as soon as one device is in the list.
        long deadline = System.currentTimeMillis() + 5000;
        while (found.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // Exactly one renderer must be found; a second device would fail here.
        assertEquals(1, found.size());
        ClingDevice tv = (ClingDevice) found.get(0);
        assertEquals(StandInRenderer.FRIENDLY_NAME, tv.getDevice().getDetails().getFriendlyName());
        // The DeviceManager must hold the very same ClingDevice object the listener received, not
        // an equal copy.
        assertSame(tv, manager.getDmrDevices().iterator().next());

        // SelectDmrFragment: select the tapped device; TvDlnaManager.play: cast and subscribe.
        tv.setSelected(true);
        // The device is flagged selected and stored as the manager's selected device before any
        // control is created.
        manager.setSelectedDevice(tv);
        ClingPlayControl control = new ClingPlayControl();
        String url = "http://127.0.0.1:8080/movie/1.mp4";
        // The title holds &, < and >, and the check below expects it escaped as &amp;, &lt; and
        // &gt; inside the dc:title of the metadata.
        control.playNew(url, "Movie & <1>", new ControlCallback() {
            @Override
            public void success(IResponse response) {
                // The AVTransport and RenderingControl subscriptions are registered only once the
                // cast has succeeded.
                manager.registerAVTransport(app);
                manager.registerRenderingControl(app);
                results.add("ok");
            }

            @Override
            public void fail(IResponse response) {
                results.add("fail");
            }
        });
        // This first result answers playNew; "fail" here means the cast itself failed.
        assertEquals("ok", next());
        StandInRenderer renderer = StandInRenderer.getInstance();
        assertEquals(url, renderer.getUri());
        assertTrue(renderer.getUriMetaData(),
                renderer.getUriMetaData().contains("<dc:title>Movie &amp; &lt;1&gt;</dc:title>"));
        // PLAYING straight after playNew: the command log shows SetAVTransportURI followed by
        // Play, so playNew sends both.
        assertEquals("PLAYING", renderer.getTransportState());
        awaitBroadcast("com.selmeno.dlna.action.playing");

        control.pause(callback());
        assertEquals("ok", next());
        assertEquals("PAUSED_PLAYBACK", renderer.getTransportState());
        awaitBroadcast("com.selmeno.dlna.action.paused_playback");

        // 90000 ms is 1 min 30 s, which the renderer logs as "Seek 00:01:30".
        control.seek(90000, callback());
        assertEquals("ok", next());
        control.getPositionInfo(new ControlReceiveCallback() {
            @Override
            public void receive(IResponse response) {
                // receive queues the raw PositionInfo; success adds nothing, so this call yields
                // exactly one result for the cast below.
                results.add(response.getResponse());
            }

            @Override
            public void success(IResponse response) {
            }

            @Override
            public void fail(IResponse response) {
                results.add("fail");
            }
        });
        PositionInfo position = (PositionInfo) next();
        // Round trip of the seek: relTime "00:01:30" turned back into milliseconds gives 90000.
        assertEquals(90000, Utils.getIntTime(position.getRelTime()));

        control.play(callback());
        assertEquals("ok", next());
        control.setVolume(30, callback());
        assertEquals("ok", next());
        assertEquals(30, renderer.getVolume());
        control.stop(callback());
        assertEquals("ok", next());
        awaitBroadcast("com.selmeno.dlna.action.stopped");

        // Seven entries and no position query, so getPositionInfo does not show up among the
        // renderer's recorded commands.
        assertEquals(Arrays.asList("SetAVTransportURI " + url, "Play", "Pause", "Seek 00:01:30", "Play",
                "SetVolume 30", "Stop"), renderer.getCommands());
    }

    private ControlCallback callback() {
        return new ControlCallback() {
            @Override
            public void success(IResponse response) {
                results.add("ok");
            }

            @Override
            public void fail(IResponse response) {
                // The response text goes into the queued string, so a failed step shows the
                // renderer's answer in the assertEquals message.
                results.add("fail: " + response.getResponse());
            }
        };
    }

    private Object next() throws InterruptedException {
        // poll answers null after 5 s without a result; assertNotNull turns that into a named
        // failure instead of a hang.
        Object result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer from the renderer", result);
        return result;
    }

    private void awaitBroadcast(String action) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!broadcasts.contains(action) && System.currentTimeMillis() < deadline) {
            // Broadcasts reach the receiver only when Robolectric's main looper is idled; the
            // sleep lets background threads progress between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The message lists every action that did arrive.
        assertTrue(action + " not in " + broadcasts, broadcasts.contains(action));
    }
}
