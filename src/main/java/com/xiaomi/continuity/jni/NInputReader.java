/*
 * Declares natively implemented single-byte read, bulk read and skip calls, which NInputStream
 * forwards to.
 */
package com.xiaomi.continuity.jni;

import java.io.IOException;

public class NInputReader extends NObject {

    public native int read() throws IOException;

    public native int read(byte[] b, int off, int len) throws IOException;

    public native long skip(long n) throws IOException;
}
