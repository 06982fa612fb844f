// Stand-in for miui.telephony.TelephonyManagerEx of the OS vendor's framework (the host on a real
// phone): the extended per-slot telephony calls, answered from the Android host.
package miui.telephony;

import android.annotation.SuppressLint;
import android.telephony.CellInfo;
import android.telephony.CellLocation;

import java.util.List;

@SuppressLint("MissingPermission")
public class TelephonyManagerEx extends TelephonyManager {
    private static final TelephonyManagerEx sInstance = new TelephonyManagerEx();

    public static TelephonyManagerEx getDefault() {
        return sInstance;
    }

    /** Switches mobile data on for the user; false when the host refuses. */
    public boolean enableDataConnectivity() {
        try {
            android.telephony.TelephonyManager tm = host();
            if (tm == null) {
                return false;
            }
            tm.setDataEnabledForReason(android.telephony.TelephonyManager.DATA_ENABLED_REASON_USER, true);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Whether mobile data is switched on. */
    public boolean isDataEnabled() {
        try {
            android.telephony.TelephonyManager tm = host();
            return tm != null && tm.isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public CellLocation getCellLocationForSlot(int slotId) {
        try {
            android.telephony.TelephonyManager tm = forSlot(slotId);
            return tm == null ? null : tm.getCellLocation();
        } catch (SecurityException e) {
            return null;
        }
    }

    public List<CellInfo> getAllCellInfo() {
        try {
            android.telephony.TelephonyManager tm = host();
            return tm == null ? null : tm.getAllCellInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
