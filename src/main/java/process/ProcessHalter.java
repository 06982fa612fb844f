/*
 * Stops the JVM with a status code; haltProcess never returns normally.
 */
package process;

import internal.NoReturn;

public final class ProcessHalter {
  @NoReturn
  public static final Void haltProcess(int status) {
    System.exit(status);
    // Reached only if System.exit returns; the throw satisfies the Void return type.
    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
  }
}
