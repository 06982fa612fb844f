// Stand-in for passport.sns.SnsAuthHelper of the sign-in (SNS) SDK (outside code): the sign-in to the
// account with a SNS authorization, and the errors such a sign-in ends with that the tree handles
// (the account's SNS bind limit, a required verification with the url of its page). The SDK's
// sign-in server calls are not here: every sign-in fails with an IOException (no account).
package passport.sns;

import android.app.Application;

import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.finddevice.v2.ui.FindDeviceKeyguardPageUnlock.LoginResult;

import java.io.IOException;

public class SnsAuthHelper {
    public static LoginResult loginByToken(SNSAuthResult result, AccountInfo accountInfo) throws IOException {
        throw new IOException("SNS sign-in not available");
    }

    public static LoginResult loginByCode(SNSAuthResult result, AccountInfo accountInfo) throws IOException {
        throw new IOException("SNS sign-in not available");
    }

    public static AccountInfo loginForAccountInfo(Application application, SNSAuthResult result, String sid) throws IOException {
        throw new IOException("SNS sign-in not available");
    }

    public static class BindLimitException extends Exception {
        public BindLimitException(String message) {
            super(message);
        }
    }

    public static class VerificationRequiredException extends Exception {
        private final String verificationInfo;

        public VerificationRequiredException(String verificationInfo) {
            super("verification required");
            this.verificationInfo = verificationInfo;
        }

        /** The url of the page the user verifies on. */
        public String getVerificationInfo() {
            return verificationInfo;
        }
    }
}
