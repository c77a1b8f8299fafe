import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameState extends Sound implements Runnable, CommandListener {
    boolean paused;
    public static boolean stateChangePending;
    public static boolean loopRunning;
    public static boolean suspended;
    public static int resumeStage = -1;
    public static boolean savedFlag = false;
    public static boolean sfxEnabled = true;
    public static GameMenu gameScreen;
    private static Display display;
    private static Main midlet;
    public static GameState instance;
    public static int frameCount;
    private static int state = -1;
    private static int previousState;
    public static boolean reverseSoftkeys;
    private static int launchCount;
    private int subStep;
    private static int keysDown;
    private static int keysPressed;
    private static int lastKeyCode;
    public static String[] strings;
    private static DataInputStream pakStream;
    private static int[] pakOffsets;
    private static byte[][] pakData;
    private static int currentPak;
    private static final int[] textKeyCodes;
    private static char[] textBuffer;
    private static int textLength;
    private static int textCursor;
    private static int textRepeatIndex;
    private static int textTimer;
    private static int textLastKey;
    private static Sprite[][] glyphs;
    private static char[][] glyphChars;
    private static int[] glyphSpacing;
    private static int[] glyphWidths;
    public static int[] glyphHeights;
    private static int[] glyphBaselines;

    public GameState(Main midlet) {
        GameState.midlet = midlet;
        // instance is set before GameMenu is built and before the thread starts, because repaint2
        // and the loaders reach the canvas through it.
        instance = this;
        GameState.gameScreen = new GameMenu(this);
        // The game draws its own soft key labels, so the soft keys come to keyPressed.
        this.setFullScreenMode(true);
        (GameState.display = Display.getDisplay(midlet)).setCurrent(this);
        final Thread thread;
        (thread = new Thread(this)).start();
    }

    public final void changeState(final int state) {
        if (state == 101) {
            saveRecord(1);
        }
        // Keys are cleared so a press made in the old state isn't seen by the new one.
        clearKeys();
        GameState.state = state;
    }

    @Override
    public final void run() {
        GameState.loopRunning = true;
        GameState.state = 1;
        while (GameState.loopRunning) {
            final long currentTimeMillis = System.currentTimeMillis();
            try {
                // A pending change moves to state 4 and keeps the current state for onResume, but
                // only once strings is loaded. States 11 and 12 are left untouched, and sound
                // stops unless the state is 11, 12 or 4.
                if (GameState.stateChangePending) {
                    GameState.stateChangePending = false;
                    if (GameState.state != 11 && GameState.state != 12) {
                        clearKeys();
                        if (GameState.state != 4) {
                            Sound.dispatch(1);
                            if (GameState.strings != null) {
                                GameState.previousState = GameState.state;
                                GameState.state = 4;
                            }
                        }
                    }
                }
                if (!GameState.suspended) {
                    final GameState game = this;
                    try {
                        if (game.paused) {
                            // While paused, Sound.dispatch(2) is polled once per frame until it
                            // returns non-zero.
                            game.paused = (Sound.dispatch(2) == 0);
                        }
                        switch (GameState.state) {
                            case 1: {
                                final GameState game2 = game;
                                // One substep runs per frame, so the screen is repainted between
                                // loading steps.
                                switch (game.subStep) {
                                    case 0: {
                                        final String appProperty2;
                                        if ((appProperty2 = getAppProperty2("Glu-Softkey-Reverse")) != null) {
                                            GameState.reverseSoftkeys = appProperty2.equals("1");
                                            break;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        gameScreen.loadImages();
                                        break;
                                    }
                                    case 2: {
                                        int n = 0;
                                        // rgbPairs holds a (font index, colour) pair per text
                                        // style, and n counts styles. The line height includes
                                        // both defaultOffsets values, and the second value also
                                        // shifts the baseline and the y that drawString uses.
                                        for (int n2 = 0; n2 < GameData.rgbPairs.length; n2 += 2) {
                                            final int n3 = GameData.rgbPairs[n2];
                                            final int n4 = GameData.defaultOffsets[n3 << 1];
                                            final int n5 = GameData.defaultOffsets[(n3 << 1) + 1];
                                            GameState.glyphHeights[n] = GameData.fonts[n3].getHeight() + n5 + n4;
                                            GameState.glyphBaselines[n] = GameData.fonts[n3].getBaselinePosition() + n5;
                                            GameState.glyphWidths[n] = GameData.fonts[n3].charWidth('W');
                                            ++n;
                                        }
                                        Upsell.loadDemoSettings();
                                        String s = "lang.dat";
                                        if (!"lang.dat".endsWith(".dat")) {
                                            s = s + ".dat";
                                        }
                                        loadStringTable("/" + s);
                                        // Bitmap glyph sets load after the system-font metrics
                                        // above, so their own metrics overwrite those slots.
                                        loadGlyphSet(0);
                                        loadGlyphSet(1);
                                        loadGlyphSet(2);
                                        gameScreen.initMenus();
                                        // After this, substeps 3–7 run only on frames where the
                                        // state is 1 again; subStep keeps its count.
                                        game2.changeState(0);
                                        break;
                                    }
                                    case 3: {
                                        loadRecord(0);
                                        loadRecord(1);
                                        // This start counts on top of the stored count, so only
                                        // the very first start sees 1.
                                        GameState.launchCount++;
                                        if (Upsell.isDemoMode()) {
                                            // In demo mode this step uses up one retry, floored at
                                            // 0, and the count is saved at once.
                                            if (--Upsell.maxRetries < 0) {
                                                Upsell.maxRetries = 0;
                                            }
                                            saveRecord(0);
                                            break;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        Contestant.loadAssets();
                                        break;
                                    }
                                    case 5: {
                                        Sound.dispatch(0);
                                        break;
                                    }
                                    case 6: {
                                        if (GameState.launchCount == 1) {
                                            GameState.gameScreen.openMenu(9, true);
                                            break;
                                        }
                                        break;
                                    }
                                    case 7: {
                                        Sound.handleCommand(3, 0);
                                        game2.changeState(2);
                                        break;
                                    }
                                }
                                game2.subStep++;
                                break;
                            }
                            default: {
                                GameState.gameScreen.update(GameState.state);
                                break;
                            }
                        }
                        ++GameState.frameCount;
                    }
                    catch (Exception ex) {}
                    repaint2();
                }
                final long n6;
                // Frames are paced to at least 60 ms. Example: an update that took 25 ms sleeps 35
                // ms, and one that took 70 ms doesn't sleep.
                if ((n6 = System.currentTimeMillis() - currentTimeMillis) < 60L) {
                    Thread.sleep(60L - n6);
                }
            }
            catch (Exception ex2) {}
        }
        // This is reached once stopLoop clears loopRunning; the current frame finishes first.
        Sound.dispatch(1);
        GameState.midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public final void onResume() {
        // Returns to the state kept when run moved to state 4.
        this.changeState(GameState.previousState);
        try {
            if (GameState.resumeStage != -1 && GameState.gameScreen.currentMenu.id != 4 && GameState.resumeStage == 0) {
                this.paused = (GameState.sfxEnabled && Sound.handleCommand(2, -1) == 0);
            }
            if (GameState.previousState == 100) {
                GameState.gameScreen.openMenu(4, true);
            }
        }
        catch (Exception ex) {
            System.out.println("Engine resume: " + ex);
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        try {
            GameState.gameScreen.paint(graphics, GameState.state);
        }
        catch (Exception ex) {}
    }

    public final void commandAction(final Command command, final Displayable displayable) {
    }

    public static String getAppProperty2(final String s) {
        final String appProperty;
        if ((appProperty = ((MIDlet)GameState.midlet).getAppProperty(s)) != null) {
            return appProperty.trim();
        }
        return null;
    }

    public static int getAppIntProperty(final String s) {
        final String appProperty2;
        if ((appProperty2 = getAppProperty2(s)) != null) {
            return Integer.parseInt(appProperty2);
        }
        return 0;
    }

    public final void refreshScreen() {
        final int state = GameState.state;
        // Forces a synchronous repaint with state 1 in effect, then restores the old state. Both
        // calls clear keys, and restoring state 101 also saves record 1.
        this.changeState(1);
        repaint2();
        this.changeState(state);
    }

    public final void sizeChanged(final int n, final int n2) {
    }

    /**
     * serviceRepaints blocks until paint has run, so each frame is drawn before the loop sleeps.
     */
    private static void repaint2() {
        ((Canvas)GameState.instance).repaint();
        ((Canvas)GameState.instance).serviceRepaints();
    }

    public static void stopLoop() {
        GameState.loopRunning = false;
    }

    // Replaces the whole PLTE chunk of a PNG image with the given chunk bytes
    private static byte[] replacePaletteChunk(final byte[] array, final byte[] array2) {
        // If no PLTE chunk is found, 37 is used: the 8-byte PNG signature and the 25-byte IHDR
        // chunk end at 33, and the type field of the next chunk starts 4 bytes later.
        int n = 37;
        for (int i = 0; i < array.length - 4; ++i) {
            if (array[i] == 80 && array[i + 1] == 76 && array[i + 2] == 84 && array[i + 3] == 69) {
                n = i;
                break;
            }
        }
        final int n2;
        // The 4 bytes before the type are the big-endian data length, and the whole chunk is that
        // length + 12 (length, type and CRC fields). Example: a 2-colour palette has 6 data bytes,
        // so 18 bytes are cut out and array2 goes in their place.
        final int n3 = (array[n2 = n - 4] & 0xFF) << 24 | (array[n2 + 1] & 0xFF) << 16 | (array[n2 + 2] & 0xFF) << 8 | (array[n2 + 3] & 0xFF);
        final byte[] array3 = new byte[array.length - (n3 + 12) + array2.length];
        System.arraycopy(array, 0, array3, 0, n2);
        // array2 is copied in as it is, so it must be a complete chunk with its own length, type
        // and CRC.
        System.arraycopy(array2, 0, array3, n2, array2.length);
        System.arraycopy(array, n2 + (n3 + 12), array3, n2 + array2.length, array.length - (n2 + (n3 + 12)));
        return array3;
    }

    /**
     * Record n lives at RecordStore id n + 1, since ids start at 1. A missing record leaves the
     * current values, and the read order must match saveRecord field for field.
     */
    private static void loadRecord(final int n) {
        RecordStore open = null;
        try {
            if ((open = RecordStore.openRecordStore("LB", true)).getNumRecords() > n) {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(open.getRecord(n + 1));
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                if (n == 0) {
                    GameState.launchCount = dataInputStream.readInt();
                    GameState.sfxEnabled = dataInputStream.readBoolean();
                    GameState.savedFlag = dataInputStream.readBoolean();
                    if (Upsell.isDemoMode()) {
                        // maxRetries exists only in records written in demo mode.
                        Upsell.maxRetries = dataInputStream.readInt();
                    }
                }
                else if (n == 1) {
                    GameState.gameScreen.load(dataInputStream);
                }
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            open.closeRecordStore();
        }
        catch (Exception ex) {
            try {
                open.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
    }

    public static boolean saveRecord(final int n) {
        RecordStore open = null;
        try {
            open = RecordStore.openRecordStore("LB", true);
            // Record n lives at id n + 1, so a missing record below it is written first.
            if (open.getNumRecords() < n) {
                open.closeRecordStore();
                return saveRecord(n - 1) && saveRecord(n);
            }
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            if (n == 0) {
                dataOutputStream.writeInt(GameState.launchCount);
                dataOutputStream.writeBoolean(GameState.sfxEnabled);
                dataOutputStream.writeBoolean(GameState.savedFlag);
                if (Upsell.isDemoMode()) {
                    dataOutputStream.writeInt(Upsell.maxRetries);
                }
            }
            else if (n == 1) {
                GameState.gameScreen.save(dataOutputStream);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            if (open.getNumRecords() <= n) {
                open.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                open.setRecord(n + 1, byteArray, 0, byteArray.length);
            }
            open.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            try {
                open.closeRecordStore();
            }
            catch (Exception ex2) {}
            return false;
        }
    }

    public static boolean isKeyHeld(final int n) {
        return (GameState.keysDown & n) != 0x0;
    }

    /**
     * A match clears every pressed bit, not only n, so one press satisfies at most one check.
     */
    public static boolean consumeKeyPress(final int n) {
        if ((GameState.keysPressed & n) != 0x0) {
            GameState.keysPressed = 0;
            return true;
        }
        return false;
    }

    public static boolean consumePressedKeys() {
        if (GameState.keysPressed != 0) {
            GameState.keysPressed = 0;
            return true;
        }
        return false;
    }

    private static void clearKeys() {
        GameState.keysPressed = 0;
        GameState.keysDown = 0;
        GameState.lastKeyCode = 0;
    }

    @Override
    public final void keyPressed(final int n) {
        try {
            final int n2 = super.getKeyMask(n);
            // keysDown tracks held keys, while keysPressed latches presses until consumed, so a
            // tap shorter than a frame is still seen.
            GameState.keysDown |= n2;
            GameState.keysPressed |= n2;
            GameState.lastKeyCode = n;
        }
        catch (Exception ex) {}
    }

    @Override
    public final void keyReleased(final int n) {
        try {
            // XOR with 0xFFFFFFFF inverts the mask, so only the released key's bits are cleared.
            GameState.keysDown = (GameState.keysDown & (super.getKeyMask(n) ^ 0xFFFFFFFF));
        }
        catch (Exception ex) {}
    }

    /**
     * Strings are compared by reference, so only the instances held in strings match, and an equal
     * copy gives -1.
     */
    public static int indexOfString(final String s) {
        int n = GameState.strings.length;
        while (--n >= 0) {
            if (s == GameState.strings[n]) {
                return n;
            }
        }
        return -1;
    }

    private static void loadStringTable(final String s) {
        try {
            DataInputStream dataInputStream = null;
            InputStream resourceAsStream = null;
            resourceAsStream = ((Object)GameState.instance).getClass().getResourceAsStream(s);
            // The file is an int count followed by that many DataInput UTF strings.
            GameState.strings = new String[(dataInputStream = new DataInputStream(resourceAsStream)).readInt()];
            for (int i = 0; i < GameState.strings.length; ++i) {
                GameState.strings[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }

    public static String getStringWithInt(final int n, final int n2) {
        return replaceFirst(GameState.strings[n], "%U", Integer.toString(n2));
    }

    public static String getStringWithArgs(final int n, final String[] array) {
        String replaceFirst = GameState.strings[n];
        for (int i = 0; i < array.length; ++i) {
            replaceFirst = replaceFirst(replaceFirst, "%U", array[i]);
        }
        return replaceFirst;
    }

    public static String getStringWithInts(final int n, final int[] array) {
        String replaceFirst = GameState.strings[n];
        for (int i = 0; i < array.length; ++i) {
            replaceFirst = replaceFirst(replaceFirst, "%U", Integer.toString(array[i]));
        }
        return replaceFirst;
    }

    private static String replaceFirst(final String s, final String s2, final String s3) {
        String s4 = null;
        int n = 0;
        String string;
        // Only the first "%U" is replaced. Example: "%U of %U" with {"3", "5"} gives "3 of 5".
        // Extra arguments are ignored, and missing ones leave "%U" in place.
        if ((n = s.indexOf(s2)) != -1) {
            string = s.substring(0, n) + s3 + s.substring(n + s2.length());
        }
        else {
            string = s;
        }
        return string;
    }

    // Splits text into lines no wider than n pixels in font 2, breaking at spaces, newlines and wide characters
    public static String[] wrapText(final String s, final int n, final int n2) {
        // n3 is the start of the current line and n4 the candidate end. The line grows one wrap
        // point at a time while it still fits, and s3/n6 remember the last candidate that fitted.
        // s must not be empty, because nextWrapPoint reads s.charAt(n).
        final Vector<String> vector = new Vector<String>();
        int n3 = 0;
        final int length = s.length();
        String s2 = null;
        while (true) {
            int n4 = n3;
            final int indexOf = s.indexOf('\n', n4);
            while (true) {
                final int n6 = n4;
                final String s3 = s2;
                n4 = nextWrapPoint(s, n4);
                if (indexOf > -1 && indexOf < n4) {
                    n4 = indexOf;
                }
                s2 = s.substring(n3, n4).trim();
                // Width is always measured in text style 2.
                if (stringWidth2(2, s2) > n) {
                    if (n6 == n3) {
                        // a single word is too wide: cut it at the longest prefix that fits
                        int n8 = s2.length() - 1;
                        // If no prefix fits, not even one character, n4 keeps the word's end and
                        // the over-wide word is emitted whole.
                        while (n8 > 0) {
                            final String substring;
                            if (stringWidth2(2, substring = s2.substring(0, n8)) <= n) {
                                n4 = n6 + n8;
                                s2 = substring;
                                break;
                            }
                            --n8;
                        }
                    }
                    else {
                        // The line overflowed after at least one candidate fitted, so it backs up
                        // to that candidate.
                        s2 = s3;
                        n4 = n6;
                    }
                }
                else if (n4 == indexOf) {
                    // This steps past the newline, so the newline doesn't begin the next line.
                    ++n4;
                }
                else if (n4 < length) {
                    continue;
                }
                vector.addElement(s2);
                n3 = n4;
                if (n4 < length) {
                    break;
                }
                final String[] array = new String[vector.size()];
                vector.copyInto(array);
                return array;
            }
        }
    }

    /**
     * Returns the end of the next break segment from n: just past the next space (trimmed later),
     * the end of the string, or the first wide character, whichever comes first. A wide character
     * at n forms a segment by itself, so such text can break between any two characters.
     */
    private static int nextWrapPoint(final String s, final int n) {
        final char char1;
        if (isWideChar(char1 = s.charAt(n))) {
            return n + 1;
        }
        int n2 = 0;
        int n3 = n;
        // This loop only advances when the space found is at index 0, a leading space of the whole
        // string.
        while ((n2 = s.indexOf(32, n3)) == 0) {
            ++n3;
        }
        int n4;
        if ((n4 = n2) == -1) {
            n4 = s.length();
        }
        else {
            ++n4;
        }
        for (int i = n3 + 1; i < n4; ++i) {
            if (isWideChar(s.charAt(i))) {
                return i;
            }
        }
        return n4;
    }

    /**
     * The ranges are 0x2E80–0xABFF, 0xF900–0xFAFF and 0xFF00–0xFFDF. A character in them allows a
     * line break on either side.
     */
    private static boolean isWideChar(final int n) {
        return (n >= 11904 && n < 44032) || (n >= 63744 && n < 64256) || (n >= 65280 && n < 65504);
    }

    public static byte[] getResourceBytes(final int n) {
        if (n == -1) {
            return null;
        }
        // A resource id packs the pak number in the high 16 bits and the entry index in the low
        // 16. Example: 0x00030005 is entry 5 of "/3.pak", and 0x00000005 is the loose file
        // "/5.res".
        final int n2 = n & 0xFFFF;
        final int n3 = n >> 16 & 0xFFFF;
        byte[] readResource = null;
        try {
            if (n3 == 0) {
                readResource = readResource(String.valueOf(n2) + ".res", true);
            }
            else {
                if (GameState.currentPak != n3) {
                    loadPak(n3);
                }
                readResource = GameState.pakData[n2];
            }
        }
        catch (Exception ex) {}
        return readResource;
    }

    private static byte[] readResource(final String s, final boolean b) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            InputStream resourceAsStream = null;
            resourceAsStream = ((Object)GameState.midlet).getClass().getResourceAsStream("/" + s);
            // Each loose .res file starts with a 4-byte header that is left out of the returned
            // bytes.
            resourceAsStream.skip(4L);
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
            resourceAsStream.close();
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            return null;
        }
    }

    private static void loadPak(final int currentPak) {
        // Only one pak is held in memory. The previous pak's tables are dropped and collected
        // before the new one loads.
        if (GameState.currentPak != -1) {
            GameState.currentPak = -1;
            GameState.pakOffsets = null;
            GameState.pakData = null;
            try {
                if (GameState.pakStream != null) {
                    GameState.pakStream.close();
                    GameState.pakStream = null;
                }
            }
            catch (Exception ex) {}
            System.gc();
        }
        // currentPak is set before reading, so a pak that fails to load is not retried. Later
        // lookups then fail inside getResourceBytes and return null.
        GameState.currentPak = currentPak;
        GameState.pakStream = new DataInputStream(((Object)GameState.midlet).getClass().getResourceAsStream("/" + currentPak + ".pak"));
        try {
            final short n;
            // Pak layout: a short entry count, then three ints per entry (offset, a second value,
            // size), then the entry bytes back to back in index order. The offsets are stored but
            // never used to seek.
            final int[] array = new int[n = GameState.pakStream.readShort()];
            final int[] array2 = new int[n];
            GameState.pakOffsets = new int[n];
            for (int i = 0; i < n; ++i) {
                GameState.pakOffsets[i] = GameState.pakStream.readInt();
                array[i] = GameState.pakStream.readInt();
                array2[i] = GameState.pakStream.readInt();
            }
            GameState.pakData = new byte[n][];
            for (int j = 0; j < n; ++j) {
                GameState.pakData[j] = new byte[array2[j]];
                GameState.pakStream.readFully(GameState.pakData[j]);
            }
            GameState.pakStream.close();
        }
        catch (Exception ex2) {}
    }

    public static void setTextInput(final String s) {
        GameState.textBuffer = new char[8];
        if (s != null) {
            String trim;
            if ((trim = s.trim()).length() >= 8) {
                trim = trim.substring(0, 8);
            }
            for (int i = 0; i < trim.length(); ++i) {
                GameState.textBuffer[i] = trim.charAt(i);
            }
            // The cursor sits after the last character but never past slot 7. Example: a 3-letter
            // name puts it on slot 3, and an 8-letter name leaves it on slot 7.
            GameState.textCursor = Math.min(GameState.textLength = trim.length(), 7);
        }
        else {
            GameState.textLength = 0;
            GameState.textCursor = 0;
        }
        GameState.textRepeatIndex = (GameState.textLastKey = 0);
        GameState.textTimer = 0;
        clearKeys();
    }

    // Multi-tap entry: keys 2-9 cycle through the characters of strings 40-47
    public static String updateTextInput() {
        final int[] array = GameState.textKeyCodes;
        if (consumeKeyPress(64)) {
            final String s;
            // Confirming an empty or all-space entry returns null and keeps editing.
            if ((s = new String(GameState.textBuffer).trim()).length() == 0) {
                return null;
            }
            // The buffer is dropped after confirming, so setTextInput must run again before the
            // next update or paint.
            GameState.textBuffer = null;
            return s;
        }
        else {
            // This runs once per 60 ms frame, so the 1000 ms multi-tap window lasts about 17
            // calls.
            GameState.textTimer -= 60;
            // When the window runs out, the cursor moves past the last typed character, so the
            // next key starts a new one.
            if (GameState.textTimer < 0) {
                if (GameState.textCursor < GameState.textLength && GameState.textCursor < 7) {
                    ++GameState.textCursor;
                }
                GameState.textTimer = 0;
            }
            if (GameState.lastKeyCode != 0) {
                int i = array.length;
                while (i-- != 0) {
                    if (GameState.lastKeyCode == array[i]) {
                        // The same key pressed again inside the window cycles to the next
                        // character of that key's string, wrapping to the first.
                        if (GameState.textTimer > 0 && i == GameState.textLastKey) {
                            if (++GameState.textRepeatIndex >= GameState.strings[i + 40].length()) {
                                GameState.textRepeatIndex = 0;
                            }
                        }
                        else {
                            // A different key, or an expired window, starts a new character.
                            // Cursor and length both stop at 8 slots, so once the buffer is full
                            // the last slot is overwritten.
                            GameState.textRepeatIndex = 0;
                            if (GameState.textCursor < GameState.textLength && GameState.textCursor < 7) {
                                ++GameState.textCursor;
                            }
                            if (GameState.textLength < 8) {
                                ++GameState.textLength;
                            }
                        }
                        GameState.textBuffer[GameState.textCursor] = GameState.strings[i + 40].charAt(GameState.textRepeatIndex);
                        GameState.textLastKey = i;
                        GameState.textTimer = 1000;
                        break;
                    }
                }
                GameState.lastKeyCode = 0;
            }
            if (consumeKeyPress(128) && GameState.textCursor >= 0) {
                GameState.textBuffer[GameState.textCursor] = ' ';
                if (GameState.textCursor > 0) {
                    --GameState.textCursor;
                }
                if (GameState.textLength > 0) {
                    --GameState.textLength;
                }
            }
            return null;
        }
    }

    public static void paintTextInput(final Graphics graphics, final int n, final int n2, final int n3) {
        final String trim;
        final int cursor = GameState.textCursor;
        final String substring = (trim = new String(GameState.textBuffer).trim()).substring(0, cursor);
        final int fontId = 2;
        final String s = substring;
        final int n4 = 0;
        final int stringWidth = stringWidth2(fontId, s);
        final int stringWidth2 = stringWidth2(2, trim);
        final int n5 = 72;
        final String s2 = trim;
        final int n6 = 2;
        final int n7 = (128 - stringWidth2) / 2;
        drawString(n6, graphics, s2, n7, n5, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(-16777216);
        // The underline marks the cursor slot. It starts after the width of the text before the
        // cursor, sits one style-2 line height below the top, and is as wide as the style-0
        // nominal glyph.
        graphics.fillRect(n7 + stringWidth, n5 + GameState.glyphHeights[2], GameState.glyphWidths[0], 1);
    }

    public static int getTextInputLength() {
        return new String(GameState.textBuffer).trim().length();
    }

    private static void loadGlyphSet(final int n) {
        if (GameData.unitSteps[n] == 0) {
            if (GameState.glyphs[n] != null) {
                return;
            }
            try {
                final int n2 = GameData.emptyInts[n << 1];
                final int n3 = GameData.emptyInts[(n << 1) + 1];
                // A style with the same image and palette pair as an already loaded style shares
                // that style's sprites and character list. Its metrics are still read below.
                for (int i = 0; i < 4; ++i) {
                    if (GameState.glyphs[i] != null && n2 == GameData.emptyInts[i << 1] && n3 == GameData.emptyInts[(i << 1) + 1]) {
                        GameState.glyphs[n] = GameState.glyphs[i];
                        GameState.glyphChars[n] = GameState.glyphChars[i];
                        break;
                    }
                }
                final byte[] resourceBytes;
                final DataInputStream dataInputStream;
                // The header holds spacing, nominal width, line height and the baseline's distance
                // from the bottom, one byte each. Then come the glyph count, the character list,
                // the glyph widths, and an x, y pair of shorts per glyph.
                GameState.glyphSpacing[n] = (dataInputStream = new DataInputStream(new ByteArrayInputStream(resourceBytes = getResourceBytes(GameData.emptyIntsA[(n2 << 1) + 1])))).readByte();
                GameState.glyphWidths[n] = dataInputStream.readByte();
                GameState.glyphHeights[n] = dataInputStream.readByte();
                final byte b = dataInputStream.readByte();
                // Example: a height of 12 and a stored 3 put the baseline 9 pixels below the top.
                GameState.glyphBaselines[n] = GameState.glyphHeights[n] - b;
                final int read = dataInputStream.read();
                final String utf = dataInputStream.readUTF();
                if (GameState.glyphChars[n] == null) {
                    GameState.glyphChars[n] = utf.toCharArray();
                }
                if (GameState.glyphs[n] == null) {
                    final byte[] array = new byte[read];
                    final short[] array2 = new short[read << 1];
                    for (int j = 0; j < read; ++j) {
                        array[j] = dataInputStream.readByte();
                    }
                    for (int k = 0; k < read << 1; ++k) {
                        array2[k] = dataInputStream.readShort();
                    }
                    final byte[] resourceBytes2;
                    final byte[] array3 = resourceBytes2 = getResourceBytes(GameData.emptyIntsA[n2 << 1]);
                    Sprite sprite;
                    // A value of -1 keeps the image's own palette. Any other value swaps in that
                    // palette resource, which gives a recoloured copy of the same sheet.
                    if (n3 == -1) {
                        sprite = new Sprite(resourceBytes2);
                    }
                    else {
                        final byte[] resourceBytes3 = getResourceBytes(n3);
                        sprite = new Sprite(replacePaletteChunk(array3, resourceBytes3));
                    }
                    final Sprite[] array4 = new Sprite[array.length];
                    for (int l = 0; l < array4.length; ++l) {
                        array4[l] = new Sprite(sprite, array2[l << 1], array2[(l << 1) + 1], array[l], GameState.glyphHeights[n]);
                    }
                    GameState.glyphs[n] = array4;
                }
                dataInputStream.close();
                return;
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    private static int findGlyphIndex(final int n, final char c) {
        for (int i = 0; i < GameState.glyphChars[n].length; ++i) {
            if (c == GameState.glyphChars[n][i]) {
                return i;
            }
        }
        return -1;
    }

    public static int stringWidth2(final int n, final String s) {
        // unitSteps picks the style kind: -1 is the default system font, 0 is bitmap glyphs, and
        // anything else is the system font from rgbPairs.
        if (GameData.unitSteps[n] == -1) {
            return Font.getDefaultFont().stringWidth(s);
        }
        if (GameData.unitSteps[n] == 0) {
            final char[] charArray = s.toCharArray();
            int n2 = 0;
            int n3 = 0;
            for (int i = 0; i < charArray.length; ++i) {
                char c = '\0';
                int n4;
                if ((c = charArray[i]) == ' ' || (n4 = findGlyphIndex(n, c)) == -1) {
                    n2 += GameState.glyphWidths[n] >> 1;
                }
                else {
                    n2 += GameState.glyphs[n][n4].width + GameState.glyphSpacing[n];
                }
            }
            // Spacing follows every glyph, so the last one is taken back. Example: glyphs 5 and 6
            // wide with spacing 1 give 5 + 1 + 6 + 1 - 1 = 12. An empty string gives minus the
            // spacing.
            return n2 - GameState.glyphSpacing[n];
        }
        Font font;
        return (font = GameData.fonts[GameData.rgbPairs[n << 1]]).stringWidth(s);
    }

    public static void drawString(final int n, final Graphics graphics, final String s, int n2, int n3, final int n4) {
        if (GameData.unitSteps[n] == -1) {
            return;
        }
        if (GameData.unitSteps[n] == 0) {
            if (GameState.glyphs[n] == null) {
                return;
            }
            final int length = s.length();
            char[] charArray = s.toCharArray();
            int i = 0;
            // The anchor moves the point, which is then drawn from the top-left.
            if ((n4 & Graphics.HCENTER) > 0) {
                n2 -= stringWidth2(n, s) >> 1;
            }
            else if ((n4 & Graphics.RIGHT) > 0) {
                n2 -= stringWidth2(n, s);
            }
            if ((n4 & Graphics.BOTTOM) > 0) {
                n3 -= GameState.glyphHeights[n];
            }
            if ((n4 & Graphics.BASELINE) > 0) {
                n3 -= GameState.glyphBaselines[n];
            }
            else if ((n4 & Graphics.VCENTER) > 0) {
                n3 -= GameState.glyphHeights[n] >> 1;
            }
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            for (i = 0; i < length; ++i) {
                char c;
                if ((c = charArray[i]) == ' ') {
                    n2 += GameState.glyphWidths[n] >> 1;
                }
                else {
                    int n5;
                    // A missing glyph is retried in upper case. If it is still missing, a white
                    // box half a glyph wide stands in.
                    if ((n5 = findGlyphIndex(n, c)) == -1) {
                        final char upperCase;
                        if ((char)(upperCase = Character.toUpperCase(c)) != '\u00bf') {
                            c = upperCase;
                        }
                        n5 = findGlyphIndex(n, c);
                    }
                    if (n5 == -1) {
                        graphics.setColor(16777215);
                        graphics.fillRect(n2 + 1, n3 + 1, (GameState.glyphWidths[n] >> 1) - 1, GameState.glyphHeights[n] - 1);
                        n2 += GameState.glyphWidths[n] >> 1;
                    }
                    else {
                        final Sprite sprite = GameState.glyphs[n][n5];
                        // All glyphs share one sheet, so the clip is narrowed to this glyph's cell
                        // and then restored to the caller's clip.
                        graphics.clipRect(n2, n3, sprite.width, GameState.glyphHeights[n]);
                        sprite.draw(graphics, n2, n3);
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        n2 += sprite.width + GameState.glyphSpacing[n];
                    }
                }
            }
            return;
        }
        final int rgb;
        final Font font = GameData.fonts[rgb = GameData.rgbPairs[n << 1]];
        if ((n4 & Graphics.HCENTER) > 0) {
            n2 -= font.stringWidth(s) >> 1;
        }
        else if ((n4 & Graphics.RIGHT) > 0) {
            n2 -= font.stringWidth(s);
        }
        if ((n4 & Graphics.BOTTOM) > 0) {
            n3 -= GameState.glyphHeights[n];
        }
        if ((n4 & Graphics.BASELINE) > 0) {
            n3 -= GameState.glyphBaselines[n];
        }
        else if ((n4 & Graphics.VCENTER) > 0) {
            n3 -= GameState.glyphHeights[n] >> 1;
        }
        final int n6;
        // A colour of -1 keeps the caller's current colour.
        if ((n6 = GameData.rgbPairs[(n << 1) + 1]) != -1) {
            graphics.setColor(n6);
        }
        graphics.setFont(font);
        graphics.drawString(s, n2, n3 + GameData.defaultOffsets[(rgb << 1) + 1], Graphics.TOP | Graphics.LEFT);
    }

    static {
        final String[] array = new String[4];
        array[0] = "g1";
        array[1] = "g2";
        array[2] = "g3";
        array[3] = "g4";
        new String();
        GameState.currentPak = -1;
        // Index i selects strings[40 + i].
        textKeyCodes = new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9 };
        GameState.glyphs = new Sprite[4][];
        GameState.glyphChars = new char[4][];
        GameState.glyphSpacing = new int[4];
        GameState.glyphWidths = new int[4];
        GameState.glyphHeights = new int[4];
        GameState.glyphBaselines = new int[4];
        final char[] array2 = { 224, 192, 225, 193, 226, 194, 227, 195, 228, 196, 232, 200, 233, 201, 234, 202, 236, 204, 237, 205, 238, 206, 242, 210, 243, 211, 244, 212, 245, 213, 246, 214, 249, 217, 250, 218, 251, 219, 252, 220, 231, 199, 241, 209, 269, 268, 345, 344, 367, 366, 382, 381 };
    }
}
