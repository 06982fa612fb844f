/*
 * Deprecated compatibility subclass of LocaleHttpClient that hands the given HttpClient to the
 * parent, plus a factory using the parent's default client.
 */
package cloud.cynoza;

import http3.LocaleHttpClient;

import org.apache.http.client.HttpClient;

/**
 * 兼容类
 *
 */
@Deprecated
public class CloudHttpClient extends LocaleHttpClient {

    public CloudHttpClient(HttpClient client) {
        super(client);
    }

    public static CloudHttpClient create2(){
        return new CloudHttpClient(createDefaultClient());
    }
}
