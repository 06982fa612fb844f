// Stand-in for miui.os.UserHandle of the OS vendor's framework (the host on a real phone): user ids,
// answered from android.os.UserHandle of the host.
package miui.os;

public final class UserHandle {
    public static final int USER_SYSTEM = android.os.UserHandle.USER_SYSTEM;
    public static final int USER_OWNER = 0;

    private UserHandle() {
    }

    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }

    public static int getCallingUserId() {
        return android.os.UserHandle.getCallingUserId();
    }

    public static int getUserId(int uid) {
        return android.os.UserHandle.getUserId(uid);
    }
}
