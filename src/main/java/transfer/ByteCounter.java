/*
 * Counts bytes for one direction of a transfer and passes every count and position on to a wrapped
 * Seekable. The forward flag picks which side adds to byteCount: reads when true, writes when
 * false. The other side still reaches the stream but leaves byteCount alone. open hands out
 * CountingStream children whose add and set calls come back through advanceRead, advanceWrite,
 * skipForward and skipBackward, so a child's traffic updates its own totals as well as the owner
 * and its stream.
 */
package transfer;

import stream.Seekable;

public class ByteCounter {
    /**
     * When true, seekTo and skipForward change byteCount or the read length; when false,
     * seekReverse and skipBackward act on the write side instead.
     */
    public final boolean forward;
    public long byteCount;
    public final Seekable stream;

    public ByteCounter(Seekable stream, boolean forward) {
        this.stream = stream;
        this.forward = forward;
    }

    public static void advanceRead(ByteCounter counter, long count) {
        counter.countRead(count);
    }

    public static void advanceWrite(ByteCounter counter, long count) {
        counter.countWrite(count);
    }

    public final void countRead(long count) {
        if (this.forward) {
            this.byteCount += count;
        }

        this.stream.addRead(count);
    }

    public final void countWrite(long count) {
        if (!this.forward) {
            this.byteCount += count;
        }

        this.stream.addWritten(count);
    }

    public void seekReverse(long position) {
        if (!this.forward) {
            this.byteCount = position;
        }

        this.stream.setWritten(position);
    }

    /**
     * Sets the stream's write length relative to the bytes already counted, so byteCount 100 and
     * length 50 give 150; a forward counter ignores the call.
     */
    public void skipBackward(long length) {
        if (!this.forward) {
            this.stream.setWriteLength(this.byteCount + length);
        }

    }

    public Seekable open(long length) {
        return this.forward ? new ByteCounter.CountingStream(this, length, this.byteCount) : new ByteCounter.CountingStream(this, this.byteCount, length);
    }

    /**
     * The stream's read position is always set, even when byteCount is left unchanged.
     */
    public void seekTo(long position) {
        if (this.forward) {
            this.byteCount = position;
        }

        this.stream.setRead(position);
    }

    public void skipForward(long length) {
        if (this.forward) {
            this.stream.setReadLength(this.byteCount + length);
        }

    }

    /** Child tracker that reports through its owner, which offsets lengths by its byte count. */
    public class CountingStream implements Seekable {
        public ByteCounter owner;
        public long writeCount;
        public long readCount;

        public CountingStream(ByteCounter owner, long writeStart, long readStart) {
            this.owner = owner;
            this.writeCount = 0L;
            this.readCount = 0L;
            this.setWritten(0L);
            this.setRead(0L);
        }

        @Override
        public void addRead(long count) {
            ByteCounter.advanceRead(this.owner, count);
            this.readCount += count;
        }

        @Override
        public void setRead(long total) {
            // Turns an absolute total into a delta, so with readCount 30, setRead(100) adds 70 to
            // the owner and raises readCount to 100.
            this.addRead(total - this.readCount);
        }

        @Override
        public void setWritten(long total) {
            this.addWritten(total - this.writeCount);
        }

        @Override
        public void setWriteLength(long length) {
            this.owner.skipBackward(length);
        }

        @Override
        public void addWritten(long count) {
            ByteCounter.advanceWrite(this.owner, count);
            this.writeCount += count;
        }

        @Override
        public void setReadLength(long length) {
            this.owner.skipForward(length);
        }
    }
}
