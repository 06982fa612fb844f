/*
 * Reads a file as a read-only input stream that can jump to any offset. The position field is kept
 * in step with the RandomAccessFile pointer: every read, skip and seek moves it by exactly as many
 * bytes as the file moved. That lets getPosition and available answer without asking the file.
 * mark records the position, and reset seeks back to it, reopening the file first if the stream
 * was closed.
 */
package app.util3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

public class SeekableFileStream extends SeekableInputStream {
	public RandomAccessFile	raf;
	/**
	 * Offset of the next byte to read. It starts at 0 to match a freshly opened file.
	 */
	public long				position		= 0;
	public long				markposition	= 0;
	public boolean				closed			= false;
	public final File			file;

	public SeekableFileStream(File file) throws FileNotFoundException
	{
		this.file = file;
		this.raf = new RandomAccessFile(file, "r");
	}

	@Override
	public synchronized long getPosition()
	{
		return position;
	}

	@Override
	public synchronized int available() throws IOException
	{
		// Bytes left from position to the end of the file, narrowed to int.
		return (int) (raf.length() - position);
	}

	@Override
	public synchronized void seek(long pos) throws IOException
	{
		// Seeking past the end is refused; seek(length) is allowed, even on an empty file.
		if (pos > raf.length())
		{
			throw new IOException("Seek position is not available");
		} else
		{
		    raf.seek(pos);
			this.position = pos;
		}
	}

	@Override
	public synchronized void close() throws IOException
	{
		raf.close();
		closed = true;
	}

	@Override
	public void mark(int readLimit)
	{
		if (!closed)
		{
			markposition = this.position;
		}
	}

	@Override
	public boolean markSupported()
	{
		return true;
	}

	@Override
	public synchronized void reset() throws IOException
	{
		if (closed)
		{
			closed = false;
		    raf = new RandomAccessFile(file, "r");
		}
		raf.seek(markposition);
		this.position = markposition;
	}

	@Override
	public long skip(long n) throws IOException
	{
		if (n == 0)
		{
			return 0;
		}
		if (n < 0)
		{
			throw new IOException("Number of bytes to skip cannot be negative");
		}
		// Skips in chunks of at most 8192, checking for interrupts between chunks. For n = 20000,
		// that is 3 passes; the last one asks only for the remaining 3616.
		int maxStep = (n < 8192) ? (int) n : 8192;
		final long conditionValue = n / maxStep;
		long part = 0;
		long skipped = 0;
		int step = maxStep;

		synchronized (this)
		{
			for (long i = conditionValue; i >= 0 && skipped < n; i--) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException();
				}
				step = (int) Math.min(maxStep, n - skipped);
				part = raf.skipBytes(step);
				skipped += part;
				this.position += part;
				// A short skip means the end of the file was reached, so the loop stops and
				// returns the smaller count.
				if (part < step) {
					break;
				}
			}
			return skipped;
		}
	}

	@Override
	public synchronized int read() throws IOException
	{
	    if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
		int result = raf.read();
		// raf.read returns -1 at end of file. position moves only when a byte was actually read.
		if (result >= 0)
		{
			this.position += 1;
		}
		return result;
	}

	@Override
	public synchronized int read(final byte[] b) throws IOException
	{
		if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
		int result = raf.read(b);
		if (result > 0) {
			this.position += result;
		}
		return result;
	}

	@Override
	public synchronized int read(final byte[] b, final int off, final int len)
			throws IOException
	{
		if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
		int result = raf.read(b, off, len);
		if (result > 0) {
			this.position += result;
		}
		return result;
	}
}
