/*
 * Wraps a ParcelFileDescriptor with a name and its File, whose length is read once at
 * construction. Streams are built on duplicates of the descriptor, so closing a stream leaves the
 * handle usable and only close() releases the original.
 */
package app.download;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ParcelFileHandle {
 
  public final ParcelFileDescriptor descriptor;
  public final String name;
  public final long length;
  public final File file;
 
  public ParcelFileHandle(ParcelFileDescriptor descriptor, String name, File file) {
    this.descriptor = descriptor;
    this.name = name;
    // Snapshot; later writes through the descriptor do not update it.
    this.length = file.length();
    this.file = file;
  }
 
  public void close() throws IOException {
    descriptor.close();
  }
 
  public FileInputStream openInput() throws IOException {
    // the stream owns a duplicate, so closing it leaves the original descriptor open
    ParcelFileDescriptor dstDescriptor = descriptor.dup();
    FileInputStream input = new ParcelFileDescriptor.AutoCloseInputStream(dstDescriptor);
    FileChannel channel = input.getChannel();
    // A duplicate shares the file offset with the original, so it is rewound to read from the
    // start.
    channel.position(0);
    return input;
  }
 
  public FileOutputStream openOutput() throws IOException {
    // the stream owns a duplicate, so closing it leaves the original descriptor open
    ParcelFileDescriptor dstDescriptor = descriptor.dup();
    FileOutputStream output = new ParcelFileDescriptor.AutoCloseOutputStream(dstDescriptor);
    FileChannel channel = output.getChannel();
    channel.position(0);
    return output;
  }
 
  /**
   * Writes one zero byte at offset 0 through a duplicate, which is closed in finally; a close
   * failure is swallowed so a write error is the one reported.
   */
  public void zeroFirstByte() throws IOException {
    FileOutputStream output = null;
    try {
      ByteBuffer b = ByteBuffer.allocate(1);
      b.put((byte) 0);
      b.flip();
      ParcelFileDescriptor dstDescriptor = descriptor.dup();
      output = new ParcelFileDescriptor.AutoCloseOutputStream(dstDescriptor);
      FileChannel channel = output.getChannel();
      channel.position(0);
      channel.write(b);
    } finally {
      if (output != null) {
        try {
          output.close();
        } catch (IOException ignored) {
        }
      }
    }
  }
}
