/*
 * Registers a permission-change listener on the package manager through reflection, and ends the
 * app's own process once the Bluetooth connect permission is granted. register runs first: it
 * returns early when the build flag is false or the permission is already held, and stores the
 * current state in the static connectGranted field. The listener is a dynamic proxy whose handler
 * calls invoke, which answers Object methods itself and passes other calls to handleInvocation.
 * handleInvocation acts only on onPermissionsChanged for this process's UID, and compares against
 * the connectGranted value that register stored.
 */
package app.permission2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

import compat.ContextPermissions;

public class PermissionChangeListener {
    public static final String TAG = "PermissionListener";
    /**
     * Static state shared by register and handleInvocation; the process is killed only while this
     * is still false.
     */
    public static boolean connectGranted;

    public static Object handleInvocation(Method method, Object[] args, @NonNull Context context) {
        if (!"onPermissionsChanged".equals(method.getName())) {
            return null;
        }
        if (args == null || args.length == 0) {
            return null;
        }
        // The cast unboxes an Integer, so a null or non-Integer first argument throws here.
        int uid = (int) args[0];
        Log.d(TAG, "permission change，UID: " + uid);
        if (uid != Process.myUid()) {
            Log.d(TAG, "permission of other process changes，UID: " + uid);
            return null;
        }
        if (!connectGranted &&
            ContextPermissions.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT")
                == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "kill process");
            // The process ends here, so the return below is reached only when the permission is
            // still denied or was already held.
            Process.killProcess(Process.myPid());
        }
        return null;
    }

    @SuppressLint("InlinedApi")
    public static void register(@NonNull Context context) {
        Objects.requireNonNull(context, "context must not be null");
        // Non-international builds register nothing, and connectGranted keeps its default of
        // false.
        if (!build.BuildFlags.isInternational) {
            Log.d(TAG, "Not an international build, no need to register OnPermissionsChangedListener");
            return;
        }
        // Stored before registering, so that a later callback can tell a new grant from one held
        // at startup.
        connectGranted =
            ContextPermissions.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT")
                == PackageManager.PERMISSION_GRANTED;
        if (connectGranted) {
            Log.d(TAG, "permission is granted");
            return;
        }
        try {
            // A dynamic proxy implements the listener interface; Object methods are answered in
            // invoke, other calls go to handleInvocation, which ignores all but onPermissionsChanged.
            Object proxy = Proxy.newProxyInstance(PackageManager.OnPermissionsChangedListener.class.getClassLoader(),
                new Class[] {PackageManager.OnPermissionsChangedListener.class},
                (proxyObj, method, args) -> invoke(context, proxyObj, method, args));
            // Any failure in lookup, access or invocation is caught below and only logged, and
            // then no listener is registered.
            Method method = PackageManager.class.getDeclaredMethod("addOnPermissionsChangeListener",
                PackageManager.OnPermissionsChangedListener.class);
            method.setAccessible(true);
            method.invoke(context.getPackageManager(), proxy);
            Log.i(TAG, "Successfully registered OnPermissionsChangedListener");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public static Object invoke(final Context context, Object proxy, final Method method, final Object[] args)
        throws Throwable {
        // Object methods get identity-based answers; the rest return null, which suits the void
        // listener callback.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    // True only for the same proxy instance; a null or differently sized argument
                    // array gives false.
                    return args != null && args.length == 1 && proxy == args[0];
                case "toString":
                    return "PermissionChangeListener$Proxy@" + Integer.toHexString(System.identityHashCode(proxy));
                default:
                    break;
            }
        }
        // Every interface method, and any Object method without a case above, ends up here.
        return handleInvocation(method, args, context);
    }

}
