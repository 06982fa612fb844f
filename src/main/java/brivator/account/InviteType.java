/*
 * Invitation channels, each with a fixed integer code from 1 to 5.
 */
package brivator.account;

/**
 * 邀请类型
 */
public enum InviteType {
    WECHAT(1),
    XIAOMI_ACCOUNT(2),
    QRCode(3),
    SMS(4),
    LOCAL_SHARE(5);
    public final int code;

    InviteType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code such as 0 falls back to XIAOMI_ACCOUNT, so the result is never null.
     */
    public static InviteType fromCode(int code) {
        for (InviteType s : InviteType.values()) {
            if (s.getCode() == code) {
                return s;
            }
        }
        //未匹配时返回默认类型
        return XIAOMI_ACCOUNT;
    }
}
