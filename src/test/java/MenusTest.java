import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One launch from a first start to Exit: start, menus, sound, high scores, event menu, About. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch("MIDlet-Version: 2.3.4");
    }

    @Test
    public void job01StartLoadsThenAsksSoundOnceAndWaitsOnTheSplash() throws Exception {
        List<Integer> states = new ArrayList<Integer>();
        // Polls every 5 ms and records a state only when it differs from the last one recorded,
        // which builds the sequence of states up to the sound question.
        while (!(state() == 10 && menu() != null && menu().id == 9)) {
            if (states.isEmpty() || states.get(states.size() - 1) != state()) {
                states.add(state());
            }
            Thread.sleep(5);
        }
        // The state right after -1 must be 1. If -1 was never caught, indexOf gives -1 and the
        // check falls on the first recorded state instead.
        assertEquals("loading comes first", 1, (int) states.get(states.indexOf(-1) + 1));
        assertEquals("the brand screens ran", 0, (int) get(GameMenu.class, GameState.gameMenu, "brandIndex"));
        assertEquals(106, GameState.strings.length);
        assertEquals("full screen, so the host hands the soft keys over", 220, GameState.instance.getHeight());
        assertSame(GameState.strings[33], GameState.strings[menu().titleId]);
        press(SELECT);
        waitUntil("the splash", () -> state() == 2);
        assertTrue(GameDriver.<Integer>get(GameState.class, GameState.instance, "subStep") >= 8);
        Thread.sleep(600);
        assertEquals("the splash waits for a key", 2, state());
        press(SELECT);
        waitUntil("the main menu", () -> state() == 10 && menu().id == 0);
        assertEquals(GameState.strings[4], GameState.strings[menu().titleId]);
    }

    @Test
    public void job02MenusMoveWrapOpenAndGoBack() throws Exception {
        Menu main = menu();
        assertEquals(0, main.selected);
        press(UP);
        // UP from the first item wraps to the last, and DOWN then wraps back to 0.
        assertEquals(main.lineCount - 1, main.selected);
        press(DOWN);
        assertEquals(0, main.selected);
        press(DOWN);
        assertEquals(1, main.selected);
        press(SELECT);
        assertEquals(3, menu().id);
        assertSame(main, menu().previous);
        // The opened menu's title is the very string of the item picked. BACK returns to the main
        // menu with its cursor still on item 1.
        assertSame(main.lines[1], GameState.strings[menu().titleId]);
        press(BACK);
        assertSame(main, menu());
        assertEquals(1, main.selected);
        press(BACK);
        assertSame("the main menu has no parent", main, menu());
    }

    @Test
    public void job03SoundOptionSwitchesSoundAndMenuMusic() throws Exception {
        choose(19);
        assertEquals(2, menu().id);
        // The option's line shows string 23 while sound is off and 22 while it is on. Each SELECT
        // flips sound and starts or stops the menu clip.
        assertFalse("answered No at the first start", GameState.sfxEnabled);
        assertSame(GameState.strings[23], menu().lines[0]);
        press(SELECT);
        assertTrue(GameState.sfxEnabled);
        assertSame(GameState.strings[22], menu().lines[0]);
        Object clip = get(SoundPlayer.class, null, "currentClip");
        assertNotNull("the menu music plays", clip);
        assertTrue(GameDriver.<Boolean>get(clip.getClass(), clip, "playing"));
        press(SELECT);
        assertFalse(GameState.sfxEnabled);
        assertNull("the music stops", get(SoundPlayer.class, null, "currentClip"));
        assertFalse(GameDriver.<Boolean>get(clip.getClass(), clip, "playing"));
        // A third toggle leaves sound on. job11 expects this in the saved settings, and it makes
        // clip 0 play on the way back to the main menu.
        press(SELECT);
        press(BACK);
        assertEquals(0, menu().id);
        assertTrue(GameState.sfxEnabled);
        Object[] clips = get(SoundPlayer.class, null, "clips");
        assertSame("back on the main menu, its music plays", clips[0], get(SoundPlayer.class, null, "currentClip"));
    }

    @Test
    public void job06HighScoresShowTopFiveOfEachEvent() throws Exception {
        choose(10);
        waitUntil("the high scores", () -> state() == 102);
        assertEquals(0, current().type);
        // Screen ends each drawn string with a newline, so a name is followed on the next line by
        // its score.
        assertTrue(screen().contains("ANNA\n2000\n"));
        press(RIGHT);
        assertEquals(1, current().type);
        assertTrue(screen().contains("ANNA\n20000\n"));
        assertTrue(screen().contains(GameState.strings[15]));
        press(LEFT);
        press(LEFT);
        // From event 1, two LEFT presses go from 1 to 0 and then to 3.
        assertEquals("left wraps to the last event", 3, current().type);
        press(BACK);
        assertEquals(10, state());
        assertEquals(0, menu().id);
    }

    @Test
    public void job07EventMenuShowsHelpAndRecords() throws Exception {
        choose(15);
        // Item 9 of the event menu opens the help page, whose joined lines must equal string 36 in
        // full.
        choose(9);
        assertEquals(9, menu().titleId);
        assertEquals(GameState.strings[36], pageText());
        press(BACK);
        assertEquals(3, menu().id);
        choose(11);
        waitUntil("the records page", () -> state() == 105);
        String screen = screen();
        // Each records label is drawn just before its value: 0 after string 73 and 15000 after
        // string 74.
        assertTrue(screen.contains(GameState.strings[73] + "\n0\n"));
        assertTrue(screen.contains(GameState.strings[74] + "\n15000\n"));
        press(BACK);
        assertEquals(3, menu().id);
        press(BACK);
        assertEquals(0, menu().id);
    }

    @Test
    public void job10AboutShowsNameAndVersion() throws Exception {
        choose(20);
        assertEquals(20, menu().titleId);
        assertEquals(Arrays.asList(GameState.strings[0], "Version 2.3.4"), Arrays.asList(menu().lines));
        press(BACK);
        assertEquals(0, menu().id);
    }

    @Test
    public void job11ExitSavesBothRecordsAndDestroysTheMidlet() throws Exception {
        choose(21);
        assertEquals(7, menu().id);
        assertEquals("the confirm starts on No", 1, menu().selected);
        // UP moves the cursor off No onto the confirming item.
        press(UP);
        press(SELECT);
        waitUntilDestroyed();
        assertFalse(GameState.loopRunning);
        RecordStore store = RecordStore.openRecordStore("LB", false);
        DataInputStream settings = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Record 1 starts with the launch count as an int, then the sound flag as a boolean. The
        // expected values are one launch so far and sound left on by job03.
        assertEquals("launch count", 1, settings.readInt());
        assertTrue("sound", settings.readBoolean());
        ByteArrayOutputStream scores = new ByteArrayOutputStream();
        GameState.gameMenu.save(new DataOutputStream(scores));
        // Record 2 must match, byte for byte, what save writes now.
        assertTrue(Arrays.equals(scores.toByteArray(), store.getRecord(2)));
        store.closeRecordStore();
    }
}
