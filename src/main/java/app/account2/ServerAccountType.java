package app.account2;

/**
 * The supported values here are defined by the server.
 */
public enum ServerAccountType {
    /**
     * Default account type.
     */
    DEFAULT(1),
    FID(3);

    public static final int SERVER_VALUE_AS_NULL = -1;
    public final int serverValue;

    ServerAccountType(int serverValue) {
        this.serverValue = serverValue;
    }

    /**
     * Maps a server value back to its constant; values with no match, such as
     * SERVER_VALUE_AS_NULL, give null.
     */
    public static ServerAccountType fromServerValue(int serverValue) {
        for (ServerAccountType value : values()) {
            if (value.serverValue == serverValue) {
                return value;
            }
        }
        return null;
    }
}
