package app.font;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.IntRange;

import java.util.Arrays;

/**
 * Pairs a Paint with a ColorStateList. The paint's color changes only through updateState.
 */
public class TintedPaint<T extends Paint>
{
  public final T paint;

  /**
   * The state set used to resolve colors; {@code null} until {@link #updateState(int[])} is called.
   * A stateful {@link #colorList} is applied to the paint only by a call to {@link #updateState(int[])}.
   */
  public int[] stateSet = null;
  public ColorStateList colorList = null;

  public TintedPaint(T paint)
  {
    this.paint = paint;
    // The paint starts fully opaque, replacing whatever alpha it had when passed in.
    paint.setAlpha(255);
  }

  /**
   * Stores the state set and applies the color resolved for it to the paint.
   * @param stateSet State array.
   * @return {@code true} if effective color changed, {@code false} otherwise.
   */
  public boolean updateState(final int[] stateSet)
  {
    // Kept by reference, so later changes to this array by the caller alter resolveColor results.
    this.stateSet = stateSet;
    final int color = computeColor();
    final int oldColor = paint.getColor();
    // Paint.setColor also replaces alpha, so any value from setAlpha is overwritten by the
    // resolved color's alpha.
    paint.setColor(color);
    // Compares full ARGB values, so a change in alpha alone returns true.
    return color != oldColor;
  }

  public int getAlpha()
  {
    return paint.getAlpha();
  }

  /**
   * Return the color for the current state.
   * If no color list is set, returns {@link Color#TRANSPARENT}.
   *
   * @return The color for the current state.
   */
  public int computeColor()
  {
    // color state list may be null
    return resolveColor(colorList != null ? colorList.getDefaultColor() : Color.TRANSPARENT);
  }

  /**
   * Returns the color of {@link #colorList} for the current state set,
   * or the given color if no color list is set.
   *
   * @param defaultColor A default color for fallback.
   * @return The resolved color.
   */
  public final int resolveColor(int defaultColor)
  {
    return colorList != null ? colorList.getColorForState(stateSet, defaultColor) : defaultColor;
  }

  public ColorStateList getColorList()
  {
    return colorList;
  }

  public T getPaint()
  {
    return paint;
  }

  public boolean isStateful()
  {
    return colorList != null && colorList.isStateful();
  }

  public void setAlpha(@IntRange(from = 0, to = 255) final int alpha)
  {
    if (paint.getAlpha() != alpha)
      paint.setAlpha(alpha);
  }

  /**
   * Sets the state color list; with {@code null}, {@link #computeColor()} yields {@link Color#TRANSPARENT}.
   * @param colors State color set, or {@code null}.
   */
  public void setColorList(ColorStateList colors)
  {
    this.colorList = colors;
  }

  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder();
    // toHexString drops leading zeros, so transparent prints as "color=#0".
    b.append("color=#")
      .append(Integer.toHexString(paint.getColor()))
      .append(", state=")
      .append(stateSet != null ? Arrays.toString(stateSet) : "null")
      .append(", colorList=").append(colorList);
    return b.toString();
  }
}
