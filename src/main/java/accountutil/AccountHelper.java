/*
 * Static helpers that resolve a file's MIME type and pass encryption, decryption, crypto-version,
 * user-agent and account lookups on to other utility classes; none of the methods keeps state.
 */
package accountutil;

import android.accounts.Account;
import android.content.Context;
import android.webkit.MimeTypeMap;

import app.cloud.util.MimeUtils;
import app.exception.CloudAccessException;
import miui.accounts.ExtraAccountManager;

public class AccountHelper {
    public final static int STATE_ONE = 0;
    public final static int STATE_TWO = 1;
    public final static int STATE_THREE = 2;

    public static String getMimeType(String fileName) {
        String extension = MimeUtils.getFileExtension(fileName);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if(mimeType == null) {
            mimeType = MimeUtils.getMimeTypeFromName(fileName);
        }

        if(mimeType == null) {
            mimeType = "*/*";
        }

        return mimeType;
    }

    public static String encryptParam(String param, boolean build) throws CloudAccessException {
        return CryptoUtils.encrypt(param, build);
    }

    public static String getUserAgent() {
        return AccountManager2.getUserAgent();
    }

    public static Account getXiaomiAccount(Context context) {
        return ExtraAccountManager.getXiaomiAccount(context);
    }

    /**
     * Same lookup as above, using the context obtained from AccountManager2 instead of a
     * caller-supplied one.
     */
    public static Account getXiaomiAccount() {
        return AccountHelper.getXiaomiAccount(AccountManager2.getContext());
    }

    public static int getCryptoVersion(boolean flag) {
        return CryptoUtils.getCryptoVersion(flag);
    }

    public static String decryptParam(String param, boolean build) throws CloudAccessException {
        return CryptoUtils.decrypt(param, build);
    }
}
