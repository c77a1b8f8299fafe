/*
 * Exercises Contestant's score rules directly, with no game launch. Each test builds a contestant
 * from createForType and sets score before calling insertScore, findTopSlot or findBreakpoint. A
 * new score goes ahead of equal entries and pushes the rest down. A score below the table returns
 * -1 yet can still set the best score, the last name and newRecord. findBreakpoint counts the
 * thresholds still above a score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules behind the results and the high-score tables: ranks, ties, best score and medals. */
public class ScoreRulesTest {

    @Test
    public void aScoreTakesItsRankAndPushesTheRestDown() {
        Contestant c = Contestant.createForType(3);
        c.score = 2500;
        // 2500 ties BORIS at index 1 and goes before him, so the old fifth entry falls off.
        assertEquals("a tie goes before the equal entry", 1, c.insertScore("NEW"));
        assertArrayEquals(new int[] {5000, 2500, 2500, 1000, 500}, c.topScores);
        assertArrayEquals(new String[] {"ANNA", "NEW", "BORIS", "DORA", "ELMER"}, c.topNames);
        c.score = 7000;
        assertEquals(0, c.insertScore("TOP"));
        // 7000 takes index 0 and every entry shifts down one, pushing ELMER out and leaving DORA
        // last.
        assertEquals("the last entry drops out", "DORA", c.topNames[4]);
    }

    @Test
    public void aScoreBelowTheTableDoesNotRankButCanStillBeBest() {
        Contestant c = Contestant.createForType(0);
        c.score = 249;
        // 249 is one below the lowest entry of 250, so no slot exists.
        assertEquals(-1, c.findTopSlot());
        assertEquals(-1, c.insertScore("LOW"));
        assertArrayEquals(new int[] {2000, 1500, 1000, 500, 250}, c.topScores);
        assertEquals("the first result is the best so far", 249, c.bestScore);
        assertEquals("LOW", c.lastName);
        assertTrue(c.newRecord);
    }

    @Test
    public void onlyABetterOrEqualScoreReplacesTheBest() {
        Contestant c = Contestant.createForType(2);
        c.score = 900;
        c.insertScore("ONE");
        // newRecord is cleared by hand, so the next call shows whether a lower score sets it
        // again.
        c.newRecord = false;
        c.score = 800;
        c.insertScore("TWO");
        assertEquals(900, c.bestScore);
        assertEquals("ONE", c.lastName);
        assertFalse(c.newRecord);
        c.score = 900;
        c.insertScore("TIE");
        assertEquals("TIE", c.lastName);
        assertTrue(c.newRecord);
    }

    @Test
    public void breakpointsCountTheMedalsStillAhead() {
        Contestant c = Contestant.createForType(1);
        assertEquals(3, c.findBreakpoint(0));
        // 14999 still counts three while 15000 counts two, so each step is taken at the threshold
        // itself; 17500 leaves one and 25000 none.
        assertEquals(3, c.findBreakpoint(14999));
        assertEquals(2, c.findBreakpoint(15000));
        assertEquals(1, c.findBreakpoint(17500));
        assertEquals(0, c.findBreakpoint(25000));
    }
}
