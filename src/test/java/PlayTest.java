/*
 * Plays events 0 to 3 in one launch, and each test starts from the main menu that backToMainMenu
 * restores. The tests read and set the events' private fields by reflection, to time key presses
 * and to move markers and targets under the player. They then check energy, each event's scoring
 * rule, and that the tally adds up to the event's score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** One launch that plays each of the four events from the main menu to its results. */
public class PlayTest extends GameDriver {

    @BeforeClass
    public static void start() throws Exception {
        launch();
        toMainMenu();
    }

    /** From the last results screen back to the main menu, through name entry when the score ranks. */
    @After
    public void backToMainMenu() throws Exception {
        // Runs at most eight rounds. In state 107 it presses UP before OK, and in state 106 it
        // first waits for flashTimer to reach 0.
        for (int i = 0; i < 8 && !(state() == 10 && menu().id == 0); i++) {
            if (state() == 107) {
                press(UP);
            }
            if (state() == 106) {
                waitUntil("the medal", () -> get(GameMenu.class, GameState.gameMenu, "flashTimer").equals(0));
            }
            press(OK);
        }
    }

    @Test
    public void fishingDialLanesMarkersAndFinish() throws Exception {
        Contestant c = play(0);
        waitUntil("the start", () -> get(FishingGame.class, c, "state").equals(2));
        // UP moves to the far lane (side 1), and SELECT moves back to the near one (side 0).
        press(UP);
        waitUntil("the far lane", () -> get(FishingGame.class, c, "side").equals(1));
        press(SELECT);
        waitUntil("the near lane", () -> get(FishingGame.class, c, "side").equals(0));
        int speed = 0;
        // Makes up to five tries. Each waits for the needle angle to be from 140 to 169, presses
        // RIGHT, then samples speed ten times 60 ms apart and keeps the largest; the tries stop
        // once speed is above 20.
        for (int tries = 0; tries < 5 && speed <= 20; tries++) {
            waitUntil("the needle late in the upper half", () -> (Integer) get(FishingGame.class, c, "angle") >= 140
                    && (Integer) get(FishingGame.class, c, "angle") < 170);
            press(RIGHT);
            for (int i = 0; i < 10; i++, Thread.sleep(60)) {
                speed = Math.max(speed, (Integer) get(FishingGame.class, c, "speed"));
            }
        }
        assertTrue("a late press speeds up: " + speed, speed > 20);
        int energy = c.energy;
        MovingSprite player = get(FishingGame.class, c, "player");
        MovingSprite[] markers = get(FishingGame.class, c, "markers");
        // Placing marker 0 at the player's x makes the event reach it, which raises levelIndex to
        // 1 and energy by more than 30.
        markers[0].x = player.x;
        waitUntil("the first marker", () -> get(FishingGame.class, c, "levelIndex").equals(1));
        assertTrue("a marker gives energy", c.energy > energy + 30);
        // The remaining markers are moved under the player 200 ms apart, so each one is reached in
        // turn.
        for (int i = 1; i < markers.length; i++) {
            markers[i].x = player.x;
            Thread.sleep(200);
        }
        waitUntil("the finish message", () -> screen().contains(GameState.strings[90]));
        waitUntil("the end", () -> c.ready);
        press(OK);
        waitUntil("the tally", () -> state() == 109);
        // The fishing score is 2000 plus 100 per point of energy left; for example, 25 energy
        // gives 4500.
        assertEquals(2000 + c.energy * 100, c.score);
        assertEquals(c.score, tallyScore());
    }

    @Test
    public void jumperThreeJumpsWithPowerSweepAndBounces() throws Exception {
        Contestant c = play(1);
        int[] spins = get(Jumper.class, c, "roundScores");
        long end = System.currentTimeMillis() + 90000;
        // Each round presses SELECT and pauses, taking about half a second counting the press's
        // own 300 ms. It repeats until the event is ready, or fails after 90 s.
        while (!c.ready) {
            assertTrue("three jumps", System.currentTimeMillis() < end);
            press(SELECT);
            Thread.sleep(200);
        }
        assertEquals(3, GameDriver.<Integer>get(Jumper.class, c, "shotCount").intValue());
        assertTrue(spins[0] > 0 && spins[1] > 0 && spins[2] > 0);
        // The score is five times the sum of the three jumps; for example, 120, 80 and 100 give
        // 1500.
        assertEquals(5 * (spins[0] + spins[1] + spins[2]), c.score);
        press(OK);
        // String 61 takes the jump number and the first jump's score split by 100, so 1234 gives
        // 12 and 34.
        String line = GameState.getStringWithInts(61, new int[] {1, spins[0] / 100, spins[0] % 100});
        waitUntil("the first jump's line", () -> screen().contains(line));
        waitUntil("the tally", () -> state() == 109);
        assertEquals(c.score, tallyScore());
    }

    @Test
    public void swimmerPicksTheMoveThatReachesTheBall() throws Exception {
        Contestant c = play(2);
        MovingSprite ball = get(Swimmer.class, c, "ball");
        long end = System.currentTimeMillis() + 60000;
        while ((Integer) get(Swimmer.class, c, "hits") == 0) {
            assertTrue("a catch", System.currentTimeMillis() < end);
            // SELECT is pressed only while the ball is in state 2, falling and below y 500.
            waitUntil("a falling thrown ball", () -> ball.state == 2 && ball.velocityY < 0 && ball.y < 500);
            press(SELECT);
            Thread.sleep(600);
        }
        assertTrue(c.score >= 10);
        assertTrue(GameDriver.<Integer>get(Swimmer.class, c, "maxStreak") >= 1);
        assertTrue("energy drains while the ball flies", c.energy < 60);
        c.energy = 0;
        waitUntil("out of energy", () -> screen().contains(GameState.strings[87]));
        waitUntil("the end", () -> c.ready);
        press(OK);
        waitUntil("the tally", () -> state() == 109);
        assertEquals(c.score, tallyScore());
    }

    @Test
    public void gameScreenPromptsJumpsKnockBackAndStages() throws Exception {
        Contestant c = play(3);
        MovingSprite player = get(GameScreen.class, c, "player");
        boolean knockedBack = false;
        long end = System.currentTimeMillis() + 60000;
        // Answers each prompt with LEFT for direction 0 and RIGHT otherwise, and notes any moment
        // in state 5. It loops until both a knock back and a perfect have happened.
        while (!knockedBack || (Integer) get(GameScreen.class, c, "perfectCount") == 0) {
            assertTrue("a perfect and a knock back", System.currentTimeMillis() < end);
            int direction = get(GameScreen.class, c, "pendingDirection");
            if (direction >= 0) {
                press(direction == 0 ? LEFT : RIGHT);
            }
            knockedBack |= get(GameScreen.class, c, "state").equals(5);
            Thread.sleep(20);
        }
        assertTrue(c.score >= 40);
        waitUntil("a target", () -> get(GameScreen.class, c, "targeting").equals(true));
        MovingSprite target = get(GameScreen.class, c, "targetSprite");
        // Moves the target 3000 to the left of the player. Two jumps follow, each with energy
        // topped up to 10, yet greatCount must rise by only one.
        target.x = player.x - 3000;
        int greats = get(GameScreen.class, c, "greatCount");
        for (int jump = 0; jump < 2; jump++) {
            c.energy = 10;
            waitUntil("running", () -> get(GameScreen.class, c, "state").equals(1));
            press(SELECT);
            waitUntil("the jump", () -> get(GameScreen.class, c, "state").equals(3));
        }
        waitUntil("the landing", () -> get(GameScreen.class, c, "state").equals(1));
        assertEquals("a jump while the target shows scores one great", greats + 1,
                GameDriver.<Integer>get(GameScreen.class, c, "greatCount").intValue());
        waitUntil("running", () -> get(GameScreen.class, c, "state").equals(1));
        press(SELECT);
        waitUntil("the jump", () -> get(GameScreen.class, c, "state").equals(3));
        int energy = c.energy;
        // Moving stage marker 0 under the player during the jump advances currentStage to 1 and
        // adds over 30 energy. 1.2 s later, energy must be below its starting value plus 40.
        MovingSprite[] stages = get(GameScreen.class, c, "stageMarkers");
        stages[0].x = player.x;
        waitUntil("the first stage", () -> get(GameScreen.class, c, "currentStage").equals(1));
        assertTrue("a stage gives energy", c.energy > energy + 30);
        Thread.sleep(1200);
        assertTrue("energy drains while running", c.energy < energy + 40);
        c.energy = 0;
        waitUntil("out of energy", () -> screen().contains(GameState.strings[87]));
        waitUntil("the end", () -> c.ready);
        // The score is read before OK so that the tally can be compared with it.
        int score = c.score;
        press(OK);
        waitUntil("the tally", () -> state() == 109);
        assertEquals(score, tallyScore());
    }
}
