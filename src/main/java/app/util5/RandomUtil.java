/*
 * Shares one Random, seeded from the clock, giving doubles in [0.0, 1.0).
 */
package app.util5;

import java.util.Random;

public class RandomUtil {
  public static Random random = new Random(System.currentTimeMillis());
  
  public static double nextRandom() {
    return random.nextDouble();
  }
}
