// Stand-in for app.snsapi.SnsServerApi of the sign-in (SNS) SDK (outside code): the account server's
// SNS calls (the account's SNS binds, removing a SNS access token). That server API is not here:
// every call fails with an IOException, the not-available answer callers handle.
package app.snsapi;

import java.io.IOException;
import java.util.ArrayList;

import account.error.AccountException;
import app.cloud.CloudClient;
import app.exception.NetworkException;
import brivator.account.UploadConfig;
import crypto4.CryptoException;
import error.AuthException;

public class SnsServerApi {
    public static ArrayList<UploadConfig.SnsBindItem> getBindInfoList(CloudClient client)
            throws IOException, AccountException, AuthException, NetworkException, CryptoException {
        throw new IOException("SNS server api not available");
    }

    public static boolean deleteAccessToken(CloudClient client, String snsName)
            throws IOException, AccountException, AuthException, NetworkException, CryptoException {
        throw new IOException("SNS server api not available");
    }
}
