import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** One launch with ms-upSell 2 and its URL: the more-games entry ends the MIDlet. */
public class MoreGamesQuitTest extends GameDriver {

    @Test
    public void moreGamesEntryEndsTheMidlet() throws Exception {
        // With mode 2 and a URL, the more-games entry comes first and selecting it ends the
        // MIDlet.
        launch("ms-upSell: 2", "ms-upSellUrl: http://localhost/more");
        toMainMenu();
        assertSame(GameState.strings[18], menu().lines[0]);
        press(SELECT);
        waitUntilDestroyed();
        assertFalse(GameState.loopRunning);
    }
}
