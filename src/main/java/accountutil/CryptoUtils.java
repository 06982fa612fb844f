package accountutil;

import app.exception.CloudAccessException;

/**
 * The string scheme of the cloud account layer (BrivaTorUtils, AccountHelper): encrypting and
 * decrypting values, among them the relocated base host that RequestManager.getRelocatedHost asks
 * for. The scheme belongs to the cloud service and is not carried in this app, so nothing is
 * encrypted or decrypted here: both calls fail with a CloudAccessException, which their callers
 * already handle (getRelocatedHost turns it into an AuthException). Requests other than device
 * registration go to FindApiConstants' own host setting, which needs no decryption.
 */
public class CryptoUtils {
    /**
     * No scheme is available.
     */
    public static final int CRYPTO_VERSION_NONE = 0;
    public static final int TIMEOUT_MS = AccountManager2.TIMEOUT_MS;

    public static String decrypt(String data, boolean old) throws CloudAccessException {
        throw new CloudAccessException("Decryption is not available. ");
    }

    public static String encrypt(String data, boolean old) throws CloudAccessException {
        throw new CloudAccessException("Encryption is not available. ");
    }

    public static int getTimeout(boolean old) {
        return TIMEOUT_MS;
    }

    public static int getCryptoVersion(boolean old) {
        return CRYPTO_VERSION_NONE;
    }
}
