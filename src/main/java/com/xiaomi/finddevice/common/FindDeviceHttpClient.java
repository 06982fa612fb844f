/*
 * Builds one shared HTTP client the first time get is called and returns that same instance on
 * every later call. Every request body goes through a URL-encoded processor. Every response goes
 * through a JSON processor set to UTF-8, whatever the URL, post data or headers. Each request
 * carries the cloud user agent string.
 */
package com.xiaomi.finddevice.common;

import com.xiaomi.micloudsdk.utils.CloudUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import miui.cloud.net.XHttpClient;
import miui.cloud.net.XJSONProcessor;
import miui.cloud.net.XUrlencodedProcessor;

public class FindDeviceHttpClient {

    private static XHttpClient sInstance;

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create
     * and configure their own client.
     */
    public synchronized static XHttpClient get() {
        if (sInstance == null) {
            sInstance = new XHttpClient();
            sInstance.setDataProcessorFactor(new XHttpClient.DataProcessorFactor() {
                @Override
                public XHttpClient.ISendDataProcessor getSendDataProcessor(String url, Object postData) {
                    return new XUrlencodedProcessor(url);
                }

                @Override
                public XHttpClient.IReceiveDataProcessor getReceiveDataProcessor(Map<String, List<String>> respHeaders, InputStream inputStream) {
                    return new XJSONProcessor("utf-8");
                }
            });
            // The user agent is read once, when the client is built, and the provider keeps
            // returning this captured value afterwards.
            final String userAgentName = CloudUtils.getUserAgent();
            sInstance.setUserAgentNameProvider(new XHttpClient.IUserAgentNameProvider() {
                @Override
                public String getUserAgent() {
                    return userAgentName;
                }
            });
        }
        return sInstance;
    }
}
