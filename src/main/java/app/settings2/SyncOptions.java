/*
 * Lists sync option key strings in a public, static and mutable array.
 */
package app.settings2;

public class SyncOptions {


    public static String[] syncOptionKeys = new String[]{

            "support_google_csp_sync",
            "exempt_master_sync_auto",
            "support_file_change_check",
    };
}
