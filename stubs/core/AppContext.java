// Stand-in for the start-up settings of the smart-home (IoT) SDK (outside code): the context, flags,
// API host and path, app name, brand and channel that SmartHomeSdk.init hands over. It keeps them so
// the rest of the SDK side can read them.
package core;

import android.content.Context;

public class AppContext {
    private static volatile AppContext current;

    public final Context context;
    public final boolean enabled;
    public final boolean debug;
    public final boolean staging;
    public final boolean encrypt;
    public final boolean httpDns;
    public final String host;
    public final String path;
    public final String appName;
    public final String brand;
    public final String channel;
    public final boolean thirdParty;

    private AppContext(Builder builder) {
        this.context = builder.context;
        this.enabled = builder.enabled;
        this.debug = builder.debug;
        this.staging = builder.staging;
        this.encrypt = builder.encrypt;
        this.httpDns = builder.httpDns;
        this.host = builder.host;
        this.path = builder.path;
        this.appName = builder.appName;
        this.brand = builder.brand;
        this.channel = builder.channel;
        this.thirdParty = builder.thirdParty;
    }

    public static void init(AppContext appContext) {
        current = appContext;
    }

    /**
     * The settings given to init, or null before it.
     */
    public static AppContext get() {
        return current;
    }

    public static class Builder {
        private Context context;
        private boolean enabled;
        private boolean debug;
        private boolean staging;
        private boolean encrypt;
        private boolean httpDns;
        private String host;
        private String path;
        private String appName;
        private String brand;
        private String channel;
        private boolean thirdParty;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setStaging(boolean staging) {
            this.staging = staging;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder setHttpDns(boolean httpDns) {
            this.httpDns = httpDns;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setThirdParty(boolean thirdParty) {
            this.thirdParty = thirdParty;
            return this;
        }

        public AppContext build() {
            return new AppContext(this);
        }
    }
}
