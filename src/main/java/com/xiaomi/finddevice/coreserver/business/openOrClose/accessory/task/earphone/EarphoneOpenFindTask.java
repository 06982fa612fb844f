/*
 * Opens find for an earphone and, after the data update, may post a tracking alert notification.
 * Before sending the open command, it finds the first get-info response whose accessory find flag
 * is 1. If the open cloud response then has a non-zero stage, the get-info response is reused as
 * the open response, the setup-find stage is marked, and no command is sent. In every other case
 * the parent decides. The notification appears only when the cloud's process control info asks for
 * a tracking alert.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.earphone;

import response.BindInfoResponse;
import response.ResponseContent;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.StepTask;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.task.AOpenAccessoryFindTask;

import app.proxy.Logger;

/**
 * 打开耳机查找的Task
 */
public class EarphoneOpenFindTask extends AOpenAccessoryFindTask {
    private static final String TAG = "OpenAccessoryOperation_EarphoneOpenFindTask";

    private final AccessoryOpenBean mParams;


    public EarphoneOpenFindTask(AccessoryOpenBean inParams) {
        super(inParams);
        mParams = inParams;
    }

    @Override
    public boolean checkSendCmdConditions() throws StepTask.TaskException {
        if (!mParams.getIsSupportNewFind()) {
            return false;
        }

        for (ResponseContent value : mParams.getGetAccessoryInfoResponse().getResponseMap().values()) {
            // Each value is cast to BindInfoResponse, so a value of any other type in the map
            // throws ClassCastException.
            BindInfoResponse bindInfoResponse = (BindInfoResponse) value;
            if (1 != bindInfoResponse.getAccessoryFindEnable()) {
                continue;
            }
            if (0 != mParams.getOpenCloudResponse().stage) {
                Logger.info(TAG, "earphone has data, stage = " + mParams.getOpenCloudResponse().stage);
                mParams.setOpenAccessoryResponse(mParams.getGetAccessoryInfoResponse());
                mParams.setSetUpFindStage(true);
                return false;
            }
            // Only the first entry with the flag set to 1 is examined. Example: with flags [0, 1],
            // the first entry is skipped; stage 0 then reaches super, while stage 2 returns false.
            break;
        }
        return super.checkSendCmdConditions();
    }

    @Override
    public void updateDataImmediately() {
        super.updateDataImmediately();

        try {
            // Notification errors are caught and logged, so they cannot fail this step once the
            // parent's update has run.
            sendTrackingAlertNotification();
        } catch (Exception e) {
            Logger.error(TAG, "earphone update data immediately failed : " + e);
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private void sendTrackingAlertNotification() {
        // 判断是否需要显示追踪警报通知
        if (!mParams.getOpenCloudResponse().processControlInfo.isShowTrackingAlert()) {
            Logger.info(TAG, "showTrackingAlert is false, not show");
            return;
        }

        // 获取系统通知服务
        NotificationManager notificationManager =
                (NotificationManager) mParams.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // 创建通知渠道
        NotificationChannel channel = new NotificationChannel(
                "channel_id",
                "tracking alert",
                NotificationManager.IMPORTANCE_HIGH
        );
        // Creating a channel whose id already exists does not add a second channel.
        notificationManager.createNotificationChannel(channel);
        // 创建 PendingIntent，点击通知后跳转到蓝牙设置
        Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated alerts reuse one PendingIntent
        // and update it.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                mParams.getContext(),
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );


        String primaryUserIdMask = mParams.getOpenCloudResponse().processControlInfo.getPrimaryUserIdMask();
        String primaryPhoneMask = mParams.getOpenCloudResponse().processControlInfo.getPrimaryPhoneMask();

        String notificationText;
        // A non-null, non-empty phone mask selects the text that includes both the user id and the
        // phone; otherwise the user-id-only text is used.
        if (primaryPhoneMask != null && !primaryPhoneMask.isEmpty()) {
            // 当 primaryPhoneMask 不为空时
            notificationText = mParams.getContext().getString(
                    FindDeviceResources.StringRes.tracking_alert_notification_text_with_phone,
                    primaryUserIdMask,
                    primaryPhoneMask
            );
        } else {
            // 当 primaryPhoneMask 为空时
            notificationText = mParams.getContext().getString(
                    FindDeviceResources.StringRes.tracking_alert_notification_text_no_phone,
                    primaryUserIdMask
            );
        }

        // 创建 Notification Builder
        Notification.Builder builder = new Notification.Builder(mParams.getContext())
                .setSmallIcon(FindDeviceResources.Drawable2.app_icon)
                .setContentTitle(mParams.getContext().getString(FindDeviceResources.StringRes.tracking_alert_notification_title))
                .setContentText(notificationText)
                .setContentIntent(pendingIntent);


        // This must match the id of the channel created above; on Android 8 and later, a
        // notification without a valid channel is not shown.
        builder.setChannelId("channel_id");

        // 构建通知并触发
        Notification notification = builder.build();
        // With a fixed id, a later alert replaces an earlier one that is still shown instead of
        // stacking beside it.
        notificationManager.notify(200, notification);

    }

    @Override
    public String setTaskName(String taskName) {
        return getClass().getSimpleName();
    }


}
