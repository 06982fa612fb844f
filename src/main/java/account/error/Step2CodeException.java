/*
 * Checked exception with the fixed message "wrong step2 code".
 */
package account.error;

public class Step2CodeException extends Exception {

    public Step2CodeException() {
        super("wrong step2 code");
    }

}
