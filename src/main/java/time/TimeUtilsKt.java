/*
 * Holds warmUp, whose only effect is loading and initializing this class.
 */
package time;

public final class TimeUtilsKt
{
    public static void warmUp()
    {
        // intentionally empty
    }

}
