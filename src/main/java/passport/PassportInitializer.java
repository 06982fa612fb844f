/*
 * Sets up the account SDK from an InitConfig in one pass. It binds the application context and
 * records the enabled flag. It installs the account configuration, either directly or through a
 * callback. It then sets up the account manager, notification and alert hooks, the default
 * receiver, a background cache cleanup and the default account service, and retries pending login
 * uploads. InitConfig is a mutable holder built from the two flags plus chainable setters for the
 * optional parts, and initialize reads it only through its static accessors.
 */
package passport;

import android.content.Context;

import app.accountlogin.AccountLoginUploader;
import app.accountlogin.ContextInitializer;
import app.alert.AlertDisplayer;
import util.common.AppLog;
import cache.CacheCleaner;
import config.AccountConfig;
import defaults.DefaultReceiver;
import listener.LoggingListener;
import account.service.Logger;
import receiver.ReceiverRegistry;
import registry.Services;
import ui.AsyncTask2;

public class PassportInitializer {
    /**
     * Declared volatile so a read on any thread sees the value from the latest initialize. It
     * holds the config's enabled flag, not whether initialize has run, so it stays false after an
     * initialize with enabled set to false.
     */
    public static volatile boolean initialized;

    public static class InitConfig {
        public AccountConfig accountConfig;
        public boolean debugMode;
        public boolean enabled;
        public AppLog.NotificationConfigCallback notificationConfig;
        public AccountConfig.AccountConfigCallback serviceRegistryConfig;

        /**
         * The three optional fields start null. Each setter returns this so calls chain, e.g. new
         * InitConfig(false, true).setAccountConfig(config).
         */
        public InitConfig(boolean debugMode, boolean enabled) {
            this.debugMode = debugMode;
            this.enabled = enabled;
        }

        public static boolean isEnabled(InitConfig initConfig) {
            return initConfig.enabled;
        }

        public static AccountConfig getAccountConfig(InitConfig initConfig) {
            return initConfig.accountConfig;
        }

        public static AccountConfig.AccountConfigCallback getServiceRegistryConfig(InitConfig initConfig) {
            return initConfig.serviceRegistryConfig;
        }

        public static boolean isDebugMode(InitConfig initConfig) {
            return initConfig.debugMode;
        }

        public static AppLog.NotificationConfigCallback getNotificationConfig(InitConfig initConfig) {
            return initConfig.notificationConfig;
        }

        public InitConfig setNotificationConfig(AppLog.NotificationConfigCallback notificationConfig) {
            this.notificationConfig = notificationConfig;
            return this;
        }

        public InitConfig setAccountConfig(AccountConfig accountConfig) {
            this.accountConfig = accountConfig;
            return this;
        }

        public InitConfig setAccountConfigCallback(AccountConfig.AccountConfigCallback serviceRegistryConfig) {
            this.serviceRegistryConfig = serviceRegistryConfig;
            return this;
        }
    }

    public static void initialize(final Context context, InitConfig initConfig) {
        ContextInitializer.initialize(context);
        initialized = InitConfig.isEnabled(initConfig);
        // An explicit AccountConfig takes precedence and the callback is then ignored. When both
        // are null, neither branch runs and no account configuration is set by this method.
        if (InitConfig.getAccountConfig(initConfig) != null) {
            AccountConfig.setInstance(InitConfig.getAccountConfig(initConfig));
        } else if (InitConfig.getServiceRegistryConfig(initConfig) != null) {
            // The enabled flag is passed through here as well, so a disabled config also reaches
            // the callback-based setup.
            AccountConfig.initialize(context, InitConfig.getServiceRegistryConfig(initConfig), InitConfig.isEnabled(initConfig), true);
        }
        com.xiaomi.passport.accountmanager.AccountManagerWrapper.init(context, InitConfig.isDebugMode(initConfig));
        // A null notification config leaves whatever AppLog already holds unchanged.
        if (InitConfig.getNotificationConfig(initConfig) != null) {
            AppLog.setNotificationConfig(InitConfig.getNotificationConfig(initConfig));
        }
        AlertDisplayer.setListener(new LoggingListener());
        Logger.log("PassportSDK/6.7.3.master.test");
        Logger.log("passport-ui/6.7.3.master.test");
        Logger.log("XiaomiAccountSSO/6.7.3.master.test");
        ReceiverRegistry.register(new DefaultReceiver());
        // The cache cleanup runs as a background task, so initialize returns without waiting for
        // it and the later registrations proceed while it may still be running.
        new AsyncTask2<>(new AsyncTask2.AsyncTaskCallback<Void>() {
            @Override
            public Void run() throws Throwable {
                CacheCleaner.clean(context);
                return null;
            }
        }, null, null).execute();
        Services.ServiceRegistry.getInstance().register(new com.xiaomi.accountsdk.service.DefaultAccountService());
        AccountLoginUploader.retryLocalUploads();
    }

    /**
     * Returns the enabled flag stored by the most recent initialize, and false if initialize was
     * never called.
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
