package com.xiaomi.accountsdk.activate;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import galrania.ActivateException;
import galrania.ActivateInterruptedException;

/**
 * Reads the activation state of the SIMs from the SIM activation service, through
 * ActivateSdkHelper. Blocking calls must not run on the main thread.
 */
public class ActivateInfoProvider {
    /**
     * A pending answer of the activation service. getResult blocks until it arrives.
     */
    public interface ActivateResult<V> {
        V getResult() throws IOException, ActivateInterruptedException, ActivateException;

        V getResult(long timeout, TimeUnit unit)
                throws IOException, ActivateInterruptedException, ActivateException;
    }

    private static volatile ActivateInfoProvider sInstance;

    private final ActivateSdkHelper mHelper;

    private ActivateInfoProvider(Context context) {
        mHelper = new ActivateSdkHelper(context);
    }

    public static ActivateInfoProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ActivateInfoProvider.class) {
                if (sInstance == null) {
                    sInstance = new ActivateInfoProvider(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public static ActivateInfoProvider get(Context context) {
        return getInstance(context);
    }

    /**
     * The activate info of a SIM slot; its bundle holds the phone ticket under
     * "activate_phone_ticket" and the state under "activate_status".
     */
    public ActivateResult<Bundle> getActivateInfo(int simIndex) {
        return mHelper.getActivateInfo(simIndex);
    }

    /**
     * Blocking query of a SIM slot's info ("sim_inserted", "activate_status"); null when the
     * service could not answer.
     */
    public Bundle queryInfo(int simIndex) {
        try {
            return mHelper.queryActivateInfo(simIndex).getResult();
        } catch (IOException | ActivateInterruptedException | ActivateException e) {
            return null;
        }
    }

    ActivateSdkHelper getHelper() {
        return mHelper;
    }
}
