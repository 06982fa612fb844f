/*
 * Abstracts fetching a CloudApi.TzKey for a device fid; FindKeyProvider and SdkKeyProvider differ
 * only in the TzUsage they request.
 */
package finddevice;

import android.content.Context;

import account.auth.CloudApi;
import account.auth.FindService;

import java.io.IOException;

public interface KeyProvider {

    CloudApi.TzKey provideKey(Context context, String fid) throws InterruptedException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, FindService.ApiException, IOException;
}
