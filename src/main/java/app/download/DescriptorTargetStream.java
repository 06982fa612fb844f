package app.download;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * TargetStream over an open descriptor; the streams work on duplicates, so close() leaves the
 * handle's own descriptor open.
 */
class DescriptorTargetStream extends ChannelTargetStream {

  public final FileInputStream input;
  public final FileOutputStream output;

  DescriptorTargetStream(ParcelFileHandle handle) throws IOException {
    this(handle.openInput(), handle.openOutput());
  }

  private DescriptorTargetStream(FileInputStream input, FileOutputStream output) {
    super(input.getChannel(), output.getChannel());
    this.input = input;
    this.output = output;
  }

  @Override
  public void close() throws IOException {
    try {
      input.close();
    } finally {
      output.close();
    }
  }
}
