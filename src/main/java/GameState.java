/*
 * Runs a game's main loop on its own thread as a full-screen canvas. Each tick of about 60 ms
 * either runs one step of the start-up sequence (state 1) or passes the current state to
 * GameMenu.update, then repaints at once through GameMenu.paint. Key events are stored as bit
 * masks that state code later polls and consumes. When stateChangePending is set, the loop diverts
 * to state 4 and remembers the earlier state, which onResume restores. The same static members
 * also serve the rest of the game: settings in a two-record store, a string table with %U
 * substitution and word wrapping, resources from single files or pack files, multi-tap name entry,
 * and text drawn with bitmap glyph sets or system fonts.
 */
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
import javax.microedition.rms.RecordStore;

public final class GameState extends Sound implements Runnable, CommandListener {
    /**
     * While true, the loop calls Sound.dispatch(2) each tick and stays paused as long as that
     * returns 0. onResume sets it when a clip is resumed.
     */
    boolean paused;
    /**
     * Set from outside the loop and consumed at the top of the next tick, so at most one diversion
     * happens per tick.
     */
    public static boolean stateChangePending;
    public static boolean loopRunning;
    /**
     * While true, the loop neither updates nor repaints, but it keeps its 60 ms pacing.
     */
    public static boolean suspended;
    /**
     * -1 means no clip. onResume resumes sound only when this is 0.
     */
    public static int lastClip = -1;
    public static boolean savedFlag = false;
    public static boolean sfxEnabled = true;
    public static GameMenu gameMenu;
    private static Display display;
    private static Main midlet;
    public static GameState instance;
    public static int frameCount;
    /**
     * -1 until run sets 1. Every tick switches on this value, and paint passes it to
     * GameMenu.paint.
     */
    private static int state = -1;
    /**
     * The state in force when the loop diverted to state 4. onResume returns to it.
     */
    private static int previousState;
    public static boolean reverseSoftkeys;
    /**
     * Stored in record 0 and raised by one on each start, so the value 1 marks the first start
     * after a fresh install.
     */
    private static int launchCount;
    /**
     * Counts start-up steps in state 1. Its default is 0, it rises once per tick, and nothing in
     * this class resets it.
     */
    private int subStep;
    /**
     * keysDown holds the keys currently held. keysPressed gathers presses until a consume call
     * clears them. lastKeyCode is the raw code of the latest press, read by text entry.
     */
    private static int keysDown;
    private static int keysPressed;
    private static int lastKeyCode;
    public static String[] strings;
    /**
     * Only one pack is cached at a time. currentPak is -1 when none is loaded, and pakData[entry]
     * holds the bytes of each entry.
     */
    private static DataInputStream pakStream;
    private static int[] pakOffsets;
    private static byte[][] pakData;
    private static int currentPak;
    private static final int[] textKeyCodes;
    /**
     * Multi-tap state. textBuffer has 8 slots and textCursor is at most 7. textTimer holds the
     * milliseconds left for cycling the same key. textRepeatIndex is the chosen character within
     * that key's string, and textLastKey is the index into textKeyCodes of the last key.
     */
    private static char[] textBuffer;
    private static int textLength;
    private static int textCursor;
    private static int textRepeatIndex;
    private static int textTimer;
    private static int textLastKey;
    /**
     * Indexed by text style 0 to 3. glyphs and glyphChars are parallel per style: glyphChars[s][i]
     * is the character drawn by glyphs[s][i].
     */
    private static Sprite[][] glyphs;
    private static char[][] glyphChars;
    private static int[] glyphSpacing;
    private static int[] glyphWidths;
    public static int[] glyphHeights;
    private static int[] glyphBaselines;

    public GameState(Main midlet) {
        GameState.midlet = midlet;
        // instance is set before GameMenu is built and before the thread starts, because repaintNow
        // and the loaders reach the canvas through it.
        instance = this;
        GameState.gameMenu = new GameMenu(this);
        // The game draws its own soft key labels, so the soft keys come to keyPressed.
        this.setFullScreenMode(true);
        (GameState.display = Display.getDisplay(midlet)).setCurrent(this);
        // The thread is started last, so run finds display, gameMenu and instance already set.
        new Thread(this).start();
    }

    /**
     * Saves record 1 through gameMenu.save before entering state 101. It clears keys so that a
     * press made in the old state is not seen by the new one.
     */
    public final void changeState(final int state) {
        if (state == 101) {
            saveRecord(1);
        }
        clearKeys();
        GameState.state = state;
    }

    @Override
    public final void run() {
        GameState.loopRunning = true;
        // Start-up always begins in state 1, whatever state was before.
        GameState.state = 1;
        while (GameState.loopRunning) {
            final long currentTimeMillis = System.currentTimeMillis();
            try {
                if (GameState.stateChangePending) {
                    GameState.stateChangePending = false;
                    // States 11 and 12 ignore the pending change. In state 4 only the keys are
                    // cleared. Any other state stops sound and, once the string table is loaded,
                    // switches to state 4, keeping the old state in previousState. Before step 2
                    // has loaded strings, the state is left as it is.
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
                    try {
                        if (this.paused) {
                            this.paused = (Sound.dispatch(2) == 0);
                        }
                        switch (GameState.state) {
                            // One step runs per tick, so the screen repaints between steps. Step 2
                            // ends with changeState(0), so steps 3 to 7 run only after state 1 is
                            // entered again. subStep is kept, so those steps pick up at step 3.
                            case 1: {
                                switch (this.subStep) {
                                    case 0: {
                                        final String value;
                                        if ((value = getAppProperty("Glu-Softkey-Reverse")) != null) {
                                            GameState.reverseSoftkeys = value.equals("1");
                                            break;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        gameMenu.loadImages();
                                        break;
                                    }
                                    case 2: {
                                        int style = 0;
                                        // styleFontColors holds a (font index, colour) pair per
                                        // text style, and style counts styles. The line height
                                        // includes both fontOffsets values, and the second value
                                        // also shifts the baseline and the y that drawString uses.
                                        for (int i = 0; i < GameData.styleFontColors.length; i += 2) {
                                            final int font = GameData.styleFontColors[i];
                                            final int top = GameData.fontOffsets[font << 1];
                                            final int shift = GameData.fontOffsets[(font << 1) + 1];
                                            GameState.glyphHeights[style] = GameData.fonts[font].getHeight() + shift + top;
                                            GameState.glyphBaselines[style] = GameData.fonts[font].getBaselinePosition() + shift;
                                            GameState.glyphWidths[style] = GameData.fonts[font].charWidth('W');
                                            ++style;
                                        }
                                        // The string table must be loaded before initMenus.
                                        // loadGlyphSet comes after the font loop because, for
                                        // bitmap styles, it overwrites the heights, baselines and
                                        // widths just computed. Only styles 0 to 2 get glyph sets
                                        // here.
                                        Upsell.loadDemoSettings();
                                        loadStringTable("/lang.dat");
                                        loadGlyphSet(0);
                                        loadGlyphSet(1);
                                        loadGlyphSet(2);
                                        gameMenu.initMenus();
                                        this.changeState(0);
                                        break;
                                    }
                                    case 3: {
                                        // Record 1 is read through gameMenu.load, so it needs the
                                        // menus that step 2 built.
                                        loadRecord(0);
                                        loadRecord(1);
                                        // This start counts on top of the stored count, so only
                                        // the very first start sees 1.
                                        GameState.launchCount++;
                                        // In demo mode each start uses up one retry, never going
                                        // below 0. Record 0 is written at once, so the new count
                                        // is already stored when the app later ends.
                                        if (Upsell.isDemoMode()) {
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
                                        // Only the first start ever, with no stored count before
                                        // it, opens menu 9.
                                        if (GameState.launchCount == 1) {
                                            GameState.gameMenu.openMenu(9, true);
                                            break;
                                        }
                                        break;
                                    }
                                    case 7: {
                                        Sound.handleCommand(3, 0);
                                        this.changeState(2);
                                        break;
                                    }
                                }
                                // subStep also rises past 7, where no case matches, so a later
                                // return to state 1 does nothing more.
                                this.subStep++;
                                break;
                            }
                            default: {
                                GameState.gameMenu.update(GameState.state);
                                break;
                            }
                        }
                        // Counts only ticks whose update finished without throwing.
                        ++GameState.frameCount;
                    }
                    catch (Exception ex) {}
                    repaintNow();
                }
                final long elapsed;
                // Paces the loop at about 60 ms per tick. Example: a tick that took 25 ms sleeps
                // 35 ms. A tick of 60 ms or more goes straight on to the next.
                if ((elapsed = System.currentTimeMillis() - currentTimeMillis) < 60L) {
                    Thread.sleep(60L - elapsed);
                }
            }
            catch (Exception ex2) {}
        }
        // Reached after stopLoop, once the current tick ends. Sound is stopped before the MIDlet
        // is destroyed.
        Sound.dispatch(1);
        GameState.midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Returns to the state saved when the loop diverted to state 4. changeState also clears any
     * keys pressed while diverted.
     */
    public final void onResume() {
        this.changeState(GameState.previousState);
        try {
            // Taken together, the condition holds only when lastClip is 0 and the current menu id
            // is not 4. Sound resumes only with sfxEnabled. A result of 0 sets paused, which the
            // loop then polls through Sound.dispatch(2).
            if (GameState.lastClip != -1 && GameState.gameMenu.currentMenu.id != 4 && GameState.lastClip == 0) {
                this.paused = (GameState.sfxEnabled && Sound.handleCommand(2, -1) == 0);
            }
            // previousState 100 also reopens menu 4 after the state is restored.
            if (GameState.previousState == 100) {
                GameState.gameMenu.openMenu(4, true);
            }
        }
        catch (Exception ex) {
            System.out.println("Engine resume: " + ex);
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        try {
            // Drawing is left to GameMenu by state. An exception is dropped so that one bad frame
            // does not stop later repaints.
            GameState.gameMenu.paint(graphics, GameState.state);
        }
        catch (Exception ex) {}
    }

    public final void commandAction(final Command command, final Displayable displayable) {
    }

    /**
     * Returns the MIDlet property trimmed of surrounding whitespace, or null if it is missing.
     */
    public static String getAppProperty(final String key) {
        final String value;
        if ((value = GameState.midlet.getAppProperty(key)) != null) {
            return value.trim();
        }
        return null;
    }

    /**
     * A missing property gives 0. A value that is not a number throws NumberFormatException to the
     * caller.
     */
    public static int getAppIntProperty(final String key) {
        final String value;
        if ((value = getAppProperty(key)) != null) {
            return Integer.parseInt(value);
        }
        return 0;
    }

    /**
     * Repaints once with state 1 in force and then restores the state. Each changeState clears the
     * keys, and restoring state 101 saves record 1 again.
     */
    public final void refreshScreen() {
        final int state = GameState.state;
        this.changeState(1);
        repaintNow();
        this.changeState(state);
    }

    public final void sizeChanged(final int n, final int n2) {
    }

    /**
     * serviceRepaints blocks until paint has run, so each frame is drawn before the loop moves on
     * to its next update.
     */
    private static void repaintNow() {
        GameState.instance.repaint();
        GameState.instance.serviceRepaints();
    }

    public static void stopLoop() {
        GameState.loopRunning = false;
    }

    // Replaces the whole PLTE chunk of a PNG image with the given chunk bytes
    private static byte[] replacePaletteChunk(final byte[] png, final byte[] chunk) {
        // typeAt keeps this starting value when the four type bytes are not found. The scan stops
        // at the first match anywhere in the data.
        int typeAt = 37;
        for (int i = 0; i < png.length - 4; ++i) {
            if (png[i] == 80 && png[i + 1] == 76 && png[i + 2] == 84 && png[i + 3] == 69) {
                typeAt = i;
                break;
            }
        }
        final int lengthAt;
        // The 4 bytes before the type are the big-endian data length, and the whole chunk is that
        // length + 12 (length, type and CRC fields). Example: a 2-colour palette has 6 data bytes,
        // so 18 bytes are cut out and chunk goes in their place.
        final int length = (png[lengthAt = typeAt - 4] & 0xFF) << 24 | (png[lengthAt + 1] & 0xFF) << 16 | (png[lengthAt + 2] & 0xFF) << 8 | (png[lengthAt + 3] & 0xFF);
        final byte[] result = new byte[png.length - (length + 12) + chunk.length];
        System.arraycopy(png, 0, result, 0, lengthAt);
        // chunk is copied in as it is, so it must be a complete chunk with its own length, type
        // and CRC.
        System.arraycopy(chunk, 0, result, lengthAt, chunk.length);
        // Copies everything after the old chunk, shifted by the difference between the new and old
        // chunk sizes.
        System.arraycopy(png, lengthAt + (length + 12), result, lengthAt + chunk.length, png.length - (lengthAt + (length + 12)));
        return result;
    }

    /**
     * Each record lives at RecordStore id record + 1, since ids start at 1. A missing record leaves
     * the current values, and the read order must match saveRecord field for field.
     */
    private static void loadRecord(final int record) {
        RecordStore store = null;
        try {
            // The store is created if it is missing. More than record records means id record + 1
            // exists.
            if ((store = RecordStore.openRecordStore("LB", true)).getNumRecords() > record) {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(record + 1));
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                if (record == 0) {
                    GameState.launchCount = dataInputStream.readInt();
                    GameState.sfxEnabled = dataInputStream.readBoolean();
                    GameState.savedFlag = dataInputStream.readBoolean();
                    // This field is read only in demo mode. If the stored record lacks it, readInt
                    // throws, the catch closes the store, and maxRetries keeps its value while the
                    // fields already read stay set.
                    if (Upsell.isDemoMode()) {
                        Upsell.maxRetries = dataInputStream.readInt();
                    }
                }
                else if (record == 1) {
                    GameState.gameMenu.load(dataInputStream);
                }
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {
            try {
                store.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
    }

    public static boolean saveRecord(final int record) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("LB", true);
            // Each record lives at id record + 1, so a missing record below it is written first.
            if (store.getNumRecords() < record) {
                store.closeRecordStore();
                // Example: saving record 1 into an empty store. The count 0 is less than 1, so
                // record 0 is saved first and added as id 1. The retry then finds count 1 and adds
                // record 1 as id 2.
                return saveRecord(record - 1) && saveRecord(record);
            }
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            if (record == 0) {
                dataOutputStream.writeInt(GameState.launchCount);
                dataOutputStream.writeBoolean(GameState.sfxEnabled);
                dataOutputStream.writeBoolean(GameState.savedFlag);
                if (Upsell.isDemoMode()) {
                    dataOutputStream.writeInt(Upsell.maxRetries);
                }
            }
            else if (record == 1) {
                GameState.gameMenu.save(dataOutputStream);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            // A record not yet present is appended and takes the next id, which is record + 1 when
            // ids 1 to record already exist. An existing record is overwritten in place.
            if (store.getNumRecords() <= record) {
                store.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                store.setRecord(record + 1, byteArray, 0, byteArray.length);
            }
            store.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            try {
                store.closeRecordStore();
            }
            catch (Exception ex2) {}
            return false;
        }
    }

    /**
     * True while any key in mask is held. It does not consume the press.
     */
    public static boolean isKeyHeld(final int mask) {
        return (GameState.keysDown & mask) != 0x0;
    }

    /**
     * A match clears every pressed bit, not only mask, so one press satisfies at most one check.
     */
    public static boolean consumeKeyPress(final int mask) {
        if ((GameState.keysPressed & mask) != 0x0) {
            GameState.keysPressed = 0;
            return true;
        }
        return false;
    }

    /**
     * True if any key was pressed since the last consume. It clears all pressed bits.
     */
    public static boolean consumePressedKeys() {
        if (GameState.keysPressed != 0) {
            GameState.keysPressed = 0;
            return true;
        }
        return false;
    }

    /**
     * Also drops lastKeyCode, so text entry does not see a key pressed before the reset.
     */
    private static void clearKeys() {
        GameState.keysPressed = 0;
        GameState.keysDown = 0;
        GameState.lastKeyCode = 0;
    }

    @Override
    public final void keyPressed(final int keyCode) {
        try {
            // A press sets both the held bit and the pressed bit, so a tap shorter than one tick
            // is still seen through keysPressed.
            final int mask = super.getKeyMask(keyCode);
            GameState.keysDown |= mask;
            GameState.keysPressed |= mask;
            GameState.lastKeyCode = keyCode;
        }
        catch (Exception ex) {}
    }

    @Override
    public final void keyReleased(final int keyCode) {
        try {
            // Release clears only the held bit. The pressed bit stays until a consume call, so a
            // quick tap between ticks is not lost.
            GameState.keysDown = (GameState.keysDown & (super.getKeyMask(keyCode) ^ 0xFFFFFFFF));
        }
        catch (Exception ex) {}
    }

    /**
     * Compares references, so it finds only the same String object taken from strings, not an
     * equal copy. It searches from the end and returns -1 when nothing matches.
     */
    public static int indexOfString(final String text) {
        int i = GameState.strings.length;
        while (--i >= 0) {
            if (text == GameState.strings[i]) {
                return i;
            }
        }
        return -1;
    }

    private static void loadStringTable(final String path) {
        try {
            DataInputStream dataInputStream = null;
            InputStream resourceAsStream = null;
            resourceAsStream = GameState.instance.getClass().getResourceAsStream(path);
            // The file holds an int count followed by that many UTF strings. On failure, strings
            // stays null or is only partly filled.
            GameState.strings = new String[(dataInputStream = new DataInputStream(resourceAsStream)).readInt()];
            for (int i = 0; i < GameState.strings.length; ++i) {
                GameState.strings[i] = dataInputStream.readUTF();
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }

    public static String getStringWithInt(final int id, final int value) {
        // Replaces only the first %U in the string with the number.
        return replaceFirst(GameState.strings[id], "%U", Integer.toString(value));
    }

    public static String getStringWithArgs(final int id, final String[] args) {
        String text = GameState.strings[id];
        // Each argument fills the next %U, in order. Example: "%U of %U" with {"3", "5"} gives "3
        // of 5". Extra arguments change nothing, and unmatched %U stay in the text.
        for (int i = 0; i < args.length; ++i) {
            text = replaceFirst(text, "%U", args[i]);
        }
        return text;
    }

    public static String getStringWithInts(final int id, final int[] values) {
        String text = GameState.strings[id];
        for (int i = 0; i < values.length; ++i) {
            text = replaceFirst(text, "%U", Integer.toString(values[i]));
        }
        return text;
    }

    private static String replaceFirst(final String text, final String placeholder, final String value) {
        String s4 = null;
        int at = 0;
        String result;
        // Only the first match is replaced. Without a match the text is returned unchanged.
        if ((at = text.indexOf(placeholder)) != -1) {
            result = text.substring(0, at) + value + text.substring(at + placeholder.length());
        }
        else {
            result = text;
        }
        return result;
    }

    // Splits text into lines no wider than maxWidth pixels in font 2, breaking at spaces, newlines
    // and wide characters
    public static String[] wrapText(final String text, final int maxWidth, final int style) {
        // lineStart is the start of the current line and lineEnd the candidate end. The line grows
        // one wrap point at a time while it still fits, and prevLine/prevEnd remember the last
        // candidate that fitted.
        // text must not be empty, because nextWrapPoint reads text.charAt(from).
        final Vector<String> lines = new Vector<String>();
        int lineStart = 0;
        final int length = text.length();
        String line = null;
        while (true) {
            int lineEnd = lineStart;
            // Found once per line. A newline before the next wrap point ends the line there.
            final int newline = text.indexOf('\n', lineEnd);
            while (true) {
                final int prevEnd = lineEnd;
                final String prevLine = line;
                lineEnd = nextWrapPoint(text, lineEnd);
                if (newline > -1 && newline < lineEnd) {
                    lineEnd = newline;
                }
                line = text.substring(lineStart, lineEnd).trim();
                // Example with "ab cd", where only "ab" fits. Candidate end 3 gives "ab", which
                // fits, so the line grows. Candidate end 5 gives "ab cd", which is too wide.
                // prevEnd 3 is not lineStart 0, so the line falls back to "ab" and ends at 3. The
                // next line starts at 3 and takes "cd" up to the end.
                if (stringWidth(2, line) > maxWidth) {
                    if (prevEnd == lineStart) {
                        // a single word is too wide: cut it at the longest prefix that fits
                        int cut = line.length() - 1;
                        // If no prefix fits, not even one character, lineEnd keeps the word's end
                        // and the over-wide word is emitted whole.
                        while (cut > 0) {
                            final String prefix;
                            if (stringWidth(2, prefix = line.substring(0, cut)) <= maxWidth) {
                                lineEnd = prevEnd + cut;
                                line = prefix;
                                break;
                            }
                            --cut;
                        }
                    }
                    else {
                        // Falls back to the last candidate that fitted, and the line is emitted
                        // there.
                        line = prevLine;
                        lineEnd = prevEnd;
                    }
                }
                else if (lineEnd == newline) {
                    // A line that stops at a newline and fits skips the newline, so the next line
                    // starts just after it.
                    ++lineEnd;
                }
                else if (lineEnd < length) {
                    // The line still fits and text remains, so the line tries the next wrap point.
                    continue;
                }
                // A line is emitted when it became too wide, reached a newline, or reached the end
                // of the text. The outer loop starts the next line unless the text is used up.
                lines.addElement(line);
                lineStart = lineEnd;
                if (lineEnd < length) {
                    break;
                }
                final String[] result = new String[lines.size()];
                lines.copyInto(result);
                return result;
            }
        }
    }

    /**
     * Returns the end of the next break segment that starts at from: just past the next space
     * (trimmed later), the end of the string, or the first wide character, whichever comes first. A
     * wide character at from forms a segment by itself, so such text can break between any two
     * characters.
     */
    private static int nextWrapPoint(final String text, final int from) {
        final char c;
        // A wide character is a one-character segment. Example: for "ab" followed by a wide
        // character, from 0 returns 2 and from 2 returns 3.
        if (isWideChar(c = text.charAt(from))) {
            return from + 1;
        }
        int space = 0;
        int at = from;
        // The indexOf result is an absolute index, so it equals 0 only when the text itself starts
        // with a space. That leading space is then passed over.
        while ((space = text.indexOf(32, at)) == 0) {
            ++at;
        }
        int end;
        if ((end = space) == -1) {
            end = text.length();
        }
        else {
            // The segment ends just past the space, and the space is removed later by trim in
            // wrapText.
            ++end;
        }
        // Starts after at, so a segment always keeps at least its first character before it stops
        // at a wide one.
        for (int i = at + 1; i < end; ++i) {
            if (isWideChar(text.charAt(i))) {
                return i;
            }
        }
        return end;
    }

    private static boolean isWideChar(final int c) {
        // Characters in these three fixed code-point ranges get a wrap point on both sides.
        return (c >= 11904 && c < 44032) || (c >= 63744 && c < 64256) || (c >= 65280 && c < 65504);
    }

    public static byte[] getResourceBytes(final int id) {
        if (id == -1) {
            return null;
        }
        // The low 16 bits select the entry and the high 16 bits the pack. Example: id 0x00030005
        // is entry 5 of "/3.pak", and id 7 is the file "/7.res". Pack 0 means a single file.
        final int entry = id & 0xFFFF;
        final int pak = id >> 16 & 0xFFFF;
        byte[] data = null;
        try {
            if (pak == 0) {
                data = readResource(String.valueOf(entry) + ".res", true);
            }
            else {
                // Switching to another pack throws away the cached one and reads the whole new
                // pack. An entry index out of range throws, and the result is null.
                if (GameState.currentPak != pak) {
                    loadPak(pak);
                }
                data = GameState.pakData[entry];
            }
        }
        catch (Exception ex) {}
        return data;
    }

    private static byte[] readResource(final String name, final boolean b) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            InputStream resourceAsStream = null;
            resourceAsStream = GameState.midlet.getClass().getResourceAsStream("/" + name);
            // The first 4 bytes of each .res file are skipped and the rest is returned. A missing
            // file makes getResourceAsStream return null, so skip throws and null is returned.
            resourceAsStream.skip(4L);
            int value;
            while ((value = resourceAsStream.read()) != -1) {
                byteArrayOutputStream.write(value);
            }
            resourceAsStream.close();
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception ex) {
            return null;
        }
    }

    private static void loadPak(final int pak) {
        // The old pack is released and System.gc is called before the new one is read, so both are
        // never held at once.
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
        GameState.currentPak = pak;
        GameState.pakStream = new DataInputStream(GameState.midlet.getClass().getResourceAsStream("/" + pak + ".pak"));
        try {
            final short count;
            // Layout: a short count, then count triples of ints (offset, a value this method does
            // not keep, size), then the data blocks in table order. Blocks are read one after
            // another by size, and the stored offsets are not used for reading.
            final int[] values = new int[count = GameState.pakStream.readShort()];
            final int[] sizes = new int[count];
            GameState.pakOffsets = new int[count];
            for (int i = 0; i < count; ++i) {
                GameState.pakOffsets[i] = GameState.pakStream.readInt();
                values[i] = GameState.pakStream.readInt();
                sizes[i] = GameState.pakStream.readInt();
            }
            GameState.pakData = new byte[count][];
            for (int j = 0; j < count; ++j) {
                GameState.pakData[j] = new byte[sizes[j]];
                GameState.pakStream.readFully(GameState.pakData[j]);
            }
            GameState.pakStream.close();
        }
        catch (Exception ex2) {}
    }

    public static void setTextInput(final String name) {
        // Unused slots stay '\0', which trim removes. The name is trimmed and cut to 8 characters.
        // Example: "ABCDEFGHIJ" becomes "ABCDEFGH" with length 8 and cursor 7.
        GameState.textBuffer = new char[8];
        if (name != null) {
            String text;
            if ((text = name.trim()).length() >= 8) {
                text = text.substring(0, 8);
            }
            for (int i = 0; i < text.length(); ++i) {
                GameState.textBuffer[i] = text.charAt(i);
            }
            GameState.textCursor = Math.min(GameState.textLength = text.length(), 7);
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
        if (consumeKeyPress(64)) {
            final String s;
            if ((s = new String(GameState.textBuffer).trim()).length() == 0) {
                return null;
            }
            // After a confirm the buffer is dropped, so entry must start again with setTextInput.
            GameState.textBuffer = null;
            return s;
        }
        else {
            GameState.textTimer -= 60;
            // When the 1000 ms window runs out, the cursor moves to the next slot, so the next
            // press starts a new character. Example: pressing key 2 on empty input writes the
            // first character of strings[40] at slot 0 with length 1. After about 17 ticks the
            // cursor moves to 1.
            if (GameState.textTimer < 0) {
                if (GameState.textCursor < GameState.textLength && GameState.textCursor < 7) {
                    ++GameState.textCursor;
                }
                GameState.textTimer = 0;
            }
            if (GameState.lastKeyCode != 0) {
                int i = GameState.textKeyCodes.length;
                // Unknown key codes match nothing and are ignored. lastKeyCode is cleared
                // afterwards, so each press is handled only once.
                while (i-- != 0) {
                    if (GameState.lastKeyCode == GameState.textKeyCodes[i]) {
                        // The same key pressed again within the window steps to its next character
                        // in place, wrapping to the first after the last. A different key, or the
                        // same key after the window, moves on to a new slot when the cursor is on
                        // a filled one.
                        if (GameState.textTimer > 0 && i == GameState.textLastKey) {
                            if (++GameState.textRepeatIndex >= GameState.strings[i + 40].length()) {
                                GameState.textRepeatIndex = 0;
                            }
                        }
                        else {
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
            // Delete (mask 128) blanks the slot under the cursor, then steps the cursor and the
            // length back by one each, never below 0.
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
        final String text = new String(GameState.textBuffer).trim();
        // Text is centred across a 128-pixel width at a fixed y of 72. The cursor is a one-pixel
        // line under the character at textCursor, as wide as glyphWidths[0].
        final int cursorX = stringWidth(2, text.substring(0, GameState.textCursor));
        final int y = 72;
        final int x = (128 - stringWidth(2, text)) / 2;
        drawString(2, graphics, text, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(-16777216);
        graphics.fillRect(x + cursorX, y + GameState.glyphHeights[2], GameState.glyphWidths[0], 1);
    }

    public static int getTextInputLength() {
        // Trims, so unused '\0' slots and blanks at the ends do not count. textBuffer must be set,
        // that is after setTextInput and before confirm.
        return new String(GameState.textBuffer).trim().length();
    }

    private static void loadGlyphSet(final int style) {
        // Acts only on bitmap styles that are not yet loaded. Other kinds keep the font metrics
        // from start-up.
        if (GameData.styleKinds[style] == 0) {
            if (GameState.glyphs[style] != null) {
                return;
            }
            try {
                final int imageIndex = GameData.glyphImagePalettes[style << 1];
                final int paletteId = GameData.glyphImagePalettes[(style << 1) + 1];
                // A style that uses the same image and palette as an already loaded style shares
                // its sprites and characters. Its own metrics are still read below.
                for (int i = 0; i < 4; ++i) {
                    if (GameState.glyphs[i] != null && imageIndex == GameData.glyphImagePalettes[i << 1] && paletteId == GameData.glyphImagePalettes[(i << 1) + 1]) {
                        GameState.glyphs[style] = GameState.glyphs[i];
                        GameState.glyphChars[style] = GameState.glyphChars[i];
                        break;
                    }
                }
                final DataInputStream dataInputStream;
                // glyphResourceIds holds pairs per image: image resource, then metrics resource.
                // The metrics begin with bytes for spacing, width, height and baseline from the
                // bottom. Example: height 12 and a stored 3 give baseline 9.
                GameState.glyphSpacing[style] = (dataInputStream = new DataInputStream(new ByteArrayInputStream(getResourceBytes(GameData.glyphResourceIds[(imageIndex << 1) + 1])))).readByte();
                GameState.glyphWidths[style] = dataInputStream.readByte();
                GameState.glyphHeights[style] = dataInputStream.readByte();
                final byte baselineFromBottom = dataInputStream.readByte();
                GameState.glyphBaselines[style] = GameState.glyphHeights[style] - baselineFromBottom;
                final int count = dataInputStream.read();
                final String chars = dataInputStream.readUTF();
                if (GameState.glyphChars[style] == null) {
                    GameState.glyphChars[style] = chars.toCharArray();
                }
                // The widths and x,y positions follow in the data only when sprites are cut here.
                // Shared sprites skip this part.
                if (GameState.glyphs[style] == null) {
                    final byte[] widths = new byte[count];
                    final short[] positions = new short[count << 1];
                    for (int j = 0; j < count; ++j) {
                        widths[j] = dataInputStream.readByte();
                    }
                    for (int k = 0; k < count << 1; ++k) {
                        positions[k] = dataInputStream.readShort();
                    }
                    final byte[] image = getResourceBytes(GameData.glyphResourceIds[imageIndex << 1]);
                    Sprite sprite;
                    // A palette id of -1 uses the image as it is. Otherwise the palette resource
                    // replaces the image's palette chunk.
                    if (paletteId == -1) {
                        sprite = new Sprite(image);
                    }
                    else {
                        final byte[] palette = getResourceBytes(paletteId);
                        sprite = new Sprite(replacePaletteChunk(image, palette));
                    }
                    final Sprite[] sprites = new Sprite[widths.length];
                    for (int l = 0; l < sprites.length; ++l) {
                        // Each glyph is cut from the sheet at its stored x,y, with its own width
                        // and the style's height.
                        sprites[l] = new Sprite(sprite, positions[l << 1], positions[(l << 1) + 1], widths[l], GameState.glyphHeights[style]);
                    }
                    GameState.glyphs[style] = sprites;
                }
                dataInputStream.close();
                return;
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * Linear search. It returns -1 for a character the style lacks, and glyphChars[style] must
     * already be loaded.
     */
    private static int findGlyphIndex(final int style, final char c) {
        for (int i = 0; i < GameState.glyphChars[style].length; ++i) {
            if (c == GameState.glyphChars[style][i]) {
                return i;
            }
        }
        return -1;
    }

    public static int stringWidth(final int style, final String text) {
        // styleKinds picks the style kind: -1 is the default system font, 0 is bitmap glyphs, and
        // anything else is the system font from styleFontColors.
        if (GameData.styleKinds[style] == -1) {
            return Font.getDefaultFont().stringWidth(text);
        }
        if (GameData.styleKinds[style] == 0) {
            final char[] chars = text.toCharArray();
            int width = 0;
            for (int i = 0; i < chars.length; ++i) {
                char c = '\0';
                int glyph;
                // Spaces and characters without a glyph add half the style width. Each glyph adds
                // its width plus spacing, and the last spacing is taken off at the end. Example:
                // glyphs 5 and 6 wide with spacing 1 give 6 + 7 - 1 = 12.
                if ((c = chars[i]) == ' ' || (glyph = findGlyphIndex(style, c)) == -1) {
                    width += GameState.glyphWidths[style] >> 1;
                }
                else {
                    width += GameState.glyphs[style][glyph].width + GameState.glyphSpacing[style];
                }
            }
            return width - GameState.glyphSpacing[style];
        }
        return GameData.fonts[GameData.styleFontColors[style << 1]].stringWidth(text);
    }

    public static void drawString(final int style, final Graphics graphics, final String text, int x, int y, final int anchor) {
        // Default-font styles draw nothing here.
        if (GameData.styleKinds[style] == -1) {
            return;
        }
        if (GameData.styleKinds[style] == 0) {
            if (GameState.glyphs[style] == null) {
                return;
            }
            final int length = text.length();
            char[] charArray = text.toCharArray();
            int i = 0;
            // The anchor moves the point, which is then drawn from the top-left.
            if ((anchor & Graphics.HCENTER) > 0) {
                x -= stringWidth(style, text) >> 1;
            }
            else if ((anchor & Graphics.RIGHT) > 0) {
                x -= stringWidth(style, text);
            }
            if ((anchor & Graphics.BOTTOM) > 0) {
                y -= GameState.glyphHeights[style];
            }
            if ((anchor & Graphics.BASELINE) > 0) {
                y -= GameState.glyphBaselines[style];
            }
            else if ((anchor & Graphics.VCENTER) > 0) {
                y -= GameState.glyphHeights[style] >> 1;
            }
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            for (i = 0; i < length; ++i) {
                char c;
                if ((c = charArray[i]) == ' ') {
                    x += GameState.glyphWidths[style] >> 1;
                }
                else {
                    int glyph;
                    // A missing character is tried again in upper case, unless that form is the
                    // one excluded character.
                    if ((glyph = findGlyphIndex(style, c)) == -1) {
                        final char upperCase;
                        if ((upperCase = Character.toUpperCase(c)) != '\u00bf') {
                            c = upperCase;
                        }
                        glyph = findGlyphIndex(style, c);
                    }
                    if (glyph == -1) {
                        // A character still missing is drawn as a filled box half the style width.
                        // The graphics colour is left as set here.
                        graphics.setColor(16777215);
                        graphics.fillRect(x + 1, y + 1, (GameState.glyphWidths[style] >> 1) - 1, GameState.glyphHeights[style] - 1);
                        x += GameState.glyphWidths[style] >> 1;
                    }
                    else {
                        final Sprite sprite = GameState.glyphs[style][glyph];
                        // The clip is narrowed to the glyph cell so that only this glyph's part of
                        // the sheet shows. The saved clip is restored after each glyph.
                        graphics.clipRect(x, y, sprite.width, GameState.glyphHeights[style]);
                        sprite.draw(graphics, x, y);
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        x += sprite.width + GameState.glyphSpacing[style];
                    }
                }
            }
            return;
        }
        final int fontIndex;
        final Font font = GameData.fonts[fontIndex = GameData.styleFontColors[style << 1]];
        if ((anchor & Graphics.HCENTER) > 0) {
            x -= font.stringWidth(text) >> 1;
        }
        else if ((anchor & Graphics.RIGHT) > 0) {
            x -= font.stringWidth(text);
        }
        if ((anchor & Graphics.BOTTOM) > 0) {
            y -= GameState.glyphHeights[style];
        }
        if ((anchor & Graphics.BASELINE) > 0) {
            y -= GameState.glyphBaselines[style];
        }
        else if ((anchor & Graphics.VCENTER) > 0) {
            y -= GameState.glyphHeights[style] >> 1;
        }
        final int color;
        // A colour of -1 keeps the graphics' current colour.
        if ((color = GameData.styleFontColors[(style << 1) + 1]) != -1) {
            graphics.setColor(color);
        }
        graphics.setFont(font);
        // y is shifted by the font's second offset, the same value added to the baseline at
        // start-up.
        graphics.drawString(text, x, y + GameData.fontOffsets[(fontIndex << 1) + 1], Graphics.TOP | Graphics.LEFT);
    }

    static {
        // -1 differs from any pack number, so the first request for any pack loads it.
        GameState.currentPak = -1;
        // Index i selects strings[40 + i].
        textKeyCodes = new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9 };
        // Four text styles. Each glyph and metrics array is indexed by style.
        GameState.glyphs = new Sprite[4][];
        GameState.glyphChars = new char[4][];
        GameState.glyphSpacing = new int[4];
        GameState.glyphWidths = new int[4];
        GameState.glyphHeights = new int[4];
        GameState.glyphBaselines = new int[4];
    }
}
