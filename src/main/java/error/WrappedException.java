/*
 * An exception that only wraps a cause, passed to Exception(Throwable).
 */
package error;

/** 
 * 将包装的异常
 */
public class WrappedException extends Exception {
  
    public WrappedException(Throwable cause) {
        super(cause);
    }

}
