/*
 * Static pass-through that gets and replaces the TokenProvider held by
 * TokenProvider.TokenProviderHolder.
 */
package passport;

public class TokenProviderAccess {
    public static TokenProvider getTokenProvider() {
        return TokenProvider.TokenProviderHolder.get();
    }

    public static void setTokenProvider(TokenProvider tokenProvider) {
        TokenProvider.TokenProviderHolder.set(tokenProvider);
    }
}
