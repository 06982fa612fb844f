package account.service;

import java.io.IOException;

import account.error.ApiException;
import brivator.account.InviteType;

/**
 * Requests to the account server (sign-in service). The tree holds neither the paths nor the
 * parameters of these calls, and the sign-in service is not rebuilt here: every request fails with
 * an IOException, the error path that each caller already handles.
 */
public class AccountRequests {

    /** The invitation api at url, for an invitation of the given type. */
    public static String request(String url, InviteType type, int flags) throws IOException, ApiException {
        throw notAvailable();
    }

    /** Tells the server that userId signed in to sid on this device (deviceId, spaceId). */
    public static boolean uploadAccountLogin(String userId, String serviceToken, String deviceId, String spaceId,
                                             String sid, boolean notify) throws IOException {
        throw notAvailable();
    }

    /** Turns two-factor authentication off with the token of the verification. */
    public static Boolean closeTwoFactorAuth(String token) throws IOException {
        throw notAvailable();
    }

    /** Checks the two-factor verification input (a code or token) of the given method. */
    public static Boolean verifyTwoFactorAuth(String input, int method) throws IOException {
        throw notAvailable();
    }

    private static IOException notAvailable() {
        return new IOException("account server not available");
    }
}
