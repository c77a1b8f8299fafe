/*
 * One launch runs two ordered jobs. The first plays event 1 and works the pause menu: resume, the
 * sound toggle, help, and the restart and quit confirms, each of which returns to the pause menu
 * on No. The second plays event 4 and hides the canvas behind a Form to suspend play. It then
 * shows the canvas again and expects the game to wait for a key before any menu comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One launch: the pause menu while playing, then the canvas hidden and shown again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        toMainMenu();
    }

    @Test
    public void job08PauseMenuResumesRestartsAndQuits() throws Exception {
        Contestant c = play(1);
        Thread.sleep(500);
        press(BACK);
        assertEquals(10, state());
        Menu pause = menu();
        assertEquals(4, pause.id);
        assertEquals(Arrays.asList(GameState.strings[12], GameState.strings[13], GameState.strings[19], GameState.strings[9],
                GameState.strings[4]), Arrays.asList(pause.lines));

        // Holding SELECT for 400 ms chooses resume. The still-held key must not reach the event,
        // whose phase stays 0.
        hold(SELECT, 400);
        assertEquals(100, state());
        assertEquals("the key that chose resume does not start the run", 0, (int) get(Jumper.class, c, "phase"));
        assertTrue(get(Jumper.class, c, "meterStopped"));

        press(BACK);
        choose(19);
        // The toggle is checked against whatever the sound setting was before the press.
        boolean sound = GameState.sfxEnabled;
        press(SELECT);
        assertEquals(!sound, GameState.sfxEnabled);
        press(BACK);
        assertSame(pause, menu());

        choose(9);
        assertEquals(9, menu().titleId);
        assertTrue(menu().lines[0], GameState.strings[36].startsWith(menu().lines[0]));
        press(BACK);
        assertSame(pause, menu());

        // Setting the score to 123 makes the reset to 0 by restart visible.
        c.score = 123;
        choose(13);
        assertEquals(6, menu().id);
        press(SELECT);
        // SELECT at once picks the confirm's starting item, which goes back to the pause menu. UP
        // then SELECT picks the other item, which restarts.
        assertSame("No returns to the pause menu", pause, menu());
        choose(13);
        press(UP);
        press(SELECT);
        assertEquals(100, state());
        assertEquals("restart begins a new round", 0, c.score);

        press(BACK);
        choose(4);
        assertEquals(5, menu().id);
        press(SELECT);
        assertSame(pause, menu());
        // Quit follows the same confirm pattern and lands on the main menu, which is where job09
        // starts.
        choose(4);
        press(UP);
        press(SELECT);
        assertEquals(10, state());
        assertEquals(0, menu().id);
    }

    @Test
    public void job09HiddenCanvasSuspendsPlayUntilAKey() throws Exception {
        Contestant c = play(3);
        waitUntil("the run", () -> get(GameScreen.class, c, "state").equals(1));
        Display display = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
        // Showing a Form hides the canvas, and the game answers with its suspended screen.
        display.setCurrent(new Form("call"));
        waitUntil("the suspended screen", () -> state() == 4);
        assertTrue(GameState.suspended);
        int energy = c.energy;
        MovingSprite player = get(GameScreen.class, c, "player");
        int x = player.x;
        // Over a second of waiting, neither the player's x nor the energy may change.
        Thread.sleep(1000);
        assertEquals("play stops", x, player.x);
        assertEquals(energy, c.energy);

        display.setCurrent(GameState.instance);
        waitUntil("shown again", () -> !GameState.suspended);
        // Once the canvas is shown again, the screen draws string 86 and stays in state 4 until
        // RIGHT, which opens the pause menu.
        assertTrue(screen().contains(GameState.strings[86]));
        Thread.sleep(300);
        assertEquals("it waits for a key", 4, state());
        press(RIGHT);
        assertEquals(10, state());
        assertEquals("back to the pause menu", 4, menu().id);

        // A second suspend happens while the pause menu is up, and after the key the same menu is
        // back.
        display.setCurrent(new Form("call"));
        waitUntil("the suspended screen", () -> state() == 4);
        display.setCurrent(GameState.instance);
        waitUntil("shown again", () -> !GameState.suspended);
        press(SELECT);
        assertEquals("a menu comes back as it was", 4, menu().id);
        assertEquals(10, state());
    }
}
