/*
 * Drives a single launch in demo mode 1. The main menu offers the buy entry (string 97) but not
 * event 4's own entry (string 17). Picking event 2's entry (string 16) or the demo entry (string
 * 95) first shows a dialog. The second path leads on to event 4's menu, and its round is played
 * out to a dialog after the tally. Here the buy entry only shows a dialog, and the MIDlet keeps
 * running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** One launch with ms-demoMode 1: only event 4 plays, and the demo dialogs come up. */
public class DemoTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch("ms-demoMode: 1", "ms-demoUrl: http://localhost/buy");
        toMainMenu();
    }

    @Test
    public void onlyEventFourPlaysBehindTheDemoDialogs() throws Exception {
        assertTrue(Upsell.isDemoMode());
        assertEquals(94, menu().titleId);
        List<String> items = Arrays.asList(menu().lines);
        assertTrue(items.contains(GameState.strings[97]));
        assertFalse(items.contains(GameState.strings[17]));

        choose(16);
        // Choosing event 2 shows dialog 94 with string 101 formatted with 4, and SELECT goes back
        // to the main menu.
        assertDialog(94, GameState.getStringWithInt(101, 4));
        press(SELECT);
        assertEquals(0, menu().id);

        choose(95);
        assertDialog(95, GameState.getStringWithInt(100, 3));
        press(SELECT);
        assertEquals(3, menu().id);
        assertEquals(17, menu().titleId);
        choose(8);
        waitUntil("play", () -> state() == 100);
        Contestant c = current();
        assertEquals(3, c.type);
        waitUntil("the run", () -> get(GameScreen.class, c, "state").equals(1));
        runOutAndTally(c);
        press(OK);
        assertDialog(96, GameState.strings[102]);
        press(SELECT);
        // SELECT leaves the post-round dialog up; only BACK returns to the main menu.
        assertEquals("mode 1 does not buy from here", -2, menu().id);
        press(BACK);
        assertEquals(0, menu().id);

        choose(97);
        assertDialog(98, GameState.strings[99]);
        press(OK);
        assertEquals(0, menu().id);
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Main);

        // With no retries allowed, the demo entry shows the post-round dialog instead of reaching
        // event 4.
        Upsell.maxRetries = 0;
        choose(95);
        assertDialog(96, GameState.strings[102]);
    }

    private static void assertDialog(int title, String text) {
        assertEquals(10, state());
        assertEquals(-2, menu().id);
        assertEquals(title, menu().titleId);
        assertEquals(text, pageText());
    }
}
