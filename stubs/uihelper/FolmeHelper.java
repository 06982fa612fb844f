// Plain stand-in for the UI library's touch/hover feedback helper (uihelper.FolmeHelper, outside
// code): keeps what it is given; the library's feedback animation on its targets is not reproduced.
package uihelper;

import android.content.Context;

public class FolmeHelper {
    public final Context context;
    public final int backgroundId;
    public final int widthInDp;
    public boolean initialized;

    public FolmeHelper(Context context, int backgroundId, int widthInDp) {
        this.context = context;
        this.backgroundId = backgroundId;
        this.widthInDp = widthInDp;
    }

    public void init() {
        initialized = true;
    }
}
