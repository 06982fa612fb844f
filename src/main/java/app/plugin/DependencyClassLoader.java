package app.plugin;

import android.util.ArrayMap;
import android.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
ClassLoader that resolves classes from preloaded classes, per-class delegate
loaders and the parent classloader, in that order.
'Blocked' class names may be specified, which, if they are not found previously
in fall through, will instead return null instead of asking the parent.
 */
public class DependencyClassLoader extends ClassLoader{
    public static final String TAG = "DependencyLoader";

    // Preloaded classes by binary name
    public Map<String, Class<?>> classes = new ArrayMap<>();

    // Delegate ClassLoaders by class name
    public Map<String, ClassLoader> loaders = new ArrayMap<>();

    // Class names for which null is returned instead of delegating to the parent
    public Set<String> blockedNames = new HashSet<>();

    public DependencyClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * A later call for the same class name replaces the earlier delegate.
     */
    public void addDelegate(ClassLoader loader, String ...classNames) {
        for (String className : classNames) {
            loaders.put(className, loader);
        }
    }

    public void addBlockedClass(String className) {
        blockedNames.add(className);
    }

    public void addPreloadedClasses(Class<?> ...preloadedClasses) {
        for (Class<?> clazz : preloadedClasses) {
            // Keys are binary names, matching the name loadClass receives. For nested classes
            // this is Outer$Inner rather than the canonical Outer.Inner.
            classes.put(clazz.getName(), clazz);
        }
    }

    @Override
    public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Log.d(TAG, "loading class: " + name);
        Class<?> result;

        // we have a preloaded one?
        result = classes.get(name);
        if (result != null) return result;

        // is a delegate available?
        ClassLoader loader = loaders.get(name);
        // The delegate is called without the resolve flag.
        if (loader != null) return loader.loadClass(name);

        // we need to block this class? return null
        if (blockedNames.contains(name)) {
            // Returning null instead of throwing makes a child loader that uses this loader as its
            // parent fall back to its own findClass. That is how the PathClassLoader built over it
            // defines blocked classes itself.
            return null;
        }

        // otherwise, just load normally...
        return super.loadClass(name, resolve);
    }
}
