/*
 * Implements the file side of TargetStream over two FileChannels that subclasses open and close.
 * allocate sizes the file. read fills a caller's array from the read channel's current position.
 * hashRange digests a byte range with positional reads. lock and unlock expose one ReentrantLock
 * that callers use to serialize their access.
 */
package app.download;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * TargetStream over a read channel and a write channel of the same file.
 */
abstract class ChannelTargetStream implements TargetStream {

  public final FileChannel readChannel;
  public final FileChannel writeChannel;
  public final ReentrantLock lock = new ReentrantLock();

  ChannelTargetStream(FileChannel readChannel, FileChannel writeChannel) {
    this.readChannel = readChannel;
    this.writeChannel = writeChannel;
  }

  @Override
  public void allocate(long length) throws IOException {
    long size = writeChannel.size();
    // A larger file is cut down, for example from size 10 to length 4; an empty file with length 0
    // is left as it is.
    if (size > length) {
      writeChannel.truncate(length);
    } else if (size < length && length > 0) {
      // Writes the last byte so the file reaches the given length.
      writeChannel.write(ByteBuffer.wrap(new byte[1]), length - 1);
    }
  }

  @Override
  public int read(byte[] content, int offset, int length, ClientConnectionListener listener)
          throws IOException {
    // Reads at the channel's current position and advances it; at end of file it returns -1.
    return readChannel.read(ByteBuffer.wrap(content, offset, length));
  }

  /**
   * SHA-1 of length bytes from offset, as lowercase hex.
   */
  @Override
  public String hashRange(long offset, long length) throws IOException {
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("SHA1");
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
    ByteBuffer buffer = ByteBuffer.allocate(16384);
    long position = offset;
    long remaining = length;
    while (remaining > 0) {
      buffer.clear();
      // The limit caps the final read at what remains, so no byte past offset+length is hashed;
      // length 20000 reads 16384 and then 3616.
      if (remaining < buffer.capacity()) {
        buffer.limit((int) remaining);
      }
      // Positional reads leave the channel position that read uses untouched.
      int n = readChannel.read(buffer, position);
      if (n < 0) {
        throw new IOException("Range beyond end of file");
      }
      digest.update(buffer.array(), 0, n);
      position += n;
      remaining -= n;
    }
    StringBuilder sb = new StringBuilder();
    for (byte b : digest.digest()) {
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }

  @Override
  public void lock() {
    lock.lock();
  }

  @Override
  public void unlock() {
    // Called by a thread that does not hold the lock, this throws IllegalMonitorStateException.
    lock.unlock();
  }
}
