/*
 * Converts between rotation angles in degrees and EXIF orientation constants. Angles other than 0,
 * 90, 180 or 270 map to ORIENTATION_NORMAL, and mirrored EXIF values map back to 0 degrees.
 */
package app.util5;

import android.media.ExifInterface;

/**
 * Static utilities for manipulating the value of object orientation angles, specified in degrees.
 */
public final class OrientationUtils {
  /** The value of an invalid orientation angle. */
  public static final int INVALID_ORIENTATION = -1;
  /** The maximum allowable orientation value. */
  public static final int MAX_VALUE = Integer.MAX_VALUE; // 21亿

  public static int floatDegreesToExifOrientation(float rotationDegrees) {
    // The tolerance comes from BitmapUtils.floatEquals. Near 90 a float's spacing exceeds 1e-7, so
    // in practice only exact values match, and 45f falls through to normal.
    if (BitmapUtils.floatEquals(rotationDegrees, 0f)) {
      return ExifInterface.ORIENTATION_NORMAL;
    } else if (BitmapUtils.floatEquals(rotationDegrees, 90f)) {
      return ExifInterface.ORIENTATION_ROTATE_90;
    } else if (BitmapUtils.floatEquals(rotationDegrees, 180f)) {
      return ExifInterface.ORIENTATION_ROTATE_180;
    } else if (BitmapUtils.floatEquals(rotationDegrees, 270f)) {
      return ExifInterface.ORIENTATION_ROTATE_270;
    } else {
      return ExifInterface.ORIENTATION_NORMAL;
    }
  }

  public static int degreesToExifOrientation(int rotationDegrees) {
    // Shift negative angles into the positive range.
    int normalizedRotationDegrees = (rotationDegrees + 360) % 360;
    if (normalizedRotationDegrees == 0) {
      return ExifInterface.ORIENTATION_NORMAL;
    } else if (normalizedRotationDegrees == 90) {
      return ExifInterface.ORIENTATION_ROTATE_90;
    } else if (normalizedRotationDegrees == 180) {
      return ExifInterface.ORIENTATION_ROTATE_180;
    } else if (normalizedRotationDegrees == 270) {
      return ExifInterface.ORIENTATION_ROTATE_270;
    } else {
      return ExifInterface.ORIENTATION_NORMAL;
    }
  }

  /**
   * Covers the three rotations; any other value, including undefined or flipped orientations,
   * gives 0.
   */
  public static float exifOrientationToDegrees(int exifOrientation) {
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return 90f;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return 180f;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
      return 270f;
    } else {
      return 0f;
    }
  }
}
