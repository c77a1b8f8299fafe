/*
 * Launches with upsell mode 1, where the first main-menu item is the more-games entry. Selecting
 * it opens a page of kind 2 titled with string 18, and its first line begins string 39. The page
 * has no previous menu, so BACK leaves it open. SELECT returns to the main menu without ending the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** One launch with ms-upSell 1: the more-games entry shows its page. */
public class MoreGamesTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch("ms-upSell: 1");
        toMainMenu();
    }

    @Test
    public void moreGamesEntryShowsItsPage() throws Exception {
        Menu main = menu();
        assertSame(GameState.strings[18], main.lines[0]);
        press(SELECT);
        assertEquals(18, menu().titleId);
        assertEquals(2, menu().kind);
        assertTrue(GameState.strings[39].startsWith(menu().lines[0]));
        assertNull("the page has no way back", menu().previous);
        press(BACK);
        assertEquals(18, menu().titleId);
        press(SELECT);
        assertSame(main, menu());
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof Main);
    }
}
