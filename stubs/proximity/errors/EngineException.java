// Stand-in for proximity.errors.EngineException of the outside proximity algorithm library (the tree lacks
// it): a checked exception carrying a message, thrown by AlgoEngine.
package proximity.errors;

public class EngineException extends Exception {
    public EngineException(String message) {
        super(message);
    }
}
