package app.net.error;

/**
 * Marker exception: when found as an exception or as its cause,
 * {@link ExceptionUtils#unwrap} returns its cause in place of the exception.
 */
public class WrappedException extends Exception {

}
