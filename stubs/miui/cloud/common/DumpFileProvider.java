// Stand-in for miui.cloud.common.DumpFileProvider of the OS vendor's cloud framework (the host on a
// real phone): a read-only ContentProvider that serves the one dump file its subclass names in
// getDumpFile(), first packing the files of that file's folder (logs, BLE packet files) into it as
// a zip.
package miui.cloud.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class DumpFileProvider extends ContentProvider {

    /** The file this provider serves. */
    public abstract File getDumpFile(Context context);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = getDumpFile(getContext());
        if (f == null) {
            throw new FileNotFoundException(String.valueOf(f));
        }
        Path dir = f.getParentFile().toPath();
        try (Stream<Path> walk = Files.walk(dir)) {
            List<Path> files = walk.filter(p -> Files.isRegularFile(p) && !p.equals(f.toPath())).collect(Collectors.toList());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
                for (Path p : files) {
                    zip.putNextEntry(new ZipEntry(dir.relativize(p).toString()));
                    Files.copy(p, zip);
                    zip.closeEntry();
                }
            }
        } catch (IOException e) {
            throw new FileNotFoundException(f + ": " + e);
        }
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
