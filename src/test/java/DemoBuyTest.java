/*
 * Redirects standard output, launches with demo mode 2 and a buy URL, picks the buy entry (string
 * 97) from the main menu and waits for the MIDlet to be destroyed. The test then expects the
 * captured output to contain that URL and the game loop to have stopped.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** One launch with ms-demoMode 2: buying prints the URL and ends the MIDlet. */
public class DemoBuyTest extends GameDriver {

    @Test
    public void buyingPrintsTheUrlAndEndsTheMidlet() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            launch("ms-demoMode: 2", "ms-demoUrl: http://localhost/buy");
            toMainMenu();
            choose(97);
            waitUntilDestroyed();
        } finally {
            // Restored in finally so that a timed-out wait still hands the console back.
            System.setOut(console);
        }
        assertTrue(out.toString().contains("demo url = http://localhost/buy"));
        assertFalse(GameState.loopRunning);
    }
}
