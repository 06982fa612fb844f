/*
 * Checked exception holding a string array; the getter returns the same array reference that the
 * constructor stored.
 */
package account.error;

public class RemoteServiceException extends Exception {
    private static final long serialVersionUID = 1L;
    public final String[] values;

    public RemoteServiceException(String[] values) { this.values = values; }
    public String[] getValues() { return this.values; }
}
