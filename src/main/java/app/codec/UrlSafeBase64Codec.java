package app.codec;

/**
 * Base64 codec whose last two alphabet entries are '-' (minus) and '_' (underscore),
 * with '.' as the pad character, so the encoded data can be used in URL arguments
 * or file/path names.
 */
public class UrlSafeBase64Codec extends AbstractBase64Codec
{
    public UrlSafeBase64Codec ()
    {
        encodeTable[encodeTable.length-2]='-';
        encodeTable[encodeTable.length-1]='_';
        pad='.';

        // Runs after the alphabet and pad change, so the decode table sees them.
        buildDecodeTable();
    }
}
