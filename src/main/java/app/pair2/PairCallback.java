/*
 * Callback service type on the JSON RPC layer; a pairing request passes one in and receives an int
 * result plus optional connection data.
 */
package app.pair2;

import com.xiaomi.json.rpc.RpcCore;

import androidx.annotation.Nullable;

@RpcCore.Service(packageName = "com.milink.service", handleName = "pair_callback", interfaces = PairCallback.class, name = "PairCallback")
@RpcCore.ServiceType(type = RpcCore.ServiceType.Type.CALLBACK)
public interface PairCallback {
    void onResult(int result, @Nullable String connectionData);
}
