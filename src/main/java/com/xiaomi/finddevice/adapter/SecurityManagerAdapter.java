/*
 * Holds the system service name used to look up the security service.
 */
package com.xiaomi.finddevice.adapter;

public class SecurityManagerAdapter {

    public static String SECURITY_SERVICE = "security";
}
