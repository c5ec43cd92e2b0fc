/*
 * The constructor writes the header, the palette and the loop block at once, and the file is
 * complete only after finish() appends the trailer. Each addFrame in between writes a control
 * block, an image descriptor and LZW-coded palette indices. Each channel is rounded to its nearest
 * level and combined as r*42 + g*6 + b. The stream and the bit-packing fields are shared by all
 * frames and have no locking.
 */
package com.lorvinex.ttkvod.play.gif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an endlessly looping animated GIF (GIF89a) frame by frame. Colours are mapped to one fixed
 * 252-colour palette (6 red x 7 green x 6 blue levels), shared by all frames.
 */
class GifEncoder {

    /**
     * 6*7*6 = 252 entries, which must stay at or below the 256 entries the header declares.
     */
    private static final int R_LEVELS = 6;
    private static final int G_LEVELS = 7;
    private static final int B_LEVELS = 6;

    private final OutputStream out;
    private final int width;
    private final int height;
    /**
     * Frame delay in hundredths of a second.
     */
    private final int delayCs;

    /**
     * @param delayMs display time of each frame
     */
    GifEncoder(File file, int width, int height, int delayMs) throws IOException {
        this.width = width;
        this.height = height;
        // Rounds to centiseconds with a floor of 1: 40 ms gives 4, 33 ms gives 3, and 4 ms gives
        // 1.
        this.delayCs = Math.max(1, Math.round(delayMs / 10f));
        out = new BufferedOutputStream(new FileOutputStream(file));
        writeHeader();
    }

    private void writeHeader() throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        out.write(0xF7); // global colour table, 8 bits per primary, 256 entries
        out.write(0);    // background colour index
        out.write(0);    // pixel aspect ratio
        for (int i = 0; i < 256; i++) {
            // The index is a mixed-radix number. For i = 100: r = 2, g = 16 % 7 = 2, b = 4, giving
            // the bytes 102, 85, 204.
            if (i < R_LEVELS * G_LEVELS * B_LEVELS) {
                int r = i / (G_LEVELS * B_LEVELS);
                int g = i / B_LEVELS % G_LEVELS;
                int b = i % B_LEVELS;
                out.write(r * 255 / (R_LEVELS - 1));
                out.write(g * 255 / (G_LEVELS - 1));
                out.write(b * 255 / (B_LEVELS - 1));
            } else {
                // Entries 252..255 are black padding. addFrame never produces them, because its
                // largest index is 5*42 + 6*6 + 5 = 251.
                out.write(0);
                out.write(0);
                out.write(0);
            }
        }
        // NETSCAPE2.0 application extension: loop forever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // Sub-block of 3 bytes: id 1, then loop count 0 in little-endian order, then the
        // terminator.
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    /**
     * Adds one frame; a bitmap of another size is scaled to the GIF's size.
     */
    void addFrame(Bitmap bitmap) throws IOException {
        Bitmap frame = bitmap;
        // The scaled copy is recycled once its pixels are read; the caller's bitmap is left alone.
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            frame.recycle();
        }
        byte[] indexed = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Adding 127 before dividing by 255 rounds to the nearest level. For example, red 200
            // gives (1000 + 127) / 255 = 4. Alpha is dropped.
            int r = ((c >> 16) & 0xFF) * (R_LEVELS - 1) + 127;
            int g = ((c >> 8) & 0xFF) * (G_LEVELS - 1) + 127;
            int b = (c & 0xFF) * (B_LEVELS - 1) + 127;
            // Indices above 127 become negative bytes; writeLzw reads them back with & 0xFF.
            indexed[i] = (byte) ((r / 255) * G_LEVELS * B_LEVELS + (g / 255) * B_LEVELS + b / 255);
        }
        // graphic control extension: no disposal, frame delay, no transparency
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x04});
        writeShort(delayCs);
        // Transparent index 0 with its flag off, then the block terminator.
        out.write(new byte[]{0x00, 0x00});
        // image descriptor: whole canvas, no local colour table
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // Not interlaced, so rows are written top to bottom.
        out.write(0);
        writeLzw(indexed);
    }

    /**
     * Closes the stream, so this must be the last call.
     */
    void finish() throws IOException {
        out.write(0x3B);
        out.close();
    }

    /**
     * Closes the file without the trailer (the caller drops it).
     */
    void abort() {
        // A close error is ignored, so abort never throws.
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    // ---- LZW with variable code size, as GIF wants it ------------------------------------------

    private static final int MIN_CODE_SIZE = 8;
    /**
     * Codes 0..255 are the pixels themselves, 256 is clear and 257 is end. New entries start at
     * 258, and codes start at 9 bits.
     */
    private static final int CLEAR = 1 << MIN_CODE_SIZE;
    private static final int END = CLEAR + 1;
    private static final int MAX_CODES = 4096;

    /**
     * GIF data goes in sub-blocks of at most 255 bytes, each preceded by its length.
     */
    private final byte[] block = new byte[255];
    private int blockLength;
    private int bitBuffer;
    private int bitCount;

    private void writeLzw(byte[] pixels) throws IOException {
        out.write(MIN_CODE_SIZE);
        blockLength = 0;
        bitBuffer = 0;
        bitCount = 0;

        // The key is the prefix code shifted left by 8 plus the next pixel; prefix 258 with pixel
        // 7 gives 66055. It fits in an int because codes stay below 4096.
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = MIN_CODE_SIZE + 1;
        int nextCode = END + 1;
        writeCode(CLEAR, codeSize);
        // Needs at least one pixel, which holds for any width and height of 1 or more.
        int prefix = pixels[0] & 0xFF;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xFF;
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            if (nextCode < MAX_CODES) {
                table.put(key, nextCode++);
                // At 9 bits the size widens to 10 once entry 512 has been assigned (nextCode 513).
                if (nextCode > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                writeCode(CLEAR, codeSize);
                table.clear();
                codeSize = MIN_CODE_SIZE + 1;
                nextCode = END + 1;
            }
            prefix = k;
        }
        writeCode(prefix, codeSize);
        // the decoder adds one more entry on reading that last code
        if (nextCode == (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        writeCode(END, codeSize);
        // Pads the last partial byte with zero bits.
        if (bitCount > 0) {
            writeByte(bitBuffer & 0xFF);
        }
        flushBlock();
        out.write(0); // block terminator
    }

    private void writeCode(int code, int size) throws IOException {
        // At most 7 pending bits plus 12 code bits fit in the int.
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            writeByte(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeByte(int b) throws IOException {
        block[blockLength++] = (byte) b;
        if (blockLength == 255) {
            flushBlock();
        }
    }

    /**
     * Empty blocks are skipped, because a length byte of 0 would read as the terminator.
     */
    private void flushBlock() throws IOException {
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }
}
