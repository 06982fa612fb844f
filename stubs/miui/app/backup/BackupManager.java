// Stand-in for miui.app.backup.BackupManager of the OS vendor's framework (the host on a real phone):
// the client of the vendor's privileged backup service, which moves and inspects files in other apps'
// data. A plain Android host has no such service, so every call is refused (returns false, and no
// callback follows), which callers report as "permission denied or args invalid".
package miui.app.backup;

import android.content.Context;

public class BackupManager {
    private static final String TAG = "BackupManager";

    private BackupManager() {
    }

    public static BackupManager getBackupManager(Context context) {
        return new BackupManager();
    }

    public boolean transferData(String srcBase, String srcRelativePath, String targetBase, String targetRelativePath,
            int flags, boolean removeSrc, int userId, boolean overwrite, ITransferDataCallback callback) {
        android.util.Log.w(TAG, "no backup service on this host: transferData refused");
        return false;
    }

    public boolean listDataDir(String srcPath, long lastBackupTime, int flags, IListDirCallback callback) {
        android.util.Log.w(TAG, "no backup service on this host: listDataDir refused");
        return false;
    }

    public boolean getDataFileInfo(String srcPath, IGetFileInfoCallback callback) {
        android.util.Log.w(TAG, "no backup service on this host: getDataFileInfo refused");
        return false;
    }
}
