/*
 * Checks by reflection that an interface's methods only use types that can cross the RPC boundary,
 * throwing ValidationException with the offending member in the message. validateInterface walks
 * the non-static methods. validateMethod checks the return type unless it is a parameterized
 * Future, then checks each parameter. validateType recurses through arrays and instance fields and
 * tracks visited classes so that self-referencing types terminate.
 */
package rpc;

import com.xiaomi.json.rpc.RpcCore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

public final class TypeValidator
{
    public static void validateInterface(@NonNull Class<?> interfaze)
    {
        if(!interfaze.isInterface())
            throw new ValidationException("not an interface : " + interfaze);

        // getDeclaredMethods covers only methods declared on this interface, not inherited ones;
        // each failure is rewrapped with the method in the message.
        for(Method method : interfaze.getDeclaredMethods())
        {
            if(Modifier.isStatic(method.getModifiers()))
                continue;

            try
            {
                validateMethod(method);
            }
            catch(RuntimeException ex)
            {
                throw new ValidationException("invalid method : " + method, ex);
            }
        }
    }

    public static void validateMethod(@NonNull Method method)
    {
        Type returnType = method.getGenericReturnType();

        // A return type like Future<String> skips validation, including its type argument, while a
        // raw Future goes to validateType and is rejected there as an interface.
        if(Arrays.stream(FUTURE_MATCHERS)
            .noneMatch(matcher -> matches(returnType, matcher)))
        {
            Class<?> returnClass = method.getReturnType();

            try
            {
                validateType(returnClass, null);
            }
            catch(RuntimeException ex)
            {
                throw new ValidationException("invalid return type : " + returnClass, ex);
            }
        }

        // getParameterTypes gives erased classes, so List<Foo> is checked as List and Foo is not
        // inspected.
        for(Class<?> parameter : method.getParameterTypes())
        {
            try
            {
                validateType(parameter, null);
            }
            catch(RuntimeException ex)
            {
                throw new ValidationException("invalid parameter type : " + parameter, ex);
            }
        }
    }

    public static boolean matches(Type type,
        TypeMatcher matcher)
    {
        return matcher.matches(type);
    }

    public static void validateType(
        @NonNull Class<?> cls,
        @Nullable Set<Class<?>> parentClasses)
    {
        // Exactly List passes here, but an ArrayList falls through and is rejected below as
        // parametrized.
        if(cls.isPrimitive() || Boolean.class == cls || Number.class.isAssignableFrom(cls) ||
            String.class == cls || Character.class == cls || Date.class == cls ||
            List.class == cls || isServiceType(cls))
            return;

        if(cls.isArray())
        {
            // An array is valid when its element type is, so int[][] reduces to int.
            validateType(cls.getComponentType(), parentClasses);
            return;
        }

        if(cls.isAnonymousClass())
            throw new ValidationException("anonymous class not allowed : " + cls);

        if(Modifier.isInterface(cls.getModifiers()) || Modifier.isAbstract(cls.getModifiers()))
            throw new ValidationException("abstract class or interface not allowed : " + cls);

        if(cls.getTypeParameters().length > 0)
            throw new ValidationException("parametrized classes not allowed : " + cls);

        // Only public constructors count, so a class with no public constructor passes, while one
        // whose public constructors all take arguments fails.
        if(cls.getConstructors().length != 0 && Arrays.stream(cls.getConstructors())
            .noneMatch(TypeValidator::isNoArgConstructor))
            throw new ValidationException("no zero-arg constructor found : " + cls);

        if(parentClasses == null)
            parentClasses = new HashSet<>();

        // prevent recursive type definitions
        if(parentClasses.contains(cls))
            return;

        parentClasses.add(cls);
        // Only fields declared on this class are checked, not inherited ones; static and transient
        // fields are skipped, and any other final field rejects the class.
        for(Field field : cls.getDeclaredFields())
        {
            final int modifiers = field.getModifiers();

            // skip validation by those modifiers
            if(Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers))
                continue;

            if(Modifier.isFinal(modifiers))
                throw new ValidationException("final field found : " + field);

            validateType(field.getType(), parentClasses);
        }
    }

    public static boolean isNoArgConstructor(Constructor<?> constructor)
    {
        return constructor.getParameterTypes().length == 0;
    }

    public static boolean isServiceType(@NonNull Class<?> cls)
    {
        return RpcCore.getServiceType(cls) != null;
    }

    /**
     * Return types matching any of these matchers skip validateType; the array holds a single
     * Future matcher.
     */
    public static final TypeMatcher[] FUTURE_MATCHERS = new TypeMatcher[]{
        new FutureTypeMatcher()
    };

    public interface TypeMatcher
    {
        boolean matches(@NonNull Type type);
    }

    public static class FutureTypeMatcher implements TypeMatcher
    {
        @Override
        public boolean matches(@NonNull Type type)
        {
            if(!(type instanceof ParameterizedType))
                return false;

            ParameterizedType parameterizedType = (ParameterizedType) type;

            if(parameterizedType.getActualTypeArguments().length == 0)
                return false;

            // Matches any parameterized type whose raw class is Future or a subtype, such as
            // CompletableFuture<Integer>.
            return Future.class.isAssignableFrom((Class<?>) parameterizedType.getRawType());
        }
    }

    /**
     * Unchecked error for types that cannot be used, nesting the lower-level failure as its cause.
     */
    public static final class ValidationException extends RuntimeException
    {
        public ValidationException(String message)
        {
            super(message);
        }

        public ValidationException(String message, Throwable causedBy)
        {
            super(message, causedBy);
        }
    }
}
