package util;

import exceptions.NullArgumentException;

/**
 * Argument checks for the app.stats statistics.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /** Throws NullArgumentException if object is null. */
    public static void checkNotNull(Object object) throws NullArgumentException {
        if (object == null) {
            throw new NullArgumentException();
        }
    }
}
