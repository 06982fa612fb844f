// Stand-in for the phone's TrustZone storage service (the AIDL vendor.xiaomi.hardware.aidl.mtdservice.IMTService,
// registered by the phone's system as ".../IMTService/default"), a device that is not rebuilt. It keeps each named
// blob in a file of a folder under the app's data folder and answers reads, writes and deletes from it. Its key
// operations work from what it keeps: its device id (the fid, made at its first use as a phone's is at the factory),
// and the key block that provisioning hands it (checkSignature/reload: the cloud's "k", the PKCS#8 EC keys of slots 0
// and 1 in hex, joined by ':'), whose keys sign a digest (transformData/eccSign: raw r||s in hex; nothing kept: null)
// with the JDK's own EC provider, as the TrustZone's keys are not the app's (the app installs its own EC provider first).
// The cloud's signature "s" over the block is not checked: that takes the maker's provisioning key, which a phone's
// TrustZone holds and this stand-in does not.
package vendor.xiaomi.hardware.aidl.mtdservice;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HexFormat;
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

    /** The key of a slot that provisioning gave, or null. */
    private synchronized PrivateKey key(int slot) {
        File file = new File(mFolder.get(), "keys");
        try {
            String[] keys = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split(":") : new String[0];
            return slot < 0 || slot >= keys.length ? null
                    : KeyFactory.getInstance("EC", "SunEC").generatePrivate(new PKCS8EncodedKeySpec(HexFormat.of().parseHex(keys[slot])));
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }

    @Override
    public String transformData(int keyType, String dataInHex) {
        PrivateKey key = key(keyType);
        if (key == null) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance("NONEwithECDSAinP1363Format", "SunEC");
            signature.initSign(key);
            signature.update(HexFormat.of().parseHex(dataInHex));
            return HexFormat.of().formatHex(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public synchronized String getFid() {
        File file = new File(mFolder.get(), "fid");
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE).getBytes(StandardCharsets.UTF_8));
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps the key block when each of its keys is an EC key. */
    @Override
    public synchronized int checkSignature(String es, String sign) {
        try {
            for (String key : es.split(":")) {
                KeyFactory.getInstance("EC", "SunEC").generatePrivate(new PKCS8EncodedKeySpec(HexFormat.of().parseHex(key)));
            }
            new File(mFolder.get(), "keys").getParentFile().mkdirs();
            Files.write(new File(mFolder.get(), "keys").toPath(), es.getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            return RESULT_FAILED;
        }
    }

    @Override
    public String eccSign(int index, String challenge) {
        return transformData(index, challenge);
    }

    @Override
    public int reload(String path, String data) {
        return checkSignature(path, data);
    }
}
