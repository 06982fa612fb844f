package time;

/**
 * Common base of the time sources.
 */
public abstract class BaseTimeSource {
}
