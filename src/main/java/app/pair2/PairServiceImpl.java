/*
 * Handles incoming pair requests by handing the device id, the caller's callback and the local
 * channel address to the shared PairManager.
 */
package app.pair2;

import android.content.Context;

import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.json.rpc.RpcManager;

import androidx.annotation.NonNull;

import app.pair.PairManager;

import app.dist.DistLogger;

public final class PairServiceImpl implements PairService2 {

    public static final String TAG = "PairServiceImpl";

    public final PairManager pairManager;

    public PairServiceImpl(@NonNull final Context context) {
        pairManager = PairManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void requestPair(@NonNull String deviceId, @NonNull PairCallback pairCallback) {
        // Any failure, including one while reading the channel address, is logged and swallowed;
        // PairManager.pair is then skipped and nothing reaches the callback from here.
        try {
            String address = getLocalAddress();
            DistLogger.debug(TAG, "requestPair deviceId = " + deviceId);
            pairManager.pair(deviceId, pairCallback, address);
        } catch (Exception e) {
            DistLogger.errorThrowable(TAG, "requestPair: ", e);
        }
    }

    @NonNull
    public final String getLocalAddress() {
        // Takes the channel from the "channel" field of RpcManager's current call context and
        // returns its address.
        Channel curChannel = (Channel) RpcManager.getCurrentContext().getMessageFields().getValue("channel");
        return curChannel.getChannelInfo().getAddress();
    }
}
