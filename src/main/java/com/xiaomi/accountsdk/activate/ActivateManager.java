package com.xiaomi.accountsdk.activate;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

import galrania.ActivateException;
import galrania.ActivateInterruptedException;

/**
 * SIM activation and the phone tickets of activated SIMs, served by the SIM activation service
 * through ActivateSdkHelper. Blocking calls must not run on the main thread.
 */
public class ActivateManager {
    /**
     * A pending answer; getResult blocks until it arrives.
     */
    public interface ActivateManagerFuture<V> {
        V getResult() throws IOException, CloudServiceFailureException, OperationCancelledException;
    }

    private static volatile ActivateManager sInstance;

    private final ActivateInfoProvider mInfoProvider;

    private ActivateManager(Context context) {
        mInfoProvider = ActivateInfoProvider.getInstance(context);
    }

    public static ActivateManager get(Context context) {
        if (sInstance == null) {
            synchronized (ActivateManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivateManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * The activate info of a SIM slot ("activate_status": 3 activated, 2 activating). An empty
     * bundle when the service could not answer.
     */
    public Bundle blockingGetActivateInfo(int simIndex) {
        try {
            Bundle info = mInfoProvider.getActivateInfo(simIndex).getResult();
            return info == null ? new Bundle() : info;
        } catch (IOException | ActivateInterruptedException | ActivateException e) {
            return new Bundle();
        }
    }

    /**
     * The phone ticket of the SIM in a slot, in the result bundle under "activate_phone_ticket".
     */
    public ActivateManagerFuture<Bundle> getMXPhoneTicket(int simIndex) {
        final ActivateInfoProvider.ActivateResult<Bundle> result = mInfoProvider.getActivateInfo(simIndex);
        return new ActivateManagerFuture<Bundle>() {
            @Override
            public Bundle getResult() throws IOException, CloudServiceFailureException,
                    OperationCancelledException {
                try {
                    return result.getResult();
                } catch (ActivateException e) {
                    throw new CloudServiceFailureException("activate service failed", e);
                } catch (ActivateInterruptedException e) {
                    throw new OperationCancelledException("activate request cancelled", e);
                }
            }
        };
    }

    /**
     * Asks the activation service to activate the SIM in a slot for the given features, by the
     * given method (1 automatic downlink, 2 uplink sms).
     */
    public void startActivateSim(int simIndex, int activateMethod, ActivateServiceResponse response,
            boolean userConfirmedSmsSending, ComponentName completeReceiver, int activateFeature) {
        mInfoProvider.getHelper().activateSim(simIndex, activateMethod, activateFeature,
                userConfirmedSmsSending, completeReceiver, response);
    }
}
