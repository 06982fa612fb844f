/*
 * Invitation outcome states, each with a fixed integer code from 0 to 5.
 */
package brivator.account;

/**
 * 邀请状态
 */
public enum InviteStatus {
    FAILED(0),
    CANCELED(1),
    SENT(2),
    SUCCESS(3),
    REJECTED(4),
    NO_SUPPORT(5);
    public final int code;

    InviteStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Searches the values in order; an unknown code such as 9 maps to NO_SUPPORT rather than null.
     */
    public static InviteStatus fromCode(int code) {
        for (InviteStatus s : InviteStatus.values()) {
            if (s.getCode() == code) {
                return s;
            }
        }
        return NO_SUPPORT;
    }
}
