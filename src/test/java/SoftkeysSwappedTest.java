/*
 * Launches with Glu-Softkey-Reverse set to 1 and checks three things: the flag is set, the OK
 * label is painted at the right-hand position, and the soft keys trade actions, with BACK opening
 * menu 3 and OK returning to menu 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One launch with Glu-Softkey-Reverse 1: the soft keys and their drawn labels swap sides. */
public class SoftkeysSwappedTest extends GameDriver {

    @Test
    public void softKeysAndLabelsSwap() throws Exception {
        launch("Glu-Softkey-Reverse: 1");
        toMainMenu();
        assertTrue(GameState.reverseSoftkeys);
        Screen screen = new Screen();
        GameState.instance.paint(screen);
        assertTrue("the OK label on the right: " + screen.clips, screen.clips.contains("118,150 9x9"));
        press(BACK);
        assertEquals("the right soft key is OK", 3, menu().id);
        press(OK);
        assertEquals("the left soft key is back", 0, menu().id);
    }
}
