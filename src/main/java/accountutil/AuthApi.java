package accountutil;

/**
 * The sign-in layer's view of an account's credentials for one service. ApiAdapter converts it to
 * and from AccountManager2.AccountInfo, whose calls it shares.
 */
public class AuthApi {

    public interface AuthInfo extends AccountManager2.AccountInfo {
    }
}
