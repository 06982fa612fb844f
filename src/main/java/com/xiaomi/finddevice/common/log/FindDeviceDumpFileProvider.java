/*
 * Supplies the dump file location to the shared dump-file provider by delegating entirely to
 * DumpFileUtils for the given context.
 */
package com.xiaomi.finddevice.common.log;

import sdk.log.DumpFileUtils;

import android.content.Context;

import java.io.File;

import miui.cloud.common.DumpFileProvider;

public class FindDeviceDumpFileProvider extends DumpFileProvider {
    @Override
    public File getDumpFile(Context context) {
        return DumpFileUtils.getDumpFile(context);
    }
}
