/*
 * Checks MovingSprite on its own, without launching the game: limited and endless animations,
 * per-frame durations, a slide and its return, and hit-box overlap. Each test builds its own
 * sprites, sets only the fields the rule needs and steps them tick by tick.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The animation, slide and hit-box rules that every event's sprites run on. */
public class MovingSpriteTest {

    @Test
    public void aLimitedAnimationStopsOnItsLastFrame() {
        MovingSprite sprite = new MovingSprite();
        sprite.startAnimation(new byte[] {4, 5, 6}, 2, 1);
        int ticks = 0;
        while (!sprite.finished) {
            sprite.tickAnimation();
            ticks++;
        }
        // Frames 4, 5 and 6, held two ticks each, finish after 3 × 2 = 6 ticks, and further ticks
        // keep frame 6.
        assertEquals("three frames of two ticks", 6, ticks);
        assertEquals(6, sprite.currentFrame);
        sprite.tickAnimation();
        assertEquals(6, sprite.currentFrame);
    }

    @Test
    public void anEndlessAnimationRepeatsFromItsLoopStart() {
        MovingSprite sprite = new MovingSprite();
        sprite.startAnimation(new byte[] {1, 2, 3, 4}, 1, 0);
        sprite.loopStartIndex = 2;
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            sprite.tickAnimation();
            frames.append(sprite.currentFrame);
        }
        // The first tick already shows 2. After 4 the animation wraps to index 2 rather than 0, so
        // the rest goes 3, 4, 3, 4, and loopCount counts the two wraps.
        assertEquals("2343434", frames.toString());
        assertEquals(2, sprite.loopCount);
        assertFalse(sprite.finished);
    }

    @Test
    public void perFrameDurationsTimeEachFrame() {
        MovingSprite sprite = new MovingSprite();
        sprite.setAnimation(new byte[] {7, 8}, new byte[] {1, 3}, 1);
        sprite.tickAnimation();
        // Frame 7 lasts one tick and frame 8 lasts three, so the animation ends on the fourth tick
        // (1 + 3).
        assertEquals(8, sprite.currentFrame);
        sprite.tickAnimation();
        sprite.tickAnimation();
        assertFalse(sprite.finished);
        sprite.tickAnimation();
        assertTrue(sprite.finished);
    }

    @Test
    public void aSlideEndsExactlyAndReturns() {
        MovingSprite sprite = new MovingSprite();
        sprite.x = 100;
        sprite.startSlide(30, -10, 4);
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sprite.step();
            path.append(sprite.x).append(',').append(sprite.y).append(' ');
        }
        // The path matches the offset times step over 4, cut toward zero: 7.5 gives 107 and -2.5
        // gives -2. The fourth step lands exactly on 130, -10.
        assertEquals("107,-2 115,-5 122,-7 130,-10 ", path.toString());
        // Two steps back bring the sprite to where the slide began, at 100 and 0.
        sprite.returnFromSlide(2);
        sprite.step();
        sprite.step();
        assertEquals(100, sprite.x);
        assertEquals(0, sprite.y);
    }

    @Test
    public void hitBoxesMustOverlapNotJustTouch() {
        MovingSprite a = box(0, 0);
        MovingSprite b = box(10, 0);
        // Ten-wide boxes at 0 and 10 share only an edge. At 9 they overlap by one pixel, and the
        // same rule holds for y.
        assertFalse("edges touching", a.collidesWith(b));
        b.x = 9;
        assertTrue(a.collidesWith(b));
        b.y = 10;
        assertFalse(a.collidesWith(b));
        b.y = 9;
        assertTrue(a.collidesWith(b));
        assertTrue("the box with the smaller top is above", a.isAbove(b));
        assertFalse(b.isAbove(a));
    }

    private static MovingSprite box(int x, int y) {
        MovingSprite sprite = new MovingSprite();
        sprite.x = x;
        sprite.y = y;
        sprite.hitWidth = 10;
        sprite.hitHeight = 10;
        return sprite;
    }
}
