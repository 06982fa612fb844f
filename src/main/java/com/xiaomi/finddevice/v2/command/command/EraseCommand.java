/*
 * Carries out the "wipe" command (binary name 33), choosing a path by the request's commandType. A
 * polling request replies with a status object and notifies SystemControlService. After 2000 ms it
 * broadcasts a factory reset to the android package, with the erase-apps and sdcard-format choices
 * taken from feature flags and system properties. A push request only updates the find-device
 * status manager; any other type is logged and ignored.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.SystemControlService;

import miui.os.MiuiInit;
import miui.util.FeatureParser;

import org.json.JSONObject;

import app.bluetooth.FindDeviceEnums;
import app.proxy.Logger;

public class EraseCommand extends CommandBase2 {
    private static final int MASTER_CLEAR_DELAY_MS = 2000;

    public EraseCommand(Context ctx, CommandRequest info) {
        super(ctx, info);
    }

    @Override
    public short onGetBinaryName() {
        return 33;
    }

    @Override
    public String onGetStringName() {
        return "wipe";
    }

    @Override
    public StepResult onExecute() {
        super.onExecute();

        // Only "polling" and "push" lead to any action; an unknown or null type still returns
        // FINISHED.
        final String sourceType = commandInfo.commandType;
        if ("polling".equals(sourceType)) {
            handlePollingErase();
        } else if ("push".equals(sourceType)) {
            handlePushErase();
        } else {
            Logger.warn("Unknown sourceType: " + sourceType);
        }

        return StepResult.FINISHED;
    }

    /**
     * Static entry point the delayed runnable uses to reach the private doMasterClear.
     */
    public static void masterClearFor(EraseCommand command, Context ctx) {
        command.doMasterClear(ctx);
    }

    private void doMasterClear(Context ctx) {
        MiuiInit.doFactoryReset(isSupportEraseApps());
        Intent intent = new Intent("android.intent.action.MASTER_CLEAR");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isSupportEraseStorage()) {
            intent.putExtra("format_sdcard", true);
        }

        // Replaces the action given at construction, so the broadcast carries FACTORY_RESET and
        // goes only to the android package.
        intent.setAction("android.intent.action.FACTORY_RESET");
        intent.setPackage("android");
        ctx.sendBroadcast(intent);
    }

    private void handlePollingErase() {
        try {
            final JSONObject replyContent = new CommandReplyBuilder(getContext()).buildStatusReply(
                    FindDeviceEnums.CommandType.WIPE.getCode(),
                    "phone",
                    FindDeviceEnums.ComponentType.ALLDEVICES.getCode()
            );
            // The reply is sent before the reset is scheduled; if it fails, the failure is logged
            // and the wipe still goes ahead.
            reply(replyContent);
        } catch (Exception ex) {
            Logger.warn("Send reply failed: " + ex);
        }

        SystemControlService.notifyWipeData(getContext());

        // do master clear with delay
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                masterClearFor(EraseCommand.this, getContext());
            }
        }, MASTER_CLEAR_DELAY_MS);

        Logger.info("Polling erase executed.");
    }

    private void handlePushErase() {
        try {
            FindDeviceStatusManagerInternal.get(getContext()).update(getContext(), false);
        } catch (Exception ex) {
            Logger.warn("Push erase update failed: " + ex);
            // Failures are rethrown as RuntimeException, so this path ends without returning
            // FINISHED.
            throw new RuntimeException(ex);
        }

        Logger.info("Push erase executed.");
    }

    private boolean isExtStorageEmulated() {
        return Environment.isExternalStorageEmulated();
    }

    private boolean isExtStorageEncrypted() {
        // Any value of the vold.decrypt property other than the empty string counts as encrypted.
        return !"".equals(SystemProperties.get("vold.decrypt"));
    }

    private boolean isSupportEraseApps() {
        return FeatureParser.getBoolean("support_erase_application", false);
    }

    private boolean isSupportEraseExternal() {
        return FeatureParser.getBoolean("support_erase_external_storage", false);
    }

    /**
     * Formatting is requested only if three conditions hold: storage is not emulated or external
     * erase is enabled; it is removable or not encrypted; and the sdcard type is not "mixed". For
     * example, emulated storage with the feature off yields false, so no format_sdcard extra is
     * added.
     */
    private boolean isSupportEraseStorage() {
        String value = SystemProperties.get("ro.boot.sdcard.type");
        return (!isExtStorageEmulated() || isSupportEraseExternal())
                && (Environment.isExternalStorageRemovable() || !isExtStorageEncrypted())
                && !TextUtils.equals("mixed", value);
    }

    @Override
    public JSONObject onGetJSONReplyContentBody(Object replyContent) {
        // JSON replies pass through unchanged; any other payload must be a
        // GetNearInfoCommand.ReplyPayload, and its JSON content is used.
        if (replyContent instanceof JSONObject) {
            return (JSONObject) replyContent;
        } else {
            return ((GetNearInfoCommand.ReplyPayload) replyContent).getJSONContent();
        }
    }
}
