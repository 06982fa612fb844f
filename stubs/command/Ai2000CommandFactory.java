// Stand-in for command.Ai2000CommandFactory of the vendor framework (outside code; no file of the
// package in the tree): RoundCornersWebView asks it whether the system draws this window with round
// corners (a vendor window setting). The setting is not available here, so the answer is no and the
// web view is drawn without clipping. weltara's DeviceInfo2 asks it for the vendor device id, which is
// not available here either (null).
package command;

import android.content.Context;

public class Ai2000CommandFactory {

    public static boolean isRoundCornerEnabled(Context context) {
        return false;
    }

    public static String getDeviceId(Context context) {
        return null;
    }
}
