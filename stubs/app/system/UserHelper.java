// Stand-in for app.system.UserHelper (an obfuscated helper of the OS framework, no file of it in
// the tree): the owner user is the host's system user.
package app.system;

public final class UserHelper {
    private UserHelper() {
    }

    public static int getOwnerUserId() {
        return android.os.UserHandle.USER_SYSTEM;
    }
}
