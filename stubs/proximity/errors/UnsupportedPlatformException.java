// Stand-in for proximity.errors.UnsupportedPlatformException of the outside proximity algorithm
// library (the tree lacks it): unchecked, thrown when the platform does not support the algorithm.
package proximity.errors;

public class UnsupportedPlatformException extends RuntimeException {
    public UnsupportedPlatformException(String message) {
        super(message);
    }
}
