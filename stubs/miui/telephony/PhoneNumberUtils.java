// Stand-in for miui.telephony.PhoneNumberUtils of the OS vendor's framework (the host on a real
// phone): phone-number parsing and masking.
package miui.telephony;

import android.text.TextUtils;

public class PhoneNumberUtils {
    public static final int MASK_TYPE_DEFAULT = 0;

    public static class PhoneNumber {
        private final String mNumber;
        private final String mCountryCode;

        private PhoneNumber(String countryCode, String number) {
            mCountryCode = countryCode;
            mNumber = number;
        }

        /** Parses digits with an optional leading '+' and country code; null when no number is in it. */
        public static PhoneNumber parse(CharSequence text) {
            if (text == null) {
                return null;
            }
            String s = android.telephony.PhoneNumberUtils.normalizeNumber(text.toString());
            if (TextUtils.isEmpty(s)) {
                return null;
            }
            if (s.startsWith("+86")) {
                return new PhoneNumber("86", s.substring(3));
            }
            if (s.startsWith("0086")) {
                return new PhoneNumber("86", s.substring(4));
            }
            return new PhoneNumber(null, s);
        }

        public String getCountryCode() {
            return mCountryCode;
        }

        public String getEffectiveNumber() {
            return mNumber;
        }

        /** A mainland mobile number: 11 digits starting with 1. */
        public boolean isNormalMobileNumber() {
            return (mCountryCode == null || "86".equals(mCountryCode))
                    && mNumber.length() == 11 && mNumber.charAt(0) == '1' && TextUtils.isDigitsOnly(mNumber);
        }
    }

    /** Keeps the first 3 and last 4 characters of a number and masks the rest with '*'. */
    public static String maskPhoneNumber(String number, int type) {
        if (number == null || number.length() <= 7) {
            return number;
        }
        StringBuilder sb = new StringBuilder(number.substring(0, 3));
        for (int i = 3; i < number.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(number.substring(number.length() - 4)).toString();
    }
}
