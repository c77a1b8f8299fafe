/**
 * Tables indexed by contestant type 0 to 3 unless the length says otherwise.
 */
public interface GameTables extends Config {
    /**
     * Contestant reads this as its fixed-point scale, so screen pixels times this give scaled
     * units.
     */
    public static final int[] ROW_HEIGHTS = {11, 11, 11, 11};
    /**
     * Contestant reads this as its baseSpeed.
     */
    public static final int[] ROW_SPEEDS = {11, 16, 11, 11};
    /**
     * Contestant copies this into its text colour index when a timed event fires.
     */
    public static final int[] LANE_X = {35, 70, 55, 55};
    public static final int[] TEXT_COLORS = {0x37, 0x37, 0x37, 0x37};

    public static final int[] ICON_X = {86, 0x18, 82};
    public static final int[] ICON_Y = {13, 19, 33};
    public static final int[] BUTTON_X = {52, 0, 70, 93, 115};
    /**
     * Each row holds three values.
     */
    public static final int[][] BONUS_TABLE = {
            {45, 2, 3},
            {100, 0, 6},
            {145, 0, 5},
            {190, 1, 2}
    };

    public static final int[] OFFSETS = {0, 19, 70, 118};
    public static final int[] PALETTE = {-5987164, -8931043, -9802891, -8931043, -8931043};
    public static final int[] STEP_POINTS = {9, 46, 81, 124, 128};
    public static final int[] SPAWN_WEIGHTS = {29, 24, 37, 4, 32};
    public static final int[] DURATIONS = {2, 6, 5, 5, 5, 20, 6, 0, 0, 6, 6};
    public static final int[] DELAYS = {0, 0, 15, 15, 15, 0, 0, 20, 20, 6, 6};
    public static final int[] GAP_POINTS = {7, 42, 91, 114};
    public static final int[] COLORS = {-8468755, -9802891, -5660520};
    public static final int[] MARKERS = {0, 73, 128};
    public static final int[] LEVEL_STEPS = {8, 41, 32};
    public static final int[] COUNTS = {107, 22, 30, 10, 29, 23};
}
