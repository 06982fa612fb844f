/*
 * Copies primitive arrays in reverse order and turns a flat key-value array into a HashMap. A null
 * array gives null from the reversals and an empty map from toMap.
 */
package app.util5;

import java.util.HashMap;

public class ArrayUtil {
  public static float[] reverseFloats(float[] values) {
    if (values == null) {
      return null;
    }
    float[] reverseValues = new float[values.length];

    for (int i=0; i<values.length; i++) {
      // Element i goes to slot length-1-i. For length 3, index 0 goes to 2, index 1 stays at 1,
      // and index 2 goes to 0.
      reverseValues[values.length - 1 - i] = values[i];
    }

    return reverseValues;
  }
  
  public static int[] reverseInts(int[] values) {
    if (values == null) {
      return null;
    }
    int[] reverseValues = new int[values.length];

    for (int i=0; i<values.length; i++) {
      reverseValues[values.length - 1 - i] = values[i];
    }

    return reverseValues;
  }
  
  public static HashMap<String, Object> toMap(Object[] kvArray) {
    HashMap<String, Object> result = new HashMap<String, Object>();
    
    if (kvArray != null) {
      for (int i=0; i<kvArray.length; i=i+2) {
        // Keys sit at even indexes and values at the next odd one. An odd length throws
        // ArrayIndexOutOfBoundsException when it reads past the last key. A non-String key throws
        // ClassCastException, and a repeated key keeps its last value.
        result.put((String) kvArray[i], kvArray[i+1]);
      }
    }
    
    return result;
  }
}
