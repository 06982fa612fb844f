/*
 * Fetches the TzKey of usage FIND for a device fid from the cloud through a CloudApi that is
 * created for each call and released afterwards; one shared instance is available through
 * getInstance.
 */
package finddevice;

import android.content.Context;

import com.xiaomi.finddevice.v2.NULLDeviceCredentialProvider;

import account.auth.CloudApi;
import account.auth.FindService;

import java.io.IOException;

public class FindKeyProvider implements KeyProvider {

    public static FindKeyProvider INSTANCE = new FindKeyProvider();

    public static FindKeyProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public CloudApi.TzKey provideKey(Context context, String fid) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, FindService.ApiException, IOException {
        CloudApi api = CloudApi.create(context, new NULLDeviceCredentialProvider());
        try {
            return api.getTzKey(fid, CloudApi.TzUsage.FIND);
        } finally {
            // Runs on both return and throw, so every CloudApi this method creates is released.
            api.release();
        }
    }

}
