// Stand-in for the continuity SDK's native library micontinuity_sdk (the vendor's continuity service on a phone),
// which the JVM host can't load. NObject, the owner of the native methods, loads it in its static initializer; on
// the host (Robolectric, which instruments the com.xiaomi.continuity packages: robolectric.properties) this shadow
// replaces that initializer, keeping its Java part, and the native methods answer their default values (0, null,
// false). Nothing is there to connect to, so no channel and no peer device ever shows, which the callers handle.
package com.xiaomi.continuity.jni;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.xiaomi.continuity.jni.NObject", isInAndroidSdk = false)
public class ShadowNObject {
    @Implementation
    protected static void __staticInitializer__() throws ReflectiveOperationException {
        Field objects = NObject.class.getDeclaredField("sNObjMap");
        objects.setAccessible(true);
        objects.set(null, new ConcurrentHashMap<Long, Object>());
    }
}
