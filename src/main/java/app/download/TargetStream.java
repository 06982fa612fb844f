/*
 * Destination stream for a download: allocates space, reads content with a listener, hashes byte
 * ranges, and locks.
 */
package app.download;

import java.io.IOException;

public interface TargetStream {
  void close() throws IOException;

  void allocate(long length) throws IOException;

  int read(byte[] content, int offset, int length, ClientConnectionListener listener) throws IOException;

  String hashRange(long offset, long length) throws IOException;

  void lock();

  void unlock();
}
