/*
 * Holds one sprite's position, velocity, hit box and frame animation. step moves it by its
 * velocity or, during a slide, along a straight interpolated path; tickAnimation counts down each
 * frame's duration and advances through frameList with optional looping; draw renders the current
 * frame from a FrameSheet, or a plain image, at the draw offsets plus a caller offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovingSprite {
    public int kind;
    public int state;
    public int velocityX;
    public int velocityY;
    public int x;
    public int y;
    public int hitWidth;
    public int hitHeight;
    public int hitOffsetX;
    public int hitOffsetY;
    public int drawOffsetX;
    public int drawOffsetY;
    public int loopCount;
    public int loopStartIndex;
    public FrameSheet frame;
    public Image image;
    public byte[] frameList;
    private int frameIndex;
    private byte[] durationList;
    public int duration;
    private int frameTimer;
    public byte currentFrame;
    public boolean finished;
    public boolean paused;
    private int loopLimit;
    private int startX;
    private int startY;
    private int slideDx;
    private int slideDy;
    private int idleTime;
    private int idleCounter;
    private int slideStep;
    private int slideSteps;
    private boolean sliding;

    /**
     * Clears motion, position and graphics only; hit box, animation timers and slide state stay.
     */
    public final void reset() {
        this.velocityY = 0;
        this.velocityX = 0;
        this.y = 0;
        this.x = 0;
        this.frame = null;
        this.image = null;
        this.currentFrame = 0;
        this.frameList = null;
    }

    /**
     * Velocity is applied first, but while sliding the position is overwritten by linear
     * interpolation: dx 30 over 3 steps gives offsets 10, 20, then a snap to 30 that ends the
     * slide.
     */
    public final void step() {
        this.x += this.velocityX;
        this.y += this.velocityY;
        if (this.sliding) {
            this.slideStep++;
            if (this.slideStep >= this.slideSteps) {
                this.x = this.startX + this.slideDx;
                this.y = this.startY + this.slideDy;
                this.sliding = false;
                return;
            }
            this.x = this.startX + this.slideDx * this.slideStep / this.slideSteps;
            this.y = this.startY + this.slideDy * this.slideStep / this.slideSteps;
        }
    }

    public final int getWidth() {
        if (this.image != null) {
            return this.image.getWidth();
        }
        if (this.frame != null) {
            return this.frame.frameWidth;
        }
        return 0;
    }

    public final boolean collidesWith(MovingSprite other) {
        return overlaps(this.x, this.y, other, other.x, other.y);
    }

    /**
     * Boxes span hitWidth from x - hitOffsetX, and vertically from y + hitOffsetY down to
     * hitHeight less; boxes whose edges only touch do not count. ox and oy let a caller test a
     * position other than the current one.
     */
    public final boolean overlaps(int ox, int oy, MovingSprite other, int ox2, int oy2) {
        int dx1 = ox - this.hitOffsetX;
        int dy1 = oy + this.hitOffsetY;
        int dx2 = ox2 - other.hitOffsetX;
        int dy2 = oy2 + other.hitOffsetY;
        if (dx1 + this.hitWidth > dx2 && dx1 < dx2 + other.hitWidth && dy1 - this.hitHeight < dy2 && dy1 > dy2 - other.hitHeight) {
            return true;
        }
        return false;
    }

    public final int verticalGap(MovingSprite other) {
        // Difference of the two boxes' lower edges; isAbove is true when other's lower edge value
        // is not less than this sprite's.
        int dy1 = this.y + this.hitOffsetY - this.hitHeight;
        int dy2 = other.y + other.hitOffsetY - other.hitHeight;
        return dy2 - dy1;
    }

    public final boolean isAbove(MovingSprite other) {
        if (verticalGap(other) >= 0) {
            return true;
        }
        return false;
    }

    public final void startSlide(int dx, int dy, int steps) {
        this.startX = this.x;
        this.startY = this.y;
        this.slideDx = dx;
        this.slideDy = dy;
        this.slideStep = 0;
        this.slideSteps = steps;
        this.idleCounter = 0;
        this.idleTime = 0;
        this.sliding = true;
    }

    public final void returnFromSlide(int step) {
        // Slides back by the last slide's offsets, starting from wherever the sprite now is.
        startSlide(-this.slideDx, -this.slideDy, step);
    }

    public final void startAnimation(byte[] frames, int dur, int steps) {
        // Fixed per-frame duration; steps is the loop limit, with 0 looping forever.
        this.duration = dur;
        setAnimation(frames, null, steps);
    }

    public final void setAnimation(byte[] frames, byte[] durations, int steps) {
        // Per-frame durations, when given, replace duration frame by frame; the index, timer and
        // loop count restart and paused and finished clear.
        this.frameList = frames;
        this.durationList = durations;
        this.frameIndex = 0;
        if (frames != null) {
            this.currentFrame = frames[0];
        } else {
            this.currentFrame = 0;
        }
        if (durations != null) {
            this.duration = durations[0];
        }
        this.frameTimer = this.duration;
        this.loopLimit = steps;
        this.loopCount = 0;
        this.loopStartIndex = 0;
        this.paused = false;
        this.finished = false;
    }

    public final void tickAnimation() {
        if (!this.paused && this.frameTimer > 0) {
            this.frameTimer--;
        }
        if (!this.finished && this.frameList != null && this.frameTimer <= 0) {
            nextFrame();
        }
    }

    public final void nextFrame() {
        // Passing the last frame either jumps back to loopStartIndex or, once loopLimit loops are
        // done, stays on the last frame and sets finished. Three frames with duration 2 and limit
        // 1 show each frame for 2 ticks, then hold the third.
        this.frameIndex++;
        if (this.frameIndex == this.frameList.length) {
            this.loopCount++;
            if (this.loopCount >= this.loopLimit && this.loopLimit != 0) {
                this.frameIndex--;
                this.finished = true;
            } else {
                this.frameIndex = this.loopStartIndex;
            }
        }
        if (this.durationList != null) {
            this.duration = this.durationList[this.frameIndex];
        }
        this.frameTimer = this.duration;
        this.currentFrame = this.frameList[this.frameIndex];
    }

    public final void draw(Graphics g, int ox, int oy) {
        // A frame sheet takes priority over image; with neither, nothing is drawn.
        if (this.frame != null) {
            this.frame.drawFrame(g, this.drawOffsetX + ox, this.drawOffsetY + oy, this.currentFrame);
            return;
        }
        if (this.image != null) {
            g.drawImage(this.image, this.drawOffsetX + ox, this.drawOffsetY + oy, Graphics.TOP | Graphics.LEFT);
        }
    }
}
