/*
 * Checked exception carrying only a message; checkAgreeCTA throws it to refuse location requests.
 */
package com.xiaomi.finddevice.coreserver.business.location;

public class CTANotAgreeException extends Exception {

    public CTANotAgreeException(String msg) {
        super(msg);
    }
}
