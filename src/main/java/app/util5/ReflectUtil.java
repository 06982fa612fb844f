/*
 * Calls a method by name on an object through reflection. Each argument comes as an Arg that pairs
 * its value with the parameter type used to find the method.
 */
package app.util5;

import java.lang.reflect.Method;

public class ReflectUtil {
	public static void invokeMethod(Object object, String methodName, Arg... args) {
		if (object == null) {
			return;
		}
		
		// getDeclaredMethod finds only methods declared on the object's runtime class, not
		// inherited ones. Types must match exactly, so an int parameter needs int.class, not
		// Integer.class. setAccessible lets private methods be called.
		try {
	    // 可变参数只能有一个，且必须为末个
	    // 生成所有实参的参数类型数组
	    Class<?>[] argTypes = new Class<?>[args == null ? 0 : args.length];
	    // 生成所有实参的值的数组
      Object[] argValues = new Object[args == null ? 0 : args.length];
	    
	    // 生成参数类型数组和实参的值
      if (args != null) {
        // A null args array leaves both arrays empty, so only a no-argument method is looked up.
        for (int i=0, length=argTypes.length; i<length; i++) {
          argTypes[i] = args[i].getType();
          argValues[i] = args[i].getValue();
        }
      }
	    
	    // 访问指定名字和参数类型数组的方法
	    Method method = object.getClass().getDeclaredMethod(methodName, argTypes);
	    // 设置方法能被访问
	    method.setAccessible(true);
	    // 调用方法
	    method.invoke(object, argValues);
		} catch (Throwable e) {

    }
	}
	
	/**
	 * The type is given explicitly because a null value has no class, and a boxed value only
	 * reports its wrapper class.
	 */
	public static final class Arg {
		public final Object value;
		public final Class type;

		public Arg(Object value, Class type) {
			this.value = value;
			this.type = type;
		}

		public Object getValue() {
			return value;
		}

		public Class getType() {
			return type;
		}
	}
}
