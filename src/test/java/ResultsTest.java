/*
 * Drives one launched game from a finished last event through the results screens and checks each
 * hand-off. The tally adds energy times 100 to the score, and name entry stores a two-character
 * name. The table ranks that name first and is saved to the record store, and the medal screen
 * leads back to the menu. Setup launches only once, so this single test starts at the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** One launch: a top-five result through the tally, name entry, the table and the new medal. */
public class ResultsTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        toMainMenu();
    }

    @Test
    public void topFiveScoreGoesThroughNameEntryTableAndMedal() throws Exception {
        Contestant c = playLastEventFor(3000);
        // Energy is read at state 108, before the tally, and the expected totals come from it:
        // with energy 5, the tally shows 500 and the score becomes 3500.
        assertEquals(108, state());
        int energy = c.energy;
        waitUntil("the tally", () -> state() == 109);
        assertEquals("each line's points", energy * 100, tallyScore());
        assertEquals(3000 + energy * 100, c.score);

        press(OK);
        assertEquals(107, state());
        press(UP);
        press(UP);
        // After the pause, a key, BACK and a second key must leave exactly two characters, so BACK
        // removed only the character just typed.
        Thread.sleep(1100);
        press(51);
        press(BACK);
        press(52);
        assertEquals(2, GameState.getTextInputLength());
        press(OK);

        assertEquals(101, state());
        assertEquals("BG", c.topNames[0]);
        assertEquals(3000 + energy * 100, c.topScores[0]);
        assertEquals("ANNA", c.topNames[1]);
        boolean blink = get(GameMenu.class, GameState.gameMenu, "blink");
        waitUntil("the new entry blinks", () -> !get(GameMenu.class, GameState.gameMenu, "blink").equals(blink));
        // The stored table must match byte for byte what save writes now, and the store must hold
        // two records with the table at id 2.
        RecordStore store = RecordStore.openRecordStore("LB", false);
        ByteArrayOutputStream scores = new ByteArrayOutputStream();
        GameState.gameMenu.save(new DataOutputStream(scores));
        assertEquals(2, store.getNumRecords());
        assertArrayEquals("record 1 at id 2", scores.toByteArray(), store.getRecord(2));
        store.closeRecordStore();

        press(OK);
        // A bonus count of 3 matches the three breakpoints the new score passed on its way to
        // state 106.
        assertEquals("three breakpoints passed", 106, state());
        assertEquals(3, GameDriver.<Integer>get(GameMenu.class, GameState.gameMenu, "bonusCount").intValue());
        waitUntil("the medal", () -> get(GameMenu.class, GameState.gameMenu, "flashTimer").equals(0));
        press(OK);
        assertEquals(10, state());
        assertEquals(0, menu().id);
        assertSame("back on the event's entry", GameState.strings[17], menu().lines[menu().selected]);
    }
}
