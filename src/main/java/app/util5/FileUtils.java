/*
 * Static file and stream helpers. They cover null-tolerant closing of cursors, streams, readers
 * and HTTP responses, file copy, recursive delete, a file's SHA-1, and extension lookup with its
 * mapping to a Bitmap compression format. They also read a raw resource as text, create a .nomedia
 * marker and zip files. zipFiles relies on closeOutputStream for cleanup and getImageExtension
 * builds on getFileExtension; the rest stand alone.
 */
package app.util5;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Response;

public class FileUtils {

    /**
     * Chunk size for copyFile only; computeSha1 and zipFiles use their own 4096- and 2048-byte
     * buffers.
     */
    public static final int BUFFER_SIZE = 1024;
    public static final String[] imageExtensions = new String[]{"jpg", "png", "bmp", "gif", "webp"};

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void closeStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Flush and close sit in separate try blocks, so a failing flush still lets close run; every
     * exception is swallowed.
     */
    public static void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.flush();
            } catch (Exception ignored) {
            }
            try {
                os.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeReader(Reader os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * OkHttp's Response.close throws when there is no body, which this check avoids.
     */
    public static void closeResponse(Response os) {
        if (os == null || os.body() == null) {
            return;
        }
        os.close();
    }

    public static void copyFile(File source, File dest) throws IOException {
        // Copying a file onto itself returns early, because opening the FileOutputStream would
        // truncate the source before it is read.
        if (source.getAbsolutePath().equals(dest.getAbsolutePath())) {
            return;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            while ((length = is.read(buffer)) >= 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Acts only on directories, so a plain file passed in is not deleted. Children go first
     * because File.delete fails on a non-empty directory; failures are ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else {
                        deleteRecursively(file);
                    }
                }
            }
            dir.delete();
        }
    }

    /**
     * Reads in 4 KB chunks and returns the raw 20-byte digest, not hex.
     */
    public static byte[] computeSha1(String path) throws NoSuchAlgorithmException, IOException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
        File mediaFile = new File(path);
        FileInputStream fis = new FileInputStream(mediaFile);
        byte[] buffer = new byte[4096];
        int b;
        while ((b = fis.read(buffer)) != -1) {
            sha1.update(buffer, 0, b);
        }
        fis.close();
        return sha1.digest();
    }

    public static String getFileExtension(String filePath) {
        // A dot at index 0 counts as no extension: ".nomedia" gives "", while "photo.JPG" gives
        // "JPG" with its case kept.
        int extAt = filePath.lastIndexOf('.');
        if (extAt > 0) {
            return filePath.substring(extAt + 1);
        }
        return "";
    }

    /**
     * Case-sensitive: only "png" gives PNG; "PNG" and anything else give JPEG.
     */
    public static Bitmap.CompressFormat getCompressFormat(String extension) {
        if (extension.equals("png")) {
            return Bitmap.CompressFormat.PNG;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    public static String getImageExtension(String uri) {
        String extension = getFileExtension(uri);
        // Lowercases before comparing, so "a.PNG" gives "png"; any other or missing extension
        // gives "jpg".
        if (extension != null && extension != "" && extension.toLowerCase().equals("png")) return "png";
        return "jpg";
    }

    /**
     * Negative ids give null. Lines are joined without separators, so lines "a" and "b" read as
     * "ab". On an IOException the text read so far is returned.
     */
    public static String readRawResource(Resources resources, int resId) {
        if (resId < 0) {
            return null;
        }
        final InputStream inputStream = resources.openRawResource(resId);
        final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String nextLine;
        final StringBuilder body = new StringBuilder();
        try {
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
            }
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    public static void createNoMediaFile(File dirOfFile) {
        File noMedia = new File(dirOfFile, ".nomedia");
        // If a directory has that name, createNewFile just returns false.
        if (!noMedia.exists() || !noMedia.isFile()) {
            try {
                noMedia.createNewFile();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Matches the whole argument against the list ignoring case, so it takes a bare extension:
     * "PNG" is true, "a.png" is false.
     */
    public static boolean isImageFile(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (String imgExt : imageExtensions) {
            if (imgExt.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each plain file becomes a top-level entry. A directory adds its direct children as
     * "dir/child" entries, and a nested directory fails to open as a stream, making the result
     * false.
     */
    public static boolean zipFiles(List<File> fileList, String outputFile) {
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
            byte[] data = new byte[2048];
            for (File file : fileList) {
                if (file.isDirectory()) {
                    for (File subFile : file.listFiles()) {
                        ZipEntry entry = new ZipEntry(file.getName() + "/" + subFile.getName());
                        zipOutputStream.putNextEntry(entry);
                        FileInputStream fiStream = new FileInputStream(subFile);
                        BufferedInputStream biStream = new BufferedInputStream(fiStream, 2048);
                        int count;
                        while ((count = biStream.read(data, 0, 2048)) != -1) {
                            zipOutputStream.write(data, 0, count);
                        }
                        biStream.close();
                    }
                } else {
                    FileInputStream fiStream = new FileInputStream(file);
                    BufferedInputStream biStream = new BufferedInputStream(fiStream, 2048);
                    ZipEntry entry = new ZipEntry(file.getName());
                    zipOutputStream.putNextEntry(entry);
                    int count;
                    while ((count = biStream.read(data, 0, 2048)) != -1) {
                        zipOutputStream.write(data, 0, count);
                    }
                    biStream.close();
                }
            }
            // Closing here writes the archive's end records, so a failure to finish reports false;
            // the finally close then has nothing left to do.
            zipOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeOutputStream(zipOutputStream);
        }
    }
}
