// Small replacement for exceptions.StatException of the renamed statistics library behind app.stats
// (outside code): an input array or range that a statistic can't be computed on. Unchecked.
package exceptions;

public class StatException extends IllegalArgumentException {
    public StatException(String message) {
        super(message);
    }
}
