/*
 * RPC service interface through which a remote caller asks to pair with a device, passing a
 * callback for the outcome.
 */
package app.pair2;

import com.xiaomi.json.rpc.RpcCore;

import androidx.annotation.NonNull;

@RpcCore.Service(packageName = "com.milink.service", handleName = "pair_result", interfaces = { PairService2.class }, name = "PairService")
public interface PairService2 {
    void requestPair(@NonNull String deviceId, @NonNull PairCallback callback);
}
