/*
 * Chooses a request encoder for each command type and turns request parameters plus local key data
 * into an encoded request, as raw bytes or as Base64 text. dispatch holds the whole mapping from
 * command type to a codec singleton and passes both arguments to that codec's serialize.
 * dispatchToBase64 only adds a Base64 step on top.
 */
package app.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;

import encoding.Base64Util;
import wearable.protocol.LocalData;

import app.uwb.codec.BindRequestSpec;
import app.uwb.codec.BleVerifySignRequestSpec;
import app.uwb.codec.ChannelGetNonceRequestSpec;
import app.uwb.codec.ComponentZeroCodec;
import app.uwb.codec.EmptyPayloadAltCodec;
import app.uwb.codec.EmptyPayloadBackupCodec;
import app.uwb.codec.LogCollectionRequestSpec;
import app.uwb.codec.MiBeaconEnableRequestSpec;
import app.uwb.codec.NoiseRequestSpec;
import app.uwb.codec.NoneKeyRequestSpec;
import app.uwb.codec.OfflineEnableRequestSpec;
import app.uwb.codec.PreciseEnableCodec;
import app.uwb.codec.RssiPreciseEnableRequestSpec;
import app.uwb.codec.SessionKeyOnlyRequestSpec;
import app.uwb.codec.SessionKeyRequestSpec;
import app.uwb.codec.SessionKeyTargetRequestSpec;

import protocol.spec.RequestSpecParams;

/** Routes a {@link RequestSpecParams} to the appropriate encoder and returns Base64 wire form. */
public class CommandDispatcher {

    /**
     * Needs a non-null command type. The chosen codec does all field layout and any encryption, so
     * both arguments reach it unchanged and its checked exceptions pass straight to the caller.
     */
    public static byte[] dispatch(RequestSpecParams requestSpecParams, LocalData localData)
            throws GeneralSecurityException, IOException {
        // Checked up front because a switch on a null enum value would throw NullPointerException
        // instead of giving this message.
        if (requestSpecParams.getCommandType() == null)
            throw new IllegalArgumentException("requestSpecParams.commandType is null");

        // Fully qualified because this package has its own MessageCodec class. This is the
        // app.uwb.codec codec type that each case below returns.
        app.uwb.codec.MessageCodec requestSpec;
        switch (requestSpecParams.getCommandType()) {
            case BIND:
                requestSpec = BindRequestSpec.getInstance();
                break;
            case UNBIND:
                requestSpec = ComponentZeroCodec.getInstance();
                break;
            case UWB_PRECISE_FIND_ENABLE:
                requestSpec = PreciseEnableCodec.getInstance();
                break;
            case UWB_PRECISE_FIND_DISABLE:
                requestSpec = EmptyPayloadBackupCodec.getInstance();
                break;
            case RSSI_PRECISE_FIND_ENBALE:
                requestSpec = RssiPreciseEnableRequestSpec.getInstance();
                break;
            case RSSI_PRECISE_FIND_DISBALE:
                requestSpec = SessionKeyOnlyRequestSpec.getInstance();
                break;
            case OFFLINE_ENABLE:
                requestSpec = OfflineEnableRequestSpec.getInstance();
                break;
            case OFFLINE_DISABLE:
                requestSpec = SessionKeyTargetRequestSpec.getInstance();
                break;
            case NOISE:
                requestSpec = NoiseRequestSpec.getInstance();
                break;
            case STOP_NOISE:
                requestSpec = EmptyPayloadAltCodec.getInstance();
                break;
            case CHANNEL_GET_NONCE:
                requestSpec = ChannelGetNonceRequestSpec.getInstance();
                break;
            case CHANNEL_VERIFY_SIGN:
                requestSpec = BleVerifySignRequestSpec.getInstance();
                break;
            case GET_BIND_INFO:
                requestSpec = NoneKeyRequestSpec.getInstance();
                break;
            case GET_DEVICE_INFO:
                requestSpec = SessionKeyRequestSpec.getInstance();
                break;
            case MI_BEACON_ENABLE:
                requestSpec = MiBeaconEnableRequestSpec.getInstance();
                break;
            case LOG_COLLECTION:
                requestSpec = LogCollectionRequestSpec.getInstance();
                break;
            // Any command type without a case here is rejected, including SEPARATE_NOTIFY and
            // WATCH_SEEKER_GET_OFFLINE_ROOT_KEY, which app.crypto.MessageCodec handles.
            default:
                throw new IllegalArgumentException("requestSpecParams.commandType is illegal");
        }
        // Returns the codec's raw bytes; only dispatchToBase64 produces Base64 text.
        return requestSpec.serialize(requestSpecParams, localData);
    }

    /**
     * Same routing and exceptions as dispatch, with the result Base64-encoded for text transport.
     */
    public static String dispatchToBase64(RequestSpecParams requestSpecParams, LocalData localData)
            throws GeneralSecurityException, IOException {
        return Base64Util.encode(dispatch(requestSpecParams, localData));
    }
}
