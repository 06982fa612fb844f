/*
 * Enumerates three guest-account policies; the constants carry no data of their own.
 */
package app.account2;

public enum GuestAccountPolicy {
    USE_MIUI_GUEST_ACCOUNT_ONLY,
    USE_APP_GUEST_ACCOUNT_ONLY,
    TRY_MIUI_THEN_APP,
}
