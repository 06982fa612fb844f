package app.permission;

import android.os.Handler;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Adds FLAG_SECURE to views that a PopupWindow places on screen. hookWindowManager reads the
 * popup's private mWindowManager field by reflection and keeps it in originalWindowManager. It
 * then puts a dynamic proxy in that field, with this object as the handler. Every call on the
 * proxy reaches invoke, which sets the flag on the layout params of two-argument addView calls and
 * then forwards the call to the kept manager. The hook has to be installed before the popup is
 * shown for the flag to reach its view.
 */
public class SecureWindowHook implements InvocationHandler {

    /**
     * Holds the manager of the popup hooked most recently, and invoke forwards every proxied call
     * to it.
     */
    public Object originalWindowManager;

    public static SecureWindowHook create() {
        return new SecureWindowHook();
    }

    // Replaces the popup's window manager with a proxy that routes calls through this handler.
    public void hookWindowManager(final PopupWindow popupWindow) {
        if (popupWindow == null) {
            return;
        }

        final Class<?> popupWindowClazz = PopupWindow.class;
        Field mWindowManagerField = null;
        try {
            mWindowManagerField = popupWindowClazz.getDeclaredField("mWindowManager");
            mWindowManagerField.setAccessible(true);

            originalWindowManager = mWindowManagerField.get(popupWindow);
            // When the manager is null, the field is left alone and no proxy is installed.
            if (originalWindowManager == null) {
                return;
            }

            // The proxy implements only WindowManager and is created with the framework's class
            // loader, taken from Handler.
            mWindowManagerField.set(popupWindow, Proxy.newProxyInstance(Handler.class.getClassLoader(), new Class<?>[]{WindowManager.class}, this));
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public final void clearSecureFlag(final WindowManager.LayoutParams layoutParams) {
        applyFlags(layoutParams, 0, WindowManager.LayoutParams.FLAG_SECURE);
    }

    public final void applyFlags(final WindowManager.LayoutParams layoutParams, final int flags, final int mask) {
        if (layoutParams == null) return;
        try {
            // Bits inside the mask are replaced by those in flags, and all other bits are kept.
            // With flags 0 and mask FLAG_SECURE the bit is cleared, and with FLAG_SECURE for both
            // it is set.
            layoutParams.flags = (layoutParams.flags & ~mask) | (flags & mask);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public final void setSecureFlag(final WindowManager.LayoutParams layoutParams) {
        applyFlags(layoutParams, WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    // Marks every view added through the proxied window manager as secure.
    @Override
    public Object invoke(final Object o, final Method method, final Object[] args) throws Throwable {
        try {
            if (method != null && method.getName() != null && method.getName().equals("addView")
                    && args != null && args.length == 2) {
                // If the second argument is not a LayoutParams, the cast throws and the exception
                // is caught below, so the call still goes through without the flag.
                setSecureFlag((WindowManager.LayoutParams) args[1]);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Every method, not only addView, is passed to the original manager, and its result is
        // returned unchanged.
        return method.invoke(originalWindowManager, args);
    }
}
