/*
 * Launches once to the main menu, then checks shared helpers in GameState and Sound. It covers
 * filling placeholders in numbered strings and wrapping text to a width in a given font. It also
 * covers mapping key codes to game masks with and without swapped soft keys, and a clip requested
 * while sound is off. The tests change static state, so the soft-key flag is restored in a finally
 * block.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** One launch: the text, key and sound rules that every screen rests on. */
public class TextKeysAndSoundTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        toMainMenu();
    }

    @Test
    public void placeholdersAreFilledFirstToLast() {
        // Values fill placeholders in order: 2, 3 and 45 give jump 2 at 3.45 m.
        assertEquals("Jump 2: 3.45 m", GameState.getStringWithInts(61, new int[] {2, 3, 45}));
        assertEquals("+50 Double combo!", GameState.getStringWithArgs(77, new String[] {"50", GameState.strings[69]}));
        assertEquals("extra values are left out", "Score: 1", GameState.getStringWithArgs(80, new String[] {"1", "2"}));
        // String 34 gets only one value, so X fills the first placeholder and the second stays as
        // written.
        assertEquals("a missing value keeps its place", "X\nVersion %U", GameState.getStringWithArgs(34, new String[] {"X"}));
        assertEquals("Plays left: 0", GameState.getStringWithInt(100, 0));
        assertEquals("Plays left: 7", GameState.getStringWithInts(100, new int[] {7}));
    }

    @Test
    public void wrappingBreaksAtSpacesAndNewlinesAndCutsTooLongWords() {
        String help = GameState.strings[35];
        String[] lines = GameState.wrapText(help, 104, 2);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            assertTrue(line, GameState.stringWidth(2, line) <= 104);
            joined.append(line).append(' ');
        }
        assertTrue(lines.length > 3);
        // Joining the lines with single spaces must give back the help text, so every break falls
        // on exactly one space.
        assertEquals(help, joined.toString().trim());
        assertArrayEquals(new String[] {"Sports Day", "Version 1"}, GameState.wrapText("Sports Day\nVersion 1", 120, 2));
        String word = "WWWWWWWWWWWWWWWWWWWW";
        lines = GameState.wrapText(word, 40, 2);
        assertTrue(lines.length > 1);
        assertTrue(GameState.stringWidth(2, lines[0]) <= 40);
        // A word wider than 40 is cut into pieces that rebuild it when joined with no spaces.
        assertEquals(word, String.join("", lines));
    }

    @Test
    public void keysMapToTheGameMasks() {
        int[] codes = {53, -6, -7, 50, 56, 52, 54, -1, -2, -3, -4, -5, 48};
        int[] masks = {16, 64, 128, 1, 2, 4, 8, 1, 2, 4, 8, 16, 8192};
        // Each code must map to the mask at the same index; several codes share a mask.
        for (int i = 0; i < codes.length; i++) {
            assertEquals("key " + codes[i], masks[i], GameState.instance.getKeyMask(codes[i]));
        }
        GameState.reverseSoftkeys = true;
        try {
            // With the flag set, the two soft-key codes trade masks 64 and 128.
            assertEquals(128, GameState.instance.getKeyMask(-6));
            assertEquals(64, GameState.instance.getKeyMask(-7));
        } finally {
            GameState.reverseSoftkeys = false;
        }
    }

    @Test
    public void aClipAskedForWithSoundOffStartsOnceSoundIsOn() {
        Object[] clips = get(SoundPlayer.class, null, "clips");
        GameState.sfxEnabled = false;
        // Command 3 with clip 2 while sound is off starts nothing, yet 2 remains the last clip
        // after a negative request.
        Sound.handleCommand(3, 2);
        assertNull(get(SoundPlayer.class, null, "currentClip"));
        Sound.handleCommand(3, -1);
        assertEquals("a negative clip is ignored", 2, GameState.lastClip);
        GameState.sfxEnabled = true;
        // Once sound is on, dispatch of clip 2 returns 1 and makes the stored clip current, and
        // dispatch of 1 then leaves no current clip.
        assertEquals(1, Sound.dispatch(2));
        assertSame(clips[2], get(SoundPlayer.class, null, "currentClip"));
        Sound.dispatch(1);
        assertNull(get(SoundPlayer.class, null, "currentClip"));
    }
}
