/*
 * Runs the shared part of one minigame contestant: per-update key collection, energy drain, timed
 * voice cues and remark messages, the mode badge animation, a periodically launched projectile
 * that can be struck, scrolling image rows, number panels and the high-score table. reset puts
 * per-round state back to defaults; update advances one frame, gathering held keys into inputMask,
 * stepping timers and the projectile, then handing off to the subclass's updatePlay unless the end
 * remark has fired. paint and drawSegments draw what update left, calling the abstract hooks for
 * game-specific parts. Row phases, lengths and targets are pixels times scale, so 128 * scale is
 * the screen width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * projectile and the loaded images are static, so every contestant shares one projectile sprite.
 */
public abstract class Contestant implements GameData {
    /**
     * Default high-score names; the constructor hands this same array to topNames, so insertScore
     * reorders it in place for this instance.
     */
    private String[] playerNames = {"ANNA", "BORIS", "DORA", "ELMER", "FIONA"};
    /**
     * Indexed by the mode passed to setMode; modes 3 to 5 linger longer.
     */
    private static final int[] MODE_DURATIONS = {12, 12, 12, 16, 20, 20};
    /**
     * Left x of each panel slot, chosen by paintPanel's panelX argument.
     */
    private static final int[] PANEL_X = {2, 10, 45, 81, 88};
    /**
     * Wrap width for messages by style: 0 for showMessage and showStoredMessage, 1 for the end
     * remark.
     */
    private static final int[] TEXT_WIDTHS = {100, 108};
    public boolean active;
    /**
     * Fixed-point factor that drawSegments divides row positions by to get pixels.
     */
    public int scale;
    public int baseSpeed;
    public int type;
    public int score;
    private boolean paused;
    public boolean ready;
    public int eventTimer;
    /**
     * Drains by one every 11 updates while flashing; reaching 0 sets finished.
     */
    public int energy;
    private int flashPhase;
    private boolean flashing;
    public boolean finished;
    /**
     * Descending score thresholds read by findBreakpoint.
     */
    public int[] breakpoints;
    public int bestScore;
    public int[] topScores;
    public String[] topNames;
    public boolean newRecord = false;
    public String lastName = "";
    private String[] messageLines;
    private int messageY;
    private int textWidth;
    /**
     * 0 keeps the message up until it is cleared or replaced; a positive value clears it after
     * that many updates.
     */
    private int messageTimer;
    private int messageStyle;
    private int messageCursor;
    private int cueTimer;
    private int mode;
    private int modeIndex;
    private int modeCountdown;
    private int[] phases = new int[8];
    public int[] segmentLengths = new int[8];
    public int[] segmentWidths = new int[8];
    public int[] segmentTargets = new int[8];
    /**
     * Pixel distance a row's first tile moved in the last advanceSegments call.
     */
    public int[] segmentSpeeds = new int[8];
    private int[] wraps = new int[8];
    public boolean projectileActive;
    private int minDelay;
    private int maxDelay;
    private int delayTimer;
    private int launchY;
    private int targetY;
    private int launchSpeed;
    private boolean hit;
    public int cameraLead;
    public int cameraX;
    /**
     * Keys held during the current update; cleared at its end.
     */
    private int inputMask;
    /**
     * Updates left during which canAct and isKeyHeld report nothing.
     */
    private int inputLock;
    public int selected;
    public Image[] frameImages = new Image[8];
    private Image[] frameImagesAlt = new Image[8];
    private static FrameSheet projectileSheet;
    public static byte[] sineTable;
    public static MovingSprite projectile = new MovingSprite();
    public static Image markImage;
    private static Image panelImage;
    private static Image digitImage;
    private static FrameSheet panelDigits;
    private static FrameSheet modeSheet;
    private static Image hitImage;

    public Contestant(int type) {
        this.type = type;
        this.scale = GameTables.SCALES[type];
        this.baseSpeed = GameTables.BASE_SPEEDS[type];
        this.topNames = this.playerNames;
    }

    public final void reset() {
        this.projectileActive = false;
        this.delayTimer = 0;
        // Hit box of the shared projectile: 100 wide starting 20 right of x, and spanning from 50
        // below y to 50 above it; see MovingSprite.overlaps.
        projectile.hitWidth = 100;
        projectile.hitHeight = 100;
        projectile.hitOffsetX = -20;
        projectile.hitOffsetY = 50;
        this.hit = false;
        this.selected = -1;
        this.messageLines = null;
        this.messageTimer = 0;
        this.mode = -1;
        this.cueTimer = 3;
        this.finished = false;
        this.flashing = false;
        this.inputLock = 0;
        this.inputMask = 0;
        this.ready = false;
        this.paused = false;
        this.eventTimer = 0;
        this.score = 0;
        // Subclass hook runs last so it can override any default set above.
        onReset();
    }

    public final void update() {
        // Polls all 16 key bits from 32768 down to 1; since the mask is cleared at the end of
        // update, isKeyHeld sees an empty mask between updates.
        for (int mask = 32768; mask > 0; mask >>= 1) {
            if (GameState.isKeyHeld(mask)) {
                this.inputMask |= mask;
            }
        }
        if (this.inputLock > 0) {
            this.inputLock--;
        }
        // Energy loses one each time flashPhase drops below 0 and flashPhase restarts at 10, so
        // one point per 11 updates; at 0 the contestant is finished and flashing stops.
        if (this.flashing && --this.flashPhase < 0) {
            if (--this.energy <= 0) {
                this.energy = 0;
                this.finished = true;
                this.flashing = false;
            }
            this.flashPhase = 10;
        }
        // cueTimer is 3 after reset, so the type's event cue plays on the third update.
        if (this.cueTimer > 0 && --this.cueTimer <= 0) {
            Sound.handleCommand(3, GameData.eventCues[this.type]);
        }
        if (this.messageTimer > 0 && --this.messageTimer <= 0) {
            this.messageLines = null;
        }
        // hit stays true only from a successful tryStrike until the next update, which bounds when
        // paint shows the hit image.
        this.hit = false;
        // projectile.state: 0 flying in, 1 struck and rising, 2 bouncing, 3
        // settled. States 1 and 2 lose 8 of vertical speed per update.
        if (this.projectileActive) {
            projectile.step();
            projectile.tickAnimation();
            if (projectile.state == 1 || projectile.state == 2) {
                projectile.velocityY -= 8;
            }
            // A struck projectile (state 1) bounces once with speed 30; any other state settles
            // here. Starting from 30 and losing 8 per update, a struck projectile climbs 30, 52,
            // 66, 72 above where it was struck, then falls through 70, 60, 42 and 16 before
            // reaching targetY.
            if (projectile.y <= this.targetY) {
                projectile.y = this.targetY;
                if (projectile.state == 1) {
                    projectile.velocityY = 30;
                    projectile.state = 2;
                    projectile.startAnimation(Config.projectileBounceAnim, 2, 0);
                } else {
                    projectile.velocityY = 0;
                    projectile.state = 3;
                }
            }
        } else if (this.delayTimer > 0 && --this.delayTimer <= 0) {
            this.projectileActive = true;
            projectile.x = this.cameraX + 128 * this.scale;
            projectile.y = this.launchY;
            projectile.velocityX = -this.launchSpeed;
            projectile.velocityY = 0;
            projectile.state = 0;
            projectile.startAnimation(Config.projectileLaunchAnim, 2, 0);
        }
        if (this.projectileActive) {
            placeOnScreen(projectile);
            // Once placeOnScreen puts it a full frame width past the left edge, it is retired and
            // the next launch waits minDelay plus a random share of the gap up to maxDelay.
            if (projectile.drawOffsetX < -projectile.frame.frameWidth) {
                this.projectileActive = false;
                this.delayTimer = this.minDelay + GameMenu.randomInt(this.maxDelay - this.minDelay);
            }
        }
        // modeIndex first walks through every rowOffsets entry, then the mode stays for
        // MODE_DURATIONS[mode] more updates before clearing.
        if (this.mode >= 0) {
            if (this.modeIndex > 0) {
                this.modeIndex--;
            } else if (--this.modeCountdown < 0) {
                this.mode = -1;
            }
        }
        // Fires the end remark: one random index picks both the cue and the string from the
        // parallel per-type tables, shown in style 1 at the type's event y. Setting ready skips
        // updatePlay from this update on, until reset.
        if (this.eventTimer > 0 && --this.eventTimer <= 0) {
            int[] keyGroup;
            int pick = GameMenu.randomInt((keyGroup = GameData.endRemarkCues[this.type]).length);
            Sound.dispatch(1);
            Sound.handleCommand(3, keyGroup[pick]);
            layoutMessage(GameState.strings[GameData.endRemarkIds[this.type][pick]], 1);
            this.messageY = GameTables.EVENT_MESSAGE_Y[this.type];
            if (this.type == 1 && pick == 0) {
                this.messageCursor = 1;
            }
            this.ready = true;
        }
        if (!this.ready) {
            updatePlay();
        }
        this.inputMask = 0;
    }

    /**
     * Called when play resumes from the pause menu, so the key that chose resume is not read as
     * play.
     */
    public final void resume() {
        // Four updates pass before canAct or isKeyHeld respond again.
        this.inputLock = 4;
    }

    public final void resetEnergy(int level) {
        // Refills to 60 and stops the drain; startFlash must be called again to restart it.
        this.energy = 60;
        this.flashPhase = 10;
        this.flashing = false;
    }

    public final void addEnergy(int amount) {
        // Also restarts the 11-update drain interval and shows badge 3.
        this.energy += amount;
        this.flashPhase = 10;
        setMode(3);
    }

    public final void stopFlash() {
        this.flashing = false;
    }

    public final void startFlash() {
        this.flashing = true;
    }

    /**
     * mode indexes MODE_DURATIONS, so it must be 0 to 5.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        // Starting at the last entry means paintMode applies rowOffsets in reverse order, ending
        // at index 0.
        this.modeIndex = Config.rowOffsets.length - 1;
        this.modeCountdown = MODE_DURATIONS[mode];
    }

    public final void scheduleEvent() {
        // A pending event is not pushed back by repeat calls; the remark fires 20 updates after
        // the first.
        if (this.eventTimer <= 0) {
            this.eventTimer = 20;
        }
    }

    public final void paint(Graphics g) {
        // The clip is reset after paintExtras because subclasses may narrow it; the hit flash sits
        // up and left of the projectile's draw position, and the message panel is drawn over
        // everything.
        g.setClip(0, 0, 128, 160);
        paintExtras(g);
        g.setClip(0, 0, 128, 160);
        if (this.hit) {
            g.drawImage(hitImage, projectile.drawOffsetX - 5, projectile.drawOffsetY - 11, Graphics.TOP | Graphics.LEFT);
        }
        if (this.messageLines != null) {
            GameState.gameMenu.paintPanel(g, this.messageLines, this.textWidth, this.messageY, this.messageStyle, this.messageCursor);
        }
    }

    public final void paintPanel(Graphics g, int panel, int panelX, int state, int value) {
        // value is the number of digits after the separator: at least value + 1 digits are drawn,
        // zero-padded, with glyph 10 placed after the first value digits counted from the right;
        // state 12345 with value 2 reads 123, separator, 45. Panel 1 shows energy instead of
        // state.
        int left = PANEL_X[panelX];
        g.setClip(0, 0, 128, 160);
        g.drawImage(panelImage, left, 1, Graphics.TOP | Graphics.LEFT);
        panelDigits.drawFrame(g, left + 5, 2, panel);
        if (panel == 1) {
            // low energy blinks: skip drawing on some flash phases
            if (this.flashing && this.energy > 0 && this.energy < 10) {
                int phaseBit = 1 << this.flashPhase;
                // Testing flashPhase's bit against a fixed mask hides the whole number on some
                // phases.
                if ((phaseBit & 924) == 0) {
                    return;
                }
            }
            state = this.energy;
        }
        // The separator check runs first and uses up no digit; it only fires when value is
        // positive, and the loop ends once the minimum count is met and no digits remain.
        int drawn = 0;
        int digitsLeft = value + 1;
        int separator = 10;
        int x = left + 34;
        int remaining = state;
        int separatorPos = value;
        // digits are drawn right to left; glyph 10 is the separator
        while (remaining >= 0) {
            if (separatorPos > 0 && separatorPos == drawn) {
                state = separator;
            } else if (--digitsLeft < 0 && remaining == 0) {
                break;
            } else {
                state = remaining % 10;
                remaining /= 10;
            }
            // state now holds the glyph index and value is reused as that glyph's x offset in the
            // digit strip; the clip exposes only that 5-pixel-high slice.
            int digitWidth = Config.digitWidths[state];
            value = Config.digitOffsets[state];
            x -= digitWidth + 1;
            g.setClip(x, 10, digitWidth, 5);
            g.drawImage(digitImage, x - value, 10, Graphics.TOP | Graphics.LEFT);
            drawn++;
        }
    }

    public final void paintMode(Graphics g, int x, int y) {
        if (this.mode >= 0) {
            modeSheet.drawFrame(g, x, y + Config.rowOffsets[this.modeIndex], this.mode);
        }
    }

    public final void showStoredMessage(int id) {
        layoutMessage(GameState.strings[id], 0);
    }

    public final void showMessage(String s) {
        layoutMessage(s, 0);
    }

    private void layoutMessage(String s, int style) {
        if (GameData.styleKinds.length >= 2 && GameData.styleKinds[2] == 1) {
            s = s.replace('\\', ' ');
        }
        // Wraps to 100 or 108 pixels by style and keeps the widest line for the panel; messageY
        // goes back to the type default, so callers needing another y set it afterwards, as the
        // end remark does.
        int maxWidth = TEXT_WIDTHS[style];
        this.messageStyle = style;
        this.messageCursor = 0;
        this.messageLines = GameState.wrapText(s, maxWidth, 2);
        this.messageY = GameTables.MESSAGE_Y[this.type];
        this.textWidth = 0;
        int i = this.messageLines.length;
        while (--i >= 0) {
            int w = GameState.stringWidth(2, this.messageLines[i]);
            if (w > this.textWidth) {
                this.textWidth = w;
            }
        }
        // Any earlier timer is dropped; call setMessageTimer after showing a message to make it
        // expire.
        this.messageTimer = 0;
    }

    public final void setMessageTimer(int timer) {
        this.messageTimer = timer;
    }

    public final void setMessageY(int y) {
        this.messageY = y;
    }

    public final void clearMessage() {
        this.messageLines = null;
    }

    public final boolean hasMessage() {
        if (this.messageLines != null) {
            return true;
        }
        return false;
    }

    public final void launch(int minDelay, int maxDelay, int launchY, int targetY, int speed) {
        this.minDelay = 150;
        this.maxDelay = 450;
        this.launchY = launchY;
        this.targetY = targetY;
        this.launchSpeed = speed;
        this.delayTimer = 150 + GameMenu.randomInt(300);
        // launchY sets where each launch starts and targetY is the lowest y the projectile can
        // reach before it bounces or settles.
        projectile.frame = projectileSheet;
    }

    public final boolean tryStrike(MovingSprite target) {
        // Only a projectile still flying in (state 0) can be struck; a hit stops it horizontally,
        // kicks it up with speed 30 into state 1 and flags the hit flash.
        if (this.projectileActive && projectile.state == 0) {
            if (!projectile.collidesWith(target)) {
                return false;
            }
            projectile.velocityX = 0;
            projectile.velocityY = 30;
            projectile.state = 1;
            projectile.startAnimation(Config.projectileHitAnim, 2, 0);
            this.hit = true;
            return true;
        }
        return false;
    }

    public final void loadFrames(int[] ids) {
        // Row lengths come from each main image's width times scale, and each listed row's alt
        // width is zeroed, so loadAltFrames and extendSegments must run after this and
        // initSegments after them. An id below 0 leaves that row's image slot as it was.
        int i = ids.length;
        while (--i >= 0) {
            int j;
            if ((j = ids[i]) >= 0) {
                this.frameImages[i] = GameMenu.loadImage(j);
                this.segmentLengths[i] = this.frameImages[i].getWidth() * this.scale;
            }
            this.segmentWidths[i] = 0;
        }
    }

    public final void loadAltFrames(int[] ids) {
        int i = ids.length;
        // A positive alt width makes that row stop tiling at its target and end with the alt
        // image.
        while (--i >= 0) {
            if (ids[i] >= 0) {
                this.frameImagesAlt[i] = GameMenu.loadImage(ids[i]);
                this.segmentWidths[i] = this.frameImagesAlt[i].getWidth() * this.scale;
            }
        }
    }

    public final void clearFrames() {
        int i = 8;
        while (--i >= 0) {
            this.frameImages[i] = null;
            this.frameImagesAlt[i] = null;
        }
    }

    public final void initSegments(int count) {
        // With an alt image, the target puts that image's end at the right screen edge and phase
        // becomes -target raised by whole lengths, so a tile boundary lands exactly on the target;
        // this needs a positive length. With scale 11, alt width 220 gives target 1188, and length
        // 440 gives phase 132, so tiles start at -132, 308, 748 and 1188.
        int i = count;
        while (--i >= 0) {
            this.phases[i] = 0;
            this.segmentSpeeds[i] = 0;
            if (this.segmentWidths[i] > 0) {
                this.segmentTargets[i] = 128 * this.scale - this.segmentWidths[i];
                this.phases[i] = -this.segmentTargets[i];
                while (this.phases[i] < 0) {
                    this.phases[i] += this.segmentLengths[i];
                }
            }
        }
    }

    public final void extendSegments(int[] counts) {
        int i = counts.length;
        while (--i >= 0) {
            // Adds extra gap, in pixels, to each row's repeat length.
            this.segmentLengths[i] += counts[i] * this.scale;
        }
    }

    public final void advanceSegments(int count, int speed, int[] rates) {
        int i = count;
        while (--i >= 0) {
            int x = (1 - (this.scale + this.phases[i])) / this.scale;
            // rates are in sixteenths: speed 32 with rate 8 shifts a row by 16 units.
            int shift = speed * rates[i] >> 4;
            int newPhase = this.phases[i] += shift;
            // Same floor division as drawSegments, giving the first tile's pixel x before and
            // after the shift; with scale 11, phase 5 to 25 takes it from -1 to -3, so the speed
            // is -2.
            int y = (1 - (this.scale + this.phases[i])) / this.scale;
            this.segmentSpeeds[i] = y - x;
            // Moving the target with the phase keeps tiles meeting it exactly; folding back by one
            // length only keeps phase in range when the shift is at most one length.
            this.segmentTargets[i] -= shift;
            // wraps counts wrap-arounds so paintTile can tell the repeated tiles apart.
            if (newPhase < 0) {
                this.phases[i] += this.segmentLengths[i];
                this.wraps[i]++;
            } else if (newPhase >= this.segmentLengths[i]) {
                this.phases[i] -= this.segmentLengths[i];
                this.wraps[i]--;
            }
        }
    }

    public final int anchorX(int index) {
        // Uses row 2 alone: 128 plus row 2's remaining length up to its next repeat, divided by 8.
        return 128 + (this.segmentLengths[2] - this.phases[2]) / 8;
    }

    /**
     * Each row repeats its image every segmentLengths units from -phase until the right edge, or
     * until its target when an alt image ends the row. trackIndex -1 draws nothing.
     */
    public final void drawSegments(Graphics g, int[] yPositions) {
        g.setClip(0, 0, 128, 160);
        for (int trackIndex = -1; trackIndex < yPositions.length; trackIndex++) {
            if (trackIndex >= 0) {
                Image img = this.frameImages[trackIndex];
                Image imgAlt = this.frameImagesAlt[trackIndex];
                int i = -this.phases[trackIndex];
                int wrapCountValue = 0;
                // A row with zero length draws one tile and stops.
                while (i < 128 * this.scale && (this.segmentWidths[trackIndex] <= 0 || i != this.segmentTargets[trackIndex])) {
                    // Floor division for negative positions: with scale 11, -5 maps to pixel -1,
                    // not 0.
                    int q = i < 0 ? (i + 1 - this.scale) / this.scale : i / this.scale;
                    if (img != null) {
                        g.drawImage(img, q, yPositions[trackIndex], Graphics.TOP | Graphics.LEFT);
                    }
                    paintTile(g, trackIndex, q, yPositions[trackIndex], this.wraps[trackIndex] + wrapCountValue);
                    if (this.segmentLengths[trackIndex] == 0) {
                        break;
                    }
                    i += this.segmentLengths[trackIndex];
                    wrapCountValue++;
                }
                paintOverlay(g, trackIndex);
                g.setClip(0, 0, 128, 160);
                if (imgAlt != null) {
                    int imgWidth = imgAlt.getWidth();
                    int q;
                    // The alt image is right-aligned to target + width and drawn only if some of
                    // it is on screen; its bottom lines up with the main image, or with the next
                    // row's y when there is no main image, which needs yPositions to hold that
                    // next entry.
                    boolean cond = ((q = (this.segmentTargets[trackIndex] + this.segmentWidths[trackIndex]) / this.scale - imgWidth) < 128 && q + imgWidth >= 0);
                    int yTmp;
                    if (img != null) {
                        yTmp = img.getHeight() - imgAlt.getHeight();
                    } else {
                        yTmp = yPositions[trackIndex + 1] - (yPositions[trackIndex] + imgAlt.getHeight());
                    }
                    if (cond) {
                        g.drawImage(imgAlt, q, yPositions[trackIndex] + yTmp, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    public static Contestant createForType(int kind) {
        Contestant contestant = null;
        // Kinds outside 0 to 3 return null.
        switch (kind) {
            case 0:
                contestant = new FishingGame(kind);
                break;
            case 1:
                contestant = new Jumper(kind);
                break;
            case 2:
                contestant = new Swimmer(kind);
                break;
            case 3:
                contestant = new GameScreen(kind);
                break;
        }
        return contestant;
    }

    public static void loadAssets() {
        // Must run before paint, paintPanel, paintMode or launch, which read these statics. The
        // offsets centre each 19 by 20 mode frame on its point and draw the projectile 8 pixels
        // above its position.
        sineTable = GameMenu.loadBytes(65536);
        panelImage = GameMenu.loadImage(458759);
        digitImage = GameMenu.loadImage(458760);
        panelDigits = GameMenu.createSheet(458761, 27, 5, 3);
        markImage = GameMenu.loadImage(131073);
        modeSheet = GameMenu.createSheet(131072, 19, 20, 3);
        modeSheet.offsetX = -9;
        modeSheet.offsetY = -10;
        projectileSheet = GameMenu.createSheet(131075, 14, 16, 0);
        projectileSheet.offsetX = 0;
        projectileSheet.offsetY = -8;
        hitImage = GameMenu.loadImage(131074);
    }

    public final void playSuccessCue() {
        Sound.handleCommand(3, GameData.successCues[this.type]);
    }

    public static void silenceCue(int dummy) {
        Sound.handleCommand(3, -1);
    }

    public final int findBreakpoint(int score) {
        int i;
        // Counts leading thresholds the score is below, capped at 3: breakpoints {100, 50, 20}
        // with score 60 give 1.
        for (i = 0; i < 3 && score < this.breakpoints[i]; i++) {
        }
        return i;
    }

    public final int findTopSlot() {
        int slot;
        // First slot the current score reaches, so ties rank above older entries: {90, 70, 50}
        // with 70 gives 1, and a score below all of them gives -1.
        for (slot = 0; slot < this.topScores.length && this.score < this.topScores[slot]; slot++) {
        }
        if (slot == this.topScores.length) {
            slot = -1;
        }
        return slot;
    }

    public final int insertScore(String name) {
        int slot;
        if ((slot = findTopSlot()) >= 0) {
            int i = this.topScores.length;
            // Lower entries move down one and the last is dropped. bestScore uses >=, so matching
            // it still sets newRecord.
            while (--i > slot) {
                this.topScores[i] = this.topScores[i - 1];
                this.topNames[i] = this.topNames[i - 1];
            }
            this.topScores[slot] = this.score;
            this.topNames[slot] = name;
        }
        if (this.score >= this.bestScore) {
            this.bestScore = this.score;
            this.lastName = name;
            this.newRecord = true;
        }
        return slot;
    }

    public static int sine(int angle) {
        // Quarter-wave lookup for whole degrees 0 to 359: the table holds the first quadrant, 90
        // to 179 read it mirrored (90 reads index 89, 179 reads index 0), and 180 to 359 negate.
        if (angle < 90) {
            return sineTable[angle];
        }
        if (angle < 180) {
            return sineTable[180 - (angle + 1)];
        }
        if (angle < 270) {
            return -sineTable[angle - 180];
        }
        return -sineTable[360 - (angle + 1)];
    }

    public final int cosine(int angle) {
        angle += 90;
        // Wraps only once, so angle must also be 0 to 359.
        if (angle >= 360) {
            angle -= 360;
        }
        return sine(angle);
    }

    public final boolean canAct(int key) {
        if (this.inputLock > 0) {
            return false;
        }
        // Consumes the press through GameState, unlike isKeyHeld, which reads the mask gathered
        // this update.
        return GameState.consumeKeyPress(key);
    }

    public final boolean isKeyHeld(int mask) {
        if (this.inputLock > 0) {
            return false;
        }
        if ((this.inputMask & mask) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Called each update while the projectile is active; it must set drawOffsetX and drawOffsetY,
     * which update uses to retire the projectile and paint uses to place the hit flash.
     */
    public abstract void placeOnScreen(MovingSprite ball);

    /**
     * Called by drawSegments for every tile drawn, with its pixel x and the row's wrap count plus
     * the tile's position in the row.
     */
    public abstract void paintTile(Graphics g, int segmentIndex, int x, int y, int wrapCount);

    /**
     * Called after a row's tiles and before its alt image.
     */
    public abstract void paintOverlay(Graphics g, int segmentIndex);

    /**
     * Drawn first by paint, under the hit flash and message.
     */
    public abstract void paintExtras(Graphics g);

    public abstract void onReset();

    /**
     * Runs at the end of each update until the end remark sets ready.
     */
    public abstract void updatePlay();

    public abstract void releaseImages();

    public abstract void loadImages();

    public abstract void finishScore();

    public abstract String getLabel();

    public abstract int getLinePoints();
}
