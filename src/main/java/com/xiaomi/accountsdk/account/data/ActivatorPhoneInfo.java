package com.xiaomi.accountsdk.account.data;

/**
 * A phone number of an activated SIM as the activation service reports it: the masked number,
 * its hash, the activator token that proves it, and the SIM slot.
 */
public class ActivatorPhoneInfo {
    public final String phone;
    public final String phoneHash;
    public final String activatorToken;
    public final int slotId;

    public ActivatorPhoneInfo(String phone, String phoneHash, String activatorToken, int slotId) {
        this.phone = phone;
        this.phoneHash = phoneHash;
        this.activatorToken = activatorToken;
        this.slotId = slotId;
    }
}
