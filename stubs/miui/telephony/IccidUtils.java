// Stand-in for miui.telephony.IccidUtils of the OS vendor's framework (the host on a real phone):
// normalises ICCIDs and cloud ids before hashing.
package miui.telephony;

import java.util.Locale;

public final class IccidUtils {
    private IccidUtils() {
    }

    public static String iccidToLowerCase(String iccid) {
        return iccid == null ? null : iccid.toLowerCase(Locale.US);
    }

    public static String cloudIdToLowerCase(String cloudId) {
        return cloudId == null ? null : cloudId.toLowerCase(Locale.US);
    }
}
