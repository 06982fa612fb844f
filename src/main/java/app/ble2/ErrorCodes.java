/*
 * Integer result codes shared by the BLE classes: 0 is success and every failure is negative.
 * BleAdvertiser returns these values as literals instead of by name, so a value changed here would
 * no longer match what it returns. Small values cover general state, and the -2001 to -2011 block
 * covers advertising.
 */
package app.ble2;

public class ErrorCodes {
    public static final int SUCCESS = 0;
    public static final int ERR_CODE_1 = -1;
    /**
     * -2 is returned by start, stop, update and stopAll before init has succeeded; -3 is returned
     * by init when it is called twice.
     */
    public static final int ERR_NOT_INITIALIZED = -2;
    public static final int ERR_ALREADY_INITIALIZED = -3;
    /**
     * -4 means the advertise permission is missing; -6 is returned by stopAdvertising when the
     * adapter is missing or off, after it has dropped every callback.
     */
    public static final int ERR_NO_PERMISSION = -4;
    public static final int ERR_CODE_5 = -5;
    public static final int ERR_ADAPTER_DISABLED = -6;
    public static final int ERR_CODE_7 = -7;
    public static final int ERR_CODE_9 = -9;
    public static final int ERR_CODE_10 = -10;

    public static final int ERR_CODE_11 = -11;
    public static final int ERR_CODE_12 = -12;
    public static final int ERR_CODE_13 = -13;
    public static final int ERR_CODE_14 = -14;
    public static final int ERR_CODE_15 = -15;
    public static final int ERR_CODE_16 = -16;
    public static final int ERR_CODE_17 = -17;
    public static final int ERR_CODE_18 = -18;
    public static final int ERR_CODE_19 = -19;
    public static final int ERR_CODE_20 = -20;

    public static final int ERR_CODE_99 = -99;

    public static final int ERR_UNKNOWN = -9999;
    public static final int ERR_CODE_1001 = -1001;
    public static final int ERR_CODE_1002 = -1002;

    /**
     * -2001 means no platform advertiser, from init or a later call; -2002 means four sets are
     * already registered.
     */
    public static final int ERR_LE_ADVERTISER_NULL = -2001;
    public static final int ERR_TOO_MANY_ADVERTISERS = -2002;
    /**
     * -2003 is returned when building data throws IllegalArgumentException, for example on a
     * malformed UUID; -2004 covers any other build failure.
     */
    public static final int ERR_ILLEGAL_ARGUMENT = -2003;
    public static final int ERR_BUILD_ADV_DATA = -2004;
    /**
     * -2005 comes from stopAdvertising when advId has no entry; -2011 comes from updateAdvertising
     * in the same case.
     */
    public static final int ERR_CALLBACK_NULL = -2005;
    /**
     * -2006, -2007 and -2008 map IllegalStateException, IllegalArgumentException and any other
     * exception thrown by startAdvertisingSet.
     */
    public static final int ERR_ADAPTER_OFF = -2006;
    public static final int ERR_START_ILLEGAL_ARG = -2007;
    public static final int ERR_START_UNKNOWN = -2008;
    public static final int ERR_CODE_2009 = -2009;
    public static final int ERR_CODE_2010 = -2010;
    public static final int ERR_NO_CALLBACK_FOR_ID = -2011;

    public static final int ERR_CODE_3000 = -3000;
    public static final int ERR_CODE_3001 = -3001;
    public static final int ERR_CODE_3002 = -3002;
    public static final int ERR_CODE_3003 = -3003;
    public static final int ERR_CODE_3004 = -3004;
    public static final int ERR_CODE_3005 = -3005;
    public static final int ERR_CODE_3006 = -3006;
    public static final int ERR_CODE_3007 = -3007;
    public static final int ERR_CODE_3008 = -3008;
    public static final int ERR_CODE_3009 = -3009;
    public static final int ERR_CODE_3010 = -3010;
    public static final int ERR_CODE_3011 = -3011;
    public static final int ERR_CODE_3012 = -3012;
    public static final int ERR_CODE_3013 = -3013;

    public static final int ERR_CODE_4000 = -4000;
    public static final int ERR_CODE_4001 = -4001;
    public static final int ERR_CODE_4002 = -4002;
    public static final int ERR_CODE_4003 = -4003;
    public static final int ERR_CODE_4004 = -4004;
    public static final int ERR_CODE_4005 = -4005;
    public static final int ERR_CODE_4006 = -4006;
    public static final int ERR_CODE_4007 = -4007;
    public static final int ERR_CODE_4008 = -4008;
    public static final int ERR_CODE_4009 = -4009;

    public static final int ERR_CODE_5000 = -5000;
    public static final int ERR_CODE_5001 = -5001;
    public static final int ERR_CODE_5002 = -5002;
    public static final int ERR_CODE_5003 = -5003;
    public static final int ERR_CODE_5004 = -5004;

    public static final int ERR_CODE_6000 = -6000;
    public static final int ERR_CODE_6001 = -6001;
    public static final int ERR_CODE_6002 = -6002;
    public static final int ERR_CODE_6003 = -6003;
    public static final int ERR_CODE_6004 = -6004;
    public static final int ERR_CODE_6005 = -6005;
    public static final int ERR_CODE_6006 = -6006;
    public static final int ERR_CODE_6007 = -6007;
    public static final int ERR_CODE_6008 = -6008;
    public static final int ERR_CODE_6009 = -6009;
    public static final int ERR_CODE_6010 = -6010;
    public static final int ERR_CODE_6011 = -6011;
    public static final int ERR_CODE_6012 = -6012;
    public static final int ERR_CODE_6013 = -6013;
    public static final int ERR_CODE_6014 = -6014;
}
