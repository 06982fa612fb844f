/*
 * Asks the runtime to collect garbage, run pending finalizers, then collect again.
 */
package app.device.common;

public class MemoryUtils {

  public static void gc() {
    System.gc();
    System.runFinalization();
    System.gc();
  }
}
