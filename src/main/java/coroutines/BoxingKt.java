/*
 * Static helpers that wrap each primitive in its wrapper type. boxBoolean and boxByte use valueOf,
 * which returns cached instances. The other six construct a new wrapper on every call, so two of
 * their results for equal values differ under == but match under equals.
 */
package coroutines;

import kotlin.internal.InlineOnly;
import kotlin.SinceKotlin;

import androidx.annotation.NonNull;

public final class BoxingKt {
  @InlineOnly
  @SinceKotlin(
      version = "1.3"
  )
  @NonNull
  public static final Boolean boxBoolean(boolean value) {
    // Boolean.valueOf returns Boolean.TRUE or Boolean.FALSE, so every result is one of two shared
    // objects.
    return Boolean.valueOf(value);
  }

  @InlineOnly
  @SinceKotlin(
      version = "1.3"
  )
  @NonNull
  public static final Byte boxByte(byte value) {
    return Byte.valueOf(value);
  }

  @InlineOnly
  @SinceKotlin(
      version = "1.3"
  )
  @NonNull
  public static final Character boxChar(char value) {
    return new Character(value);
  }

  @InlineOnly
  @SinceKotlin(
      version = "1.3"
  )
  @NonNull
  public static final Double boxDouble(double value) {
    return new Double(value);
  }

  @InlineOnly
  @SinceKotlin(
      version = "1.3"
  )
  @NonNull
  public static final Float boxFloat(float value) {
    return new Float(value);
  }

  @InlineOnly
  @SinceKotlin(
      version = "1.3"
  )
  @NonNull
  public static final Integer boxInt(int value) {
    return new Integer(value);
  }

  @InlineOnly
  @SinceKotlin(
      version = "1.3"
  )
  @NonNull
  public static final Long boxLong(long value) {
    return new Long(value);
  }

  @InlineOnly
  @SinceKotlin(
      version = "1.3"
  )
  @NonNull
  public static final Short boxShort(short value) {
    return new Short(value);
  }
}
