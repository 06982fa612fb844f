package passport;

/**
 * Supplies sign-in tokens; the process-wide instance lives in TokenProviderHolder
 * (TokenProviderAccess).
 */
public interface TokenProvider {

    /**
     * Holds the one TokenProvider set for the process; null until set.
     */
    final class TokenProviderHolder {
        private static volatile TokenProvider sTokenProvider;

        private TokenProviderHolder() {
        }

        public static TokenProvider get() {
            return sTokenProvider;
        }

        public static void set(TokenProvider tokenProvider) {
            sTokenProvider = tokenProvider;
        }
    }
}
