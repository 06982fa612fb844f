/*
 * Collects the integrating app's id, secret, channel, region, environment, package name and
 * version name into an immutable config. Callers fill a ClientConfigBuilder through chained
 * setters and then call build, which passes the builder to the ClientConfig constructor. That
 * constructor copies each value through the builder's static getters. The builder's init step is
 * the only part with an effect outside these objects, since it hands the Application to
 * AppContextHolder.
 */
package brivator.account;

import android.app.Application;

import account.service.AppContextHolder;

/**
 * ClientConfig 封装了接入方的配置信息
 */
public class ClientConfig {
    public final String appId;
    public final String appSecret;
    public final String channel;
    public final String region;
    public final String environment;
    public final String packageName;
    public final String versionName;

    /**
     * Copies the builder's current values, so later changes to the builder do not reach this
     * instance; any field never set on the builder ends up null.
     */
    public ClientConfig(ClientConfigBuilder builder) {
        appId = ClientConfigBuilder.getAppId(builder);
        appSecret = ClientConfigBuilder.getAppSecret(builder);
        channel = ClientConfigBuilder.getChannel(builder);
        region = ClientConfigBuilder.getRegion(builder);
        environment = ClientConfigBuilder.getEnvironment(builder);
        packageName = ClientConfigBuilder.getPackageName(builder);
        versionName = ClientConfigBuilder.getVersionName(builder);
    }

    public static final class ClientConfigBuilder {
        public String appId;
        public String appSecret;
        public String channel;
        public String region;
        public String environment;
        public String packageName;
        public String versionName;

        public static String getAppId(ClientConfigBuilder builder) {
            return builder.appId;
        }

        public static String getAppSecret(ClientConfigBuilder builder) {
            return builder.appSecret;
        }

        public static String getChannel(ClientConfigBuilder builder) {
            return builder.channel;
        }

        public static String getRegion(ClientConfigBuilder builder) {
            return builder.region;
        }

        public static String getEnvironment(ClientConfigBuilder builder) {
            return builder.environment;
        }

        public static String getPackageName(ClientConfigBuilder builder) {
            return builder.packageName;
        }

        public static String getVersionName(ClientConfigBuilder builder) {
            return builder.versionName;
        }

        /**
         * Has no effect on the built config; it only passes the Application to AppContextHolder,
         * and it can appear anywhere in the setter chain.
         */
        public ClientConfigBuilder init(Application app) {
            AppContextHolder.init(app);
            return this;
        }

        /**
         * Region and environment can only be set together, through this one method.
         */
        public ClientConfigBuilder setRegionAndEnvironment(String region, String environment) {
            this.region = region;
            this.environment = environment;
            return this;
        }

        public ClientConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public ClientConfigBuilder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public ClientConfigBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public ClientConfigBuilder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public ClientConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Performs no validation, so any value may still be null; the builder stays usable
         * afterwards, and each build call takes a fresh snapshot of it.
         */
        public ClientConfig build() {
            return new ClientConfig(this);
        }
    }
}
