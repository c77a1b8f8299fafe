/**
 * Animation frame lists, sheet sizes, image resource ids, weights, speeds and offsets read by the
 * four events and Contestant. A resource id is pak number << 16 | entry; the art they point at is
 * blank. Frame lists that the events compare by identity are separate arrays.
 */
public interface Config {
    // Contestant: the shared projectile sheet, the score digits (glyph 10 is the separator) and the
    // rise of the mode label.
    public static final byte[] projectileLaunchAnim = {0, 1};
    public static final byte[] projectileHitAnim = {2, 3};
    /**
     * projectileBounceAnim holds the two hit frames in reverse order.
     */
    public static final byte[] projectileBounceAnim = {3, 2};
    public static final int[] digitWidths = {4, 3, 4, 4, 4, 4, 4, 4, 4, 4, 2};
    /**
     * Each offset is the sum of the widths before it, so the glyphs sit side by side in one strip:
     * glyph 2 starts at 4 + 3 = 7, and the separator starts at 35 + 4 = 39 and ends at 41.
     */
    public static final int[] digitOffsets = {0, 4, 7, 11, 15, 19, 23, 27, 31, 35, 39};
    public static final int[] rowOffsets = {0, 1, 2, 3, 4, 6, 8};

    // FishingGame: the player's frames are 0 to 7, each with an overlay frame of the sprite strip.
    public static final byte[] READY_ANIMATION = {0};
    public static final byte[] START_ANIMATION = {0, 1, 2};
    public static final byte[] RUN_ANIMATION = {2, 3, 4, 5};
    /**
     * SHIFT_BACK_ANIMATION ends on frame 7, where ARRIVE_NEAR_ANIMATION starts.
     * SHIFT_FORWARD_ANIMATION ends on 6, where ARRIVE_FAR_ANIMATION starts.
     */
    public static final byte[] SHIFT_BACK_ANIMATION = {2, 3, 6, 6, 7};
    public static final byte[] SHIFT_FORWARD_ANIMATION = {2, 3, 7, 7, 6};
    public static final byte[] ARRIVE_FAR_ANIMATION = {6, 2};
    public static final byte[] ARRIVE_NEAR_ANIMATION = {7, 2};
    public static final byte[] HIT_ANIMATION = {1, 6, 7};
    public static final byte[] RECOVER_ANIMATION = {1, 2};
    public static final byte[] STOP_ANIMATION = {1, 0};
    /**
     * Indexed by the player's frame, this gives the overlay frame that picks from the two offset
     * arrays below. Player frame 5 maps to overlay 1, which is drawn at (-16, -11).
     */
    public static final byte[] OVERLAY_FRAMES = {0, 0, 1, 1, 1, 1, 2, 2};
    public static final int[] OVERLAY_OFFSET_X = {-17, -16, -15};
    public static final int[] OVERLAY_OFFSET_Y = {-12, -11, -13};
    /**
     * The TARGET_ arrays share one index, so entry 3 runs frames 0 to 2 of a 50 by 28 frame.
     */
    public static final byte[][] TARGET_ANIMATIONS = {{0}, {0, 1}, {0, 1}, {0, 1, 2}};
    public static final int[] TARGET_FRAME_WIDTHS = {8, 40, 36, 50};
    public static final int[] TARGET_FRAME_HEIGHTS = {20, 34, 22, 28};
    public static final int[] TARGET_OFFSET_X = {2, 20, 18, 25};
    /**
     * Each Y offset is its frame height less 2; for example, 34 - 2 = 32.
     */
    public static final int[] TARGET_OFFSET_Y = {18, 32, 20, 26};
    /**
     * These ids are in pak 3, and 0x30000 is 3 << 16 | 0, so they are entries 0 to 3.
     * ICON_IMAGE_IDS carry on with entries 4 to 9.
     */
    public static final int[] FRAME_IDS = {0x30000, 0x30001, 0x30002, 0x30003};
    public static final int[] SEGMENT_LENGTHS = {0, 20, 0, 10};
    public static final int[] SCROLL_LAYERS = {2, 8, 16, 16};
    public static final byte[] ICON_ANIMATION = {0, 1};
    /**
     * There are six icon kinds, and the ICON_ arrays all share this index.
     */
    public static final int[] ICON_IMAGE_IDS = {0x30004, 0x30005, 0x30006, 0x30007, 0x30008, 0x30009};
    public static final int[] ICON_FRAME_WIDTHS = {0, 12, 12, 16, 16, 10};
    public static final int[] ICON_SPEEDS = {0, 0, -1, -1, -2, 0};
    /**
     * The icon weights add up to 11, and kind 1 has weight 0.
     */
    public static final int[] ICON_WEIGHTS = {2, 0, 3, 3, 1, 2};

    // Jumper.
    public static final byte[] idleAnim = {0, 1};
    public static final byte[] runAnim = {2, 3, 4, 5};
    public static final byte[] takeoffAnim = {6, 7};
    public static final byte[] flightAnim = {8, 9};
    public static final byte[] bounceLeftAnim = {10, 11};
    public static final byte[] bounceRightAnim = {12, 13};
    public static final byte[] landAnim = {14};
    /**
     * exitAnim repeats the first two frames of runAnim in an array of its own.
     */
    public static final byte[] exitAnim = {2, 3};
    public static final byte[] splashAnim = {0, 1, 2, 3};
    /**
     * ballAnim holds the same frames as splashAnim but is a distinct array, so an identity
     * comparison tells the two apart.
     */
    public static final byte[] ballAnim = {0, 1, 2, 3};
    public static final byte[] ball2Anim = {0, 1};
    public static final byte[] groundAnim = {0, 1, 2};
    public static final byte[] shadowAnim = {0, 1};
    public static final byte[] bannerAnim = {0, 1, 2};

    // Swimmer: each of the nine moves runs at most three frames, timed by its levelPhases row.
    public static final byte[] leftAnim = {2, 3};
    public static final byte[] rightAnim = {4, 5};
    public static final byte[] slideAnim = {0, 1};
    public static final byte[] flashAnim = {2, 3, 2};
    public static final byte[][] randomAnims = {{0, 1}, {1, 0}, {0, 2}};
    /**
     * Row k is {6 + 2k, 7 + 2k, 6 + 2k}; row 4 is {14, 15, 14}. Each row ends on the frame it
     * starts with.
     */
    public static final byte[][] setAnimations = {
            {6, 7, 6}, {8, 9, 8}, {10, 11, 10}, {12, 13, 12}, {14, 15, 14},
            {16, 17, 16}, {18, 19, 18}, {20, 21, 20}, {22, 23, 22}
    };

    // GameScreen.
    public static final byte[] animReady = {0};
    public static final byte[] animPushOff = {1, 2, 3};
    public static final byte[] animStrideA = {4, 5};
    public static final byte[] animStrideAEnd = {6};
    public static final byte[] animStrideB = {7, 8};
    public static final byte[] animStrideBEnd = {9};
    /**
     * animFinish ends on frame 0, which is the single frame of animReady.
     */
    public static final byte[] animFinish = {10, 11, 0};
    public static final byte[] animCrouch = {12};
    public static final byte[] animRise = {13};
    public static final byte[] animFall = {14, 15};
    /**
     * animLand and animCrash both end on frame 12, the frame animCrouch shows.
     */
    public static final byte[] animLand = {16, 12};
    public static final byte[] animHit = {17, 18};
    public static final byte[] animHitFall = {19};
    public static final byte[] animCrash = {20, 21, 12};
    /**
     * These are entries 2 to 5 of pak 4. obstacleSheetIds carry on from entry 6 up to entry 0x10,
     * which is 16.
     */
    public static final int[] frameIds = {0x40002, 0x40003, 0x40004, 0x40005};
    /**
     * segmentRates holds the same values as SCROLL_LAYERS but is a separate array.
     */
    public static final int[] segmentRates = {2, 8, 16, 16};
    public static final byte[][] laneAnimations = {{0, 1}, {0, 1, 2}, {0}, {0, 1}};
    public static final int[] laneDrawOffsets = {0, 2, 4, 6};
    public static final int[] laneEffectWidths = {23, 34, 22, 20};
    public static final int[] laneEffectHeights = {24, 18, 22, 26};
    /**
     * The eleven obstacle arrays share one index. Entry 5 is a 16 by 14 obstacle with three
     * frames, speed -1 and weight 1.
     */
    public static final byte[][] obstacleAnimations = {
            {0}, {0}, {0, 1}, {0, 1}, {0}, {0, 1, 2}, {0}, {0}, {0, 1}, {0}, {0}
    };
    public static final int[] obstacleSheetIds = {
            0x40006, 0x40007, 0x40008, 0x40009, 0x4000a, 0x4000b, 0x4000c, 0x4000d, 0x4000e, 0x4000f,
            0x40010
    };
    public static final int[] obstacleWidths = {8, 10, 12, 12, 14, 16, 9, 9, 20, 22, 24};
    public static final int[] obstacleHeights = {6, 8, 10, 10, 12, 14, 8, 8, 16, 18, 20};
    /**
     * Each count is its animation's length less one: {0, 1, 2} gives 2, and {0} gives 0.
     */
    public static final int[] obstacleFrameCounts = {0, 0, 1, 1, 0, 2, 0, 0, 1, 0, 0};
    public static final int[] obstacleSpeeds = {0, 0, 0, -1, 0, -1, 0, 0, -1, 0, 0};
    /**
     * The obstacle weights add up to 33.
     */
    public static final int[] obstacleWeights = {6, 4, 3, 3, 2, 1, 5, 5, 2, 1, 1};
    /**
     * This is an eight-step cycle that rises from 0 to 2, falls to -2 and comes back, summing to 0
     * over the cycle.
     */
    public static final int[] arrowBounce = {0, 1, 2, 1, 0, -1, -2, -1};
}
