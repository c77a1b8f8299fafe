/**
 * Constants indexed mostly by contestant type: SCALES and BASE_SPEEDS are read by Contestant's
 * constructor, MESSAGE_Y by layoutMessage and EVENT_MESSAGE_Y when the end remark fires. The
 * remaining arrays hold positions, sizes, colours and obstacle values for the individual game
 * screens. SCALES sets the fixed-point factor that row positions are divided by to get pixels.
 */
public interface GameTables extends Config {
    public static final int[] SCALES = {11, 11, 11, 11};
    public static final int[] BASE_SPEEDS = {11, 16, 11, 11};
    /**
     * Contestant centres its message panel on this y when a timed event fires.
     */
    public static final int[] EVENT_MESSAGE_Y = {35, 70, 55, 55};
    public static final int[] MESSAGE_Y = {0x37, 0x37, 0x37, 0x37};

    public static final int[] CLOUD_X = {86, 0x18, 82};
    public static final int[] CLOUD_Y = {13, 19, 33};
    public static final int[] JUMPER_ROW_Y = {52, 0, 70, 93, 115};
    public static final int[][] JUMPER_STACKS = {
            {45, 2, 3},
            {100, 0, 6},
            {145, 0, 5},
            {190, 1, 2}
    };

    public static final int[] GAME_SCREEN_ROW_Y = {0, 19, 70, 118};
    public static final int[] GAME_SCREEN_BAND_COLORS = {-5987164, -8931043, -9802891, -8931043, -8931043};
    public static final int[] GAME_SCREEN_BAND_Y = {9, 46, 81, 124, 128};
    public static final int[] GAME_SCREEN_BAND_HEIGHTS = {29, 24, 37, 4, 32};
    public static final int[] OBSTACLE_LIFTS = {2, 6, 5, 5, 5, 20, 6, 0, 0, 6, 6};
    public static final int[] OBSTACLE_LIFT_RANGES = {0, 0, 15, 15, 15, 0, 0, 20, 20, 6, 6};
    public static final int[] FISHING_ROW_Y = {7, 42, 91, 114};
    public static final int[] FISHING_BAND_COLORS = {-8468755, -9802891, -5660520};
    public static final int[] FISHING_BAND_Y = {0, 73, 128};
    public static final int[] FISHING_BAND_HEIGHTS = {8, 41, 32};
    public static final int[] FISHING_ICON_Y = {107, 22, 30, 10, 29, 23};
}
