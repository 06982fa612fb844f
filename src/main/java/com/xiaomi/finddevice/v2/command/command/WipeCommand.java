package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.SystemControlService;

import app.proxy.Logger;

import miui.os.MiuiInit;
import miui.util.FeatureParser;

/**
 * Triggers a factory reset: it notifies the system control service, tries to reply, then starts
 * the reset whether or not the reply went out. The reset first calls the platform reset with an
 * erase-apps flag read from the device features. It then broadcasts a factory-reset intent to the
 * android package, asking to format external storage only when the storage checks allow it.
 */
public class WipeCommand extends CommandBase2 {
    private static final int WAIT_WIPE_IN_MILLSEC = 30000;

    public WipeCommand(Context mContext, CommandRequest request) {
        super(mContext, request);
    }

    @Override
    public String onGetStringName() {
        return "wipe";
    }

    @Override
    public short onGetBinaryName() {
        return 3;
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();
        SystemControlService.notifyWipeData(getContext());

        try {
            reply(null);
        } catch (ReplyFailedException e) {
            Logger.i("Send reply failed. ");
        }

        // The reply has to come first because the reset follows; a failed reply does not stop the
        // reset.
        doMasterClear(getContext());
        return StepResult.FINISHED;
    }

    private void doMasterClear(Context context) {

        MiuiInit.doFactoryReset(isSupportEraseApps());
        // setAction below replaces this action, so only ACTION_FACTORY_RESET is broadcast.
        Intent clear = new Intent("android.intent.action.MASTER_CLEAR");
        // Lets the receiver run at foreground priority.
        clear.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        if (isSupportEraseStorage()) {
            clear.putExtra("format_sdcard", true);
        }
        clear.setAction(Intent.ACTION_FACTORY_RESET);
        clear.setPackage("android");
        context.sendBroadcast(clear);

    }

    private boolean isSupportEraseApps() {
        return FeatureParser.getBoolean("support_erase_application", false);
    }

    private boolean isExtStorageEmulated() {
        return Environment.isExternalStorageEmulated();
    }

    private boolean isSupportEraseExternal() {
        return FeatureParser.getBoolean("support_erase_external_storage", false);
    }

    private boolean isExtStorageEncrypted() {
        // Storage is treated as encrypted when the vold.decrypt property holds any non-empty
        // value.
        return !"".equals(SystemProperties.get("vold.decrypt"));
    }

    /**
     * Storage is erased only when all three conditions hold. External storage must be either not
     * emulated or allowed to be erased by the feature. It must be either removable or not
     * encrypted. The boot sdcard type must not be mixed. For example, emulated storage on a device
     * without the feature gives false.
     */
    private boolean isSupportEraseStorage() {
        final String property = SystemProperties.get("ro.boot.sdcard.type");
        return ((!isExtStorageEmulated() || isSupportEraseExternal())
                && (Environment.isExternalStorageRemovable() || !isExtStorageEncrypted())
                && !TextUtils.equals("mixed", property));
    }

}
