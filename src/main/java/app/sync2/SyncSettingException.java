/*
 * Checked exception carrying only a message, with serialVersionUID fixed at 1.
 */
package app.sync2;

public class SyncSettingException extends Exception {
    private static final long serialVersionUID = 1L;

    public SyncSettingException(String message) {
        super(message);
    }
}
