// Stand-in for com.xiaomi.onetrack.Configuration of the maker's analytics SDK (outside code the
// tree lacks): the settings a OneTrack client is created with.
package com.xiaomi.onetrack;

public class Configuration {
    final String appId;

    private Configuration(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            return this;
        }

        public Builder setChannel(String channel) {
            return this;
        }

        public Builder setAutoTrackActivityAction(boolean enable) {
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            return this;
        }

        public Builder setInternational(boolean international) {
            return this;
        }

        public Configuration build() {
            return new Configuration(appId);
        }
    }
}
