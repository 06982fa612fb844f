/*
 * Holds whether offline find is enabled and an encrypted offline root key byte array, with the
 * inherited result code. The key is kept and returned as the same array reference, not copied.
 */
package response;

import java.util.Arrays;

public class WatchSeekerOfflineRootKeyResponse extends ResponseContent{
    public boolean offlineFindEnabled;
    public byte[] encryptedOfflineRootKey;

    public byte[] getEncryptedOfflineRootKey() {
        return encryptedOfflineRootKey;
    }

    public boolean isOfflineFindEnabled() {
        return offlineFindEnabled;
    }

    public void setEncryptedOfflineRootKey(byte[] encryptedOfflineRootKey) {
        this.encryptedOfflineRootKey = encryptedOfflineRootKey;
    }

    public void setOfflineFindEnabled(boolean offlineFindEnabled) {
        this.offlineFindEnabled = offlineFindEnabled;
    }

    @Override
    public String toString() {
        // Lists the encrypted key bytes in full through Arrays.toString before the result code.
        return "WatchSeekerGetOfflineRootKeyResponseContent{" +
                "offlineFindEnabled=" + offlineFindEnabled +
                ", encryptedOfflineRootKey=" + Arrays.toString(encryptedOfflineRootKey) +
                ", responseCode=" + getResponseCode() +
                '}';
    }
}
