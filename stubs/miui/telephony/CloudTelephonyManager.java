// Stand-in for miui.telephony.CloudTelephonyManager of the OS vendor's framework (the host on a real
// phone): SIM facts for the cloud services. The SIM id is a SHA-1 of the slot's ICCID, answered from
// the Android host; null when there is no SIM or it can't be read.
package miui.telephony;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CloudTelephonyManager {
    private CloudTelephonyManager() {
    }

    public static int getMultiSimCount() {
        try {
            return TelephonyManager.getDefault().getPhoneCount();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public static boolean isSimInserted(Context context, int slot) {
        return TelephonyManager.getDefault().hasIccCard(slot);
    }

    public static String getSimOperator(Context context, int slot) {
        return TelephonyManager.getDefault().getSimOperatorForSlot(slot);
    }

    public static String getSimId(Context context, int slot) {
        String iccid = TelephonyManager.getDefault().getSimSerialNumberForSlot(slot);
        if (TextUtils.isEmpty(iccid)) {
            return null;
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(iccid.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
