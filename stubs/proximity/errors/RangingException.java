// Stand-in for proximity.errors.RangingException of the outside proximity algorithm library (the tree lacks
// it): a checked exception carrying a message, thrown by AlgoEngine.
package proximity.errors;

public class RangingException extends Exception {
    public RangingException(String message) {
        super(message);
    }
}
