/*
 * Base for screens drawn on one shared GameCanvas, plus static helpers. The first instance stores
 * the canvas, fills a CRC-32 table and starts one worker thread. scheduleTask later hands that
 * thread an instance, and the thread runs its doWork while threadBusy reads 1. Key events become
 * bit masks in keyState, and consumeKey reports a press until commitKeys marks it held.
 * loadPngFrame wraps packed frame data from a resource in an indexed PNG, with an uncompressed
 * image stream, for Image.createImage.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class CanvasUtil implements Runnable {

    /**
     * Only the first instance sets canvas, builds crcTable and starts the worker; every instance
     * resets sceneIndex. It then polls every 100 ms until run sets threadBusy to 0 inside the lock
     * just before waiting, so the worker is waiting before any scheduleTask can notify it.
     */
    public CanvasUtil(GameCanvas aCanvas) {
        sceneIndex = 0;
        if (canvas == null) {
            canvas = aCanvas;

            // Reflected CRC-32 table for polynomial 0xEDB88320, as PNG chunk CRCs use: each entry
            // is its byte value after eight shift-and-xor steps, so entry 0 stays 0.
            crcTable = new int[256];
            for (int i = 0; i < crcTable.length; i++) {
                int n = i;
                int k = 8;
                while (--k >= 0) {
                    if ((n & 1) != 0) {
                        n = 0xedb88320 ^ (n >>> 1);
                    } else {
                        n = n >>> 1;
                    }
                }
                crcTable[i] = n;
            }

            threadBusy = 1;
            new Thread(this).start();

            try {
                while (threadBusy != 0) {
                    Thread.sleep(100);
                }
            } catch (Exception aExp) {
                aExp.printStackTrace();
            }
        }
    }

    public void onShow() {
    }

    public abstract boolean update() throws IOException;

    public void onIdle() {
    }

    public void onResume() {
    }

    public abstract void render(Graphics g);

    public abstract void startTask(int task, int flag);

    protected abstract void doWork() throws IOException;

    /**
     * With keyState cleared, keys still held down are not reported again until they are pressed
     * anew.
     */
    public void resetKeys() {
        keyActive = 0;
        lastKey = 0;
        keyPressedMask = 0;
        keyHeld = 0;
        keyState = 0;
    }

    /**
     * Moves the bits that consumeKey reported into keyHeld, so consumeKey returns false for them
     * until pressKey or releaseKey clears them.
     */
    public static void commitKeys() {
        if ((keyActive & 0x04) != 0) {
            keyActive |= 0x02;
        }
        keyHeld |= keyPressedMask;
    }

    /**
     * Holds the lock while looping and gives it up only inside wait, so scheduleTask blocks while
     * doWork runs; threadBusy returns to 0 only after doWork finishes.
     */
    public void run() {
        synchronized (CanvasUtil.lock) {
            try {
                do {
                    threadBusy = 0;
                    lock.wait();
                    pendingInstance.doWork();
                } while (true);
            } catch (Exception aExp) {
                aExp.printStackTrace();
            }
        }
    }

    /**
     * pendingCode is protected, so a subclass's doWork can read the task; callers can poll
     * threadBusy, which stays 1 until that doWork returns.
     */
    protected final synchronized void scheduleTask(int taskId) {
        synchronized (CanvasUtil.lock) {
            threadBusy = 1;
            pendingInstance = this;
            pendingCode = taskId;
            CanvasUtil.lock.notify();
        }
    }

    /**
     * Reads /txt/name.txs as UTF-8 into aStringList, one string per LF-ended line, stopping when
     * the array is full; a last line without LF is not stored, and IO errors are printed, leaving
     * the array partly filled.
     */
    protected final void loadTextLines(String name, String[] aStringList) {
        try {
            InputStreamReader stream = new InputStreamReader(getClass().getResourceAsStream("/txt/" + name + ".txs"), "UTF-8");
            StringBuffer aText = new StringBuffer(100);
            int lineNumber = 0;
            int code;
            while ((code = stream.read()) != -1) {
                // 65279 is the byte order mark U+FEFF; dropping CR lets CRLF lines end at the LF.
                if (code == 13 || code == 65279) {
                    continue;
                }
                if (code != 10) {
                    aText.append((char) code);
                } else {
                    aStringList[lineNumber++] = aText.toString();
                    aText.setLength(0);
                    if (lineNumber == aStringList.length) {
                        break;
                    }
                }
            }
            stream.close();
        } catch (IOException aExp) {
            aExp.printStackTrace();
        }
    }

    // Builds an indexed PNG in memory from the packed frame data.
    public final Image loadPngFrame(int frameIndex, int totalFrames, int aType) {
        // rd0 opens with big-endian ints: frame n spans entries n to n+1 and entries totalFrames
        // and totalFrames+1 bound the palette; frame 0 takes its start from the first entry as
        // (entry+1)*4.
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(CanvasUtil.resourcePrefix + "rd" + String.valueOf(0)));

            int totalRawSize = 0;

            if (frameIndex == 0) {
                int lastRawEnd = stream.readInt();
                totalRawSize = (lastRawEnd + 1) << 2;
            } else {
                stream.skip(frameIndex << 2);
                totalRawSize = stream.readInt();
            }
            int totalFlushed = stream.readInt();

            int afterStart = 0;
            // Example: totalFrames 3, frameIndex 1 reads entries 1 and 2, skips none and reads
            // entry 3 as the palette start, ending 20 bytes in. For the last frame this is
            // negative because its end entry already is the palette start.
            int lastInfoLeft = totalFrames - (frameIndex + 2);
            if (lastInfoLeft < 0) {
                afterStart = totalFlushed;
            } else {
                if (lastInfoLeft != 0) {
                    stream.skip(lastInfoLeft << 2);
                }
                afterStart = stream.readInt();
            }

            int totalAfter = stream.readInt() - afterStart;
            // Minus the 5-byte width, height and transparency header, length becomes the count of
            // pixel index bytes; totalAfterInformation is the gap from frame end to palette start.
            int length = totalFlushed - totalRawSize;
            int totalAfterInformation = afterStart - (totalRawSize + length);
            length -= 5;

            // Moves from the table end, (totalFrames+2)*4 bytes in, to the frame start.
            int skipped = totalRawSize - (totalFrames + 2 << 2);
            stream.skip(skipped);

            // data holds the pixel indices, then the palette's RGB triples from rgbOffset on.
            byte[] data = new byte[length + totalAfter];

            CanvasUtil.imageWidth = stream.readShort();
            CanvasUtil.imageRows = stream.readShort();
            // Stored as a signed byte: a negative value means no transparency chunk, otherwise the
            // count of opaque palette entries before one transparent entry.
            CanvasUtil.pngExtraLength = (byte) stream.read();
            CanvasUtil.rgbPixelCount = totalAfter / 3;
            CanvasUtil.rgbOffset = length;

            int read = 0;
            int count;
            // read may return fewer bytes than asked, so it loops until all are in or the stream
            // ends.
            do {
                count = stream.read(data, read, length - (read));
                read += count;
            } while ((count != -1) && (read < length));

            stream.skip(totalAfterInformation);
            int read2 = 0;
            int count2;
            do {
                count2 = stream.read(data, length + (read2), totalAfter - (read2));
                read2 += count2;
            } while ((count2 != -1) && (read2 < totalAfter));

            stream.close();

            // Exact size: palette, rows with one filter byte each, and 80 bytes for signature,
            // chunk framing, zlib and stored-block headers, Adler-32 and IEND; tRNS adds 12 bytes
            // of framing plus pngExtraLength+1 alpha bytes.
            int png2byteLen = CanvasUtil.rgbPixelCount * 3 + (CanvasUtil.imageWidth + 1) * CanvasUtil.imageRows + 80;
            if (CanvasUtil.pngExtraLength > -1) {
                png2byteLen += 13 + CanvasUtil.pngExtraLength;
            }
            CanvasUtil.pngBuffer = new byte[png2byteLen];

            for (int i = 0; i < CanvasUtil.pngHeader.length; i++) {
                CanvasUtil.pngBuffer[i] = CanvasUtil.pngHeader[i];
            }

            // Width and height fill the IHDR data at offset 16, after the signature and the
            // chunk's length and type; the CRC covers offsets 12 to 28, type plus 13 data bytes.
            CanvasUtil.pngPos = 16;
            putUInt32(CanvasUtil.imageWidth);
            putUInt32(CanvasUtil.imageRows);
            CanvasUtil.pngPos = 16 + 13;
            putUInt32(crc32(CanvasUtil.pngBuffer, 12, 16 + 13 - 12));

            putUInt32(CanvasUtil.rgbPixelCount * 3);

            int remember = CanvasUtil.pngPos;
            // PLTE chunk
            putUInt32(80 * 256 * 256 * 256 + 76 * 256 * 256 + 84 * 256 + 69);
            for (int i = 0; i < CanvasUtil.rgbPixelCount * 3; i++) {
                CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = data[i + CanvasUtil.rgbOffset];
            }
            putUInt32(crc32(CanvasUtil.pngBuffer, remember, CanvasUtil.pngPos - remember));

            if (CanvasUtil.pngExtraLength > -1) {
                // One alpha byte past the opaque ones makes entry pngExtraLength transparent: 5
                // gives five 255s and a 0, length 6.
                putUInt32(CanvasUtil.pngExtraLength + 1);
                remember = CanvasUtil.pngPos;
                // tRNS chunk
                putUInt32(116 * 256 * 256 * 256 + 82 * 256 * 256 + 78 * 256 + 83);
                for (int i = 0; i < CanvasUtil.pngExtraLength; i++) {
                    CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = (byte) (0xFF);
                }
                CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = 0;

                putUInt32(crc32(CanvasUtil.pngBuffer, remember, CanvasUtil.pngPos - remember));
            }

            // The stored block's 16-bit length limits this to 65535 bytes; 64 by 64 gives 65*64 =
            // 4160. The 11 extra bytes are 2 zlib header, 5 block header and 4 Adler-32.
            int blockLength = (CanvasUtil.imageWidth + 1) * CanvasUtil.imageRows;
            putUInt32(blockLength + 11);
            remember = CanvasUtil.pngPos;

            // IDAT chunk with a single uncompressed deflate block
            putUInt32(73 * 256 * 256 * 256 + 68 * 256 * 256 + 65 * 256 + 84);
            CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = 0x78;
            CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = (byte) 0xda;
            // 0x01 marks the final, uncompressed deflate block; LEN follows low byte first.
            CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = 0x01;
            CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = (byte) blockLength;
            CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = (byte) (blockLength >>> 8);

            // NLEN must be the one's complement of LEN: each byte inverts the LEN byte two
            // positions back, low then high.
            CanvasUtil.pngBuffer[CanvasUtil.pngPos] = (byte) (~CanvasUtil.pngBuffer[CanvasUtil.pngPos - 2]);
            CanvasUtil.pngPos++;

            CanvasUtil.pngBuffer[CanvasUtil.pngPos] = (byte) (~CanvasUtil.pngBuffer[CanvasUtil.pngPos - 2]);

            int splice = ++CanvasUtil.pngPos;
            int i7 = 0;

            for (int i = 0; i < CanvasUtil.imageRows; i++) {
                CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = 0;
                for (int j = 0; j < CanvasUtil.imageWidth; j++) {
                    CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = data[i7++];
                }
            }

            // Adler-32 of the uncompressed data
            int s1 = 1;
            int s2 = 0;
            // Reducing both sums modulo 65521 on every byte keeps them within int range whatever
            // the length.
            for (int i = 0; i < blockLength; i++) {
                s1 += (CanvasUtil.pngBuffer[splice + i] & 0xFF);
                s2 += s1;
                s1 %= 65521;
                s2 %= 65521;
            }
            putUInt32((s2 << 16) | s1);
            putUInt32(crc32(CanvasUtil.pngBuffer, remember, CanvasUtil.pngPos - remember));

            for (int i = 0; i < CanvasUtil.pngTrailer.length; i++) {
                CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = CanvasUtil.pngTrailer[i];
            }

            Image aImage = Image.createImage(CanvasUtil.pngBuffer, 0, CanvasUtil.pngPos);
            CanvasUtil.pngBuffer = null;
            return aImage;
        } catch (Throwable aExp) {
            // Every failure, such as a missing rd0 resource, reaches the caller as the original
            // throwable; the throw keyword is there only because sneakyThrow is declared to
            // return.
            throw CanvasUtil.<RuntimeException>sneakyThrow(aExp);
        }
    }

    /**
     * Writes the low 32 bits big-endian and advances pngPos by 4; the long parameter lets CRCs
     * above 0x7FFFFFFF pass unchanged.
     */
    private static void putUInt32(long value) {
        CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = (byte) ((value >>> 24) & 0xFF);
        CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = (byte) ((value >>> 16) & 0xFF);
        CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = (byte) ((value >>> 8) & 0xFF);
        CanvasUtil.pngBuffer[CanvasUtil.pngPos++] = (byte) (value & 0xFF);
    }

    /**
     * Starts from all ones and inverts the result, returned as an unsigned long; the & 0xFF after
     * the xor discards sign extension of negative bytes.
     */
    private static long crc32(byte[] bs, int off, int length) {
        int crc = 0xFFFFFFFF;
        while (--length >= 0) {
            crc = CanvasUtil.crcTable[(crc ^ bs[off++]) & 0xFF] ^ crc >>> 8;
        }
        return ~crc & 0xFFFFFFFFL;
    }

    /**
     * A tap in enabled region A or B acts as a press of bit 32 or 64, cleared from keyHeld and
     * keyPressedMask so consumeKey reports it afresh. A is checked first, so a point in both sets
     * only 32; the bit stays until clearActionBits or resetKeys.
     */
    public boolean handleTouch(int x, int y) {
        if (CanvasUtil.regionAEnabled && containsPoint(CanvasUtil.regionA, x, y)) {
            CanvasUtil.keyState |= 32;
            CanvasUtil.keyHeld &= ~32;
            CanvasUtil.keyPressedMask &= ~32;
            return true;
        }
        if (CanvasUtil.regionBEnabled && containsPoint(CanvasUtil.regionB, x, y)) {
            CanvasUtil.keyState |= 64;
            CanvasUtil.keyHeld &= ~64;
            CanvasUtil.keyPressedMask &= ~64;
            return true;
        }
        return false;
    }

    public static void clearActionBits() {
        CanvasUtil.keyState &= ~0x60;
        CanvasUtil.keyHeld &= ~0x60;
        CanvasUtil.keyPressedMask &= ~0x60;
    }

    /**
     * Keypad 2, 4, 5, 6 and 8 set bits 0x02, 0x04, 0x10, 0x08 and 0x01; other keys use the game
     * action, whose mask has the same bit plus 0x40000000, so consumeKey(0x02) sees keypad 2 and
     * UP alike. Unmapped keys give mask 0.
     */
    public static void pressKey(int keyCode) {
        CanvasUtil.keyActive = 1;
        CanvasUtil.lastKey = keyCode;
        int mask = 0;
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                mask = 0x02;
                break;
            case Canvas.KEY_NUM4:
                mask = 0x04;
                break;
            case Canvas.KEY_NUM5:
                mask = 0x10;
                break;
            case Canvas.KEY_NUM6:
                mask = 0x08;
                break;
            case Canvas.KEY_NUM8:
                mask = 0x01;
                break;
            default:
                int gameAction;
                if ((gameAction = canvas.getGameAction(keyCode)) != 0) {
                    switch (gameAction) {
                        case Canvas.UP:
                            mask = 0x40000002;  // (int) 1073741826L
                            break;
                        case Canvas.LEFT:
                            mask = 0x40000004;  // (int) 1073741828L
                            break;
                        case Canvas.RIGHT:
                            mask = 0x40000008;  // (int) 1073741832L
                            break;
                        case Canvas.DOWN:
                            mask = 0x40000001;      // (int) 1073741825L
                            break;
                        case Canvas.FIRE:
                            mask = 0x40000010;  // (int) 1073741840L
                            break;
                    }
                }
                break;
        }
        CanvasUtil.keyState |= mask;
        CanvasUtil.keyHeld &= ~mask;
        CanvasUtil.keyPressedMask &= ~mask;
    }

    /**
     * Clears keyActive and lastKey only for the key pressed last, then drops its bits by the
     * pressKey mapping; as UP shares bit 0x02 with keypad 2, releasing either clears it.
     */
    public static void releaseKey(int keyCode) {
        int mask = 0;
        if ((CanvasUtil.keyActive & 0x01) != 0) {
            if (keyCode == CanvasUtil.lastKey) {
                CanvasUtil.keyActive = 0;
                CanvasUtil.lastKey = 0;
            }
        }
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                mask = 0x02;
                break;
            case Canvas.KEY_NUM4:
                mask = 0x04;
                break;
            case Canvas.KEY_NUM5:
                mask = 0x10;
                break;
            case Canvas.KEY_NUM6:
                mask = 0x08;
                break;
            case Canvas.KEY_NUM8:
                mask = 0x01;
                break;
            default:
                int gameAction;
                if ((gameAction = canvas.getGameAction(keyCode)) != 0) {
                    switch (gameAction) {
                        case Canvas.UP:
                            mask = 0x40000002;  // (int) 1073741826L
                            break;
                        case Canvas.LEFT:
                            mask = 0x40000004;  // (int) 1073741828L
                            break;
                        case Canvas.RIGHT:
                            mask = 0x40000008;  // (int) 1073741832L
                            break;
                        case Canvas.DOWN:
                            mask = 0x40000001;  // (int) 1073741825L
                            break;
                        case Canvas.FIRE:
                            mask = 0x40000010;  // (int) 1073741840L
                            break;
                    }
                }
                break;
        }
        CanvasUtil.keyState &= ~mask;
        CanvasUtil.keyHeld &= ~mask;
        CanvasUtil.keyPressedMask &= ~mask;
    }

    /**
     * Returns true when some bits of key are down and none of those is in keyHeld, recording them
     * in keyPressedMask. After pressing keypad 2, consumeKey(0x02) stays true until commitKeys,
     * then false until the next press.
     */
    public static boolean consumeKey(int key) {
        if ((CanvasUtil.keyState & key) != 0) {
            if ((CanvasUtil.keyHeld & (CanvasUtil.keyState & key)) == 0) {
                CanvasUtil.keyPressedMask |= CanvasUtil.keyState & key;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The remainder keeps the dividend's sign and abs folds it, so -7 % 5 = -2 gives 2 and results
     * lie in 0 to bound-1; bound 0 throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        return Math.abs(CanvasUtil.random.nextInt() % bound);
    }

    /**
     * region is left, top, right, bottom, right and bottom excluded.
     */
    public static boolean containsPoint(int[] region, int x, int y) {
        if ((x >= region[0]) && (x < region[2]) && (y >= region[1]) && (y < region[3])) {
            return true;
        }
        return false;
    }

    /**
     * Shows the width by height window of img at (offsetX, offsetY) in the image at screen (x, y);
     * the clip stays set afterwards.
     */
    public static void drawClippedImage(Image img, Graphics g, int offsetX, int offsetY, int width, int height, int x, int y) {
        g.setClip(x, y, width, height);
        g.drawImage(img, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageAt(Image image, Graphics g, int x, int y) {
        g.setClip(x, y, image.getWidth(), image.getHeight());
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Stores inclusive edges: x 10 and w 20 give 10 to 29; the clipped drawing helpers add 1 back.
     */
    public static void setClipRect(int x, int y, int w, int h) {
        CanvasUtil.clipRect[0] = x;
        CanvasUtil.clipRect[2] = x + w - 1;
        CanvasUtil.clipRect[1] = y;
        CanvasUtil.clipRect[3] = y + h - 1;
    }

    public static void drawImageClipped(Image img, Graphics g, int x, int y) {
        int offsetX = 0;
        int offsetY = 0;
        int width = img.getWidth();
        int height = img.getHeight();

        int left = CanvasUtil.clipRect[0];
        int right = CanvasUtil.clipRect[2] + 1;
        int top = CanvasUtil.clipRect[1];
        int bottom = CanvasUtil.clipRect[3] + 1;
        // Draws nothing unless the image meets clipRect; trimmed edges move the clip, not the
        // image. Clip left 10, image at x 4 of width 20: offsetX 6, width 14, clip from 10, image
        // still drawn at 4.
        if (((x + width) > left) && (x < right) && ((y + height) > top) && (y < bottom)) {
            if (x < left) {
                width -= left - x;
                offsetX = left - x;
                x = left;
            }
            if ((x + width) > right) {
                width -= x + width - right;
            }
            if (y < top) {
                height -= top - y;
                offsetY = top - y;
                y = top;
            }
            if ((y + height) > bottom) {
                height -= y + height - bottom;
            }
            g.setClip(x, y, width, height);
            g.drawImage(img, x - offsetX, y - offsetY, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static void drawImageClippedOffset(Image img, Graphics g, int offsetX, int offsetY, int width, int height, int x, int y) {
        int left = CanvasUtil.clipRect[0];
        int right = CanvasUtil.clipRect[2] + 1;
        int top = CanvasUtil.clipRect[1];
        int bottom = CanvasUtil.clipRect[3] + 1;
        // Same trimming for a window of img at (offsetX, offsetY); cut pixels are added to the
        // offsets so the visible part keeps its screen position.
        if (((x + width) > left) && (x < right) && ((y + height) > top) && (y < bottom)) {
            if (x < left) {
                width -= left - x;
                offsetX += left - x;
                x = left;
            }
            if ((x + width) > right) {
                width -= x + width - right;
            }
            if (y < top) {
                height -= top - y;
                offsetY += top - y;
                y = top;
            }
            if ((y + height) > bottom) {
                height -= y + height - bottom;
            }
            g.setClip(x, y, width, height);
            g.drawImage(img, x - offsetX, y - offsetY, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Ascending selection sort in place, swapping an index array alongside so each sorted slot
     * records its original position: {30, 10, 20} becomes {10, 20, 30} and returns {1, 2, 0}.
     */
    public static short[] sortWithIndex(short[] values, boolean ascending) {
        short[] indices = new short[values.length];
        int i = indices.length;
        while (i-- != 0) {
            indices[i] = (short) i;
        }
        for (i = 0; i < values.length - 1; i++) {
            int k = i;
            for (int j = i + 1; j < values.length; j++) {
                if (values[j] < values[k]) {
                    k = j;
                }
            }
            short value = values[k];
            values[k] = values[i];
            values[i] = (short) value;
            short index = indices[k];
            indices[k] = indices[i];
            indices[i] = (short) index;
        }
        return indices;
    }

    /**
     * values must be ascending. Returns a matching index, any among duplicates, or -(insertion
     * point + 1): 25 in {10, 20, 30} returns -3.
     */
    public static int binarySearch(short[] values, short target) {
        int low = 0;
        int high = values.length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            short midVal = values[mid];
            if (midVal < target) {
                low = mid + 1;
            } else if (midVal > target) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    /**
     * When index equals length, grows by half and one, for example 8 to 13. Callers must keep the
     * returned array.
     */
    public static short[] appendShort(short value, short[] array, int index) {
        if (index == array.length) {
            short[] newArray = new short[array.length + (array.length / 2) + 1];
            System.arraycopy(array, 0, newArray, 0, array.length);
            array = newArray;
            System.gc();
        }
        array[index] = value;
        return array;
    }

    /**
     * Big-endian, high byte first, as DataOutputStream writes; readShort rebuilds the sign from
     * the high byte.
     */
    public static void writeShort(short value, byte[] buf, int offset) {
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }

    public static short readShort(byte[] buf, int offset) {
        return (short) ((((int) buf[offset] & 0xFF) << 8) | ((int) buf[offset + 1] & 0xFF));
    }

    public static void writeInt(int value, byte[] buf, int offset) {
        buf[offset] = (byte) (value >> 24);
        buf[offset + 1] = (byte) (value >> 16);
        buf[offset + 2] = (byte) (value >> 8);
        buf[offset + 3] = (byte) value;
    }

    public static int readInt(byte[] buf, int offset) {
        return (((int) buf[offset] & 0xFF) << 24) | (((int) buf[offset + 1] & 0xFF) << 16) | (((int) buf[offset + 2] & 0xFF) << 8) | ((int) buf[offset + 3] & 0xFF);
    }

    /**
     * Format of writeString: one length byte, then that many two-byte chars; length 0 returns
     * null, so null and an empty string both read back as null.
     */
    public static String readString(DataInputStream aStream) throws IOException {
        int buffSize;
        if ((buffSize = aStream.read()) == 0) {
            return null;
        }
        char[] buffer = new char[buffSize];
        for (int i = 0; i < buffSize; i++) {
            buffer[i] = (char) aStream.readChar();
        }
        return new String(buffer, 0, buffSize);
    }

    public static void writeString(DataOutputStream aStream, String str) throws IOException {
        // Strings must stay at 255 chars or fewer, as write keeps only the low 8 bits of the
        // length.
        aStream.write(str != null ? str.length() : 0);
        if (str != null) {
            aStream.writeChars(str);
        }
    }

    /**
     * Writes decimal digits of a non-negative value from index 0, least significant first then
     * reversed, and returns their count. With fixedLen exactly length digits, zero-padded, higher
     * ones dropped, so length must be at least 1: 42 with length 4 gives 0042.
     */
    public static int intToChars(int value, char[] buffer, boolean fixedLen, int length) {
        int index = 0;
        do {
            buffer[(index++)] = (char) (value % 10 + 48);
            value /= 10;
        } while (((!fixedLen) && (value != 0)) || ((fixedLen) && (index != length)));
        int j;
        if (index > 1) {
            j = 0;
            int k = index;
            while (--k > j) {
                char tmp = buffer[j];
                buffer[(j++)] = buffer[k];
                buffer[k] = tmp;
            }
        }
        return index;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    private static CanvasUtil pendingInstance;
    protected static int pendingCode;
    public static int threadBusy;
    private static final Object lock;
    public static int sceneIndex;
    public static int lastKey;
    private static Random random;
    protected static int[] clipRect;
    protected static GameCanvas canvas;
    protected static int frameState;
    protected static int[] regionA;
    protected static boolean regionAEnabled;
    protected static int[] regionB;
    protected static boolean regionBEnabled;
    /**
     * Bits of keys now down; keyHeld holds bits consumed and committed, keyPressedMask bits
     * consumeKey reported since the last commitKeys.
     */
    protected static int keyState;
    private static int keyHeld;
    private static int keyPressedMask;
    private static int keyActive;
    private static int[] crcTable;
    /**
     * Start of the rd0 resource path; it has no default and must be set before loadPngFrame.
     */
    protected static String resourcePrefix;
    private static int imageWidth;
    private static int imageRows;
    private static int pngExtraLength;
    private static int rgbPixelCount;
    private static int rgbOffset;
    private static int pngPos;
    private static byte[] pngBuffer;
    private static final byte[] pngHeader;
    private static final byte[] pngTrailer;
    public static int extraState;

    static {
        pendingInstance = null;
        pendingCode = 0;
        threadBusy = 0;
        lock = new Object();
        sceneIndex = 0;
        lastKey = 0;
        random = new Random(System.currentTimeMillis());

        clipRect = new int[4];
        canvas = null;
        frameState = 0;
        regionA = new int[4];
        regionB = new int[4];
        pngPos = 0;
        // Fixed start of each image loadPngFrame builds, up to the IHDR CRC; width and height
        // bytes are overwritten per image.
        pngHeader = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10, 0, 0,
            0, 13, 73, 72, 68, 82, 0, 0, 0, 0,
            0, 0, 0, 0, 8, 3, 0, 0, 0};
        pngTrailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
        extraState = 0;
    }
}
