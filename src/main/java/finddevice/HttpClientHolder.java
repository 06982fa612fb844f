/*
 * Lazily builds one shared XHttpClient under the class lock and returns the same instance
 * afterwards. Request bodies are url-encoded, response bodies go to a JSON processor, and the user
 * agent is the device id read once when the client is created.
 */
package finddevice;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import app.cloud.util.BrivaTorUtils;

import miui.cloud.net.XHttpClient;
import miui.cloud.net.XJSONProcessor;
import miui.cloud.net.XUrlencodedProcessor;

public class HttpClientHolder {

    public static final String ENCODING = "utf-8";
    public static XHttpClient httpClient;

    /**
     * The class-level lock ensures concurrent first calls create and configure only one client.
     */
    synchronized public static XHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new XHttpClient();
            httpClient.setDataProcessorFactor(new XHttpClient.DataProcessorFactor() {

                @Override
                public XHttpClient.ISendDataProcessor getSendDataProcessor(String mediaType, Object data) {
                    // The send processor depends only on the media type; the data argument is not
                    // consulted.
                    return new XUrlencodedProcessor(mediaType);
                }

                @Override
                public XHttpClient.IReceiveDataProcessor getReceiveDataProcessor(Map<String, List<String>> responseHeaders, InputStream in) {
                    // The response body is always decoded as UTF-8, whatever the headers say
                    return new XJSONProcessor(ENCODING);
                }
            });

            // Captured once, so a later change in the device id does not reach an existing client.
            final String userAgent = BrivaTorUtils.getDeviceId();
            httpClient.setUserAgentNameProvider(new XHttpClient.IUserAgentNameProvider() {
                @Override
                public String getUserAgent() {
                    return userAgent;
                }
            });
        }
        return httpClient;
    }
}
