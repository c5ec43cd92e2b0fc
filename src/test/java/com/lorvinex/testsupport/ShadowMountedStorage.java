package com.lorvinex.testsupport;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The device's shared storage for every Robolectric run (registered in robolectric.properties). Robolectric
 * reports the primary external storage as removed, so the app, which asks for a mounted card before it reads the
 * storage figures (File.getTotalSpace/getFreeSpace of the card's folder) and before it keeps its folders there,
 * sees no storage at all: "总空间0.00B" and a refused download. Here the storage is mounted as on a device, so the
 * figures are the real ones of the disk that holds Robolectric's external folders; a state a test sets on a
 * folder (ShadowEnvironment.setExternalStorageState(File, String)) still counts for that folder.
 */
@Implements(Environment.class)
public class ShadowMountedStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
