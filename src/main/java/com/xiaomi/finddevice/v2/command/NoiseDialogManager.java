/*
 * Keeps one "stop noising" dialog on the app's current activity and shows it again as activities
 * change. After register, the lifecycle callbacks track the latest created, started or resumed
 * activity in activityRef. showNoiseDialog builds the dialog on that activity and stores the
 * operator and device name. While needShowNoiseDialog is true, a created or resumed activity calls
 * showNoiseDialog again with them. dismissDialog clears the flag and runs when the host activity
 * stops or is destroyed. The button stops the noise through NoiseBusiness.
 */
package com.xiaomi.finddevice.v2.command;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AlertDialog;

import app.device.common.RegionConfig;

public class NoiseDialogManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Stored by showNoiseDialog so lifecycle callbacks can show the same message again.
     */
    public String operator;
    public String sourceDeviceName;
    /**
     * Set only by register; getNoiseContent and onStopNoiseClick dereference it, so register must
     * run first.
     */
    public com.xiaomi.finddevice.Application application;
    /**
     * Held weakly so tracking does not keep a finished activity in memory.
     */
    public WeakReference<Activity> activityRef;
    public AlertDialog dialog;
    /**
     * The activity the dialog was built on; the dialog can only show on that activity's window.
     */
    public WeakReference<Activity> dialogActivityRef;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile NoiseDialogManager instance;
    /**
     * True while the dialog should stay up; created and resumed callbacks show it again while set.
     */
    public boolean needShowNoiseDialog = false;

    public static NoiseDialogManager getInstance() {
        if (instance == null) {
            synchronized (NoiseDialogManager.class) {
                if (instance == null) {
                    instance = new NoiseDialogManager();
                }
            }
        }

        return instance;
    }

    /**
     * Clears the flag even when no dialog exists, so later callbacks won't show one.
     */
    public void dismissDialog() {
        needShowNoiseDialog = false;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public final Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Without an operator the device name is ignored and the plain title is used. Otherwise the
     * text includes the device name when one is given, with a tablet variant in each case. For
     * example, operator "A", no device, phone gives stop_noising_content_without_device with "A".
     */
    public String getNoiseContent(String operator, String sourceDeviceName) {
        if(operator != null) {
            if (sourceDeviceName != null) {
                if (RegionConfig.isTablet) {
                    return application.getString(FindDeviceResources.StringRes.stop_noising_content_with_device_pad, operator, sourceDeviceName);
                } else {
                    return application.getString(FindDeviceResources.StringRes.stop_noising_content_with_device, operator, sourceDeviceName);
                }
            }

            if (RegionConfig.isTablet) {
                return application.getString(FindDeviceResources.StringRes.stop_noising_content_without_device_pad, operator);
            } else {
                return application.getString(FindDeviceResources.StringRes.stop_noising_content_without_device, operator);
            }
        }
        return application.getString(FindDeviceResources.StringRes.find_device_noise_title);
    }

    public void register(com.xiaomi.finddevice.Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Both parameters are unused, and this method itself neither dismisses the dialog nor clears
     * needShowNoiseDialog.
     */
    public final void onStopNoiseClick(DialogInterface dialogInterface, int i) {
        NoiseBusiness.getInstance(application).stopPhoneNoiseAndReport();
    }

    public void setNeedShowNoiseDialog(boolean mNeedShowNoiseDialog) {
        this.needShowNoiseDialog = mNeedShowNoiseDialog;
    }

    /**
     * With no tracked activity, or a finishing one, nothing is stored and the flag is left as it
     * was.
     */
    public void showNoiseDialog(String operator, String sourceDeviceName) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }

            this.operator = operator;
            this.sourceDeviceName = sourceDeviceName;
            // A dialog built on another activity is closed and built again on this one.
            if (dialog != null && (dialogActivityRef == null || dialogActivityRef.get() != activity)) {
                dialog.dismiss();
                dialog = null;
            }
            // An existing dialog on the same activity is kept as built, with its first message.
            if (dialog == null) {
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(FindDeviceResources.StringRes.app_name)
                        .setMessage(getNoiseContent(operator, sourceDeviceName))
                        .setPositiveButton(FindDeviceResources.StringRes.find_device_stop_noise, (dialog, which) -> {
                            onStopNoiseClick(dialog, which);
                        })
                        .create();
                // Recorded so the stop and destroy callbacks can tell whether the dialog's host is
                // going away.
                dialogActivityRef = new WeakReference<>(activity);
            }
            // Prevents a second show when a resume repeats the call.
            if (!dialog.isShowing()) {
                dialog.show();
            }
            // Setting the flag lets the next created or resumed activity take the dialog over.
            needShowNoiseDialog = true;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // A new activity becomes the target and gets the dialog if it should be up.
        activityRef = new WeakReference<>(activity);
        if (needShowNoiseDialog) {
            showNoiseDialog(operator, sourceDeviceName);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Starting only tracks the activity; the dialog is shown again on resume.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
        // An activity resumed on return from another one takes the dialog over.
        if (needShowNoiseDialog) {
            showNoiseDialog(operator, sourceDeviceName);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // A stopped activity cannot host the dialog, so it is dropped along with the show-again
        // flag when the stopped activity is the one the dialog was built on.
        if (dialogActivityRef != null && dialogActivityRef.get() == activity) {
            dismissDialog();
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The dialog goes only with the activity it was built on.
        if (dialogActivityRef != null && dialogActivityRef.get() == activity) {
            dismissDialog();
        }
        // Cleared only when it still points at the destroyed activity, so a newer tracked activity
        // is kept.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef = null;
        }
    }
}
