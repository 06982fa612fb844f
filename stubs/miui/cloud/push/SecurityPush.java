// Stand-in for miui.cloud.push.SecurityPush of the OS vendor's cloud framework (the host on a real
// phone): names the system service that keeps the push security context.
package miui.cloud.push;

import android.content.ComponentName;

public final class SecurityPush {
    public static final ComponentName SECURITY_CONTEXT_MANAGER = new ComponentName("com.xiaomi.xmsf",
            "com.xiaomi.push.service.SecurityContextManagerService");

    private SecurityPush() {
    }
}
