/*
 * Shared base for the game's screens. The first constructor call loads persisted slot names,
 * texts, fonts and images into static fields that every later screen reuses. Saves use two record
 * stores. An index store holds three slot names, the active slot and common data. One store per
 * slot holds settings, 30 score rows and optional blobs; saveProgress writes both, and
 * loadProgress reads the slot. Drawing helpers paint a popup, a two-hint footer tied to touch
 * regions and an animated banner, each only when its flag asks for it. The options menu edits
 * sound level and vibration, switching sound groups through playSoundGroup.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every field except the bounce animation ones is static, so all screen instances share one copy
 * of fonts, menu, popup, footer, sound and save state.
 */
public abstract class BaseScreen extends CanvasUtil {

    // --- persistent settings ---
    // [0] = sound volume level, [1] = vibration enabled, [2] = extra data present flag
    protected static byte[] settings = new byte[3];

    // --- text table loaded from language file ---
    private static String[] languages = {"en"};
    /**
     * Filled by loadTextLines on first construction. Indices 26 and 27 are the vibration labels
     * for settings[1] of 0 and 1, and hintIcons refers to indices 24 through 37.
     */
    protected static String[] texts = new String[94]; // 94 UI strings

    // character codes covered by the font glyphs
    private static short[][] glyphCodes = {{
        48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, // digits 0-9, colon
        32, 40, 41, 42, 43, 45,                     // space, parens, star, plus, minus
        33, 63, 64, 44, 46,                         // ! ? @ , .
        65, 66, 67, 68, 69, 70, 71, 72, 73, 74,     // A-J
        75, 76, 77, 78, 79, 80, 81, 82, 83, 84,     // K-T
        85, 86, 87, 88, 89, 90,                    // U-Z
        193, 268, 270, 201, 282, 205, 327,         // accented
        211, 344, 352, 356, 218, 366, 221, 381, 317,
        196, 214, 220, 204, 192,                   // accented
        8217, 200, 209, 39                        // apostrophes and accented
    }};

    // glyph pixel offsets within font atlas row
    private static short[][] glyphOffsets = {{
        0, 7, 12, 19, 26, 33, 40, 47, 54, 61, 341, 0, 277, 282, 287, 296,
        304, 311, 315, 333, 345, 349, 68, 76, 84, 92, 100, 107, 114, 122, 130, 134,
        142, 150, 157, 169, 177, 185, 193, 201, 209, 217, 225, 233, 241, 253, 261, 269,
        353, 397, 405, 361, 413, 368, 420, 373, 428, 436, 444, 381, 452, 389, 460, 538,
        468, 476, 484, 532, 516, 492, 546, 499, 492}, {
        0, 7, 12, 19, 26, 33, 40, 47, 54, 61, 341, 0
    }};

    // glyph widths in pixels
    private static byte[][] glyphWidths = {{
        7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 4, 7,
        5, 5, 9, 8, 7, 4, 8, 8, 4, 4,
        8, 8, 8, 8, 7, 7, 8, 8, 4, 8,
        8, 7, 12, 8, 8, 8, 8, 8, 8, 8,
        8, 8, 12, 8, 8, 8, 8, 8, 8, 7, 7, 5,
        8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 8, 8,
        8, 5, 8, 4, 7, 8, 4
    }, {
        7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 4, 7
    }};

    // --- font instances ---
    protected static GlyphFont smallFont;
    // used for popup titles
    protected static GlyphFont largeFont;
    // digits only, shares smallFont atlas
    protected static GlyphFont symbolFont;

    // --- message box / popup text display ---
    protected static TextLabel messageBox = new TextLabel();

    // --- shared menu list ---
    protected static ListView menu = new ListView();

    // extra gap between the menu content and its background
    protected static int menuGap = 6;

    // scroll arrow images — [0] = up arrow, [1] = down arrow
    protected static Image[] arrowImages = new Image[2];

    protected static ScrollingText ticker = new ScrollingText();

    // =====================================================
    // Virtual keyboard layout
    // =====================================================

    protected static final char[][] keyRows = {
        {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'},
        {'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P'},
        {'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L'},
        {'Z', 'X', 'C', 'V', 'B', 'N', 'M'}
    };

    /**
     * Both editors are built from the same keyRows array and are not otherwise touched in this
     * class.
     */
    protected static TextEditor upperKeys = new TextEditor(keyRows);
    protected static TextEditor lowerKeys = new TextEditor(keyRows);

    // icons of the two settings rows in the options menu
    private static Image[] toggleIcons = new Image[2];

    // 30 entries x 4 fields
    protected static short[][] scores = new short[30][4];

    /**
     * Reads and writes the parts of both records that this class does not lay out itself:
     * readCommon/writeCommon after the slot byte of the index record, and readSlot/writeSlot after
     * the 30 score rows of a slot record. Each write order must match its read order.
     */
    protected static ScoreTable saveHelper = new ScoreTable();

    // =====================================================
    // Record store — 3 save names + active slot index
    // =====================================================

    protected static String[] saveNames = new String[3];
    // active save slot, -1 if none
    protected static int saveSlot = -1;
    // optional extra data blobs of the active slot (3 entries)
    protected static byte[][] extraData;

    // =====================================================
    // Banner animation
    // =====================================================

    // animated banner image (6 frames horizontal)
    protected static Image bannerImage;
    // current banner frame (negative = not playing)
    private static byte bannerFrame;
    /**
     * Set by showBanner so that one of the six frames is centred on the 240px-wide screen.
     */
    private static int bannerX;
    /**
     * Set by showBanner so that the banner is centred on the 320px-tall screen.
     */
    protected static int bannerY;

    // =====================================================
    // Popup window
    // =====================================================

    // popup X, Y, width, height in pixels
    protected static short popupX;
    protected static short popupY;
    protected static short popupWidth;
    protected static short popupHeight;

    // popup background and border colors (RGB)
    protected static int popupColor;
    protected static int popupBorderColor;

    // popup title text
    private static String popupTitle;

    // bit 0 = full redraw needed, bit 1 = popup has message text
    protected static int popupFlags;

    // footer hints: {icon frame in sk.png (-1 = none), text index}
    private static final byte[][] hintIcons = {
        {0, 28}, {1, 29}, {2, 30}, {3, 31}, {2, 24}, {3, 25},
        {3, 32}, {3, 33}, {4, 34}, {5, 35}, {2, 36}, {3, 37}
    };

    // left / right footer hint indices, -1 = none
    private static int[] selectedItems = new int[2];

    // button icon sprite sheet
    private static Image buttonIcons;

    // footer colors: outline, upper half, lower half
    protected static int[] palette = new int[3];

    /**
     * Set by setSelection and cleared by drawBottomBar, so the footer repaints once after each
     * change of hints.
     */
    protected static boolean bottomBarDirty;

    // =====================================================
    // Sound
    // =====================================================

    // volume per settings[0] level
    protected static final byte[] levelSteps;
    /**
     * levelSteps is assigned inside this initializer so that the icon array gets one slot per
     * volume level, four in all. settings[0] indexes both arrays, so it must stay in 0..3.
     */
    private static Image[] soundIcons = new Image[(levelSteps = new byte[]{0, 33, 66, 100}).length];
    // {file id, type (0 = midi, else wav), flags (4 = looping)}
    private static byte[][] soundTable = {{10, 0, 4}, {0, 1, 0}, {1, 1, 0}, {2, 1, 0}};
    // sound groups as indices into soundTable
    private static byte[][] soundGroups = {{0}, {3, 1, 2}};
    /**
     * A single shared player. playSoundGroup loads a whole group into it, and the play(i, …) and
     * setVolume(0, …) calls address positions within the loaded group, not soundTable rows.
     */
    public static SoundPlayer soundPlayer = new SoundPlayer(1);
    /**
     * Index into soundGroups of the loaded group, or -1 when nothing is loaded. playSoundGroup
     * returns at once when asked for this same value.
     */
    private static int currentSoundGroup = -1;
    /**
     * While false, playSoundGroup loads nothing. In this class it is only set to true when the
     * sound row of the options menu is changed.
     */
    protected static boolean soundsLoaded;

    // per-screen sub-state bits, each screen gives them its own meaning
    protected int stateFlags;

    // --- bounce animation state ---
    protected int animLimit;
    /**
     * Used only by advanceAnimation: animValue moves toward animTarget by animSpeed, which grows
     * by animStep while below animLimit and shrinks on each bounce.
     */
    protected int animSpeed;
    protected int animStep;
    protected int animValue;
    protected int animTarget;

    // =====================================================
    // Constructor — loads all shared assets once
    // =====================================================

    public BaseScreen(ScreenManager m) throws IOException {
        // The shared loading below is keyed on resourcePrefix. That field stays null until this
        // block has run once, so every later screen skips straight to the palette and hint
        // defaults.
        super(m);

        // load shared assets only on first construction
        if (resourcePrefix == null) {
            // load the shared persistent data from record store
            DataInputStream in = null;
            RecordStore rs = null;
            try {
                // Opened without creating it, so a first run throws here and lands in the catch,
                // which clears the slot names and common data to defaults.
                rs = RecordStore.openRecordStore("/atm", false);
                in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < 3; i++) {
                    saveNames[i] = readString(in);
                }
                // The slot is stored as one byte, and casting through byte turns a stored 0xFF
                // back into -1, the no-slot marker. An end-of-stream read of -1 also ends as -1.
                saveSlot = (byte) in.read();
                saveHelper.readCommon(in);
            } catch (Exception _ex) {
                // Any failure, even after a partial read, resets every field this block loads, so
                // no mix of stored and default values survives.
                for (int i = 0; i < 3; i++) {
                    saveNames[i] = null;
                }
                saveSlot = -1;
                saveHelper.resetCommon();
            } finally {
                // Close errors are swallowed so that construction always goes on to load assets.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (Exception ex) {
                }
            }

            // resource path for assets
            resourcePrefix = "/gfx_A/";
            // Only one language is listed, so texts always come from languages[0].
            loadTextLines(languages[0], texts);

            // A missing image makes createImage throw an IOException, which leaves the constructor
            // through its throws clause.
            Image fontImg = Image.createImage(resourcePrefix + "fnt0.png");
            // Both text fonts use the same code, offset and width tables, so their atlases must
            // lay out glyphs at the same positions.
            smallFont = new GlyphFont(fontImg, glyphCodes[0], glyphOffsets[0], glyphWidths[0], 0, false);

            Image fontImg1 = Image.createImage(resourcePrefix + "fnt1.png");
            largeFont = new GlyphFont(fontImg1, glyphCodes[0], glyphOffsets[0], glyphWidths[0], 0, false);

            // symbol font — shares smallFont atlas, uses the [1] offset and width rows
            symbolFont = new GlyphFont(smallFont.image, null, glyphOffsets[1], glyphWidths[1], 0, true);

            extraState = 0;
            bannerImage = loadPngFrame(0, 1, 0);
            arrowImages[0] = loadPngFrame(4, 5, 0);
            arrowImages[1] = loadPngFrame(2, 3, 0);

            // load sound level icons (indices 6-13, pairs of 2)
            for (int i = 0; i < soundIcons.length; i++) {
                // Icon i is built from indices 6+2i and 7+2i; for example, icon 3 uses 12 and 13,
                // the last pair for the four sound levels.
                soundIcons[i] = loadPngFrame(6 + (i << 1), 6 + (i << 1) + 1, 0);
            }

            // load toggle icons (indices 14-17, pairs of 2)
            for (int i = 0; i < 2; i++) {
                // Toggle icon i uses indices 14+2i and 15+2i, so the two rows take 14–15 and
                // 16–17.
                toggleIcons[i] = loadPngFrame(14 + (i << 1), 14 + (i << 1) + 1, 0);
            }

            // load button icon sprite sheet
            buttonIcons = Image.createImage(resourcePrefix + "sk.png");
        }

        // default footer colors
        palette[0] = 0x6F6F6F;
        // These run on every construction, so footer colours a screen changed are restored
        // whenever a new screen is built.
        palette[1] = 0xA04F6E;
        palette[2] = 0x88234A;

        // no footer hints until setSelection() is called
        // Both footer sides start hidden, so drawBottomBar draws only the coloured bar and
        // pollKeySelection returns 0.
        selectedItems[1] = -1;
        selectedItems[0] = -1;
    }

    // =====================================================
    // Core lifecycle overrides
    // =====================================================

    public void onIdle() {
        // Releases the player but leaves currentSoundGroup set, so that onResume knows which group
        // to reload.
        super.onIdle();
        soundPlayer.release();
    }

    public final void onResume() {
        super.onResume();
        // currentSoundGroup is cleared before the call because playSoundGroup returns at once for
        // the group it already holds; clearing it forces a full reload.
        if (currentSoundGroup != -1) {
            int group = currentSoundGroup;
            currentSoundGroup = -1;
            playSoundGroup(group);
            // restart the first looping sound of the reloaded group
            for (int i = 0; i < soundGroups[currentSoundGroup].length; i++) {
                // Only the first entry of the group flagged 4 in soundTable is restarted, using
                // its position in the group. With the tables as given, group 0 holds only entry 0,
                // which carries that flag, so play(0, -1) runs.
                if ((soundTable[soundGroups[currentSoundGroup][i]][2] & 4) != 0) {
                    soundPlayer.play(i, -1);
                    return;
                }
            }
        }
    }

    public final void onShow() {
        // Showing a screen always stops and unloads any sound group.
        playSoundGroup(-1);
    }


    /**
     * Always rewrites the index record first, then the active slot's own store. Errors in the
     * first part are swallowed and do not prevent the slot write.
     */
    public static void saveProgress() {
        DataOutputStream out = null;
        RecordStore rs = null;
        try {
            // Created if missing, so the first save succeeds where the constructor's read failed.
            rs = RecordStore.openRecordStore("/atm", true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            out = new DataOutputStream(byteOut);
            // write 3 save slot name strings
            for (int i = 0; i < 3; i++) {
                writeString(out, saveNames[i]);
            }
            // write keeps only the low byte, so -1 is stored as 0xFF, which the constructor turns
            // back into -1.
            out.write(saveSlot);
            saveHelper.writeCommon(out);
            byte[] data = byteOut.toByteArray();
            // The store holds a single record. A fresh store gets ID 1 from its first addRecord,
            // which is the ID that setRecord and getRecord use later.
            if (rs.getNumRecords() != 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (Exception _ex) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }

        // if a save slot is active, also write per-slot data
        if (saveSlot != -1) {
            saveSlotData();
        }
    }

    // =====================================================
    // Game state management (save/load/reset)
    // =====================================================

    protected static void resetProgress() {
        // Defaults are sound level 2, whose volume is levelSteps[2] = 66, vibration off and no
        // extra blobs.
        settings[0] = 2;
        settings[1] = 0;
        extraData = null;
        // Counts i from 29 down to 0 and zeroes all four fields of each row; rows 0, 1 and 2 then
        // get field 3 set to 1.
        for (int i = 30; i-- != 0;) {
            for (int j = 4; j-- != 0;) {
                scores[i][j] = 0;
            }
            if (i < 3) {
                scores[i][3] = 1;
            }
        }
        // Only the slot part of saveHelper is reset; common data from the index record is kept.
        saveHelper.resetSlot();
    }

    protected final void loadProgress() {
        DataInputStream in = null;
        RecordStore rs = null;
        try {
            // Slot stores are named by appending the slot number to the index store's name; for
            // example, slot 2 opens "/atm2". Opening without creating makes a never-saved slot
            // fall into the reset path.
            rs = RecordStore.openRecordStore("/atm" + saveSlot, false);
            in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            // read settings (3 bytes)
            in.readFully(settings);
            // read 30 score entries
            for (int i = 0; i < 30; i++) {
                // Each row is three shorts and then one byte read as 0–255, 7 bytes per row and
                // 210 for all 30, in the same order saveSlotData writes them.
                scores[i][0] = in.readShort();
                scores[i][1] = in.readShort();
                scores[i][2] = in.readShort();
                scores[i][3] = (short) in.read();
            }
            saveHelper.readSlot(in);
            // optionally read 3 extra data blobs
            if (settings[2] != 0) {
                // settings[2], read a few lines above from this same record, says whether three
                // length-prefixed blobs follow. A zero length leaves that entry null.
                extraData = new byte[3][];
                for (int i = 0; i < 3; i++) {
                    short len;
                    if ((len = in.readShort()) != 0) {
                        extraData[i] = new byte[len];
                        in.readFully(extraData[i]);
                    }
                }
            }
        } catch (Exception _ex) {
            // save slot empty or corrupt — initialize with defaults
            resetProgress();
        } finally {
            // Close errors are ignored, so that whatever was read or reset stays in place.
            try {
                if (in != null) {
                    in.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    public static void saveSlotData() {
        DataOutputStream dos = null;
        RecordStore rs = null;
        try {
            // Created if missing; the same "/atm" plus slot-number name that loadProgress opens.
            rs = RecordStore.openRecordStore("/atm" + saveSlot, true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            dos = new DataOutputStream(byteOut);
            // The flag is derived here, just before writing, so the stored byte always matches
            // whether blobs follow.
            settings[2] = (byte) (extraData != null ? 1 : 0);
            // write settings (3 bytes)
            dos.write(settings, 0, settings.length);
            for (int i = 0; i < 30; i++) {
                dos.writeShort(scores[i][0]);
                dos.writeShort(scores[i][1]);
                dos.writeShort(scores[i][2]);
                // Only the low byte of field 3 is written, matching the single-byte read in
                // loadProgress.
                dos.write(scores[i][3]);
            }
            saveHelper.writeSlot(dos);
            if (extraData != null) {
                for (int i = 0; i < 3; i++) {
                    int len;
                    // Each blob is prefixed with its length as a short. A null entry is written as
                    // length 0 with no bytes, and loadProgress reads it back as null.
                    dos.writeShort((short) (len = extraData[i] != null ? extraData[i].length : 0));
                    if (len != 0) {
                        dos.write(extraData[i], 0, len);
                    }
                }
            }
            byte[] data = byteOut.toByteArray();
            if (rs.getNumRecords() != 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (Exception _ex) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    // =====================================================
    // Banner animation
    // =====================================================

    // play = true starts the centered banner animation, false hides it
    protected final void showBanner(int taskId, boolean play) {
        scheduleTask(taskId);
        if (play) {
            bannerFrame = 0;
            // The image holds six frames side by side, so one frame is width/6 wide. For example,
            // a 300px strip gives 50px frames and bannerX = (240 − 50) / 2 = 95.
            bannerX = (240 - bannerImage.getWidth() / 6) / 2;
            bannerY = (320 - bannerImage.getHeight()) / 2;
            return;
        }
        bannerFrame = -1;
    }

    public static void drawBanner(Graphics gr) {
        if (bannerFrame < 0) {
            return;
        }
        // Each call draws the current frame and advances it, wrapping from 5 back to 0. The banner
        // therefore cycles at the caller's paint rate until showBanner with play false makes the
        // frame negative.
        int frameW = bannerImage.getWidth() / 6;
        drawClippedImage(bannerImage, gr, frameW * bannerFrame, 0, frameW, bannerImage.getHeight(), bannerX, bannerY);
        if (++bannerFrame == 6) {
            bannerFrame = 0;
        }
    }

    // =====================================================
    // Popup window
    // =====================================================

    // id — not used here
    // popY — popup top, negative to center vertically
    // title — optional header title; null for no header
    // bottomText — optional message text; null for no text
    protected static void setPopup(int id, int popY, int popW, int popH, String title, String bottomText) {
        // The popup is always centred horizontally; for example, width 200 gives x = 20.
        int px = (240 - popW) / 2;
        if (popY < 0) {
            // For example, height 120 gives y = (320 − 120) / 2 = 100.
            popY = (320 - popH) / 2;
        }

        popupX = (short) px;
        popupY = (short) popY;
        popupWidth = (short) popW;
        popupHeight = (short) popH;
        // Assigning 1 rather than OR-ing clears the text bit left by any earlier popup; it is set
        // again below only when text is given.
        popupFlags = 1;

        // set default popup colors
        popupColor = 0xFF9D33;      // background
        popupBorderColor = 0xF26522; // border
        popupTitle = title;

        // populate message box if text provided
        if (bottomText != null) {
            // Text is wrapped to the popup width minus 4px of padding on each side.
            messageBox.wrapText(bottomText, smallFont, popupWidth - 8);
            int textH = popupHeight - 8;
            int textY = popupY + 4;
            if (title != null) {
                // Makes room for the 18px title band that drawPopup paints from py+2.
                textH -= 18;
                textY += 18;
            }
            // leave room for the scroll arrows when the text does not fit
            if (messageBox.getHeight() > textH) {
                int arrowSpace;
                // For example, a 10px arrow moves the text down 14px and takes 28px from its
                // height, so that one arrow fits above the text and one below.
                textY += arrowSpace = arrowImages[0].getHeight() + 4;
                textH -= arrowSpace << 1;
            }
            messageBox.setPosition(popupX + 4, textY, textH);
            popupFlags |= 2;
        }
    }


    protected final int getPopupInnerHeight() {
        // For example, height 120 with a title gives 120 − 8 − 20 = 92.
        int h = popupHeight - 8;
        if (popupTitle != null) {
            h -= 20;
        }
        return h;
    }


    protected final int getPopupTextX() {
        // Despite the name, this is a vertical position: popupY plus 4, and 20 more when there is
        // a title.
        int textX = popupY + 4;
        if (popupTitle != null) {
            textX += 20;
        }
        return textX;
    }


    protected final int popupTextOffset(int base, boolean hasTitle) {
        // Adds the same 8px padding and 20px title allowance as getPopupInnerHeight, but to a base
        // supplied by the caller.
        int off = base + 8;
        if (hasTitle) {
            off += 20;
        }
        return off;
    }

    /**
     * drawPopup — renders the popup window when a full redraw is pending, or
     * when it shows text that needs redrawing. Draws the background, border,
     * optional title bar and optional message text with scroll arrows.
     */
    protected final void drawPopup(Graphics gr) {
        // && binds tighter than ||, so a popup with text repaints only when TextLabel reports a
        // change, while bit 0 forces a repaint on its own.
        if ((popupFlags & 1) != 0 || (popupFlags & 2) != 0 && TextLabel.needsRedraw()) {
            // Only the full-redraw bit is cleared; the text bit stays so that later text changes
            // still trigger repaints.
            popupFlags &= ~1;
            // The clip is reset because an earlier clip, such as the footer clip that
            // drawBottomBar leaves, would otherwise cut the popup.
            gr.setClip(0, 0, 240, 320);
            gr.setColor(popupColor);
            // fill background (inset 1px from edges)
            gr.fillRect(popupX + 1, popupY + 1, popupWidth - 2, popupHeight - 2);
            int px = popupX;
            int py = popupY;
            int pw = popupWidth;
            int ph = popupHeight;
            // draw 1px border
            gr.setColor(popupBorderColor);
            // Each border line stops one pixel short of the corners, which, together with the
            // inset fill, leaves the four corner pixels unpainted.
            gr.drawLine(px + 1, py, px + pw - 2, py);           // top
            gr.drawLine(px + 1, py + ph - 1, px + pw - 2, py + ph - 1);   // bottom
            gr.drawLine(px, py + 1, px, py + ph - 2);              // left
            gr.drawLine(px + pw - 1, py + 1, px + pw - 1, py + ph - 2);  // right
            // draw title bar if applicable
            if (popupTitle != null) {
                // lastColor −1 means no bottom line, so the 18px band splits into 9 rows of each
                // colour.
                fillTwoToneRect(gr, px + 2, py + 2, popupWidth - 4, 18, 0x3D3D3D, 0x212121, -1);
                // title text centered in the title bar
                largeFont.drawText(gr, px + 2 + (popupWidth - 4 - largeFont.measureText(popupTitle)) / 2, py + 2 + (18 - largeFont.lineHeight) / 2, popupTitle);
            }
            // draw message text and scroll arrows if present
            if ((popupFlags & 2) != 0) {
                messageBox.paint(gr);
                // draw up arrow if scrolled
                if (messageBox.canScrollUp()) {
                    Image arrow = arrowImages[0];
                    // The up arrow sits 4px above the text area, inside the space that setPopup
                    // reserved.
                    drawImageAt(arrow, gr, popupX + (popupWidth - arrow.getWidth()) / 2, messageBox.originY - 4 - arrow.getHeight());
                }
                // draw down arrow if more content below
                if (TextLabel.canScrollDown()) {
                    Image arrow = arrowImages[1];
                    // The down arrow sits 4px below the bottom of the text area.
                    drawImageAt(arrow, gr, popupX + (popupWidth - arrow.getWidth()) / 2, messageBox.originY + messageBox.scrollOffset + 4);
                }
            }
        }
    }

    /**
     * setSelection — sets the left/right footer hint indices and enables the
     * corresponding touch regions. opt1/opt2 are indices into hintIcons[][];
     * -1 disables that side. Marks the footer for redraw.
     */
    protected static void setSelection(int opt1, int opt2) {
        selectedItems[0] = opt1;
        selectedItems[1] = opt2;
        bottomBarDirty = true;
        regionBEnabled = false;
        regionAEnabled = false;
        // left region covers the left half of the footer
        if (selectedItems[0] >= 0) {
            // Regions are stored as x at indices 0 and 2 and y at indices 1 and 3. Each side
            // covers half of the 240px width across the footer rows 301 to 320.
            regionA[0] = 0;
            regionA[2] = 120;
            regionA[1] = 301;
            regionA[3] = 320;
            regionAEnabled = true;
        }
        // right region covers the right half of the footer
        if (selectedItems[1] >= 0) {
            regionB[0] = 120;
            regionB[2] = 240;
            regionB[1] = 301;
            regionB[3] = 320;
            regionBEnabled = true;
        }
    }

    /**
     * drawBottomBar — renders the two-colored footer bar with left/right
     * hints. Only redraws when bottomBarDirty is true.
     */
    protected static void drawBottomBar(Graphics gr) {
        if (!bottomBarDirty) {
            return;
        }
        bottomBarDirty = false;
        // footer bar area: y 301 to 320
        gr.setClip(0, 301, 240, 19);
        // 1px line at top of footer bar
        gr.setColor(palette[0]);
        gr.drawLine(0, 301, 240, 301);

        // upper half (9px tall)
        gr.setColor(palette[1]);
        // Fills rows 302–310 and then 311–319, filling the 18 rows under the 1px line.
        gr.fillRect(0, 302, 240, 9);

        // lower half (9px tall)
        gr.setColor(palette[2]);
        gr.fillRect(0, 311, 240, 9);

        // draw left hint
        int x = 14;
        if (selectedItems[0] != -1) {
            byte icon;
            if ((icon = hintIcons[selectedItems[0]][0]) != -1) {
                // Icons are 14×14 cells in one row of sk.png, and frame n starts at x = 14n; for
                // example, frame 3 is taken from x = 42.
                drawClippedImage(buttonIcons, gr, icon * 14, 0, 14, 14, 14, 304);
                x += 19; // 14px icon + 5px gap
            }
            // Without an icon the text starts at x = 14; with one it starts at x = 33.
            smallFont.drawText(gr, x, 303, texts[hintIcons[selectedItems[0]][1]]);
        }

        // draw right hint, right-aligned
        if (selectedItems[1] != -1) {
            String label = texts[hintIcons[selectedItems[1]][1]];
            // The right text ends at x = 226, mirroring the 14px left margin; its icon is placed
            // 19px further left than the text.
            x = 226 - smallFont.measureText(label);
            smallFont.drawText(gr, x, 303, label);
            byte icon;
            if ((icon = hintIcons[selectedItems[1]][0]) != -1) {
                x -= 19;
                drawClippedImage(buttonIcons, gr, icon * 14, 0, 14, 14, x, 304);
            }
        }
    }

    /**
     * pollKeySelection — returns 1 if the left hint was triggered, 2 if the
     * right hint was triggered, 0 for none.
     */
    protected static int pollKeySelection() {
        // The left side is checked first, so if both are pending only the left key is consumed and
        // 1 is returned. A side with no hint never calls consumeKey, so its key stays pending.
        int result = 0;
        if (selectedItems[0] != -1 && consumeKey(32)) {
            result = 1;
        } else if (selectedItems[1] != -1 && consumeKey(64)) {
            result = 2;
        }
        return result;
    }

    /**
     * buildMenu — populates the menu with the sound and vibration settings
     * and sets the footer hints.
     */
    protected final void buildMenu() {
        // Two rows of two columns: column 0 holds the two toggle icons, and column 1 holds the
        // current sound-level icon and the vibration label.
        menu.init(2, 2, 14, 0, 212, 320, smallFont, 14);
        for (int i = 0; i < 2; i++) {
            menu.setCellImage(0, i, toggleIcons[i]);
        }
        menu.setCellImage(1, 0, soundIcons[settings[0]]);
        // Shows texts[26] when vibration is off and texts[27] when it is on.
        menu.setCellText(1, 1, texts[26 + settings[1]]);
        menu.setColumn(0, 4, 106, 20);
        menu.setColumn(1, 110, 106, 20);
        // The background is taller than the menu content by menuGap, 6px by default.
        menu.setBackground(menu.getContentHeight() + menuGap, 0, 0xA04F6E, 0x88234A);
        menu.refresh();
        menu.select(menu.getFirstRow(), true);
        // footer: left hint 2, no right hint
        setSelection(2, -1);
    }

    /**
     * handleMenuInput — processes options menu input:
     * row 0 changes the sound level (settings[0]),
     * row 1 toggles vibration (settings[1]).
     */
    protected final void handleMenuInput() {
        int action;
        // Action 1 only requests a popup repaint. Actions 2 and 3 lower or raise the sound level
        // on row 0, and either one toggles vibration on row 1.
        if ((action = menu.handleInput()) == 1) {
            popupFlags |= 1;
            return;
        }
        if (action == 2 || action == 3) {
            int i;
            if ((i = menu.getSelectedRow()) == 0) {
                // Because i is 0, settings[i] here is the sound level. Steps past 0 or past 3 are
                // ignored, so the level always indexes levelSteps and soundIcons.
                if (action == 2 && settings[i] > 0 || action == 3 && settings[i] < levelSteps.length - 1) {
                    byte previous = settings[i];
                    byte level = settings[i] += action == 2 ? -1 : 1;
                    menu.setCellImage(1, i, soundIcons[level]);
                    popupFlags |= 1;
                    // With sound already on and loaded, going to level 0 unloads the group, and
                    // any other level only changes the volume of group entry 0; for example, level
                    // 1 sets 33.
                    if (previous != 0 && soundsLoaded) {
                        if (level == 0) {
                            playSoundGroup(-1);
                        } else {
                            soundPlayer.setVolume(0, levelSteps[settings[0]]);
                        }
                    } else {
                        // Raising from 0, or the first change before anything was loaded, marks
                        // sounds as loaded. It then loads group 0 in mode 1, starting its first
                        // sound, or group 1 otherwise.
                        soundsLoaded = true;
                        playSoundGroup(ScreenManager.stateMode == 1 ? 0 : 1);
                        if (ScreenManager.stateMode == 1) {
                            soundPlayer.play(0, -1);
                        }
                    }
                    // In mode 0 every accepted step plays group entry 1 once as a sample of the
                    // new level.
                    if (ScreenManager.stateMode == 0) {
                        soundPlayer.play(1, 1);
                        return;
                    }
                }
            } else {
                settings[1] = (byte) (settings[1] == 0 ? 1 : 0);
                menu.setCellText(1, i, texts[26 + settings[1]]);
                popupFlags |= 1;
                // Enabling vibration gives one second of vibration at once; disabling it gives
                // none.
                if (settings[1] != 0) {
                    // 1 second vibration when enabling it
                    ScreenManager.midlet.iDisplay.vibrate(1000);
                }
            }
        }
    }

    /**
     * playSoundGroup — switches to a sound group by index. Does nothing if it
     * is already the current group. Stops and releases the current group, then
     * loads the new one if sound is enabled. index — new sound group index, or
     * -1 to stop.
     */
    protected static void playSoundGroup(int index) {
        if (currentSoundGroup == index) {
            return;
        }
        // stop runs even when nothing is loaded; release runs only when a group was loaded.
        soundPlayer.stop();
        if (currentSoundGroup >= 0) {
            currentSoundGroup = -1;
            soundPlayer.release();
        }
        // Nothing is loaded before sounds are enabled or at level 0, and currentSoundGroup then
        // stays −1.
        if (index >= 0 && soundsLoaded && settings[0] != 0) {
            byte[] group = soundGroups[index];
            String[] fileNames = new String[group.length];
            byte[] soundTypes = new byte[group.length];
            byte[] volumes = new byte[group.length];

            // File names come from the id and type. For example, entry {2, 1, 0} gives
            // "/sfx_A/2.wav" and entry {10, 0, 4} gives "/sfx_A/10.mid".
            for (int i = group.length; i-- != 0;) {
                // soundTable entry: [0] = file id, [1] = type
                byte[] all = soundTable[group[i]];
                fileNames[i] = "/sfx_A/" + all[0] + (((soundTypes[i] = all[1]) == 0) ? ".mid" : ".wav");
                volumes[i] = levelSteps[settings[0]];
            }
            soundPlayer.load(fileNames, soundTypes, volumes);
            // Recorded only after a load, so a later request for the same group returns early.
            currentSoundGroup = index;
        }
    }

    // =====================================================
    // Time formatting helper
    // =====================================================

    protected static String formatTime(int totalSeconds) {
        // For example, 125 seconds gives minutes 125 / 60 = 2 and seconds 125 % 60 = 5. Each is
        // written into buf by intToChars, and its first two characters are appended around the
        // colon.
        StringBuffer sb = new StringBuffer(6);
        char[] buf = new char[6];

        // minutes
        intToChars(totalSeconds / 60, buf, true, 2);
        sb.append(buf, 0, 2);

        // separator colon
        sb.append(':');

        // seconds
        intToChars(totalSeconds % 60, buf, true, 2);
        sb.append(buf, 0, 2);

        return sb.toString();
    }

    // =====================================================
    // Rectangle drawing helpers
    // =====================================================


    protected static void fillTwoToneRect(Graphics gr, int dstX, int dstY, int w, int h, int segmentColor, int midColor, int lastColor) {
        // Resets the clip to the full screen. A bottom line reserves one row: for example, h 18
        // with a line gives 8 rows of the first colour, 9 of the second and the line at y+17,
        // while without a line it gives 9 and 9.
        gr.setClip(0, 0, 240, 320);
        int fillH;
        if (lastColor != -1) {
            h--;
        }

        // upper half
        gr.setColor(segmentColor);
        gr.fillRect(dstX, dstY, w, (fillH = h / 2));

        // remaining height
        gr.setColor(midColor);
        gr.fillRect(dstX, dstY + (fillH), w, h - fillH);

        // draw bottom line if needed
        if (lastColor != -1) {
            gr.setColor(lastColor);
            gr.drawLine(dstX, dstY + h, dstX + w, dstY + h);
        }
    }


    // tiles a 20px wide strip of source (starting at srcX) over the given area
    protected static void tileImage(Graphics gr, int dstX, int dstY, int w, int h, Image source, int srcX, int w2, int sourceY, int copyH) {
        // Fills the area row by row with 20px-wide tiles cut from srcX at source y 0, trimming the
        // last column and row. For example, w 50 gives tiles of 20, 20 and 10, and h 25 with copyH
        // 10 gives rows of 10, 10 and 5.
        int x1 = dstX + w;
        int y1 = dstY + h;
        int gx = dstY;

        // one row of tiles per iteration
        while (gx < y1) {
            if (gx + copyH > y1) {
                // shrink tile height to fit remaining vertical space
                copyH = y1 - gx;
            }

            for (int x = dstX; x < x1; x += 20) {
                drawClippedImage(source, gr, srcX, 0, x + 20 <= x1 ? 20 : x1 - x, copyH, x, gx);
            }

            gx += copyH;
        }
    }


    /**
     * Example with limit 6, step 2, value 0, target 20 and speed 0. Speeds run 2, 4, 6, 6, and
     * values run 2, 6, 12, 18, 24. At 24 the value clamps to 20 and the speed becomes −4. It then
     * falls back to 16 and 14 while the speed climbs to 0, rises again to 16 and 20 with the speed
     * becoming −2, drops to 18, and hits 20 with speed 2. That last hit makes the speed 0, so the
     * method returns 0.
     */
    protected final int advanceAnimation() {
        // animSpeed >= 0 — acceleration phase
        if (animSpeed >= 0) {
            // max speed not reached — keep accelerating
            if (animSpeed < animLimit) {
                // The check comes before the add, so speed can overshoot animLimit by less than
                // animStep.
                animSpeed += animStep;
            }
            // apply speed to position
            // overshoot — clamp to target and reverse
            if ((animValue += animSpeed) >= animTarget) {
                animValue = animTarget;
                // reverse direction and reduce speed for bounce effect
                if ((animSpeed = -(animSpeed - animStep)) == 0) {
                    // speed zeroed out — animation complete
                    return 0;
                }
            }
        } else {
            // animSpeed < 0 — bounce-back phase
            animValue += animSpeed;
            // decelerate by animStep per frame
            animSpeed += animStep;
        }
        // 1 = still running
        return 1;
    }
}
