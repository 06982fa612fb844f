/*
 * Holds the configuration surface of the RPC layer: runtime annotations that select client and
 * server behaviour by naming plug-in classes, the callback interfaces those classes implement, and
 * do-nothing or permissive default implementations used when an annotation member is left unset.
 * Option keys, timeout constants and a string-keyed option map are also kept here. The annotations
 * store Class objects rather than instances, so whoever reads them must instantiate the named
 * class, which needs a no-argument constructor reachable by reflection.
 */
package com.xiaomi.json.rpc;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The interface carries all four of its own annotations with no arguments, so reading them from
 * RpcOptions.class at runtime yields every member's default value.
 */
@RpcOptions.ClientOptions
@RpcOptions.ServerOptions
@RpcOptions.RetryPolicy
@RpcOptions.ServiceVersion
public interface RpcOptions {
    String ANNOTATION_OPTIONS_KEY = "annotation_options";

    String SERVICE_VERSION_KEY = "service_version";

    String CONNECTION_MEDIUM_KEY = "connection_medium_type";

    /**
     * Timeouts in milliseconds: 15, 30 and 5 seconds; the default equals the default of
     * ClientOptions.connectionTimeout.
     */
    long DEFAULT_TIMEOUT_MS = 15_000L;

    long LONG_TIMEOUT_MS = 30_000L;

    long SHORT_TIMEOUT_MS = 5_000L;

    <V> Optional<V> getOption(String key);

    <V> void putOption(String key, V value);

    /**
     * Unsynchronized HashMap store, so concurrent putOption calls need outside locking; a key
     * mapped to null reads back as an empty Optional, the same as an absent key.
     */
    final class DefaultRpcOptions implements RpcOptions {
        private final Map<String, Object> mOptions = new HashMap<>();

        @Override
        public <V> Optional<V> getOption(String key) {
            // The cast is unchecked and erased, so asking for the wrong V does not fail here but
            // with a ClassCastException where the caller uses the value.
            return Optional.ofNullable((V) mOptions.get(key));
        }

        @Override
        public <V> void putOption(String key, V value) {
            mOptions.put(key, value);
        }
    }

    /**
     * These equal the RetryPolicy defaults for maxAttempts and delay.
     */
    int DEFAULT_MAX_ATTEMPTS = 3;

    long DEFAULT_DELAY = 1L;

    @FunctionalInterface
    interface ServerExtrasSupplier {
        @Nullable
        <C> ServerExtras<C> getExtras(@NonNull C c);
    }

    final class ServerExtras<E> {
        private final E mExtras;

        public ServerExtras(@Nullable E extras) {
            mExtras = extras;
        }

        @Nullable
        public E getExtras() {
            return mExtras;
        }
    }

    /**
     * Returning null means no server extras are supplied.
     */
    final class DefaultServerExtrasSupplier implements ServerExtrasSupplier {
        @Override
        @Nullable
        public <C> ServerExtras<C> getExtras(@NonNull C c) {
            return null;
        }
    }

    @FunctionalInterface
    interface ClientExtrasSupplier {
        @Nullable
        <C> ClientExtras<C> getExtras(@NonNull C c, @NonNull String userData);
    }

    final class ClientExtras<E> {
        private final String mUserData;
        private final E mExtras;

        /**
         * Both values are stored as given and returned unchanged by the getters, so either may be
         * null.
         */
        public ClientExtras(@Nullable String userData, @Nullable E extras) {
            mUserData = userData;
            mExtras = extras;
        }

        public E getExtras() {
            return mExtras;
        }

        public String getUserData() {
            return mUserData;
        }
    }

    final class DefaultClientExtrasSupplier implements ClientExtrasSupplier {
        @Override
        @Nullable
        public <C> ClientExtras<C> getExtras(@NonNull C c, @NonNull String userData) {
            return null;
        }
    }

    @FunctionalInterface
    interface MediumConfiguration {
        @NonNull
        MediumConfig getMediumConfig();
    }

    /**
     * Mutable holder whose defaults are channel 0 and BLE half-open disabled.
     */
    final class MediumConfig {
        private int mBtChannel = 0;

        private boolean mEnableBleHalfOpen = false;

        public int getBtChannel() {
            return mBtChannel;
        }

        public boolean isEnableBleHalfOpen() {
            return mEnableBleHalfOpen;
        }

        public void setBtChannel(int btChannel) {
            this.mBtChannel = btChannel;
        }

        public void setEnableBleHalfOpen(boolean enableBleHalfOpen) {
            this.mEnableBleHalfOpen = enableBleHalfOpen;
        }
    }

    final class DefaultMediumConfiguration implements MediumConfiguration {
        @NonNull
        @Override
        public MediumConfig getMediumConfig() {
            // A fresh instance is built per call, so a caller that mutates the result does not
            // affect later calls.
            return new MediumConfig();
        }
    }

    @FunctionalInterface
    interface ServerPackageOverwrite {
        @Nullable
        <C> String overwritePackage(@NonNull C c);
    }

    final class DefaultServerPackageOverwrite implements ServerPackageOverwrite {
        @Nullable
        @Override
        public <C> String overwritePackage(@NonNull C c) {
            return null;
        }
    }

    @FunctionalInterface
    interface ClientPackageOverwrite {
        @Nullable
        <C> String overwritePackage(@NonNull String userData, @NonNull C c);
    }

    final class DefaultClientPackageOverwrite implements ClientPackageOverwrite {
        @Nullable
        @Override
        public <C> String overwritePackage(@NonNull String userData, @NonNull C c) {
            return null;
        }
    }

    @FunctionalInterface
    interface TrustedConfirmation {
        <C, N, I> void confirm(@NonNull C c, @NonNull String name, @NonNull N node, @NonNull I identity, @NonNull ConfirmResultCallback confirmResultCallback);
    }

    /**
     * Accepts every request: onResult(true) goes through the deprecated overload, which turns it
     * into onResult(0).
     */
    final class DefaultTrustedConfirmation implements TrustedConfirmation {
        @Override
        public <C, N, I> void confirm(@NonNull C c, @NonNull String name, @NonNull N node, @NonNull I identity, @NonNull ConfirmResultCallback confirmResultCallback) {
            confirmResultCallback.onResult(true);
        }
    }

    /**
     * Implementations only need the int overload; the boolean form is a default method that
     * delegates to it.
     */
    interface ConfirmResultCallback {
        void onResult(int result);

        @Deprecated
        default void onResult(boolean allow) {
            // true maps to result code 0, false to 1
            onResult(allow ? 0 : 1);
        }
    }

    @FunctionalInterface
    interface ThreadExecutorFactory {
        <T> Executor newExecutor(@NonNull T t);
    }

    final class DefaultThreadExecutorFactory implements ThreadExecutorFactory {
        @Override
        public <T> Executor newExecutor(@NonNull T t) {
            // Each call creates a new single-thread executor, so tasks run one at a time in
            // submission order; ServiceBinding caches it and shuts it down.
            return Executors.newSingleThreadExecutor();
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
    @interface ServiceVersion {
        @NonNull
        String version() default "";
    }

    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
    @interface RetryPolicy {
        boolean flag() default true;

        @IntRange(from = 1L, to = 2147483647L)
        int maxAttempts() default 3;

        @IntRange(from = 0L)
        long delay() default 1L;

        @NonNull
        TimeUnit unit() default TimeUnit.SECONDS;
    }

    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
    @interface ClientOptions {
        @NonNull
        Class<? extends ClientExtrasSupplier> extrasSupplier() default DefaultClientExtrasSupplier.class;

        @NonNull
        Class<? extends ClientPackageOverwrite> packageOverwrite() default DefaultClientPackageOverwrite.class;

        @NonNull
        ConnectionMediumType connectionMediaType() default ConnectionMediumType.NONE;

        @IntRange(from = 0L)
        @Deprecated
        long connectionTimeout() default 15000L;

        @NonNull
        TrustLevel trustLevel() default TrustLevel.SAME_ACCOUNT;

        @NonNull
        Class<? extends TrustedConfirmation> trustedConfirm() default DefaultTrustedConfirmation.class;

        @NonNull
        Class<? extends MediumConfiguration> mediumConfiguration() default DefaultMediumConfiguration.class;
    }

    @Inherited
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
    @interface ServerOptions {
        @NonNull
        Class<? extends ServerExtrasSupplier> extrasSupplier() default DefaultServerExtrasSupplier.class;

        @NonNull
        TrustLevel trustLevel() default TrustLevel.SAME_ACCOUNT;

        @NonNull
        Class<? extends TrustedConfirmation> trustedConfirm() default DefaultTrustedConfirmation.class;

        boolean keepAlive() default false;

        @IntRange(from = 0L)
        long keepAliveTime() default 15L;

        @NonNull
        Class<? extends ThreadExecutorFactory> executor() default DefaultThreadExecutorFactory.class;

        @NonNull
        Class<? extends MediumConfiguration> mediumConfiguration() default DefaultMediumConfiguration.class;

        @NonNull
        Class<? extends ServerPackageOverwrite> packageOverwrite() default DefaultServerPackageOverwrite.class;
    }

    enum ConnectionMediumType {
        NONE(0),
        BLUETOOTH(1),
        BLE(2),
        P2P(0x20),
        WLAN(0x80),
        REMOTE(0x40000);
        private final int mType;

        ConnectionMediumType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        /**
         * Overloads the enum's generated valueOf(String) with a lookup by code, scanning values()
         * linearly; codes are distinct, so valueOf(0x20) returns P2P, while an unlisted code such
         * as 3 throws IllegalArgumentException.
         */
        @NonNull
        public static ConnectionMediumType valueOf(int type) {
            for (ConnectionMediumType value : values()) {
                if (value.getType() == type) {
                    return value;
                }
            }
            throw new IllegalArgumentException("invalid connection type");
        }
    }

    /**
     * Codes increase in declaration order, with TRUST_SHARED at 0x28 placed between TRUST_GROUP
     * and EVERY_ONE.
     */
    enum TrustLevel {
        SAME_ACCOUNT(0x10),
        TRUST_GROUP(0x20),
        TRUST_SHARED(0x28),
        EVERY_ONE(0x30);
        private final int mLevel;

        TrustLevel(int level) {
            mLevel = level;
        }

        public int getLevel() {
            return mLevel;
        }

        @NonNull
        public static TrustLevel valueOf(int level) {
            for (TrustLevel value : values()) {
                if (value.getLevel() == level) {
                    return value;
                }
            }
            throw new IllegalArgumentException("invalid trust level");
        }
    }
}
