/*
 * Gathers fixed tuning values: a 300 ms window, four ALPHA factors of 0.5, three DECAY factors,
 * level and phase numbers, a -1 sentinel, a -3 offset and a retry limit of 15.
 */
package tuning;

public class TuningConstants
{
    public static final long WINDOW_MS = 300;

    public static final float ALPHA_A = 0.5f;
    public static final float ALPHA_B = 0.5f;
    public static final float ALPHA_C = 0.5f;
    public static final float ALPHA_D = 0.5f;

    public static final float DECAY_HIGH = 0.9074f;
    public static final float DECAY_MID = 0.8795f;
    public static final float DECAY_LOW = 0.9400f;

    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_ALT_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 2;
    public static final int SENTINEL_NONE = -1;

    
    /**
     * Constants that share a number, such as PHASE_ONE and PHASE_START, compare equal, so code
     * cannot tell them apart by value.
     */
    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;

    public static final int PHASE_ZERO = 0;
    public static final int PHASE_START = 1;

    public static final int OFFSET_NEGATIVE = -3;

    public static final int RETRY_LIMIT = 15;
}
