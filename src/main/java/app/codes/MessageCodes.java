/*
 * Holds a flat set of int message codes, each named after its own value. The class has no logic,
 * and callers compare against these constants.
 */
package app.codes;

@app.annotation.Marker
public class MessageCodes {
    /**
     * The 127–151 block is declared ahead of 100–126 and leaves gaps: 131, 134–139 and 144–149
     * have no constant.
     */
    public static final int CODE_127 = 127;
    public static final int CODE_128 = 128;
    public static final int CODE_129 = 129;
    public static final int CODE_130 = 130;
    public static final int CODE_132 = 132;
    public static final int CODE_133 = 133;

    /**
     * Every value in the class is distinct, so no two constants compare equal.
     */
    public static final int CODE_140 = 140;
    public static final int CODE_141 = 141;
    public static final int CODE_142 = 142;
    public static final int CODE_143 = 143;

    public static final int CODE_150 = 150;
    public static final int CODE_151 = 151;

    /******************* 100 ------> ************************/
    public static final int CODE_100 = 100;

    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    /**
     * CODE_106 is declared before CODE_104, but declaration order has no effect on the values. No
     * constant holds 105.
     */
    public static final int CODE_106 = 106;
    public static final int CODE_104 = 104;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;
    public static final int CODE_110 = 110;
    public static final int CODE_111 = 111;
    public static final int CODE_112 = 112;
    public static final int CODE_113 = 113;
    public static final int CODE_114 = 114;
    public static final int CODE_115 = 115;
    public static final int CODE_116 = 116;
    public static final int CODE_117 = 117;
    public static final int CODE_118 = 118;
    public static final int CODE_119 = 119;
    public static final int CODE_120 = 120;
    public static final int CODE_121 = 121;
    public static final int CODE_122 = 122;
    public static final int CODE_123 = 123;
    public static final int CODE_124 = 124;
    public static final int CODE_125 = 125;
    public static final int CODE_126 = 126;
}
