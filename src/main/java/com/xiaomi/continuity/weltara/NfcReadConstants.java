package com.xiaomi.continuity.weltara;

/**
 * 常量
 */
public class NfcReadConstants {
    /**
     * nfc读卡消息
     */
    public static final String ACTION_NFC_READ = "action.nfc.read";

    /**
     * NFC读卡信息
     */
    public static final String KEY_NFC_READ_INFO = "key.nfc.read.info";
}
