// Stand-in for securitycenter.SecurityServiceInfo of the OS vendor's security center service (a
// host program, outside code): the component its SecurityManager is bound at. The host has no such
// service, so a lookup of it finds nothing.
package securitycenter;

import android.content.ComponentName;

public class SecurityServiceInfo {
    public static final ComponentName SERVICE_COMPONENT =
            new ComponentName("com.miui.securitycenter", "com.miui.securitycenter.SecurityManagerService");
}
