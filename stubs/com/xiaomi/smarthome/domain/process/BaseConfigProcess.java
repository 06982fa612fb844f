// Stand-in for BaseConfigProcess of the smart-home SDK (outside code): the base of a device
// configuration process. It keeps the process's state, runs its steps as messages on a handler of
// the main thread, and passes step messages to a message listener (by default one that does
// nothing). Plain stand-in: step results are not reported anywhere else.
package com.xiaomi.smarthome.domain.process;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.xiaomi.miio.MiioClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import setup.InitParams;
import setup.StepTimeout;

public abstract class BaseConfigProcess {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public String mTAG = "BaseConfigProcess";
    public Context mContext;
    public InitParams mConfigBuidler;
    public ConfigMessageListener mConfigMessageLister = (what, bundle) -> {
    };
    public ConnectivityManager mConnectivityManager;
    public WifiManager mWifiManager;
    public ApNetworkCallback mApNetworkCallback;
    public ScanResult mScanResult;
    public MiioClient.Cancelable mCancelable;
    public String mBindKey;
    public long mRelativeDidKeyTS;
    public String mRelativeDidKeyIndex;
    public String mFirmwareVersion;
    public boolean mConnecting;
    public boolean mIsPaused;
    public boolean mIsFinished;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleConfigMessage(msg);
        }
    };

    public abstract void handleConfigMessage(Message msg);

    public abstract int getCurrentStepIndex();

    public abstract void initStepTimeouts(List<StepTimeout> stepTimeouts);

    public abstract void sendCommand(int what, Bundle bundle);

    public abstract void onTimeout();

    public Handler getHandler() {
        return handler;
    }

    /** Takes the context, the step timeouts and the settings the process runs with. */
    public void init(Context context, List<StepTimeout> stepTimeouts, InitParams params) {
        mContext = context;
        mConfigBuidler = params;
        mScanResult = params != null ? params.getScanResult() : null;
        if (context != null) {
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        initStepTimeouts(stepTimeouts);
    }

    /** Marks the current step as succeeded; the stand-in reports it nowhere. */
    public void onCurrentIndexSuccess() {
    }

    public void sendMessageBack(int what, int result) {
        mConfigMessageLister.onMessage(what, new Bundle());
    }

    public void sendMessageBack(int what, int result, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        mConfigMessageLister.onMessage(what, bundle);
    }

    public void sendMessageBack(int what, int result, String key1, String value1, String key2, String value2) {
        Bundle bundle = new Bundle();
        bundle.putString(key1, value1);
        bundle.putString(key2, value2);
        mConfigMessageLister.onMessage(what, bundle);
    }

    /**
     * The "result" object of a miIO RPC answer whose "code" is 0 (as
     * miio.MiioResponseListener.SimpleResponseListener reads it); null otherwise.
     */
    public JSONObject parseRpcResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return json.optInt("code", -1) == 0 ? json.optJSONObject("result") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A new id for an RPC request. */
    public int generateIdNonce() {
        return NEXT_ID.getAndIncrement();
    }

    public void writeLog(String log, Object... objects) {
        Log.i(mTAG, String.format(log, objects));
    }

    public void writeLog(String log) {
        Log.i(mTAG, log);
    }

    public void destroy() {
        mIsFinished = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** Gets the step messages of the process. */
    public interface ConfigMessageListener {
        void onMessage(int what, Bundle bundle);
    }

    /** The network callback registered for the device's access point, if any. */
    public static class ApNetworkCallback {
        public ConnectivityManager.NetworkCallback networkCallback;
    }
}
