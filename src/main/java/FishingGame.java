/*
 * Runs a side-scrolling race as a Contestant. The player moves forward along x at a speed of 20 to
 * 80 and can switch between two lanes at y 0 and y 340. A dial angle sweeps 0 to 359 at a rate set
 * by that speed; one timed key press in each half of the sweep adds a speed change, which is fed
 * into the speed a few units per tick. Targets spawn ahead in either lane, and touching one knocks
 * the player into a hop toward the other lane at reduced speed. Passing distance markers adds
 * energy, and the last marker ends the run. Call loadImages before onReset, because onReset gives
 * the markers the loaded images; then call updatePlay each tick and paintExtras to draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingGame extends Contestant
{

    /**
     * Installed as the inherited topScores in the constructor; an instance array rather than a
     * shared constant.
     */
    private int[] defaultTopScores = {
        2000, 1500, 1000, 500, 250
    };
    private static final int medalScores[] = {
        2000, 1500, 1000
    };
    /**
     * World x of each marker, ascending; the last one is the goal. 125000 is also the divisor that
     * maps distance onto the 0..2000 distance score.
     */
    private static final int levelDistances[] = {
        30000, 60000, 85000, 105000, 125000
    };
    /**
     * Energy added on passing the marker with the same index.
     */
    private static final int levelEnergy[] = {
        40, 30, 20, 10, 0
    };
    private static final int levelCount = levelDistances.length;
    private static final int lastLevel = levelCount - 1;
    /**
     * Per-tick lane-change speeds. A move with these values and the 220 budget totals 4 +
     * 10+22+34+50+50+50+50 + 34+22+10+4 = 340, exactly the gap between the two lanes.
     */
    private static final int stepSizes[] = {
        4, 10, 22, 34, 50
    };
    /**
     * Dial degrees per tick, paired by index with speedThresholds: speed 60 or more gives 12, 40
     * or more gives 10, 20 or more gives 9.
     */
    private static final int dialSteps[] = {
        9, 10, 12
    };
    private static final int speedThresholds[] = {
        20, 40, 60
    };
    private static final int spawnWeights[] = {
        3, 2, 2, 1
    };
    private static final int imageIds[] = {
        0x3000f, 0x30011, 0x30012, 0x30010
    };
    /**
     * Target hit boxes before scaling; they are multiplied by 8 when a target spawns.
     */
    private static final int targetHitWidths[] = {
        5, 78, 70, 100
    };
    private static final int targetHitHeights[] = {
        17, 32, 20, 26
    };
    /**
     * Negated into the target's velocityX, so a target of type 0 does not move on its own.
     */
    private static final int targetSpeeds[] = {
        0, 10, 8, 8
    };
    /**
     * 0 waiting for the start message, 1 cooldown, 2 running, 3 lane change speeding up, 4 lane
     * change slowing down, 5 knocked back, 6 slowing at the end, 7 stopping.
     */
    private int state;
    private int distance;
    private int distanceScore;
    private boolean gameOver;
    private MovingSprite player;
    private int side;
    private int speed;
    /**
     * Speed change still to apply, fed into speed at most 3 per tick.
     */
    private int pendingShift;
    /**
     * Height of the knockback hop; it is subtracted from the player's screen y.
     */
    private int scrollOffset;
    private int scrollVelocity;
    private int tickCounter;
    private int direction;
    private int stepIndex;
    private int stepBudget;
    private int levelIndex;
    private MovingSprite markers[];
    private Spawner spawner;
    private MovingSprite target;
    private int targetIndex;
    /**
     * Walks down from a random start in 0..7 and wraps to 7; it picks the bit of 83 that chooses a
     * spawned target's lane.
     */
    private int randomBits;
    /**
     * True while there is no target that can still hit the player, set after a hit so one target
     * cannot hit twice.
     */
    private boolean idle;
    /**
     * Set to inRange when a lane change starts; while true, the next missed half-turn costs
     * nothing.
     */
    private boolean wasHit;
    private boolean inRange;
    private FrameSheet targetFrames[];
    private Spawner pool;
    private Image iconImages[];
    private FrameSheet iconFrames[];
    /**
     * Current dial angle, 0..359, clamped to 180 when it crosses the middle.
     */
    private int angle;
    private int angleStep;
    /**
     * Angle of the last accepted press, drawn as a mark; -1 when there is none.
     */
    private int targetAngle;
    private int cooldown;
    private boolean pending;
    private int blinkTimer;
    private Image dialImage;
    private Image alertImage;
    private FrameSheet pointer;
    private FrameSheet spriteStrip;
    private Image markerImage;
    private Image goalImage;

    /**
     * Takes an item from the decorative pool, gives it either a static image or animated frames
     * with its own speed, and places it in screen pixels. Index 0 also spawns an index 1 partner
     * 25 pixels to its right; every other index starts at x 128, the right edge of the 128-wide
     * screen.
     */
    private MovingSprite spawnIcon(int index)
    {
        MovingSprite item = pool.acquire();
        item.kind = index;
        item.reset();
        if(iconImages[index] == null)
        {
            item.frame = iconFrames[index];
            item.velocityX = Config.ICON_SPEEDS[index];
            item.startAnimation(Config.ICON_ANIMATION, 3, 0);
        } else
        {
            item.image = iconImages[index];
        }
        if(index == 0)
        {
            MovingSprite second = spawnIcon(1);
            item.drawOffsetX = anchorX(2) + 11;
            second.drawOffsetX = item.drawOffsetX + 25;
        } else
        {
            item.drawOffsetX = 128;
        }
        item.drawOffsetY = GameTables.FISHING_ICON_Y[index];
        return item;
    }

    private void startMove()
    {
        // The move animation reuses the frame showing now as its first two entries, so switching
        // lanes doesn't jump the picture.
        byte oldFrame = player.currentFrame;
        if(side == 1)
        {
            direction = -1;
            player.startAnimation(Config.SHIFT_BACK_ANIMATION, 1, 0);
        } else
        {
            direction = 1;
            player.startAnimation(Config.SHIFT_FORWARD_ANIMATION, 1, 0);
        }
        player.frameList[1] = player.frameList[0] = oldFrame;
        player.loopStartIndex = 3;
        player.velocityY = stepSizes[0] * direction;
        stepIndex = 0;
        // The budget is used up once the summed step sizes reach 220; case 3 of updatePlay then
        // switches side and runs the steps back down.
        stepBudget = 220;
        angleStep = 5;
        wasHit = inRange;
        state = 3;
    }

    /**
     * Folds the press angle into 0..179 within its half and maps it linearly between a low and a
     * high bound that depend on the current speed. At speed 20 the bounds are -12 and 12, so angle
     * 0 gives -12, 90 gives 0 and 179 gives -12 + 25*179/180 = 12. At speed 80 they are -20 and 0,
     * so even a late press cannot speed the player up.
     */
    private void addShift(int value)
    {
        int low = interpolate(-12, -20);
        int high = interpolate(12, 0);
        if(value >= 180)
        {
            value -= 180;
        }
        pendingShift += low + (high + 1 - low) * value / 180;
    }

    /**
     * Scales linearly from `from` at velocityX 21 toward `to` at 81, truncating toward zero. For
     * example interpolate(20, 40) gives 20 at speed 20 and 20 + 21*59/60 = 40 at speed 80.
     */
    private int interpolate(int from, int to)
    {
        if(from < to)
        {
            return from + (to + 1 - from) * (player.velocityX - 21) / 60;
        } else
        {
            return from - (from + 1 - to) * (player.velocityX - 21) / 60;
        }
    }

    public FishingGame(int type)
    {
        super(type);
        player = new MovingSprite();
        markers = new MovingSprite[levelCount];
        target = new MovingSprite();
        targetFrames = new FrameSheet[4];
        iconImages = new Image[6];
        iconFrames = new FrameSheet[6];
        super.topScores = defaultTopScores;
        super.breakpoints = medalScores;
        int markerIndex = levelCount;
        while(--markerIndex >= 0) 
        {
            markers[markerIndex] = new MovingSprite();
        }

        // Two spawners: one picks target types by spawnWeights, the other pools up to 8 decorative
        // items.
        spawner = new Spawner(0, 200, 800, spawnWeights);
        pool = new Spawner(8, 1200, 500, Config.ICON_WEIGHTS);
    }

    public final void finishScore()
    {
        // Matches the points that getLinePoints reports for the two result lines, so their sum
        // equals the score.
        super.score = distanceScore + energy * 100;
    }

    public final void loadImages()
    {
        // Resources are loaded only once. releaseImages releases them and clears active, which
        // allows a later reload.
        if(super.active)
        {
            return;
        }
        player.frame = GameMenu.createSheet(0x30015, 32, 41, 0);
        // Moves the draw anchor so the sprite's position lies near the bottom-right of its 32x41
        // frame.
        player.frame.offsetX = -32;
        player.frame.offsetY = -34;
        spriteStrip = GameMenu.createSheet(0x30014, 34, 11, 4);
        loadFrames(Config.FRAME_IDS);
        extendSegments(Config.SEGMENT_LENGTHS);
        int index = 4;
        while(--index >= 0) 
        {
            targetFrames[index] = GameMenu.createSheet(imageIds[index], Config.TARGET_FRAME_WIDTHS[index], Config.TARGET_FRAME_HEIGHTS[index], 0);
        }
        index = 6;
        while(--index >= 0) 
        {
            Image image = GameMenu.loadImage(Config.ICON_IMAGE_IDS[index]);
            int iconWidth;
            // A frame width of 0 marks a still image; any other width cuts the image into
            // animation frames of that width at full height.
            if((iconWidth = Config.ICON_FRAME_WIDTHS[index]) == 0)
            {
                iconImages[index] = image;
            } else
            {
                iconFrames[index] = new FrameSheet(image, iconWidth, image.getHeight(), 0);
            }
        }

        markerImage = GameMenu.loadImage(0x3000a);
        goalImage = GameMenu.loadImage(0x3000b);
        dialImage = GameMenu.loadImage(0x3000e);
        alertImage = GameMenu.loadImage(0x3000d);
        pointer = GameMenu.createSheet(0x3000c, 16, 16, 1);
        super.active = true;
    }

    public final void releaseImages()
    {
        // Drops every reference loaded by loadImages, including the images handed to the markers,
        // so the collector can reclaim them before active is cleared.
        if(super.active)
        {
            player.frame = null;
            spriteStrip = null;
            clearFrames();
            int index = 4;
            while(--index >= 0) 
            {
                targetFrames[index] = null;
            }
            for(index = 6; --index >= 0;)
            {
                iconImages[index] = null;
                iconFrames[index] = null;
            }

            markerImage = null;
            goalImage = null;
            dialImage = null;
            alertImage = null;
            pointer = null;
            int markerIndex = levelCount;
            while(--markerIndex >= 0) 
            {
                markers[markerIndex].image = null;
            }
            System.gc();
            super.active = false;
        }
    }

    public final void onReset()
    {
        player.x = 0;
        player.y = 0;
        // Player hit box in world units, offset so that it extends behind the player's x.
        player.hitWidth = 360;
        player.hitHeight = 100;
        player.hitOffsetX = 360;
        player.hitOffsetY = 50;
        player.velocityY = 0;
        scrollOffset = 0;
        scrollVelocity = 0;
        speed = 0;
        player.velocityX = 0;
        player.startAnimation(Config.READY_ANIMATION, 1, 0);
        state = 0;
        angleStep = 0;
        tickCounter = 0;
        pendingShift = 0;
        distanceScore = 0;
        distance = 0;
        gameOver = false;
        side = 0;
        int marker = levelCount;
        while(--marker >= 0) 
        {
            markers[marker].x = levelDistances[marker];
            markers[marker].y = 210;
            // Only the last marker gets the goal image.
            markers[marker].image = marker == levelCount - 1 ? goalImage : markerImage;
        }
        levelIndex = 0;
        angle = 0;
        targetIndex = -1;
        // Random start for the lane pattern used when a target spawns.
        randomBits = GameMenu.randomInt(8);
        idle = true;
        inRange = false;
        wasHit = false;
        initSegments(4);
        spawner.reset();
        pool.reset();
        // Runs the decorative spawner for 128 simulated ticks and places each new item at that
        // tick's x, so the scenery already fills the screen on the first frame.
        for(int tick = 0; tick < 128; tick++)
        {
            int pick;
            if((pick = pool.tick(8)) >= 0)
            {
                spawnIcon(pick).drawOffsetX = tick;
            }
        }

        resetEnergy(60);
        // Unsmoothed, so the camera snaps straight to its lead instead of easing in from the
        // previous run.
        updateCamera(false);
        layoutAll();
        targetAngle = -1;
        showStoredMessage(88);
        // State 0 waits until this message has gone before the run starts.
        setMessageTimer(38);
    }

    public final void updatePlay()
    {
        // i is the angle that input is judged at this tick. When the sweep reaches 360 or crosses
        // 180 it is forced to the last degree of the half that just ended (359 or 179), and border
        // marks that this tick closes a half.
        int i = angle;
        angle += angleStep;
        int border = 0;
        boolean wasPending = pending;
        if(angle >= 360)
        {
            angle = 0;
            i = 359;
            border = 1;
            // Reopens input for the new half. A mark made in the first half stays until the sweep
            // wraps, and one made in the second half stays until the next 180 crossing.
            pending = false;
            if(targetAngle <= 180)
            {
                targetAngle = -1;
            }
        } else
        if(angle >= 180 && i < 180)
        {
            i = 179;
            angle = 180;
            border = 1;
            pending = false;
            if(targetAngle == 0 || targetAngle >= 180)
            {
                targetAngle = -1;
            }
        }
        if(state >= 2 && state < 6)
        {
            boolean shifted = false;
            int remaining = 0;
            // Key 4 counts only in the second half and key 8 only in the first, one press per half
            // while pending is false. A press on a border tick does not set pending, because the
            // half is already over.
            if(isKeyHeld(4))
            {
                if(i >= 180 && !pending)
                {
                    targetAngle = i;
                    if(border == 0)
                    {
                        pending = true;
                    }
                    shifted = true;
                    addShift(i);
                    // Degrees left in the half; a press close to its end selects a better mode
                    // below.
                    remaining = 360 - (i + 1);
                }
            } else
            if(isKeyHeld(8) && i < 180 && !pending)
            {
                targetAngle = i;
                if(border == 0)
                {
                    pending = true;
                }
                shifted = true;
                addShift(i);
                remaining = 180 - (i + 1);
            }
            // A half that ended with no press costs the lowest shift for the speed (addShift(0),
            // -12 at speed 20) and sets mode 2, unless a lane change started with a target in
            // range.
            if(border != 0 && !shifted && !wasPending)
            {
                if(!wasHit)
                {
                    setMode(2);
                    addShift(0);
                }
                wasHit = false;
            }
            if(shifted)
            {
                if(remaining < 10)
                {
                    setMode(0);
                } else
                if(remaining < 24)
                {
                    setMode(1);
                }
            }
        } else
        if(state == 1 && border != 0)
        {
            // Counts down once per dial half-turn. When it runs out, the markers are moved ahead
            // by the player's x so that the distances count from here.
            cooldown--;
            if(cooldown <= 0)
            {
                int marker = levelCount;
                while(--marker >= 0) 
                {
                    markers[marker].x += player.x;
                }
                startFlash();
                playSuccessCue();
                state = 2;
            }
        }
        player.tickAnimation();
        // A target is in range while it is live, has not hit yet, is ahead of the player and is in
        // the same lane.
        inRange = targetIndex >= 0 && !idle && target.x > player.x && target.y == player.y;
        // Restarts a 5-tick blink cycle. paintExtras shows the alert while blinkTimer is 2..4, so
        // 3 of every 5 ticks.
        if(inRange && blinkTimer == 0)
        {
            blinkTimer = 5;
        }
        if(blinkTimer > 0)
        {
            blinkTimer--;
        }
        // only states 1, 2 and 6 go on to the running animation and dial speed update
        updateRate:
        {
            switch(state)
            {
            case 0:
                // Starts the run at the minimum speed 20 once the start message has cleared.
                if(!hasMessage())
                {
                    speed = 20;
                    player.velocityX = 20;
                    player.startAnimation(Config.START_ANIMATION, 2, 1);
                    angleStep = dialSteps[0];
                    startFlash();
                    playSuccessCue();
                    state = 2;
                }
                break updateRate;

            case 1:
            case 6:
                break;

            case 2:
                if(finished)
                {
                    showStoredMessage(87);
                    state = 6;
                } else
                if(gameOver)
                {
                    state = 6;
                } else
                if(isKeyHeld(16) || canAct(1) && side == 0 || canAct(2) && side == 1)
                {
                    startMove();
                }
                break;

            case 3:
                // Raises the step speed to the largest entry and keeps it there until the budget
                // runs out. The budget is not zeroed, so any overshoot (4 - 50 = -46 on the last
                // tick) is simply dropped.
                stepIndex++;
                if(stepIndex >= stepSizes.length)
                {
                    stepIndex = stepSizes.length - 1;
                }
                int stepSize = stepSizes[stepIndex];
                player.velocityY = stepSize * direction;
                stepBudget -= stepSize;
                if(stepBudget <= 0)
                {
                    side = 1 - side;
                    if(side == 1)
                    {
                        player.startAnimation(Config.ARRIVE_FAR_ANIMATION, 1, 1);
                    } else
                    {
                        player.startAnimation(Config.ARRIVE_NEAR_ANIMATION, 1, 1);
                    }
                    state = 4;
                }
                break updateRate;

            case 4:
                // Steps back down through the speeds used while speeding up, then halts in the new
                // lane and resumes the run.
                stepIndex--;
                if(stepIndex < 0)
                {
                    player.velocityY = 0;
                    player.startAnimation(Config.RUN_ANIMATION, 1, 0);
                    if(wasHit)
                    {
                        Contestant.silenceCue(-1);
                    }
                    state = 2;
                } else
                {
                    player.velocityY = stepSizes[stepIndex] * direction;
                }
                break updateRate;

            case 5:
                // Knockback moves sideways at ±20 per tick until the player hits a lane edge, and
                // snaps to it.
                if(player.velocityY > 0 && player.y >= 340)
                {
                    player.y = 340;
                    player.velocityY = 0;
                    side = 1;
                } else
                if(player.velocityY < 0 && player.y <= 0)
                {
                    player.y = 0;
                    player.velocityY = 0;
                    side = 0;
                }
                // The hop rises by 60, 54, ... 6 to a height of 330, then falls back by the same
                // steps, reaching 0 after 21 ticks. The run resumes only when both the hop and the
                // sideways move have ended.
                scrollOffset += scrollVelocity;
                if(scrollOffset <= 0)
                {
                    scrollOffset = 0;
                    scrollVelocity = 0;
                }
                if(scrollOffset == 0 && player.velocityY == 0)
                {
                    player.startAnimation(Config.RECOVER_ANIMATION, 2, 1);
                    state = 2;
                }
                scrollVelocity -= 6;
                break updateRate;

            case 7:
                // Brakes 2 per tick down to 0, then hands the end of the event to the base class.
                speed -= 2;
                if(speed <= 0)
                {
                    speed = 0;
                    scheduleEvent();
                }
                break updateRate;

            default:
                break updateRate;
            }
            if(state == 6)
            {
                // State 6 also brakes 2 per tick but keeps the running animation until speed is 20
                // or less.
                if(speed <= 20)
                {
                    player.startAnimation(Config.STOP_ANIMATION, 2, 1);
                    state = 7;
                }
                speed -= 2;
            }
            if(player.finished)
            {
                player.startAnimation(Config.RUN_ANIMATION, 1, 0);
            }
            if(player.frameList == Config.RUN_ANIMATION)
            {
                // Only speed above 20 advances the run frames; at 80 the counter grows 60 per
                // tick, so a frame advances about every 1.5 ticks, and at 20 it does not advance
                // at all.
                tickCounter += speed - 20;
                if(tickCounter >= 90)
                {
                    tickCounter -= 90;
                    player.nextFrame();
                }
            }
            // Scans from the highest threshold down, so the first match is the fastest rate
            // allowed. Below 20 the rate is left unchanged.
            int index = 3;
            while(--index >= 0) 
            {
                if(speed >= speedThresholds[index])
                {
                    angleStep = dialSteps[index];
                    break;
                }
            }
        }
        if(pendingShift != 0)
        {
            int shift;
            // Feeds at most 3 units of the pending shift into speed per tick. For example a shift
            // of 12 arrives as +3 over 4 ticks.
            if((shift = pendingShift) > 3)
            {
                shift = 3;
            } else
            if(-shift > 3)
            {
                shift = -3;
            }
            speed += shift;
            pendingShift -= shift;
        }
        // Keeps speed within 20..80 except while starting or braking. Hitting a limit throws away
        // the rest of the pending shift.
        if(state != 6 && state != 7 && state != 0)
        {
            if(speed > 80)
            {
                speed = 80;
                pendingShift = 0;
            } else
            if(speed < 20)
            {
                speed = 20;
                pendingShift = 0;
            }
        }
        player.velocityX = speed;
        player.step();
        if(state != 1)
        {
            distance += player.velocityX;
        }
        if(!finished)
        {
            // For example distance 62500 gives 62500*2000/125000 = 1000 points.
            distanceScore = distance * 2000 / 125000;
            // Checks only the next unpassed marker, so at most one marker is passed per tick.
            if(levelIndex < levelCount && player.x >= markers[levelIndex].x)
            {
                if(levelIndex == lastLevel)
                {
                    distanceScore = 2000;
                    gameOver = true;
                    stopFlash();
                    showStoredMessage(90);
                } else
                {
                    addEnergy(levelEnergy[levelIndex]);
                    levelIndex++;
                }
            }
        }
        if(targetIndex >= 0)
        {
            target.tickAnimation();
            target.step();
            // A target is dropped once it has scrolled fully past the left screen edge.
            if(target.drawOffsetX < -target.getWidth())
            {
                targetIndex = -1;
            }
        }
        int pick = -1;
        // A new target is only considered when none is active.
        if(state != 1 && targetIndex < 0)
        {
            pick = spawner.tick(player.velocityX);
        }
        if(pick >= 0)
        {
            int bit = 83 >> randomBits & 1;
            targetIndex = pick;
            idle = false;
            target.frame = targetFrames[pick];
            target.startAnimation(Config.TARGET_ANIMATIONS[pick], 2, 0);
            target.x = player.x + 1500;
            if(side == 0)
            {
                // Bit 1 places the target in the player's current lane and bit 0 in the other
                // lane.
                target.y = bit == 0 ? 340 : 0;
            } else
            {
                target.y = bit == 0 ? 0 : 340;
            }
            // Scaled by 8 into world units; the vertical offset of half the height centres the box
            // on the target's lane.
            target.hitWidth = targetHitWidths[pick] << 3;
            target.hitHeight = targetHitHeights[pick] << 3;
            target.hitOffsetX = 0;
            target.hitOffsetY = target.hitHeight >> 1;
            target.velocityX = -targetSpeeds[pick];
            randomBits--;
            if(randomBits < 0)
            {
                randomBits = 7;
            }
        }
        if(!idle)
        {
            int gap = player.verticalGap(target);
            int dy = player.y - target.y;
            boolean hit;
            // The test moves the player's x by the vertical gap plus the lane difference, matching
            // the skew that lanes get on screen.
            if(hit = player.overlaps(player.x + gap + dy, player.y, target, target.x, target.y))
            {
                // The speed after a hit scales from 20 to 40 with the speed before it. The player
                // is pushed away from the target's lane: down (+20) from a target at 0, up (-20)
                // from one at 340.
                player.velocityX = interpolate(20, 40);
                player.velocityY = target.y == 0 ? 20 : -20;
                speed = player.velocityX;
                scrollVelocity = 60;
                idle = true;
                wasHit = false;
                player.startAnimation(Config.HIT_ANIMATION, 2, 0);
                player.loopStartIndex = 1;
                state = 5;
                setMode(2);
                Contestant.silenceCue(-1);
            }
        }
        if((pick = pool.tick(player.velocityX)) >= 0)
        {
            spawnIcon(pick);
        }
        // Captured before the loop, so items released during it do not change how many are
        // visited.
        int items = pool.activeCount;
        int prevCameraX = cameraX;
        updateCamera(true);
        layoutAll();
        // Scrolls the background layers by exactly how far the camera moved this tick.
        advanceSegments(4, cameraX - prevCameraX, Config.SCROLL_LAYERS);
        while(--items >= 0) 
        {
            MovingSprite item;
            (item = pool.items[items]).tickAnimation();
            // Items scroll in screen pixels with background layer 2, and items with a kind other
            // than -1 also move at their own speed.
            item.drawOffsetX += super.segmentSpeeds[2];
            if(item.kind != -1)
            {
                item.drawOffsetX += item.velocityX;
            }
            int width = item.getWidth();
            if(item.kind == 0)
            {
                // Kind 0 is drawn as 5 copies 9 pixels apart, so 4*9 = 36 pixels are added before
                // it counts as off screen.
                width += 36;
            }
            if(item.drawOffsetX < -width)
            {
                pool.release(item);
            }
        }
    }

    public final void paintExtras(Graphics graphics)
    {
        // Fills three colour bands across the 128-pixel-wide screen behind everything else.
        int index = 3;
        while(--index >= 0) 
        {
            graphics.setColor(GameTables.FISHING_BAND_COLORS[index]);
            graphics.fillRect(0, GameTables.FISHING_BAND_Y[index], 128, GameTables.FISHING_BAND_HEIGHTS[index]);
        }
        drawSegments(graphics, GameTables.FISHING_ROW_Y);
        index = pool.activeCount;
        while(--index >= 0) 
        {
            MovingSprite item;
            graphics.setClip(0, 0, 128, 160);
            // The still image of index 0 is repeated 5 times along a diagonal, each copy 9 pixels
            // right and 9 pixels up.
            if((item = pool.items[index]).image == iconImages[0])
            {
                int count = 5;
                int x = item.drawOffsetX;
                int y = item.drawOffsetY;
                while(--count >= 0) 
                {
                    graphics.drawImage(item.image, x, y, Graphics.TOP | Graphics.LEFT);
                    x += 9;
                    y -= 9;
                }
            } else
            {
                item.draw(graphics, 0, 0);
            }
        }
        graphics.setClip(0, 0, 128, 160);
        int marker = levelCount;
        while(--marker >= 0) 
        {
            markers[marker].draw(graphics, -24, -18);
        }
        // The target is drawn before or after the player according to isAbove, so whichever is
        // nearer is painted on top.
        if(targetIndex >= 0 && !target.isAbove(player))
        {
            graphics.setClip(0, 0, 128, 160);
            target.draw(graphics, -Config.TARGET_OFFSET_X[targetIndex], -Config.TARGET_OFFSET_Y[targetIndex]);
        }
        player.draw(graphics, 0, 0);
        if(targetIndex >= 0 && target.isAbove(player))
        {
            graphics.setClip(0, 0, 128, 160);
            target.draw(graphics, -Config.TARGET_OFFSET_X[targetIndex], -Config.TARGET_OFFSET_Y[targetIndex]);
        }
        paintPanel(graphics, 1, 0, 0, 0);
        paintPanel(graphics, 2, 4, distanceScore, 0);
        paintMode(graphics, 64, 110);
        // The dial, press mark, pointer and alert are only drawn while the run is going.
        if(finished || gameOver)
        {
            return;
        }
        graphics.setClip(0, 0, 128, 160);
        graphics.drawImage(dialImage, 48, 8, Graphics.TOP | Graphics.LEFT);
        // Needle of length 13 from a pivot at x 64; the pivot is one pixel higher during the first
        // half.
        int baseY1 = baseY(angle);
        int endX = 64 + horizontalOffset(angle, 13);
        int endY = baseY1 + verticalOffset(angle, 13);
        graphics.setColor(-1);
        graphics.drawLine(64, baseY1, endX, endY);
        if(targetAngle >= 0)
        {
            int markerX = 64 + horizontalOffset(targetAngle, 11);
            int markerY = baseY(targetAngle) + verticalOffset(targetAngle, 11);
            graphics.drawImage(Contestant.markImage, markerX, markerY, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The pointer marks the half that still waits for a press: frame 0 on the left during the
        // second half, frame 1 on the right during the first half.
        if(state != 0 && state != 1)
        {
            if(angle >= 180)
            {
                if(targetAngle < 180)
                {
                    pointer.drawFrame(graphics, 35, 16, 0);
                }
            } else
            if(targetAngle < 0 || targetAngle > 180)
            {
                pointer.drawFrame(graphics, 79, 16, 1);
            }
        }
        graphics.setClip(0, 0, 128, 160);
        // Bits 2, 3 and 4 of 0x1c show the alert while blinkTimer is 2, 3 or 4.
        if(inRange && (1 << blinkTimer & 0x1c) > 0)
        {
            graphics.drawImage(alertImage, 65, 23, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Scales the table value by radius and divides it by 64 with a shift, then negates it. A
     * negative result is made one pixel smaller again.
     */
    private int horizontalOffset(int angleValue, int radius)
    {
        int result;
        if((result = -(cosine(angleValue) * radius >> 6)) < 0)
        {
            result--;
        }
        return result;
    }

    private int verticalOffset(int angleValue, int radius)
    {
        int result;
        if((result = -(Contestant.sine(angleValue) * radius >> 6)) < 0)
        {
            result--;
        }
        return result;
    }

    private static int baseY(int angleValue)
    {
        int y = 24;
        if(angleValue < 180)
        {
            y--;
        }
        return y;
    }

    public final void paintOverlay(Graphics graphics, int segmentIndex)
    {
        if(segmentIndex == 1)
        {
            byte kind = Config.OVERLAY_FRAMES[player.currentFrame];
            int dx = Config.OVERLAY_OFFSET_X[kind];
            // The overlay frame and its offset follow the player's current frame, and it rises
            // with the knockback hop like the player does.
            int dy = Config.OVERLAY_OFFSET_Y[kind] + scrollOffset / baseSpeed;
            spriteStrip.drawFrame(graphics, player.drawOffsetX + dx, player.drawOffsetY + dy, kind);
        }
    }

    public final void paintTile(Graphics graphics, int segmentIndex, int x, int y, int wrapCount)
    {
    }

    /**
     * The camera leads the player by 640 at speed 20 or below, shrinking by 2 per unit of speed to
     * 520 at 80. In wide mode the new lead is blended as (2*new + 30*old)/32, so a jump from 640
     * to 520 moves it only to 632 in one tick. Lanes further from y 210 shift the camera by half
     * their distance.
     */
    private void updateCamera(boolean wide)
    {
        int lastLead = cameraLead;
        if(speed <= 20)
        {
            cameraLead = 640;
        } else
        {
            cameraLead = 640 - (120 * (speed - 20)) / 60;
        }
        if(wide)
        {
            cameraLead = (cameraLead << 1) + lastLead * 30 >> 5;
        }
        cameraX = player.x - cameraLead + (player.y - 210 >> 1);
    }

    public final void placeOnScreen(MovingSprite sprite)
    {
        // Lanes are skewed on screen by their distance from y 210 and scaled by scale. The height
        // is measured up from screen row 108 and divided by baseSpeed.
        sprite.drawOffsetX = (sprite.x - cameraX - (210 - sprite.y)) / scale;
        sprite.drawOffsetY = 108 - sprite.y / baseSpeed;
        if(sprite == player)
        {
            sprite.drawOffsetY -= scrollOffset / baseSpeed;
        }
    }

    private void layoutAll()
    {
        placeOnScreen(player);
        if(targetIndex >= 0)
        {
            placeOnScreen(target);
        }
        int marker = levelCount;
        while(--marker >= 0) 
        {
            placeOnScreen(markers[marker]);
        }
    }

    public final String getLabel()
    {
        String label = null;
        boolean done = false;
        while(label == null && !done) 
        {
            super.selected++;
            switch(super.selected)
            {
            case 0:
                label = GameState.getStringWithInt(67, distanceScore);
                break;

            case 1:
                if(energy > 0)
                {
                    label = GameState.getStringWithInt(65, energy);
                }
                break;

            default:
                done = true;
                break;
            }
        }
        return label;
    }

    /**
     * Points for the line picked by the last getLabel call, using the same energy*100 rate as
     * finishScore; any other index gives 0.
     */
    public final int getLinePoints()
    {
        int points = 0;
        switch(super.selected)
        {
        case 0:
            points = distanceScore;
            break;

        case 1:
            points = energy * 100;
            break;
        }
        return points;
    }
}
