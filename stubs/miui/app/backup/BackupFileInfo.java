// Stand-in for miui.app.backup.BackupFileInfo of the OS vendor's framework (the host on a real
// phone): facts about one file in another app's data, as the vendor's backup service reports them.
package miui.app.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class BackupFileInfo implements Parcelable {
    public String path;
    public boolean isDir;
    public String md5;
    public String sha1;
    public long size;

    public BackupFileInfo() {
    }

    protected BackupFileInfo(Parcel in) {
        path = in.readString();
        isDir = in.readInt() != 0;
        md5 = in.readString();
        sha1 = in.readString();
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(isDir ? 1 : 0);
        dest.writeString(md5);
        dest.writeString(sha1);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackupFileInfo> CREATOR = new Creator<BackupFileInfo>() {
        @Override
        public BackupFileInfo createFromParcel(Parcel in) {
            return new BackupFileInfo(in);
        }

        @Override
        public BackupFileInfo[] newArray(int size) {
            return new BackupFileInfo[size];
        }
    };
}
