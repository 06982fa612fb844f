/*
 * Checked exception meaning a verification code is needed, with the fixed message "Need
 * verification code". It carries the login metadata, a verify token and a verify URL for the
 * caller to continue verification.
 */
package account.error;

import com.xiaomi.accountsdk.account.data.MetaLoginData;

public class VerificationRequiredException extends Exception {
    public final MetaLoginData metaLoginData;
    public final String verifyToken;
    public final String verifyUrl;

    private static final long serialVersionUID = 1L;

    /**
     * Only the URL is set here; metaLoginData and verifyToken stay null.
     */
    public VerificationRequiredException(String verifyUrl) {
        this(null, null, verifyUrl);
    }

    public VerificationRequiredException(MetaLoginData metaLoginData, String verifyToken, String verifyUrl) {
        super("Need verification code");
        this.metaLoginData = metaLoginData;
        this.verifyToken = verifyToken;
        this.verifyUrl = verifyUrl;
    }

    public MetaLoginData getMetaLoginData() { return this.metaLoginData; }
    public String getVerifyToken() { return this.verifyToken; }
    public String getVerifyUrl() { return this.verifyUrl; }
}
