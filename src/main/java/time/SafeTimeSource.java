/*
 * Final subclass of BaseTimeSource that adds nothing of its own.
 */
package time;

public final class SafeTimeSource extends BaseTimeSource
{

}
