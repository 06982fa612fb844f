/*
 * Content provider that answers no data requests. Insert, query, update, delete and getType all
 * throw IllegalStateException, and the only information it gives out is a dump listing a fixed SDK
 * version code and version name.
 */
package com.xiaomi.continuity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * ContentProvider for share some info to others
 */
public class InitializationProvider extends ContentProvider {
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        // Each reading and writing call fails the same way, so callers get an exception rather
        // than an empty result.
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start, so the provider loads even though it holds no
        // data.
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Output goes to the writer passed in, for example during a dumpsys of the hosting
        // process; fd and args are ignored.
        writer.append("MiContinuitySdk:").println();
        writer.append("  ").append("VERSION_CODE: ").append(String.valueOf(5001130)).println();
        writer.append("  ").append("VERSION_NAME: ").append("5.1.130.10.1119126").println();
    }
}
