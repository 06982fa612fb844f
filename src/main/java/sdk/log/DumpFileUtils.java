package sdk.log;

import android.content.Context;

import com.xiaomi.finddevice.common.log.DumpFilePathUtil;

import java.io.File;

/**
 * Where the app keeps its dump output (logs, debug files): the "dump" folder in device protected
 * storage, reachable before the user unlocks.
 */
public class DumpFileUtils {
    public static final String DUMP_FILE_NAME = "dump.zip";

    /**
     * Creates the folder if it is missing; the result of mkdirs is ignored.
     */
    public static File getDumpDir(Context context) {
        File dir = DumpFilePathUtil.getDumpFilePath(context);
        dir.mkdirs();
        return dir;
    }

    public static File getDumpFile(Context context) {
        return new File(getDumpDir(context), DUMP_FILE_NAME);
    }
}
