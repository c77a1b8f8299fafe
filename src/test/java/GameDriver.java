import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/**
 * Starts Main in MicroEmulator's Headless host and drives it as a person would: keys in, state and
 * screen text out. One launch per JVM, since GameState keeps its state in statics.
 */
public class GameDriver {
    /**
     * The number keys are MIDP KEY_NUM codes: 50 is '2', 53 is '5'.
     */
    public static final int SELECT = 53, OK = -6, BACK = -7, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

    /** Launches Main with an in-memory record store and the given JAD lines as its properties. */
    public static void launch(String... jadLines) throws Exception {
        // An in-memory record store, so nothing from an earlier launch is read back.
        launchWith(new String[] {"--rms", "memory"}, jadLines);
    }

    public static void launchWith(String[] hostArgs, String... jadLines) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // MIDlet-1 names Main as the class; the given lines follow as extra properties.
        out.write("MIDlet-Name: Sports\nMIDlet-Vendor: Sports developers\nMIDlet-1: Sports, , Main\n");
        for (String line : jadLines) {
            out.write(line + "\n");
        }
        out.close();
        List<String> args = new ArrayList<String>();
        for (String arg : hostArgs) {
            args.add(arg);
        }
        // The system class loader has the game use the test's own classes, so the statics read
        // here are the ones the game writes.
        String[] rest = {"--appclassloader", "system", "Main", "--propertiesjad", jad.getAbsolutePath()};
        for (String arg : rest) {
            args.add(arg);
        }
        org.microemu.app.Headless.main(args.toArray(new String[0]));
        // The helpers below dereference both fields, so this waits for both.
        waitUntil("the game starts", () -> GameState.instance != null && GameState.gameMenu != null);
    }

    /** From a first start: answers the sound question with No, passes the splash, reaches menu 0. */
    public static void toMainMenu() throws Exception {
        // SELECT on the sound question answers No, as MenusTest checks.
        waitUntil("the sound question", () -> state() == 10 && menu().id == 9);
        press(SELECT);
        waitUntil("the splash", () -> state() == 2);
        press(SELECT);
        waitUntil("the main menu", () -> state() == 10 && menu().id == 0);
    }

    public static int state() {
        return get(GameState.class, null, "state");
    }

    public static Menu menu() {
        return GameState.gameMenu.currentMenu;
    }

    public static Contestant current() {
        return get(GameMenu.class, GameState.gameMenu, "current");
    }

    /** Presses and holds a key for three frames, then lets it go. */
    public static void press(int keyCode) throws InterruptedException {
        // 180 ms is three 60 ms frames; the 120 ms after lets the release be seen before the next
        // key.
        hold(keyCode, 180);
        Thread.sleep(120);
    }

    public static void hold(int keyCode, long millis) throws InterruptedException {
        GameState.instance.keyPressed(keyCode);
        Thread.sleep(millis);
        GameState.instance.keyReleased(keyCode);
    }

    /** Moves the cursor of the current menu to the item showing string id, and selects it. */
    public static void choose(int stringId) throws InterruptedException {
        String item = GameState.strings[stringId];
        // Lines are compared by identity, since menus hold the string table's own objects; 12
        // presses cover a wrapped list, after which the assertion fails.
        for (int i = 0; i < 12 && menu().lines[menu().selected] != item; i++) {
            press(DOWN);
        }
        assertTrue("menu item " + item, menu().lines[menu().selected] == item);
        press(SELECT);
    }

    /** From the main menu: the event's menu, then play. */
    public static Contestant play(int type) throws Exception {
        // The event items are strings 14 to 17 for types 0 to 3.
        choose(14 + type);
        waitUntil("the event menu", () -> state() == 10 && menu().id == 3);
        choose(8);
        waitUntil("play", () -> state() == 100);
        return current();
    }

    /** The last event, ended at once with the given score, up to its results. */
    public static Contestant playLastEventFor(int score) throws Exception {
        Contestant c = play(3);
        waitUntil("the run", () -> get(GameScreen.class, c, "state").equals(1));
        // Ending only once the run has begun, and setting the score only once ready, makes the
        // results use this score.
        c.finished = true;
        waitUntil("the end", () -> c.ready);
        c.score = score;
        press(OK);
        return c;
    }

    /** The current text page's lines, joined again. */
    public static String pageText() {
        return String.join(" ", menu().lines);
    }

    /** Ends the round the way an empty energy bar does, and waits for the results' last screen. */
    public static void runOutAndTally(Contestant c) throws Exception {
        // Both are set, as an empty energy bar would leave them.
        c.energy = 0;
        c.finished = true;
        waitUntil("the end message", () -> c.ready);
        press(OK);
        waitUntil("the tally", () -> state() == 109);
    }

    /** The score that the results' tally has added up. */
    public static int tallyScore() {
        return GameDriver.<Integer>get(GameMenu.class, GameState.gameMenu, "score");
    }

    public static void waitUntilDestroyed() throws Exception {
        waitUntil("the MIDlet is destroyed", () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Main));
    }

    /** Strings the current screen draws. */
    public static String screen() {
        // Only drawn strings are kept, one per line, so a label and its value read as
        // "label\nvalue\n".
        Screen screen = new Screen();
        GameState.instance.paint(screen);
        return screen.text.toString();
    }

    /** Records what a paint draws: its strings, and where it sets the clip. */
    public static class Screen extends Graphics {
        public final StringBuilder text = new StringBuilder();
        public final List<String> clips = new ArrayList<String>();

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
        }

        public void setClip(int x, int y, int width, int height) {
            clips.add(x + "," + y + " " + width + "x" + height);
        }

        /**
         * These calls are dropped so a paint needs no real surface.
         */
        public void clipRect(int x, int y, int width, int height) { }
        public void setColor(int rgb) { }
        public void setFont(javax.microedition.lcdui.Font font) { }
        public void fillRect(int x, int y, int width, int height) { }
        public void drawRect(int x, int y, int width, int height) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void drawImage(javax.microedition.lcdui.Image image, int x, int y, int anchor) { }
    }

    public static void waitUntil(String what, Condition condition) throws Exception {
        // Polls every 20 ms for at most 60 s; the failure message carries the game state.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (state " + state() + ")");
            }
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** A private field of the game's, static when owner is null. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
