// Stand-in for the phone's TrustZone storage service (the AIDL vendor.xiaomi.hardware.aidl.mtdservice.IMTService,
// registered by the phone's system as ".../IMTService/default"), a device that is not rebuilt. It keeps each named
// blob in a file of a folder under the app's data folder and answers reads, writes and deletes from it. The
// TrustZone key operations (fid, signing, data transform, reload) are not offered: they answer null or an error.
package vendor.xiaomi.hardware.aidl.mtdservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;

public class FileMTService extends IMTService.Stub {
    public static final String NAME = DESCRIPTOR + "/default";
    /** The code the storage clients take for "nothing stored under that name". */
    private static final int RESULT_NOT_FOUND = 41;
    private static final int RESULT_FAILED = 3;

    private final Supplier<File> mFolder;

    /** @param folder the folder that holds the blobs, asked at each call (the app's data folder comes late) */
    public FileMTService(Supplier<File> folder) {
        mFolder = folder;
    }

    private synchronized File entry(int area, String name) {
        File folder = new File(mFolder.get(), "area" + area);
        folder.mkdirs();
        return new File(folder, Integer.toHexString(name.hashCode()) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    @Override
    public synchronized int deleteEntry(int area, String name) {
        File file = entry(area, name);
        return !file.exists() || file.delete() ? 0 : RESULT_FAILED;
    }

    @Override
    public synchronized MTServiceResult readEntry(int area, String name) {
        MTServiceResult result = new MTServiceResult();
        File file = entry(area, name);
        if (!file.exists()) {
            result.code = RESULT_NOT_FOUND;
            return result;
        }
        try {
            result.buf = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            result.code = RESULT_FAILED;
        }
        return result;
    }

    @Override
    public synchronized int writeEntry(int area, String name, byte[] data, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, 0, bytes, 0, length);
        try {
            Files.write(entry(area, name).toPath(), bytes);
            return 0;
        } catch (IOException e) {
            return RESULT_FAILED;
        }
    }

    @Override
    public String transformData(int keyType, String dataInHex) {
        return null;
    }

    @Override
    public String getFid() {
        return null;
    }

    @Override
    public int checkSignature(String es, String sign) {
        return RESULT_FAILED;
    }

    @Override
    public String eccSign(int index, String challenge) {
        return null;
    }

    @Override
    public int reload(String path, String data) {
        return RESULT_FAILED;
    }
}
