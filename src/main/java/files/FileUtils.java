/*
 * Gathers static helpers for Android file work: reading and writing text, bytes, gzip data and
 * Parcels, copying streams, assets and directory trees, and creating, moving, trimming and
 * deleting paths. Most writers first create the target with its parent directories through
 * createFileWithParents or touchFile and then open a stream that truncates it. Most methods catch
 * their own failures, log them under TAG and report them as null, false or an empty string, so
 * callers check return values rather than exceptions. No state is shared between calls; every
 * method works only on its arguments.
 */
package files;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.IoUtils;

public class FileUtils {
    public static final String TAG = "FileUtils";
    public static final String PLUGIN_NAME = "std-plugin";

    /**
     * Decompresses the whole file into memory through a 10240-byte buffer and decodes it with the
     * platform default charset. Returns null when the file is null, missing or unreadable as gzip;
     * both streams are closed in finally on every path.
     */
    public static String readGzipText(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream input = null;
        try {
            if (file == null || !file.exists()) {
                return null;
            }
            input = new GZIPInputStream(new FileInputStream(file), 10240);
            byte[] bytes = new byte[10240];
            while (true) {
                int n = input.read(bytes);
                if (n < 0) {
                    return new String(out.toByteArray());
                }
                out.write(bytes, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "fatal", e);
            return null;
        } finally {
            closeQuietly(input);
            closeQuietly(out);
        }
    }

    /**
     * A file whose bytes cannot be read or unmarshalled is deleted, so a bad cache file is not
     * retried on the next call. A missing file also reaches delete, which then has nothing to
     * remove.
     */
    public static Parcel readParcelFile(File file) {
        byte[] buffer = readBytes(file);
        Parcel parcel = unmarshallParcel(buffer);
        if (parcel == null) {
            file.delete();
        }
        return parcel;
    }

    /**
     * The returned Parcel comes from Parcel.obtain and belongs to the caller. Any Throwable from
     * unmarshalling is logged and turns into null, the same result as null input.
     */
    public static Parcel unmarshallParcel(byte[] data) {
        if (data != null) {
            try {
                Parcel p = Parcel.obtain();
                p.setDataCapacity(data.length);
                p.unmarshall(data, 0, data.length);
                // Unmarshalling leaves the position at the end of the data, so it is reset to let
                // the caller read from the start.
                p.setDataPosition(0);
                return p;
            } catch (Throwable e) {
                Log.e(TAG, "fatal", e);
            }
        }
        return null;
    }

    /**
     * Returns null when the path does not exist or when reading throws; only a failing close in
     * finally escapes as IOException.
     */
    public static String readTextFile(String location) throws IOException {
        String text = null;
        File f = new File(location);
        if (!f.exists()) {
            return null;
        }
        FileReader reader = null;
        try {
            reader = new FileReader(f);
            // The buffer is sized by the length in bytes, which is at least the char count after
            // decoding. For a 6-byte UTF-8 file holding five characters, read fills 5 chars, then
            // returns -1, so the string is built from total = 5.
            char[] buffer = new char[((int) f.length())];
            int total = 0;
            int n;
            while (total < buffer.length && (n = reader.read(buffer, total, buffer.length - total)) > 0) {
                total += n;
            }
            text = new String(buffer, 0, total);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return text;
    }

    /**
     * Returns an empty string, never null, when the path is not a regular file or reading fails.
     */
    public static String readTextFileSafe(String path) {
        File file = new File(path);
        String result = "";
        if (file.isFile()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                return readStreamAsString(is);
            } catch (IOException ignored) {
            } finally {
                closeQuietly(is);
            }
        }
        return result;
    }

    /**
     * Line terminators are normalised and a newline is added after every line, so "a\r\nb" comes
     * back as "a\nb\n". The given stream is closed here once fully read; a null stream yields "".
     */
    public static final String readStreamAsString(InputStream is) throws IOException {
        StringBuilder fileData = new StringBuilder();
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while (true) {
                String readLine = reader.readLine();
                if (readLine == null) {
                    break;
                }
                fileData.append(readLine).append("\n");
            }
            is.close();
        }
        return fileData.toString();
    }

    /**
     * Deletes files until their combined size is at most maxSize. With sizes 5, 3 and 2 and
     * maxSize 6, the total 10 is reached, the list is sorted to 5, 3, 2, and deleting the 5-byte
     * file leaves 5, which stops the loop.
     */
    public static void trimFilesToSize(File[] files, long maxSize, Comparator<File> comparator) {
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total >= maxSize) {
            // Arrays.asList is backed by the array, so sorting the list also reorders the caller's
            // array.
            List<File> list = Arrays.asList(files);
            if (comparator == null) {
                // largest files first
                comparator = new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return (int) (f2.length() - f1.length());
                    }
                };
            }
            Collections.sort(list, comparator);
            Iterator<File> iter = list.iterator();
            // The entry test is >= but this loop needs >, so a total exactly equal to maxSize
            // sorts the files yet deletes none.
            while (total > maxSize && iter.hasNext()) {
                File oldest = iter.next();
                total -= oldest.length();
                removePath(oldest.getPath());
            }
        }
    }

    /**
     * Overwrites the file with content in the platform default charset. PrintWriter does not throw
     * on write errors, so true means the file was opened without an exception.
     */
    public static boolean writeStringToFile(String content, String location) {
        if (content == null) {
            return false;
        }
        PrintWriter out = null;
        try {
            File file = new File(location);
            createFileWithParents(file);
            out = new PrintWriter(file);
            out.write(content);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the file contents with bytes. Any Throwable, including one from null bytes, is
     * logged and gives false.
     */
    public static boolean writeBytesToFile(File file, byte[] bytes) {
        FileOutputStream stream = null;
        try {
            createFileWithParents(file);
            stream = new FileOutputStream(file);
            stream.write(bytes);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "fatal", e);
            return false;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Empty or null content is refused with false. With isTemp the text first goes to filename +
     * ".tmp" and is then renamed over filename.
     */
    public static boolean writeTextFile(String filename, String content, boolean isTemp) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            File file = null;
            if (isTemp) {
                file = new File(filename + ".tmp");
            } else {
                file = new File(filename);
            }
            createFileWithParents(file);
            FileOutputStream out = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(out);
            BufferedWriter bw = new BufferedWriter(osw);
            try {
                bw.write(content);
                // Closing the BufferedWriter pushes buffered text into the file; the later closes
                // and closeQuietly in finally make sure the FileOutputStream is released even when
                // write throws.
                bw.close();
                osw.close();
                out.close();
            } finally {
                closeQuietly(out);
            }
            if (isTemp) {
                File newFile = new File(filename);
                // When the first rename fails, the existing target is deleted and the rename
                // retried once. The method returns true whatever the rename outcome.
                if (!file.renameTo(newFile) && newFile.delete()) {
                    file.renameTo(newFile);
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "fatal", e);
            return false;
        }
    }

    /**
     * Copies the file at path in into out in 2048-byte chunks. out is flushed but never closed, so
     * the caller keeps ownership; the input is handed to IoUtils.closeStreamHelper on every path.
     */
    public static boolean copyFileToStream(OutputStream out, String in) {
        File file = new File(in);
        if (!file.exists()) {
            return false;
        }
        if (out == null) {
            return false;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] buf = new byte[2048];
            while (true) {
                int len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }
                out.write(buf, 0, len);
            }
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            IoUtils.closeStreamHelper(inputStream);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                out.flush();
            } catch (IOException flushError) {
                flushError.printStackTrace();
            }
            IoUtils.closeStreamHelper(inputStream);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                out.flush();
            } catch (IOException flushError) {
                flushError.printStackTrace();
            }
            IoUtils.closeStreamHelper(inputStream);
            return false;
        } catch (Throwable t) {
            try {
                out.flush();
            } catch (IOException flushError) {
                flushError.printStackTrace();
            }
            IoUtils.closeStreamHelper(inputStream);
            throw t;
        }
    }

    /**
     * The gzip data is finished when closeQuietly closes the stream in finally; flush alone does
     * not write the gzip trailer.
     */
    public static boolean writeGzipBytes(File file, byte[] bytes) {
        GZIPOutputStream stream = null;
        try {
            createFileWithParents(file);
            stream = new GZIPOutputStream(new FileOutputStream(file), 10240);
            stream.write(bytes);
            stream.flush();
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "fatal", e);
            return false;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Writes header, then the whole stream, then footer into a truncated file, the strings encoded
     * in the platform default charset. Empty or null header and footer are skipped, and a null
     * stream produces just header plus footer.
     */
    public static boolean writeStreamWithHeaderFooter(InputStream in, String location, String header, String footer) {
        File file = touchFile(location);
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            if (!TextUtils.isEmpty(header)) {
                output.write(header.getBytes());
            }
            if (in != null) {
                byte[] buffer = new byte[2048];
                while (true) {
                    int len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    output.write(buffer, 0, len);
                }
                in.close();
            }
            if (!TextUtils.isEmpty(footer)) {
                output.write(footer.getBytes());
            }
            output.flush();
            output.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "fatal", e);
            return false;
        } finally {
            IoUtils.closeStreamHelper(in);
            IoUtils.closeOutputStream(output);
        }
    }

    public static boolean writeText(String path, String content) {
        return writeTextFile(path, content, false);
    }

    /**
     * Copies only when destFile does not exist yet, so an existing file is never overwritten.
     * copyStream closes both the resource stream and the file stream.
     */
    public static void copyRawResource(@Nullable Context context, int resource, @NonNull File destFile) {
        if (!destFile.exists()) {
            try {
                copyStream(context.getResources().openRawResource(resource), new FileOutputStream(destFile));
            } catch (Exception e) {
                Log.e(TAG, "fatal", e);
            }
        }
    }

    /**
     * Same behaviour as closeQuietly.
     */
    public static void closeStream(Closeable c) {
        closeQuietly(c);
    }

    /**
     * Null is ignored; an IOException from close is logged and not rethrown.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.e(TAG, "fatal", e);
            }
        }
    }

    /**
     * Returns the number of bytes copied, 0 when either stream is null. A 40000-byte input is read
     * in pieces of at most 16384 bytes and returns 40000. Both streams are closed through their
     * buffered wrappers even when an IOException propagates.
     */
    public static long copyStream(InputStream fis, OutputStream fos) throws IOException {
        if (fis == null || fos == null) {
            return 0;
        }
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            byte[] buffer = new byte[16384];
            bis = new BufferedInputStream(fis);
            bos = new BufferedOutputStream(fos);
            long totalSize = 0;
            while (true) {
                int cnt = bis.read(buffer);
                if (cnt == -1) {
                    break;
                }
                bos.write(buffer, 0, cnt);
                totalSize += (long) cnt;
            }
            bos.flush();
            return totalSize;
        } finally {
            closeStream(bis);
            closeStream(bos);
        }
    }

    /**
     * On any failure the partly written destination is deleted through clearPath, so a false
     * result leaves no truncated copy behind.
     */
    public static boolean copyAssetToFile(Context context, String assetPath, String toPath) {
        File file = touchFile(toPath);
        FileOutputStream output = null;
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(assetPath);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[2048];
            while (true) {
                int len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                output.write(buffer, 0, len);
            }
            output.flush();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "fatal", e);
            clearPath(toPath);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(output);
        }
    }

    /**
     * A file is copied to dstDir, creating its parent directories; a directory is copied child by
     * child recursively, stopping at the first false.
     */
    public static boolean copyFileOrDirectory(String srcDir, String dstDir) {
        File f = new File(srcDir);
        if (!f.exists()) {
            return false;
        }
        if (!f.isDirectory()) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(f);
                File file = touchFile(dstDir);
                out = new FileOutputStream(file);
                byte[] buffer = new byte[2048];
                while (true) {
                    int len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }
                out.flush();
                in.close();
                out.close();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
        File[] children = f.listFiles();
        // An empty or unlistable directory counts as success and creates nothing at the
        // destination.
        if (children == null || children.length <= 0) {
            return true;
        }
        for (File child : children) {
            if (child != null && child.exists() && !copyFileOrDirectory(child.getAbsolutePath(), new File(dstDir, child.getName()).getAbsolutePath())) {
                return false;
            }
        }
        return true;
    }

    public static void ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Parent directories and an empty file are created if missing; an existing file is left
     * unchanged. The path must have a parent component.
     */
    public static File createFileWithParents(File file) {
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "fatal", e);
        }
        return file;
    }

    /**
     * Returns null for a null or empty path instead of creating anything.
     */
    public static File ensureFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return createFileWithParents(new File(path));
    }

    /**
     * Unlike createFileWithParents, createNewFile is called without an existence check; it returns
     * false for an existing file rather than throwing, so the result is the same.
     */
    public static File touchFile(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "fatal", e);
        }
        return file;
    }

    /**
     * Children are removed first through deleteFile, which recurses back here, because a directory
     * must be empty before delete succeeds. The result reflects only the top path and is false
     * when it was null or absent.
     */
    public static boolean deleteRecursively(File pathToDelete) {
        if (pathToDelete == null) {
            return false;
        }
        if (!pathToDelete.exists()) {
            return false;
        }
        if (pathToDelete.isDirectory()) {
            File[] files = pathToDelete.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        return pathToDelete.delete();
    }

    public static boolean deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    /**
     * deleteFile, clearPath and removePath all delegate to the same recursive delete.
     */
    public static boolean deleteFile(File pathToDelete) {
        return deleteRecursively(pathToDelete);
    }

    public static boolean clearPath(String path) {
        return deletePath(path);
    }

    public static boolean removePath(String path) {
        return deletePath(path);
    }

    public static boolean fileExists(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        return new File(filename).exists();
    }

    /**
     * Reports usable bytes on the volume that holds the app's files directory.
     */
    public static long getFreeSpace(Context context) {
        return new File(getFilesDirPath(context)).getUsableSpace();
    }

    /**
     * Tries Context.getFilesDir first, then a path built from the package name under /data/data,
     * then Context.getDir("files"), creating the chosen directory in the fallbacks.
     */
    public static String getFilesDirPath(Context context) {
        String path = null;
        try {
            path = context.getFilesDir().getPath();
        } catch (Throwable e) {
            try {
                path = File.separator + "data" + File.separator + "data" + File.separator + context.getPackageName() + File.separator + "files";
                new File(path).mkdirs();
            } catch (Throwable e2) {
                Log.e(TAG, "fatal", e2);
                File dir = context.getDir("files", 0);
                dir.mkdirs();
                path = dir.getPath();
            }
        }
        return path;
    }

    /**
     * Returns 0 for an empty name; File.lastModified also returns 0 for a missing file.
     */
    public static long getLastModified(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            return new File(filename).lastModified();
        }
        return 0;
    }

    /**
     * Any storage state other than "mounted", such as removed or shared, counts as unmounted.
     */
    public static boolean isExternalStorageUnmounted() {
        return !Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * Sizes the buffer from available() and reads once, then decodes UTF-8. Returns an empty
     * string on failure.
     */
    public static String readAssetText(Context mContext, String filename) {
        String result = "";
        try {
            InputStream in = mContext.getAssets().open(filename);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "fatal", e);
        }
        return result;
    }

    /**
     * A path with no parent component, or with an existing parent, is left alone.
     */
    public static void ensureParentDirs(String path) {
        if (!TextUtils.isEmpty(path)) {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
    }

    /**
     * Directories are recreated at the destination, their children moved one by one, and the
     * emptied source deleted; plain files are moved with renameTo, whose result is ignored.
     */
    public static void moveFile(String sourcePath, String destinationPath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        File source = new File(sourcePath);
        if (source.exists()) {
            if (source.isDirectory()) {
                new File(destinationPath).mkdirs();
                File[] files = source.listFiles();
                if (files != null && files.length > 0) {
                    for (File child : source.listFiles()) {
                        if (child != null && child.exists()) {
                            moveFile(child.getAbsolutePath(), new File(destinationPath, child.getName()).getAbsolutePath());
                        }
                    }
                }
                source.delete();
                return;
            }
            source.renameTo(new File(destinationPath));
        }
    }

    /**
     * content and file URIs go through the ContentResolver: mode 536870912 maps to "w", 805306368
     * to "rw", and any other value to "r". Any other URI is treated as a filesystem path and mode
     * is passed on unchanged.
     */
    public static ParcelFileDescriptor openUriDescriptor(Context context, Uri uri, int mode) throws FileNotFoundException {
        String openMode = "r";
        if (TextUtils.equals("content", uri.getScheme()) || TextUtils.equals("file", uri.getScheme())) {
            if (mode != 536870912) {
                if (mode != 805306368) {
                    openMode = "r";
                } else {
                    openMode = "rw";
                }
            } else {
                openMode = "w";
            }
            return context.getContentResolver().openFileDescriptor(uri, openMode);
        }
        return ParcelFileDescriptor.open(new File(uri.toString()), mode);
    }

    /**
     * Returns null when the file is missing or any Throwable occurs. The buffer is sized from
     * available() and filled by one read call.
     */
    public static byte[] readBytes(File file) {
        FileInputStream in = null;
        try {
            if (!file.exists()) {
                return null;
            }
            in = new FileInputStream(file);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            return buffer;
        } catch (Throwable e) {
            Log.e(TAG, "fatal", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static byte[] readFileBytes(String path) {
        return readBytes(new File(path));
    }
}
