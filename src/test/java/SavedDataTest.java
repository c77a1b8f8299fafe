/*
 * Checks that saved data survives a restart. main runs in a child JVM with its own temporary home
 * directory and a file-backed record store, and this JVM then launches again on the same
 * directory. main turns sound on, scores 7000 plus the tally in the last event, enters the name A,
 * passes the table and medal screens, and exits. The child must exit with code 0. The restart then
 * reads the launch count, the sound setting, the last event's table, the best score and the player
 * name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Two launches on one record store in a file: the first in a JVM of its own, then a restart here. */
public class SavedDataTest extends GameDriver {

    /** The first launch: sound on, a top-five score for the last event under the name "A", then Exit. */
    public static void main(String[] args) throws Exception {
        launchWith(new String[] {"--rms", "file"});
        toMainMenu();
        choose(19);
        press(SELECT);
        press(BACK);
        playLastEventFor(7000);
        waitUntil("the tally", () -> state() == 109);
        press(OK);
        press(UP);
        press(OK);
        waitUntil("the table", () -> state() == 101);
        press(OK);
        waitUntil("the medal", () -> state() == 106 && get(GameMenu.class, GameState.gameMenu, "flashTimer").equals(0));
        press(OK);
        choose(21);
        press(UP);
        press(SELECT);
        waitUntilDestroyed();
        // System.exit passes the child's exit code to waitFor; an uncaught exception would end it
        // nonzero and fail the first assertion.
        System.exit(0);
    }

    @Test
    public void scoresNamesBestAndSettingsSurviveARestart() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // The child runs java from this runtime with the same class path, and inheritIO puts its
        // output in this test's log.
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "SavedDataTest").inheritIO().start();
        assertEquals("the first launch", 0, first.waitFor());

        // user.home points at the child's directory before launching, so the file-backed store
        // reads what the child wrote.
        System.setProperty("user.home", home.getPath());
        launchWith(new String[] {"--rms", "file"});
        waitUntil("the splash, with no sound question", () -> state() == 2);
        assertEquals(2, (int) get(GameState.class, null, "launchCount"));
        assertTrue(GameState.sfxEnabled);
        Contestant[] slots = get(GameMenu.class, GameState.gameMenu, "slots");
        Contestant last = slots[3];
        assertTrue(last.topScores[0] > 7000);
        assertEquals("A", last.topNames[0]);
        // The child's score took first place, pushing the fresh table's former top entry of 5000
        // to second.
        assertEquals(5000, last.topScores[1]);
        assertEquals(last.topScores[0], last.bestScore);
        assertEquals("A", last.lastName);
        assertTrue(last.newRecord);
        assertEquals(2000, slots[0].topScores[0]);
        assertEquals("A", get(GameMenu.class, GameState.gameMenu, "playerName"));
    }
}
