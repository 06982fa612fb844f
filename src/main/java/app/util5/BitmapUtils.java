/*
 * Bitmap helpers built on android.graphics: decode an image from a file path, scale it so the
 * longer side reaches a target, and rotate it by a given angle or by the image file's EXIF
 * orientation. It can also center-crop or letterbox to a target size, and mask an image into a
 * circle. The rotate, EXIF-rotate and crop-and-scale paths recycle the input or an intermediate
 * bitmap when the platform returns a new one, so callers must use only the returned bitmap
 * afterwards. rotateBitmapByExif gets its angle from readExifRotation. The file also holds
 * tolerance comparisons for doubles and floats and a generic array search.
 */
package app.util5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;

/**
 * Provides utilities for loading bitmaps.
 */
public class BitmapUtils {
  /**
   * Absolute tolerance used by doubleEquals; a difference of exactly 1e-7 still counts as equal
   * because the comparison is inclusive.
   */
  public static final double EPSILON = 1e-7;
  public static final float EPSILON_FLOAT = 1e-7f;

  public static boolean doubleEquals(double a, double b) {
    return Math.abs(a - b) <= EPSILON;
  }

  public static boolean floatEquals(float a, float b) {
    return Math.abs(a - b) <= EPSILON_FLOAT;
  }

  /**
   * Draws into circle, which must be a mutable bitmap at least as large as the shorter side of
   * bitmap. Only the top-left square of the source is used: a 300x200 source gives a 200x200
   * square and a circle of radius 100.
   */
  public static void drawCircleCrop(Bitmap bitmap, Bitmap circle) {
    // Draw a circle on the target, then draw the source into it with SRC_IN.
    try {
      Canvas canvas = new Canvas(circle);
      Paint circlePaint = new Paint();
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int rectWidth = (width >= height) ? height : width;
      Rect rect = new Rect(0, 0, rectWidth, rectWidth);
      RectF rectF = new RectF(rect);
      circlePaint.setAntiAlias(true);
      canvas.drawARGB(0, 0, 0, 0);
      circlePaint.setColor(0xff424242);
      // A rounded rect whose corner radius is half its side is a full circle; the integer halving
      // happens before the value is widened to float.
      canvas.drawRoundRect(rectF, rectWidth / 2, rectWidth / 2, circlePaint);
      // SRC_IN keeps source pixels only where the circle was painted, so nothing outside the
      // circle is taken from the source.
      circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, circlePaint);
    } catch (OutOfMemoryError e) {
    }
  }

  /**
   * Returns null for a null path or a missing file; otherwise it returns whatever
   * BitmapFactory.decodeFile gives, which is null for a file it cannot decode.
   */
  public static Bitmap loadBitmap(final String imagePath) {
    if (null == imagePath) {
      return null;
    }
    File imageFile = new File(imagePath);
    if (imageFile.exists()) {
      return BitmapFactory.decodeFile(imagePath);
    }
    return null;
  }

  /**
   * Linear search using array[i].equals(what), so the element's equals method decides a match;
   * returns the first matching index or -1.
   */
  public static <T> int indexOf(T[] array, T what) {
    int i = 0;
    while (i < array.length) {
      if (array[i].equals(what)) {
        return i;
      }
      i++;
    }
    return -1;
  }

  /**
   * Recycles only a non-null bitmap that is not yet recycled, so repeated calls on the same bitmap
   * have no further effect.
   */
  public static void recycleBitmap(Bitmap bitmap) {
    if (null != bitmap) {
      if (!bitmap.isRecycled()) {
        bitmap.recycle();
      }
    }
  }

  /**
   * Scales uniformly so the longer side becomes maxLength, enlarging as well as shrinking: 800x600
   * with maxLength 400 gives scale 0.5 and 400x300. A square uses its height. The input is not
   * recycled.
   */
  public static Bitmap scaleBitmap(Bitmap bitmap, int maxLength) {
    if (null == bitmap) {
      return null;
    }
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    Matrix matrix = new Matrix();
    if (w > h) {
      float scal = (float) maxLength / w;
      matrix.postScale(scal, scal);
    } else {
      float scal = (float) maxLength / h;
      matrix.postScale(scal, scal);
    }
    return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
  }

  public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegrees) {
    // Java's % keeps the sign, so -90 stays -90 and rotates the other way, while 360 or 720 become
    // 0 and return the input unchanged.
    rotationDegrees = rotationDegrees % 360;
    if (0 == rotationDegrees || null == bitmap) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.setRotate(rotationDegrees, (float) bitmap.getWidth() / 2f, (float) bitmap.getHeight() / 2f);
    try {
      Bitmap rotatedBitmap =
          Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      // createBitmap can return the same object, and only a distinct result lets the input be
      // recycled; after that the caller must drop its reference to the input.
      if (bitmap != rotatedBitmap) {
        bitmap.recycle();
        bitmap = rotatedBitmap;
      }
      return bitmap;
    } catch (OutOfMemoryError ex) {
      // On OutOfMemoryError the original, unrotated bitmap is returned.
      return bitmap;
    }
  }

  public static Bitmap rotateBitmapByExif(Bitmap bitmap, String imagePath) {
    Bitmap resizedBitmap = bitmap;
    Matrix matrix = new Matrix();
    // readExifRotation yields only 0, 90, 180 or 270, so a new bitmap is built only for a rotated
    // orientation tag.
    int rotate = readExifRotation(imagePath);
    if (rotate > 0) {
      matrix.postRotate(rotate);
      resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      if (null == resizedBitmap) {
        return bitmap;
      } else {
        if (bitmap != resizedBitmap) {
          bitmap.recycle();
        }
        bitmap = resizedBitmap;
      }
    }
    return bitmap;
  }

  /**
   * Produces a desiredWidth by desiredHeight bitmap. When fullfill is false and the input is
   * smaller in either dimension, the input is center-cropped without scaling and centered on a new
   * canvas. Otherwise the input is scaled to cover the target and then center-cropped. When
   * scaling happens, the passed matrix is overwritten with the scale.
   */
  public static Bitmap cropAndScale(Matrix matrix, Bitmap input,
                                    int desiredWidth, int desiredHeight, boolean fullfill) {
    Bitmap resizedBitmap = null;
    Matrix scaleMatrix = matrix;
    float scaleX = 0;
    float scaleY = 0;

    /** 返回值为负数表示空间足够。
     *  比如空余空间为100，用水中心填充的话两边各50，经过Math.max就是0.
     */
    int marginWidth = input.getWidth() - desiredWidth;
    int marginHeight = input.getHeight() - desiredHeight;

    if (!fullfill && (marginWidth < 0 || marginHeight < 0)) {
      //新的可编辑的bitmap
      resizedBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(resizedBitmap);
      // Worked case: input 200x50 and desired 100x100 give marginWidth 100 and marginHeight -50.
      // The source rect is then (50,0)-(150,50), and that 100x50 strip is drawn at
      // (0,25)-(100,75); the rest of the canvas is not drawn on.
      int marginLeft = Math.max(0, marginWidth / 2);
      int marginTop = Math.max(0, marginHeight / 2);
      int croppedWidth = Math.min(desiredWidth, input.getWidth()) + marginLeft;
      int croppedHeight = Math.min(desiredHeight, input.getHeight()) + marginTop;
      Rect originRect = new Rect(marginLeft, marginTop, croppedWidth, croppedHeight);
      int width = originRect.width();
      int height = originRect.height();
      marginLeft = (desiredWidth - width) / 2;
      marginTop = (desiredHeight - height) / 2;
      canvas.drawBitmap(input, originRect,
          new Rect(marginLeft, marginTop, desiredWidth - marginLeft, desiredHeight - marginTop), null);
      return resizedBitmap;
    }

    /** bitmap横宽比大于所需比例
     *   bitmap比所需的较扁，较宽，填充较短的高度；
     */
    if ((float) input.getWidth() / (float) input.getHeight() >
        (float) desiredWidth / (float) desiredHeight) {
      // The input is relatively wider, so its height sets the scale and the extra width is cropped
      // later. A factor from 0.9 to 1.0 inclusive skips scaling. For example, 400x200 into 100x100
      // scales by 0.5, while 210x105 gives about 0.95 and is only cropped.
      scaleY = ((float) desiredHeight) / input.getHeight();
      if (scaleY < 0.9f || scaleY > 1.0f) {
        scaleX = scaleY;
        matrix.setScale(scaleX, scaleY);
      } else {
        scaleMatrix = null;
      }
    } else {
      // The input is relatively taller or has the same ratio, so its width sets the scale, with
      // the same 0.9 to 1.0 band that skips scaling.
      scaleX = ((float) desiredWidth) / input.getWidth();
      if (scaleX < 0.9f || scaleX > 1.0f) {
        scaleY = scaleX;
        matrix.setScale(scaleX, scaleY);
      } else {
        scaleMatrix = null;
      }
    }

    /** 变成所需的比例，缩放
     */
    if (null != scaleMatrix) { // 需要缩放
      resizedBitmap = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), scaleMatrix, true);
    } else {
      resizedBitmap = input;
    }

    // 下面在进行裁剪；
    int rawMarginWidth = resizedBitmap.getWidth() - desiredWidth;
    int rawMarginHeight = resizedBitmap.getHeight() - desiredHeight;

    // 负数时不偏移
    marginWidth = Math.max(0, rawMarginWidth);
    marginHeight = Math.max(0, rawMarginHeight);

    // Cuts the desired size from the center of the scaled image: 400x200 scaled to 200x100 gives
    // an offset of (50,0).
    Bitmap correctResizeBitmap =
        Bitmap.createBitmap(resizedBitmap, marginWidth / 2, marginHeight / 2, desiredWidth, desiredHeight);
    // Only an intermediate scaled copy is recycled; the input stays with the caller.
    if (resizedBitmap != input) {
      resizedBitmap.recycle();
    }
    return correctResizeBitmap;
  }


  /**
   * Returns the clockwise angle from the EXIF orientation tag: 90, 180 or 270 for the rotate tags.
   * It returns 0 when the file cannot be opened, the tag is absent, or the tag holds any other
   * value, such as a mirrored orientation.
   */
  public static int readExifRotation(final String imgPath) {
    ExifInterface exifInterface = null;
    try {
      exifInterface = new ExifInterface(imgPath);
    } catch (Exception e) {
    }
    if (null != exifInterface) {
      int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      int degree = 0;
      if (ori == -1) {
        return degree;
      }
      switch (ori) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degree = 270;
          break;
      }
      return degree;
    }
    return 0;
  }
}
