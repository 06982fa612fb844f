/*
 * Null-tolerant list helpers plus a partition into consecutive sublists.
 */
package app.util5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import java.util.function.Consumer;

public class ListUtils {

  /**
   * Fixed-size view backed by the varargs array: set works, while add and remove throw.
   */
  public static <T> List<T> listOf(T... elements){
    return Arrays.asList(elements);
  }

  public static <E> List<E> newArrayList() {
    return new ArrayList<>();
  }

  public static <E> void forEach(List<E> list, Consumer<E> consumer) {
    if (null == list) {
      return;
    }
    for (E e : list) {
      consumer.accept(e);
    }
  }


  public static boolean isEmptyList(List<?> list) {
    return null == list || list.size() <= 0;
  }

  public static int sizeOf(List<?> list) {
    if (null == list) {
      return 0;
    }
    return list.size();
  }

  public static <E> List<List<E>> partition(Collection<E> elements, int size) {
    if (null == elements) {
      return null;
    }
    ArrayList<List<E>> ans = new ArrayList<>();
    // The first part is added before the loop, so an empty collection yields one empty list; five
    // elements with size 2 yield [[a,b],[c,d],[e]].
    List<E> part = new ArrayList<>();
    ans.add(part);
    for (E e : elements) {
      if (part.size() >= size) {
        part = new ArrayList<>();
        ans.add(part);
      }
      part.add(e);
    }
    return ans;
  }
}
