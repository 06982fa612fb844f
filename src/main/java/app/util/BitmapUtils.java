/*
 * Converts Android bitmaps to Base64 text and moves image bytes between memory, the app's private
 * files and remote URLs. The encoding methods compress a bitmap into an in-memory buffer, recycle
 * the bitmap they compressed, then Base64-encode the bytes. The loading methods return null
 * instead of throwing when a file is missing, unreadable or not a decodable image. The two stream
 * helpers discard IOExceptions so the loaders and savers can release streams in finally blocks.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import util.common.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapUtils {

    /**
     * Log tag passed to AppLog by the loading and download methods.
     */
    public static final String TAG = "BitmapUtils";

    /**
     * Bitmap对象转基于Base64编码的字符串数据
     *
     * @param bmp
     *            Bitmap对象
     * @return 字符串结果
     */
    public static String bitmapToBase64(Bitmap bmp) {
        if (null == bmp) {
            return null;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 50.
        bmp.compress(Bitmap.CompressFormat.PNG, 50, byteOut);
        byte[] buffer = byteOut.toByteArray();
        // The caller's bitmap is recycled after encoding, so it must not be drawn or reused once
        // this returns.
        if (null != bmp && (!bmp.isRecycled())) {
            bmp.recycle();
        }
        // Base64.DEFAULT inserts line breaks into long output.
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Closes the stream if it is non-null and discards any IOException, so it can run in a finally
     * block without hiding an earlier exception.
     */
    public static void closeQuietly(InputStream is) {
        if (null != is) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Flush and close are tried separately, so a failed flush still lets close release the stream;
     * both errors are discarded.
     */
    public static void flushAndClose(OutputStream os) {
        if (null != os) {
            try {
                os.flush();
            } catch (IOException e) {
            }
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }

    public static String thumbnailToBase64(Bitmap bmp, int rate) {
        if (null == bmp) {
            return null;
        }
        // The result is always 250 by 200 pixels, which stretches images with a different aspect
        // ratio.
        bmp = Bitmap.createScaledBitmap(bmp, 250, 200, true);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // rate is the JPEG quality, expected to be in 0 to 100; lower values give shorter Base64
        // output.
        bmp.compress(Bitmap.CompressFormat.JPEG, rate, byteOut);
        byte[] buffer = byteOut.toByteArray();
        if (null != bmp && (!bmp.isRecycled())) {
            bmp.recycle();
        }
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    public static Bitmap decodeBitmapFile(Context context, File file) {
        Bitmap bmp = null;
        // Returns null when the file is absent, is a directory, or holds data BitmapFactory cannot
        // decode.
        if (file.exists() && file.isFile()) {
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bmp;
    }

    public static Bitmap decodeBitmapFromPath(Context context, String path) {
        Bitmap bmp = null;
        // path is resolved as a file name inside the app's private files directory, the same place
        // openFileOutput writes to.
        final File file = context.getFileStreamPath(path);
        if (file.isFile() && file.exists()) {
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bmp;
    }

    /**
     * 加载文件中的位图数据
     *
     * @param context
     *            Context对象
     * @param fileName
     *            位图文件的名称
     * @return Bitmap对象
     */
    public static Bitmap loadInternalBitmap(Context context, String fileName) {
        ByteArrayOutputStream bytesOut = null;
        Bitmap bitmap = null;
        try {
            // Reads the whole file into memory in 1 KB chunks before decoding, so a large file
            // costs its full size in heap.
            FileInputStream fin = context.openFileInput(fileName);
            bytesOut = new ByteArrayOutputStream();
            int count = 0;
            byte[] buf = new byte[1024];
            try {
                while ((count = fin.read(buf)) != -1) {
                    bytesOut.write(buf, 0, count);
                }
            } finally {
                BitmapUtils.flushAndClose(bytesOut);
                BitmapUtils.closeQuietly(fin);
            }
            // Closing a ByteArrayOutputStream has no effect, so its bytes are still readable after
            // the finally block.
            byte[] imageData = bytesOut.toByteArray();
            if (imageData != null) {
                // decodeByteArray returns null for data that is not an image, so the method can
                // return null without logging anything.
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            }
        } catch (FileNotFoundException e) {
            AppLog.log(TAG, "File is not found");
        } catch (IOException e) {
            AppLog.log(TAG, "Read data error");
        }
        return bitmap;
    }

    public static File saveStreamToFile(Context context, InputStream rawData, String fileName) throws IOException {
        // rawData is read to its end but not closed here; the caller still owns it.
        InputStream is = new BufferedInputStream(rawData);
        // MODE_PRIVATE replaces any existing file of that name. Read and write failures propagate
        // as IOException after the output is closed.
        OutputStream os = new BufferedOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
        int count = 0;
        byte[] buf = new byte[1024];
        try {
            while ((count = is.read(buf)) != -1) {
                os.write(buf, 0, count);
            }
            os.flush();
        } finally {
            flushAndClose(os);
        }
        // Returns the location of the file just written in private storage.
        return context.getFileStreamPath(fileName);
    }

    /**
     * 下载指定的图片，并保存到临时文件中
     *
     * @param context
     *            Context对象
     * @param uri
     *            指定图片的存放路径
     * @param fileName
     *            本地文件名的前缀
     *
     * @return 返加保存到本地的文件名
     */
    public static String downloadAndSaveImage(Context context, String uri, String fileName) {
        OutputStream out = null;
        String realFileName = null;
        try {
            URL imageUrl = new URL(uri);
            // The download stream is closed after decoding, and a failed decode returns null before
            // any file is created.
            InputStream imageIn = imageUrl.openStream();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(imageIn);
            } finally {
                BitmapUtils.closeQuietly(imageIn);
            }
            if (null == bitmap) {
                return null;
            }
            // 取URI中最后的一段拼接到文件名之后: 如 images/123.png 取 123.png
            realFileName = fileName + "_" + Uri.parse(uri).getLastPathSegment();
            try {
                out = context.openFileOutput(realFileName, Context.MODE_PRIVATE);
                // The decoded bitmap is re-encoded as PNG, so the saved file is a PNG even when
                // the download was a JPEG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (FileNotFoundException e) {
                AppLog.logException(TAG, "File is not found", e);
                realFileName = null;
            } catch (IOException e) {
                AppLog.logException(TAG, "Save file exception", e);
                realFileName = null;
            } finally {
                BitmapUtils.flushAndClose(out);
            }
        } catch (Exception ex) {
            // Catches a malformed uri, connection and read failures from openStream, and any
            // exception the save block does not catch.
            AppLog.logException(TAG, "Get data exception", ex);
        }
        // A save failure is logged and returns null. A failure before this point returns null.
        return realFileName;
    }
}
