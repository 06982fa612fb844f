/*
 * Static checks that throw IllegalStateException with the caller's message when code runs on the
 * wrong thread, compared against the main looper's thread or a given thread.
 */
package crypto2;

import android.os.Looper;

public class ThreadGuard {

  /**
   * Creating an instance always throws, so the class is used only through its static methods.
   */
  public ThreadGuard() {
    throw new IllegalStateException("ThreadGuard class");
  }

  public static void assertNotMainThread(String message) {
      if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
        throw new IllegalStateException(message);
      }
  }

  public static void assertMainThread(String message) {
    if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
      throw new IllegalStateException(message);
    }
  }

  public static void assertThread(Thread thread, String message) {
    if (!Thread.currentThread().equals(thread)) {
      throw new IllegalStateException(message);
    }
  }
}
