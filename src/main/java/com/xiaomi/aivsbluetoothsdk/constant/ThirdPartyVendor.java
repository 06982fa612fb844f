/*
 * Holds vendor and product id numbers for several third-party devices and four static checks. Each
 * check returns true only when both the given vendor id and the given product id equal one fixed
 * pair.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

public class ThirdPartyVendor {

    // invalid vendor id and product id
    public static final int THIRD_PARTY_INVALID_VENDOR_ID = 0xffff;
    /**
     * 0xffff is 65535, the largest unsigned 16-bit value, used for both invalid ids.
     */
    public static final int THIRD_PARTY_INVALID_PRODUCT_ID = 0xffff;

    /**
     * Vendor ids written in hex; 0x5d6 is 1494 and 0x2717 is 10007 in decimal.
     */
    public static final int THIRD_PARTY_VENDOR_ID_05D6 = 0x5d6;
    public static final int THIRD_PARTY_VENDOR_ID_2717 = 0x2717;

    //vendor id and product id of zimi
    public static final int THIRD_PARTY_ZIMI_VENDOR_ID = 23117;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_K76 = 59907;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_B608 = 47619;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_B508 = 47618;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_WBS02 = 47620;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_NZBT01 = 44033;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_TW100 = 59905;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_TW101 = 59906;

    //product ids of jieli
    public final static int THIRD_PARTY_JIELI_PRODUCT_ID_AI2000 = 8452;
    public final static int THIRD_PARTY_JIELI_PRODUCT_ID_ANBEI = 13503;
    public final static int THIRD_PARTY_JIELI_PRODUCT_ID_S18 = 13500;

    //product ids of onemore
    public final static int THIRD_PARTY_ONEMORE_PRODUCT_ID_AIR2Pokemon = 20512;
    public final static int THIRD_PARTY_ONEMORE_PRODUCT_ID_AIR2S = 20506;
    public final static int THIRD_PARTY_ONEMORE_PRODUCT_ID_AIR2PRO = 20508;

    public static boolean isK76(int vid, int pid) {
        return vid == THIRD_PARTY_ZIMI_VENDOR_ID && pid == THIRD_PARTY_ZIMI_PRODUCT_ID_K76;
    }

    /**
     * Compares against the literals 1 and 0 instead of named constants, so only the pair (1, 0)
     * returns true.
     */
    public static boolean isK71(int vid, int pid) {
        return vid == 1 && pid == 0;
    }

    /**
     * Pairs the S18 product id with THIRD_PARTY_VENDOR_ID_2717, not with the vendor id declared in
     * the block above, so (10007, 13500) returns true.
     */
    public static boolean checkS18Compatibility(int vid, int pid) {
        return vid == ThirdPartyVendor.THIRD_PARTY_VENDOR_ID_2717
                && pid == ThirdPartyVendor.THIRD_PARTY_JIELI_PRODUCT_ID_S18;
    }

    /**
     * Returns true only for vendor id 23117 together with product id 44033.
     */
    public static boolean checkNZBT01Compatibility(int vid, int pid) {
        return vid == ThirdPartyVendor.THIRD_PARTY_ZIMI_VENDOR_ID
                && pid == ThirdPartyVendor.THIRD_PARTY_ZIMI_PRODUCT_ID_NZBT01;
    }
}
