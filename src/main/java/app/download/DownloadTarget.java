/*
 * Abstracts a download destination so callers can treat a ParcelFileHandle and a plain File alike,
 * with the two static factories returning anonymous subclasses. Each target captures its file and
 * length once at construction. prepareTarget decides whether existing bytes can be kept for a
 * resumed download, then openStream provides the TargetStream for the transfer.
 */
package app.download;

import java.io.File;
import java.io.IOException;

import files.FileUtils;

public abstract class DownloadTarget {
  public abstract boolean hasContent();
  public abstract TargetStream openStream() throws IOException, InterruptedException;
  public abstract void prepareTarget(boolean overwrite, long expectedRange);
  public abstract void setLastModified(long value);
  public final File file;
  public final long length;

  private DownloadTarget(File file, long length) {
    this.file = file;
    this.length = length;
  }

  public static DownloadTarget forDescriptor(final ParcelFileHandle descriptor) {
    return new DownloadTarget(descriptor.file, descriptor.length) {
      @Override
      public boolean hasContent() {
        return descriptor.length > 0;
      }

      @Override
      public TargetStream openStream() throws IOException {
        return new DescriptorTargetStream(descriptor);
      }

      @Override
      public void prepareTarget(boolean canResume, long expectedContentLength) {
        // Existing data is invalidated when resuming is not allowed or the handle is already
        // longer than expected, e.g. 500 bytes present against 400 expected.
        if (!canResume || descriptor.length > expectedContentLength) {
          try {
            // Instead of deleting, the first byte is overwritten with zero; the length captured at
            // construction is not updated.
            descriptor.zeroFirstByte();
          } catch (IOException e) {
            throw new SecurityException(
                    "Failed delete target file. Can't download to dest path: " + descriptor.name);
          }
        }
      }

      @Override
      public void setLastModified(long lastModified) {
        // ignore
      }
    };
  }

  public static DownloadTarget forFile(final File file) {
    return new DownloadTarget(file, file.length()) {
      @Override
      public boolean hasContent() {
        return file.exists();
      }

      @Override
      public TargetStream openStream() throws IOException, InterruptedException {
        return new FileTargetStream(file);
      }

      @Override
      public void prepareTarget(boolean canResume, long expectedContentLength) {
        if (file.exists()) {
          boolean shouldDelete = false;

          // Any of three cases discards the file: no resume, a directory at the path, or a file
          // longer than the expected length (500 bytes against 400 expected).
          if (!canResume) {
            shouldDelete = true;
          } else if (file.isDirectory()) {
            shouldDelete = true;
          } else if (file.length() > expectedContentLength) {
            shouldDelete = true;
          }

          if (shouldDelete && !FileUtils.deleteFile(file)) {
            throw new SecurityException(
                    "Failed delete target file. Can't download to dest path: " + file);
          }
        } else {
          // No file yet, so only the parent directories are created; the mkdirs result is not
          // checked.
          file.getParentFile().mkdirs();
        }
      }

      @Override
      public void setLastModified(long lastModified) {
        // Zero or negative values are skipped, leaving the file's timestamp unchanged.
        if (lastModified > 0) {
          file.setLastModified(lastModified);
        }
      }
    };
  }
}
