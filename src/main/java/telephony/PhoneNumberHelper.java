/*
 * Thin wrappers over PhoneNumberUtils: parsing text into a wrapped number, fixed sim-type codes
 * and pass-through number masking.
 */
package telephony;

import miui.telephony.PhoneNumberUtils;

public class PhoneNumberHelper {

    public static class PhoneNumberWrapper {
        public PhoneNumberUtils.PhoneNumber phoneNumber;

        public PhoneNumberWrapper(PhoneNumberUtils.PhoneNumber phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public static PhoneNumberWrapper parse(String text) {
            PhoneNumberUtils.PhoneNumber phoneNumber = PhoneNumberUtils.PhoneNumber.parse(text);
            // When the parser returns null for text it cannot parse, returning null here keeps
            // parse from building a wrapper whose isNormalMobile would dereference null.
            if (phoneNumber == null) {
                return null;
            }
            return new PhoneNumberWrapper(phoneNumber);
        }

        public boolean isNormalMobile() {
            return this.phoneNumber.isNormalMobileNumber();
        }
    }

    /**
     * Sim-type codes run 0 for unknown, 1 for single and 2 for dual.
     */
    public static int getSimTypeUnknown() {
        return 0;
    }

    public static int getSimTypeSingle() {
        return 1;
    }

    public static int getSimTypeDual() {
        return 2;
    }

    /**
     * Number and type pass through unchanged; PhoneNumberUtils.maskPhoneNumber decides what each
     * type does.
     */
    public static String maskPhoneNumber(String number, int type) {
        return PhoneNumberUtils.maskPhoneNumber(number, type);
    }
}
