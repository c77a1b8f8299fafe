/*
 * Exercises Spawner with no game launch. tick takes a movement amount and returns a picked index
 * or a negative value, and acquire and release manage a pool of MovingSprite items. The tests
 * check that picks follow the weights, that four times the movement gives about four times the
 * picks, and that release compacts the active items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The spawner behind obstacles, targets and scenery: picks by weight, paced by speed. */
public class SpawnerTest {

    @Test
    public void picksComeInProportionToTheWeights() {
        Spawner spawner = new Spawner(0, 0, 10, new int[] {3, 0, 1});
        int[] picks = new int[3];
        for (int tick = 0; tick < 4000; tick++) {
            int pick = spawner.tick(1000);
            if (pick >= 0) {
                picks[pick]++;
            }
        }
        assertTrue("a weight of 0 wins at most once, on its random start", picks[1] <= 1);
        // Weights 3 and 1 must give a 3:1 ratio between indexes 0 and 2, within 0.05.
        assertEquals(3.0, (double) picks[0] / picks[2], 0.05);
    }

    @Test
    public void fasterMovementBringsPicksSooner() {
        Spawner slow = new Spawner(0, 400, 100, new int[] {1});
        Spawner fast = new Spawner(0, 400, 100, new int[] {1});
        int slowPicks = 0;
        int fastPicks = 0;
        for (int tick = 0; tick < 1000; tick++) {
            // With a single weight at index 0, tick returns 0 on a pick and a negative value
            // otherwise, so adding 1 counts the picks.
            slowPicks += slow.tick(10) + 1;
            fastPicks += fast.tick(40) + 1;
        }
        assertEquals(4.0, (double) fastPicks / slowPicks, 0.5);
    }

    @Test
    public void releasingAnItemKeepsTheOthersActive() {
        Spawner pool = new Spawner(3, 0, 10, new int[] {1});
        MovingSprite a = pool.acquire();
        MovingSprite b = pool.acquire();
        MovingSprite c = pool.acquire();
        pool.release(a);
        assertEquals(2, pool.activeCount);
        // Releasing a from the front moves the last active item, c, into its place, and b stays at
        // index 1.
        assertSame(c, pool.items[0]);
        assertSame(b, pool.items[1]);
        assertSame("the released item is handed out next", a, pool.acquire());
    }
}
