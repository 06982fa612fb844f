/*
 * Resolves a display name for the device and tests it against two case-insensitive patterns, one
 * for numbered models and one for Note models.
 */
package brivator;

import android.os.Build;
import android.text.TextUtils;

public class DeviceMarketName
{
    /**
     * Read once when the class initializes, so later changes to the property are not seen.
     */
    public static final String marketName =
            AppConstants.getSystemProperty("ro.product.marketname", null);

    /**
     * @return device market name, or Build.MODEL when it is empty
     */
    public static String getDeviceName()
    {
        if (!TextUtils.isEmpty(marketName))
            return marketName;
        else
            return Build.MODEL;
    }

    public static boolean isRedmiNumber()
    {
        return matchesRedmiNumber(getDeviceName());
    }

    public static boolean matchesRedmiNumber(String marketName)
    {
        // Needs digits right after the prefix and no X after them: "Redmi 9A" matches, while
        // "Redmi 10X" and "Redmi Note 8" do not.
        return marketName.matches("(?i)^Redmi[\\s]*[0-9]+[^X]*$");
    }

    public static boolean isRedmiNote()
    {
        return matchesRedmiNote(getDeviceName());
    }

    public static boolean matchesRedmiNote(String marketName)
    {
        return marketName.matches("(?i)^Redmi[\\s]*Note[\\s]*[0-9].*$");
    }
}
