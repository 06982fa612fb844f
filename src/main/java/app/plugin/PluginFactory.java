/*
 * Creates objects whose implementation classes come from the host package but are defined in a
 * separate loader chain. The constructor stacks a PathClassLoader over the host APKs on top of a
 * DependencyClassLoader. That inner loader hands shared class names to the plugin's loader, blocks
 * the implementation names and passes everything else to the host loader. createWithArgs maps an
 * interface to its registered class name, loads that class through the chain and calls a public
 * constructor. Builder collects the names and resolves the plugin context.
 */
package app.plugin;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
Creates instances of interfaces from registered implementation class names,
loaded through a dependency-aware class loader.
 */
public class PluginFactory {
    public ClassLoader classLoader;
    public Context hostContext;
    public Context pluginContext;
    public Map<Class<?>, String> implementations;

    public PluginFactory(Context hostContext, Map<Class<?>, String> implementations, Context pluginContext, final String[] sharedClassNames) {
        this.hostContext = hostContext;
        this.pluginContext = pluginContext;
        // The map is kept by reference, not copied; from Builder it is the builder's own map, so a
        // later addImplementation changes what create finds but not which names were blocked.
        this.implementations = implementations;
        DependencyClassLoader loader = new DependencyClassLoader(hostContext.getClassLoader());
        loader.addDelegate(pluginContext.getClassLoader(), sharedClassNames);

        // Implementation classes are blocked in the parent, so they are loaded from the host's own APK paths.
        // Note that loaders are checked first.
        for (Map.Entry<Class<?>, String> entry : implementations.entrySet()) {
            String className = entry.getValue();
            loader.addBlockedClass(className);
        }
        // The outer loader defines the blocked classes itself, so references inside them to shared
        // names resolve to the plugin loader's classes, and all other names resolve to the host
        // loader's classes.
        classLoader = ClassLoaderFactory.createClassLoader(hostContext, loader);
    }

    public Context getHostContext() {
        return hostContext;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public Context getPluginContext() {
        return pluginContext;
    }

    public <I> I create(Class<I> iface) {
        // Requires a public no-argument constructor.
        return createWithArgs(iface, new Class[0], new Object[0]);
    }

    /**
     * paramTypes must exactly match a public constructor, as Class.getConstructor requires. An
     * unregistered interface throws IllegalArgumentException, and a class not implementing iface
     * throws ClassCastException from asSubclass; neither is wrapped. Checked reflection failures,
     * including an exception thrown by the constructor, come back wrapped in RuntimeException.
     */
    public <I> I createWithArgs(Class<I> iface, final Class<?>[] paramTypes, final Object[] args) {
        try {
            String implementationName = implementations.get(iface);
            if (implementationName == null) throw new IllegalArgumentException("no implementation for " + iface);
            Class<? extends I> clazz = classLoader.loadClass(implementationName).asSubclass(iface);
            Constructor<? extends I> constructor = clazz.getConstructor(paramTypes);
            return constructor.newInstance(args);
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    public static class Builder {
        public Context hostContext;
        public Context pluginContext;
        public String pluginPackage;
        public Set<String> sharedClassNames = new HashSet<>();
        public Map<Class<?>, String> implementations = new HashMap<>();

        public Builder(Context hostContext, Context pluginContext) {
            this.hostContext = hostContext;
            this.pluginContext = pluginContext;
        }

        public Builder(Context hostContext, String pluginPackage) {
            this.hostContext = hostContext;
            this.pluginPackage = pluginPackage;
        }

        /**
         * A plugin context given to the constructor wins. Otherwise one is created for
         * pluginPackage with its code included and security checks ignored, and an unknown package
         * surfaces as a RuntimeException.
         */
        public PluginFactory build() {
            Context context = pluginContext;
            if (context == null) {
                try {
                    context = hostContext.createPackageContext(pluginPackage, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
            return new PluginFactory(hostContext, implementations, context, sharedClassNames.toArray(new String[0]));
        }

        /**
         * A second call for the same interface replaces the earlier name.
         */
        public Builder addImplementation(Class<?> clazz, String implementation) {
            implementations.put(clazz, implementation);
            return this;
        }

        /**
         * Kept in a set, so repeated names reach the factory once.
         */
        public Builder addSharedClassName(String className) {
            sharedClassNames.add(className);
            return this;
        }
    }
}
