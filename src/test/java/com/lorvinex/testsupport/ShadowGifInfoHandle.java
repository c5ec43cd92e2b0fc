/*
 * Every open call gathers the whole source into a byte array, parse walks its GIF blocks into a
 * GifInfo, and register files that under a new handle taken from a counter starting at 1, so 0 is
 * never issued. The getters look the handle up in the shared map and return 0, or -1 for the
 * source length, when the handle is unknown or was freed. A failure is raised as the library's
 * GifIOException with one of the codes below, built by reflection.
 */
package com.lorvinex.testsupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plain stand-in for the native part of android-gif-drawable (pl.droidsonroids.gif.GifInfoHandle), registered for
 * every Robolectric run in robolectric.properties (with instrumentedPackages=pl.droidsonroids.gif). The library's
 * decoder is an Android-only .so that cannot load on the JVM, so the static initializer (which loads it) does
 * nothing here, and the open* calls read the GIF's blocks in Java: logical screen size, number of frames, frame
 * delays and loop count (NETSCAPE extension). Data that is not a GIF fails as the library does, with a
 * GifIOException (NOT_GIF_FILE, OPEN_FAILED, READ_FAILED, NO_FRAMES). Nothing is decoded or drawn: the other
 * native calls keep Robolectric's defaults (0/false/null), so a GifDrawable has the right size and frame count but
 * blank pixels.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final int OPEN_FAILED = 101;
    private static final int READ_FAILED = 102;
    private static final int NOT_GIF_FILE = 103;
    private static final int NO_FRAMES = 1000;

    /**
     * A concurrent map, since handles may be opened, read and freed from different threads.
     */
    private static final Map<Long, GifInfo> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    /** What the stand-in knows about one opened GIF. */
    static final class GifInfo {
        int width;
        int height;
        int frames;
        int[] delaysMs = new int[0];
        int loopCount;
        /**
         * Byte count of the whole source; for a file descriptor that is everything from the offset
         * to the end.
         */
        long sourceLength;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw gifException(OPEN_FAILED);
        }
        return register(bytes);
    }

    @Implementation
    protected static long openDirectByteBuffer(ByteBuffer buffer) throws IOException {
        // The duplicate has its own position, so rewinding it reads from index 0 up to the limit
        // and leaves the caller's buffer position as it was.
        ByteBuffer copy = buffer.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return register(bytes);
    }

    @Implementation
    protected static long openStream(InputStream stream) throws IOException {
        try {
            return register(readAll(stream));
        } catch (IOException e) {
            throw gifException(READ_FAILED);
        }
    }

    @Implementation
    protected static long openFile(String path) throws IOException {
        byte[] bytes;
        try {
            // Any failure to resolve or read the path, including a malformed path, is reported as
            // OPEN_FAILED.
            bytes = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            throw gifException(OPEN_FAILED);
        }
        return register(bytes);
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor)
            throws IOException {
        FileInputStream in = new FileInputStream(fd);
        byte[] bytes;
        try {
            // Reading starts at the given offset and runs to the end of the file.
            in.getChannel().position(offset);
            bytes = readAll(in);
        } catch (IOException e) {
            throw gifException(READ_FAILED);
        } finally {
            // Only closed when asked; otherwise the descriptor stays open for the caller.
            if (closeOriginalDescriptor) {
                in.close();
            }
        }
        return register(bytes);
    }

    @Implementation
    protected static int getWidth(long handle) {
        GifInfo info = HANDLES.get(handle);
        return info == null ? 0 : info.width;
    }

    @Implementation
    protected static int getHeight(long handle) {
        GifInfo info = HANDLES.get(handle);
        return info == null ? 0 : info.height;
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        GifInfo info = HANDLES.get(handle);
        return info == null ? 0 : info.frames;
    }

    @Implementation
    protected static int getDuration(long handle) {
        GifInfo info = HANDLES.get(handle);
        int total = 0;
        if (info != null) {
            // Total of all frame delays, e.g. three frames of 100 ms give 300.
            for (int d : info.delaysMs) {
                total += d;
            }
        }
        return total;
    }

    @Implementation
    protected static int getFrameDuration(long handle, int index) {
        GifInfo info = HANDLES.get(handle);
        // An index outside the frames gives 0 rather than an error.
        return info == null || index < 0 || index >= info.delaysMs.length ? 0 : info.delaysMs[index];
    }

    @Implementation
    protected static int getLoopCount(long handle) {
        GifInfo info = HANDLES.get(handle);
        return info == null ? 0 : info.loopCount;
    }

    @Implementation
    protected static long getSourceLength(long handle) {
        GifInfo info = HANDLES.get(handle);
        return info == null ? -1 : info.sourceLength;
    }

    @Implementation
    protected static void free(long handle) {
        HANDLES.remove(handle);
    }

    private static long register(byte[] bytes) throws IOException {
        GifInfo info = parse(bytes);
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, info);
        return handle;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // Stops at end of stream, when read returns -1.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Walks the GIF blocks: header, logical screen descriptor, extensions and image descriptors. */
    static GifInfo parse(byte[] b) throws IOException {
        // 13 bytes is the 6-byte header plus the 7-byte logical screen descriptor; only the
        // signature is checked, not the version.
        if (b.length < 13 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') {
            throw gifException(NOT_GIF_FILE);
        }
        GifInfo info = new GifInfo();
        info.sourceLength = b.length;
        info.width = u16(b, 6);
        info.height = u16(b, 8);
        int pos = 13;
        // Bit 7 of the packed byte marks a global colour table of 3 * 2^(n+1) bytes, n being the
        // low three bits; n = 7 gives 768 bytes to skip.
        if ((b[10] & 0x80) != 0) {
            pos += 3 * (1 << ((b[10] & 7) + 1));
        }
        java.util.List<Integer> delays = new java.util.ArrayList<>();
        int pendingDelay = 0;
        try {
            while (pos < b.length) {
                // 0x3B ends the data, 0x21 starts an extension and 0x2C an image; any other byte
                // stops the walk with the frames found so far.
                int block = b[pos] & 0xff;
                if (block == 0x3B) {
                    break;
                } else if (block == 0x21) {
                    int label = b[pos + 1] & 0xff;
                    int p = pos + 2;
                    // Graphic control extension: the delay is in hundredths of a second, so 5
                    // becomes 50 ms; it applies to the next image only.
                    if (label == 0xF9 && (b[p] & 0xff) >= 4) {
                        pendingDelay = u16(b, p + 2) * 10;
                    } else if (label == 0xFF && (b[p] & 0xff) == 11
                            && new String(b, p + 1, 11, "US-ASCII").startsWith("NETSCAPE")) {
                        // First data sub-block after the 11-byte application id: size at least 3
                        // and sub-block id 1, followed by the 16-bit loop count.
                        int sub = p + 12;
                        if ((b[sub] & 0xff) >= 3 && b[sub + 1] == 1) {
                            info.loopCount = u16(b, sub + 2);
                        }
                    }
                    pos = skipSubBlocks(b, p);
                } else if (block == 0x2C) {
                    // The packed byte follows the separator and the 8 bytes of left, top, width
                    // and height; a local colour table, if flagged, comes right after it.
                    int flags = b[pos + 9] & 0xff;
                    int p = pos + 10;
                    if ((flags & 0x80) != 0) {
                        p += 3 * (1 << ((flags & 7) + 1));
                    }
                    p++; // LZW minimum code size
                    pos = skipSubBlocks(b, p);
                    // Each image descriptor counts as one frame, carrying the delay of the last
                    // control extension since the previous frame, else 0.
                    delays.add(pendingDelay);
                    pendingDelay = 0;
                } else {
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // truncated data: keep the frames read so far, as a decoder shows what it could read
        }
        // Also reached when data is cut off before the first image is complete.
        if (delays.isEmpty()) {
            throw gifException(NO_FRAMES);
        }
        info.frames = delays.size();
        info.delaysMs = new int[delays.size()];
        for (int i = 0; i < info.delaysMs.length; i++) {
            info.delaysMs[i] = delays.get(i);
        }
        return info;
    }

    /**
     * Each sub-block is a size byte followed by that many bytes, and a zero size ends the run; for
     * 3,a,b,c,0 starting at p it returns p+5. Running past the end throws, which parse catches as
     * truncation.
     */
    private static int skipSubBlocks(byte[] b, int p) {
        int size;
        while ((size = b[p] & 0xff) != 0) {
            p += size + 1;
        }
        return p + 1;
    }

    /**
     * Little-endian: the bytes 0x40, 0x01 give 0x0140 = 320.
     */
    private static int u16(byte[] b, int p) {
        return (b[p] & 0xff) | ((b[p + 1] & 0xff) << 8);
    }

    /** The library's own exception type (its constructor is package-private). */
    private static IOException gifException(int code) {
        try {
            Class<?> type = Class.forName("pl.droidsonroids.gif.GifIOException");
            Constructor<?> ctor = type.getDeclaredConstructor(int.class, String.class);
            ctor.setAccessible(true);
            return (IOException) ctor.newInstance(code, null);
        } catch (ReflectiveOperationException e) {
            // If the library's class or constructor cannot be reached, a plain IOException still
            // carries the code in its message.
            return new IOException("GIF error " + code);
        }
    }
}
