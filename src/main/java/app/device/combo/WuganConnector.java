/*
 * Adds a verification exchange on top of ComboConnector's flow. After MTU negotiation,
 * doAfterMTUCompleted writes ASK_PAGE to the service characteristic, and only a successful write
 * leads sendRandomKey to send pageTextTwo.randomKey as data type 18 and schedule handler message
 * 4113 for 15 s later. The reply arrives through onDataReceived as type 19, and onWuganMessage
 * cancels 4113 and reports success or -104 depending on whether the reply equals
 * pageTextTwo.serverMessage.
 */
package app.device.combo;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboWifiConfig;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.ComboConnector;

import app.bluetooth.callback.BleResponse;
import app.logging.LogHelper;
import bleclient.BleSession;
import bleclient.ErrorCodeFormatter;
import callback3.ResponseHandler2;
import bleuuid.BleUuids;
import securebluetooth.ConnectorCallback;

public class WuganConnector extends ComboConnector {

    public static final String TAG = "WuganStandardConnector";

    public WuganConnector(ConnectorCallback callback, BleComboWifiConfig wifiConfig) {
        super(callback, wifiConfig);
    }

    @Override
    public void onDataReceived(byte[] data, int dataType) {
        // The parent handles every type first; type 19 then also runs the reply check here.
        super.onDataReceived(data, dataType);
        // Wugan message
        if (dataType == 19) {
            onWuganMessage(data);
        }
    }

    public final void onWuganMessage(byte[] wuganBytes) {
        // Bytes are decoded with the platform default charset and compared exactly, so any
        // difference, including length, gives -104.
        String recvWuganMsg = new String(wuganBytes);
        LogHelper.logInfo(TAG + " recvWuganMsg ..." + recvWuganMsg + ", recvLength:"+recvWuganMsg.length()+" server msg ... " + pageTextTwo.serverMessage+", serverLength:"+pageTextTwo.serverMessage.length());
        // Removing 4113 before the comparison means the message scheduled by sendRandomKey cannot
        // fire after a reply, whether the reply matches or not.
        handler.removeMessages(4113);
        if(recvWuganMsg.equals(pageTextTwo.serverMessage)){
            onVerifySuccess();
        }else{
            notifyError(-104);
        }
    }


    public final void sendRandomKey() {
        LogHelper.logInfo(TAG + " sendWugan RandomKey");
        LogHelper.logInfo(TAG + " sendWugan RandomKey key, byte length: " + pageTextTwo.randomKey.getBytes().length);
        boolean success = sendData(pageTextTwo.randomKey.getBytes(), 18, new BleResponse() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onResponse(final int code, Bundle data) throws RemoteException {
                LogHelper.logInfo(TAG + " sendWugan RandomKey onResponse: " + ErrorCodeFormatter.format(code));
                if (code == 0) {
                    // Clearing before rescheduling keeps a single 4113 pending, due 15000 ms after
                    // the latest successful send.
                    handler.removeMessages(4113);
                    //发送成功
                    handler.sendEmptyMessageDelayed(4113, 15000L);
                } else {
                    notifyError(-28);
                }
            }
        });
        // A false return from sendData is reported with the same -28 used for a failed write
        // response.
        if (!success) {
            notifyError(-28);
        }
    }

    @Override
    public void doAfterMTUCompleted() {
        // A canceled connection stops here with -2 and never writes ASK_PAGE.
        if (isCanceled()) {
            notifyError(-2);
            return;
        }
        LogHelper.logInfo(TAG + " doAfterMTUCompleted ...");
        LogHelper.logInfo(TAG + " sendA7 ...");
        BleSession.getInstance().write(getMac(), BleUuids.SERVICE_UUID, BleUuids.CHARACTER_UUID, ComboConnector.ASK_PAGE, new ResponseHandler2() {
            @Override
            public void onResult(int code, Void data) {
                LogHelper.logInfo(TAG + " sendA7 onResponse: " + ErrorCodeFormatter.format(code));
                if (code == 0) {
                    sendRandomKey(); //发送RandomKey
                } else {
                    notifyError(-28);
                }
            }
        });
    }
}
