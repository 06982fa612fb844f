package app.util4;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * 提供一些相关的空检查工具。
 *
 * <ul>
 *  <li>Null检查和校验</li>
 *  <li>通过java反射进行各种类型的数组操作</li>
 * </ul>
 */
public class EmptyCheck {
    /**
     * <p>
     * 检查一个对象是否为空的（null或者为空的值，例如 size == 0）
     * </p>
     *
     * <pre>
     *  EmptyCheck.isEmpty2(null)             = true
     *  EmptyCheck.isEmpty2("")              = false
     *  EmptyCheck.isEmpty2(" ")             = false
     *  EmptyCheck.isEmpty2(new Object[0])   = true
     *  EmptyCheck.isEmpty2(new Object[NN])  = false
     *  EmptyCheck.isEmpty2(Collection empty)= true
     *  EmptyCheck.isEmpty2(Map empty)       = true
     * </pre>
     * <ul>
     * <li>Map：Map.isEmpty()</li>
     * <li>Collection:Collection.isEmpty()</li>
     * <li>Iterator:是否有下元素</li>
     * <li>数组：数组为空或者长度为0</li>
     * <li>Enumeration:是否有下一个元素</li>
     * <li>Array:数组长度为0</li>
     * </ul>
     *
     * @param object
     *          需要测试或检查的对象，一般不要传入基本类型
     * @return 如果对象为空返回true，否则返回false
     */
    public static boolean isEmpty2(Object object) {
        if (object == null) {
            return true;
        } else if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        } else if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        } else if (object instanceof Object[]) {
            return ((Object[]) object).length == 0;
        } else if (object instanceof Iterator) {
            // Reads only hasNext and does not move the iterator.
            return ((Iterator<?>) object).hasNext() == false;
        } else if (object instanceof Enumeration) {
            return ((Enumeration<?>) object).hasMoreElements() == false;
        } else {
            try {
                // 可能会抛出IllegalArgumentException异常
                return Array.getLength(object) == 0;
            } catch (final IllegalArgumentException ex) {
            }
        }
        return false;
    }


    /**
     * <p>
     * 检查一个对象是否非空的
     * </p>
     *
     * <pre>
     *  EmptyCheck.isNotEmpty(null)             = false
     *  EmptyCheck.isNotEmpty("")              = true
     *  EmptyCheck.isNotEmpty(" ")             = true
     *  EmptyCheck.isNotEmpty(new Object[0])   = false
     *  EmptyCheck.isNotEmpty(new Object[NN])  = true
     *  EmptyCheck.isNotEmpty(Collection empty)= false
     *  EmptyCheck.isNotEmpty(Map empty)       = false
     * </pre>
     * @param object
     *          需要测试或检查的对象，一般不要传入基本类型
     * @return 如果对象不为空返回true，否则返回false
     */
    public static boolean isNotEmpty(Object object) {
        return !isEmpty2(object);
    }

    /**
     * 获取集合中数据的多少
     */
    public static int sizeOf(Collection collection) {
        // Returns 0 for null instead of throwing.
        return isEmpty2(collection) ? 0 : collection.size();
    }

    /**
     * 数组是null，返回0；否则，返回数组长度（该值可以为0）
     */
    public static int lengthOf(Object[] array) {
        return array == null ? 0 : array.length;
    }

}
