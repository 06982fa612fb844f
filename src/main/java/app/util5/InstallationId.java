/*
 * The synchronized getter makes concurrent first calls create and read the file once. Later calls
 * return the static cache without touching disk.
 */
package app.util5;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Keeps a random UUID in a file under the app's files directory and returns it as the
 * installation id, creating the file on first use.
 */
public class InstallationId {

  public static final String installationFileName = "INSTALLATION";
  public static String installationId;

  public synchronized static String getInstallationId(Context context) {
    if (installationId == null) {
      File installation = new File(context.getFilesDir(), installationFileName);
      try {
        if (!installation.exists())
          writeRandomUuid(installation);
        installationId = readFileText(installation);
      } catch (Exception e) {
        // An I/O failure surfaces unchecked and leaves the cache null, so the next call retries.
        throw new RuntimeException(e);
      }
    }
    return installationId;
  }

  public static String readFileText(File filepath) throws IOException {
    RandomAccessFile f = new RandomAccessFile(filepath, "r");
    // Bytes are decoded with the platform default charset, as writeRandomUuid encodes them; a UUID
    // string is ASCII, so the round trip is exact.
    byte[] bytes = new byte[(int) f.length()];
    f.readFully(bytes);
    f.close();
    return new String(bytes);
  }

  public static void writeRandomUuid(File installation) throws IOException {
    FileOutputStream out = new FileOutputStream(installation);
    String id = UUID.randomUUID().toString();
    out.write(id.getBytes());
    out.close();
  }
}
