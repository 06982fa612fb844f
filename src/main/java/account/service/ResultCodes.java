/*
 * Holds integer result codes as public static final constants whose names are only their own
 * values, so the names say nothing about meaning; being compile-time constants, they are inlined
 * into any code that uses them.
 */
package account.service;

public class ResultCodes {
    /**
     * The constants are listed in string order of their digits, not numeric order, which is why
     * CODE_100000 comes before CODE_10016 and CODE_304 sits between CODE_21327 and CODE_60018.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_100000 = 100000;
    public static final int CODE_10016 = 10016;
    public static final int CODE_10017 = 10017;
    public static final int CODE_10023 = 10023;
    public static final int CODE_10031 = 10031;
    public static final int CODE_20004 = 20004;
    public static final int CODE_20023 = 20023;
    public static final int CODE_20031 = 20031;
    public static final int CODE_21317 = 21317;
    public static final int CODE_21327 = 21327;
    public static final int CODE_304 = 304;
    public static final int CODE_60018 = 60018;
    public static final int CODE_66108 = 66108;
    public static final int CODE_70002 = 70002;
    public static final int CODE_70003 = 70003;
    public static final int CODE_70008 = 70008;
    public static final int CODE_70009 = 70009;
    public static final int CODE_70016 = 70016;
    public static final int CODE_70017 = 70017;
    public static final int CODE_70022 = 70022;
    public static final int CODE_70055 = 70055;
    public static final int CODE_70056 = 70056;
    public static final int CODE_70057 = 70057;
    public static final int CODE_70078 = 70078;
    public static final int CODE_71011 = 71011;
    public static final int CODE_71012 = 71012;
    public static final int CODE_71015 = 71015;
    public static final int CODE_85110 = 85110;
    public static final int CODE_87001 = 87001;
}
