/*
 * Fetches the TzKey of usage SDK for a device fid from the cloud, through a CloudApi that is
 * created for each call and released in a finally block. One shared instance is available through
 * getInstance.
 */
package finddevice;

import android.content.Context;

import com.xiaomi.finddevice.v2.NULLDeviceCredentialProvider;

import account.auth.CloudApi;
import account.auth.FindService;

import java.io.IOException;

public class SdkKeyProvider implements KeyProvider {

    public static SdkKeyProvider INSTANCE = new SdkKeyProvider();

    public static SdkKeyProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public CloudApi.TzKey provideKey(Context context, String fid) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, FindService.ApiException, IOException {
        CloudApi api = CloudApi.create(context, new NULLDeviceCredentialProvider());
        try {
            return api.getTzKey(fid, CloudApi.TzUsage.SDK);
        } finally {
            // Runs whether getTzKey returns or throws, so every CloudApi this method creates is
            // released.
            api.release();
        }
    }
}
