/*
 * Adapts an NInputReader to java.io.InputStream by forwarding single-byte reads, bulk reads and
 * skips unchanged to its native methods.
 */
package com.xiaomi.continuity.jni;

import java.io.IOException;
import java.io.InputStream;

public class NInputStream extends InputStream {

    /**
     * Not null-checked; a null reader fails only at the first read or skip, with
     * NullPointerException.
     */
    private final NInputReader mNReader;

    public NInputStream(NInputReader reader) {
        mNReader = reader;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return mNReader.read(b, off, len);
    }

    @Override
    public int read() throws IOException {
        return mNReader.read();
    }

    @Override
    public long skip(long n) throws IOException {
        return mNReader.skip(n);
    }
}
