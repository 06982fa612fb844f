/*
 * Builds two lookup tables once, when the class is initialized, and uses them to decode UTF-8
 * bytes into UTF-16 chars. A lead byte's low seven bits select a packed DECODE_TABLE entry holding
 * a start state and payload bits. Each continuation byte's high nibble, added to the state, picks
 * the next state from NEXT_STATE_TABLE until the state turns negative. DECODE_CONTINUE ends a
 * sequence successfully; DECODE_ERROR rejects it.
 */
package app.codec;

public class Base64Tables
{
    public static final byte DECODE_CLASS_0=0;
    public static final byte DECODE_CLASS_1=1;
    public static final byte DECODE_CLASS_2=2;
    public static final byte DECODE_CLASS_3=3;
    public static final byte DECODE_CLASS_4=4;
    public static final byte DECODE_CLASS_5=5;
    public static final byte DECODE_CLASS_6=6;
    public static final byte DECODE_CLASS_7=7;
    public static final byte DECODE_CLASS_8=8;
    public static final byte DECODE_CLASS_9=9;
    public static final byte DECODE_CLASS_10=10;
    public static final byte DECODE_ERROR=-2;
    public static final byte DECODE_CONTINUE=-1;
    /**
     * As a state, 0 means exactly one continuation byte remains; any byte 0x80-0xBF then yields
     * DECODE_CONTINUE.
     */
    public static final byte DECODE_NONE=0;

    /**
     * States are multiples of 16, so adding a nibble of 0-15 stays inside that state's own
     * 16-entry row.
     */
    public static final byte SHIFT_16=16;
    public static final byte SHIFT_32=32;
    public static final byte SHIFT_48=48;
    public static final byte SHIFT_64=64;
    public static final byte SHIFT_80=80;
    public static final byte SHIFT_96=96;

    // Indexed by the low 7 bits of a lead byte: low byte holds the start state,
    // the bits above hold the payload bits taken from the lead byte.
    public static final short[/*0x80*/] DECODE_TABLE=new short[0x80];

    // Indexed by state + (continuation byte >>> 4); yields the next state.
    public static final byte[] NEXT_STATE_TABLE=new byte[SHIFT_96+16];

    /**
     * Both bounds are inclusive, so equal from and to set one entry.
     */
    public static void fillTable ( byte[] tab, int from, int to, byte value )
    {
        for ( int i=from; i<=to; i++ )
            tab[i]=value;
    }

    static
    {
        byte[] tab=new byte[0x80];

        // Lead bytes 0x80-0xC1 and 0xF5-0xFF fall into classes 0-3, which map to DECODE_ERROR;
        // 0xE0, 0xED, 0xF0 and 0xF4 get classes of their own for narrower second-byte ranges.
        fillTable(tab,0x00,0x0F,DECODE_CLASS_1); fillTable(tab,0x10,0x1F,DECODE_CLASS_2);
        fillTable(tab,0x20,0x3F,DECODE_CLASS_3); fillTable(tab,0x40,0x41,DECODE_CLASS_0);
        fillTable(tab,0x42,0x5F,DECODE_CLASS_4); fillTable(tab,0x60,0x60,DECODE_CLASS_5);
        fillTable(tab,0x61,0x6C,DECODE_CLASS_6); fillTable(tab,0x6D,0x6D,DECODE_CLASS_7);
        fillTable(tab,0x6E,0x6F,DECODE_CLASS_6); fillTable(tab,0x70,0x70,DECODE_CLASS_8);
        fillTable(tab,0x71,0x73,DECODE_CLASS_9); fillTable(tab,0x74,0x74,DECODE_CLASS_10);
        fillTable(tab,0x75,0x7F,DECODE_CLASS_0);

        fillTable(NEXT_STATE_TABLE,0,NEXT_STATE_TABLE.length-1,DECODE_ERROR);

        fillTable(NEXT_STATE_TABLE,8,11,DECODE_CONTINUE);
        fillTable(NEXT_STATE_TABLE,24,27,DECODE_NONE      );
        fillTable(NEXT_STATE_TABLE,40,43,SHIFT_16          );
        // Row 48 (after 0xE0) accepts only 0xA0-0xBF next; row 64 (after 0xED) only 0x80-0x9F.
        fillTable(NEXT_STATE_TABLE,58,59,DECODE_NONE      );
        fillTable(NEXT_STATE_TABLE,72,73,DECODE_NONE      );
        // Rows 80 and 96 (after 0xF0, 0xF4) accept 0x90-0xBF and 0x80-0x8F, then move to row 16
        // for two more bytes.
        fillTable(NEXT_STATE_TABLE,89,91,SHIFT_16          );
        fillTable(NEXT_STATE_TABLE,104,104,SHIFT_16          );

        byte[] c2s=new byte[]{DECODE_ERROR,DECODE_ERROR,DECODE_ERROR,DECODE_ERROR,DECODE_NONE,SHIFT_48,
            SHIFT_16,SHIFT_64,SHIFT_80,SHIFT_32,SHIFT_96};

        byte[] c2m=new byte[]{0,0,0,0,0x1F,0x0F,0x0F,
            0x0F,0x07,0x07,0x07};

        for ( int i=0, len=DECODE_TABLE.length; i<len; i++ )
        {
            // Example: lead 0xC3 gives index 0x43, class 4, state 0 and payload 0x43 & 0x1F = 3,
            // stored as 0x0300. Error classes have mask 0, so their entry is just -2.
            byte    cls=tab[i]; int value=(i & ( c2m[cls] & 0x0FF ) );
            byte   st8=c2s[cls];     short val8i= ( short )(st8 | ( value << 8));

            DECODE_TABLE[i]=val8i;
        }
    }

    /**
     * Decodes UTF-8 bytes into chars using the state tables above. Returns the
     * number of chars written, or -1 on malformed input or a too small output buffer.
     */
    public static int decodeToChars ( byte[] inSrc, char[] outDst )
    {
        int cnvLen=0;
        for ( int i=0, len=inSrc.length; i<len; )
        {
            byte intByte=inSrc[i++];
            if ( intByte >= 0 ){
                if ( cnvLen >= outDst.length ) return -1;
                outDst[cnvLen++]=( char )intByte;
                continue;
            }

            short value8=DECODE_TABLE[intByte & 0x7F];
            byte    maxLen=( byte )value8;
            // Trace for C3 A9: value 3 becomes (3 << 6) | 0x29 = 0xE9, and row 0 plus nibble 0xA
            // yields DECODE_CONTINUE, so U+00E9 is written.
            int    value=( value8 >>> 8);

            // consume continuation bytes while the state stays non-negative
            while ( maxLen>=0 )
            {
                // Input that ends inside a sequence fails instead of producing a partial char.
                if ( i>=len ) return -1;
                intByte=inSrc[i++];
                value=( value << 6 ) | ( intByte & 0x03F );
                maxLen=NEXT_STATE_TABLE
                    [( maxLen & 0x070)+((( intByte & 0x0FF )>>> 4) )];
            }
            // Error lead bytes skip the loop with state -2 and are rejected here.
            if ( maxLen==DECODE_ERROR ) return -1;
            
            if ( value <= 0x0FFFF ){
                if ( cnvLen >= outDst.length ) return -1;
                outDst[cnvLen++]=( char )value;
            }
            else // 0x10000-0x10FFFF supplementary characters unicode.
            {
                // The surrogate pair needs two free slots. Example: U+1F600 minus 0x10000 is
                // 0xF600, giving 0xD83D and 0xDE00.
                if ( cnvLen >= (outDst.length-1) ) return -1;
                value-=0x0010000;

                outDst[cnvLen++]=( char )( 0xD800 /*0b110110*/+ ( value >>>10 ));
                outDst[cnvLen++]=( char )( 0xDC00 /*0b110111*/+ ( value & 0x03FF ));
            }
        }

        return cnvLen;
    }
}
