/*
 * Receives the push SDK's callbacks. Each overridden callback first passes the call to the base
 * class, then skips any further work when OwnerChecker.isOwner() is false. Pass-through content
 * goes through PushParser and comes back as a command, a notice or an unknown payload. Commands
 * are posted on to CommandService, while notices are routed by name to handlers for the device
 * list, sharing, lost-device, noise and tracking. A register command result is handed to the
 * current channel only if that channel is MI_PUSH. The NOTICE_APPLE_NOTIFY notice carries AES-GCM
 * ciphertext, which is decrypted with the device key and a nonce built from the user and message
 * ids, then shown as a left-behind notification.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.lostnotify.LostNotifyBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;
import com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.SpStorage;
import com.xiaomi.finddevice.v2.command.CommandService;
import com.xiaomi.finddevice.v2.command.NotificationService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import app.device.common.ForegroundNotifications;
import app.device.common.OwnerChecker;

import app.bluetooth.AesGcm;

import app.proxy.Logger;

import app.push.PushCommand;
import app.push.PushNotice;
import app.push.PushParser;
import app.push.PushPayload;
import app.push.PushUnknownPayload;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.AEADBadTagException;

import org.json.JSONException;
import org.json.JSONObject;

import encoding.Base64Util;

public class PushMessageReceiver extends com.xiaomi.mipush.sdk.PushMessageReceiver {

    /**
     * This is a prefix: handleTrack appends the payload's EPubKeyHash, so SpStorage holds one JSON
     * entry per hash.
     */
    public static final String SP_KEY_TRACK_EID_HASH="sp_key_track_eid_hash";

    /**
     * These item values are compared against payload.getItem() in handleDeviceDetailUpdate.
     */
    public static final String ITEM_NOISE_STATUS = "noiseStatus";
    public static final String ITEM_ALL = "all";

    /**
     * These notice names are matched against payload.getName() in the switch in handleNotice.
     */
    public static final String NOTICE_DEVICE_LIST_UPDATE = "device.list.update";
    public static final String NOTICE_APPLE_NOTIFY = "apple.device.separate";
    public static final String NOTICE_REMOVE_SHARE = "share.stopped";
    public static final String NOTICE_FOUND_BACK_NOTIFY = "foundBackNotify";
    public static final String NOTICE_FOUND_LOCATE_OFFLINE_NOTIFY = "foundLocateOfflineNotify";
    public static final String NOTICE_FOUND_LOCATE_ONLINE_NOTIFY = "foundLocateOnlineNotify";
    public static final String NOTICE_SHARE_DETAIL_UPDATE = "share.member.detail.update";
    public static final String NOTICE_DEVICE_DETAIL_UPDATE = "device.detail.update";
    public static final String NOTICE_TRUST_LOCATION =  "trustedLocationUpdate";
    public static final String NOTICE_TRACK = "trackingNotify";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The base class is called before the owner check, so it sees every callback even when
        // this receiver then does nothing.
        super.onReceiveRegisterResult(context, message);
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }
        Logger.debug(message);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }
        Logger.debug(message);
        String content = message.getContent();
        // Null or empty content is dropped before it reaches the parser.
        if (TextUtils.isEmpty(content)) {
            Logger.debug("NUll message content. Ignore. ");
            return;
        }
        onMessageArrived(context, content);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }
        Logger.debug(message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }
        Logger.debug(message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }
        Logger.debug(message);
        // Only the "register" command result is acted on; results of other commands are just
        // logged.
        if ("register".equals(message.getCommand())) {
            List<String> args = message.getCommandArguments();
            // The first command argument is taken as the register id; a null or empty argument
            // list gives null, which is ignored below.
            String result = args != null && args.size() > 0 ? args.get(0) : null;

            PushChannel channel = PushChannelFactory.getCurrentChannel(context);
            // Only the MiPush channel takes this register id
            if (channel.channel != PushChannelFactory.PushChannelType.MI_PUSH) {
                return;
            }
            // A null or empty result never overwrites the channel's current id.
            if (!TextUtils.isEmpty(result)) {
                channel.setRegId(context, result);
            }
        }
    }

    private void onMessageArrived(Context context, String content) {
        if (!OwnerChecker.isOwner()) {
            Logger.error("not owner, skip");
            return;
        }

        Logger.error("PushMessageReceiver ----" + content);
        PushPayload payload = PushParser.parse(content);

        // PushParser.parse gives null for content it cannot parse, and such a message is dropped
        // here.
        if (payload == null) {
            Logger.error("parse push failed");
            return;
        }

        // Only commands and notices are acted on; a PushUnknownPayload, or any other type, falls
        // through with nothing done.
        if (payload instanceof PushCommand) {
            handleCommand(context, (PushCommand) payload);
        } else if (payload instanceof PushNotice){
            handleNotice(context, (PushNotice) payload);
        } else if (payload instanceof PushUnknownPayload){
            // nothing is done for other payloads
        }
    }

    private void handleCommand(Context context, PushCommand payload) {
        Logger.error("handlerCommand: " + payload);
        // The command travels on as its toString() form, with "push" as the source label, and
        // stays in the current process.
        CommandService.postCommandWithinProcess(context, "push", payload.toString());
    }

    private void handleNotice(Context context, PushNotice payload) {
        Logger.error("handleNotice: " + payload);
       switch (payload.getName()) {
           case NOTICE_APPLE_NOTIFY:
               handleAppNotify(context, payload);
               break;
           case NOTICE_DEVICE_DETAIL_UPDATE:
               handleDeviceDetailUpdate(context, payload);
               break;
           case NOTICE_DEVICE_LIST_UPDATE:
               handleDeviceListUpdate(context, payload);
               break;
           case NOTICE_REMOVE_SHARE:
               handleRemoveShare(context, payload);
               break;
           // All three found-back and locate notices share one handler, which gets the whole
           // payload.
           case NOTICE_FOUND_BACK_NOTIFY:
           case NOTICE_FOUND_LOCATE_OFFLINE_NOTIFY:
           case NOTICE_FOUND_LOCATE_ONLINE_NOTIFY:
               handleFoundBackNotify(context, payload);
               break;
           case NOTICE_SHARE_DETAIL_UPDATE:
           // Trusted-location updates go down the same path as share detail updates and refresh
           // one member's details.
           case NOTICE_TRUST_LOCATION:
               handleShareDetailUpdate(context, payload);
               break;
            case NOTICE_TRACK:
                handleTrack(context,payload);
                break;
            default:
                Logger.warn("unknown notice: " + payload.getType());
       }
    }

    private void handlerTrustLocation(Context context, PushNotice payload) {
        Logger.error("handlerTrustLocation:" + payload.getNickname() + payload.getContent());
    }

    private void handleDeviceListUpdate(Context context, PushNotice payload) {
        // Refresh the device list and the shared member list
        DeviceListBusiness.getInstance().onlyUpdateCloudList();
        // The cloud device list is refreshed first, then the shared member list; the payload's
        // fields are not used.
        SharedMemberBusiness.getInstance().updateMemberList();
    }

    private void handleAppNotify(Context context, PushNotice payload) {
        Logger.info("handleAppNotify");

        // The content is Base64 text; decoded, it is the AES-GCM ciphertext passed to
        // AesGcm.decrypt.
        String encrypted = payload.getContent();
        if (TextUtils.isEmpty(encrypted)) {
            Logger.warn(NOTICE_APPLE_NOTIFY + " content is empty");
            return;
        }

        try {
            byte[] contentBytes = Base64Util.decode(encrypted);
            // The nonce comes from the payload's user id and message id, so decryption only
            // succeeds if the sender built it from the same two values in the same way.
            byte[] ivBytes = getAppleIvBytes(payload.getUserId(), payload.getMsgId());

            // The key is the device's stored key from FindDeviceStatusManagerInternal, passed as
            // its raw encoded bytes.
            byte[] sKey = FindDeviceStatusManagerInternal.get(context).getSkey().getEncoded();
            byte[] decryptedBytes = AesGcm.decrypt(sKey, ivBytes, contentBytes, null);
            String decrypted = new String(decryptedBytes, StandardCharsets.UTF_8);
            Logger.info(NOTICE_APPLE_NOTIFY + " decrypted content length: " + decrypted.length());

            JSONObject jsonObject = new JSONObject(decrypted);
            String fid = jsonObject.optString("appleFid");
            String deviceName = jsonObject.optString("appleDeviceName");
            String address = jsonObject.optString("address");
            String language = jsonObject.optString("language");
            // NaN is the default that marks a missing coordinate or accuracy, and it is passed on
            // to the notification unchanged.
            double latitude = jsonObject.optDouble("latitude", Double.NaN);
            double longitude = jsonObject.optDouble("longitude", Double.NaN);
            double accuracy = jsonObject.optDouble("accuracy", Double.NaN);
            String gpsType = jsonObject.optString("type", "unknown");

            // A missing location is only logged as a warning; the notification is still shown.
            if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
                Logger.warn(NOTICE_APPLE_NOTIFY + " no valid latitude/longitude found");
            } else {
                Logger.info(NOTICE_APPLE_NOTIFY + " location present");
            }

            showAppleSeparateNotification(context, deviceName, address, language,
                    fid, latitude, longitude, accuracy, gpsType);

        } catch (AEADBadTagException e) {
            Logger.error(NOTICE_APPLE_NOTIFY + " decryption failed: tag mismatch", e);
        } catch (Exception e) {
            Logger.error(NOTICE_APPLE_NOTIFY + " parse error", e);
        }
    }

    private void handleRemoveShare(Context context, PushNotice payload) {
        Logger.error("handleRemoveShare:" + payload.getNickname() + payload.getContent());
        // The remover's nickname is passed to NotificationService under the "userName" extra.
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra("userName", payload.getNickname());
        context.startService(intent);
    }

    private void handleFoundBackNotify(Context context, PushNotice payload) {
        Logger.error("handleFoundBackNotify:" + payload.getType() + payload.getContent());
       LostNotifyBusiness.getInstance().deviceOnlineByPush(payload);
    }

    private void handleDeviceDetailUpdate(Context context, PushNotice payload) {
        // "all" reloads one device by fid, and "noiseStatus" forwards the noise state, end time
        // and message id for that fid; any other item is ignored.
        String item = payload.getItem();

        if (ITEM_ALL.equals(item)) {
            DeviceListBusiness.getInstance().updateSingleDevice(payload.getFid());
        } else if (ITEM_NOISE_STATUS.equals(payload.getItem())) {
            NoiseBusiness.getInstance(context)
                    .onPhoneNoiseStatusChange(payload.getNoiseStatus(), payload.getNoiseEndTime(), payload.getFid(),
                            payload.getNoiseMsgId());
        }
    }

    private void handleShareDetailUpdate(Context context, PushNotice payload) {
        // The numeric target user id is turned into a string for the member detail lookup.
        SharedMemberBusiness.getInstance().getMemberDetail(String.valueOf(payload.getTargetUserId()));
    }

    // track package cache
    private void handleTrack(Context context, PushNotice payload)  {
        Logger.info("handleTracks " + payload.getEPubKeyHash());
        JSONObject json = new JSONObject();
        try {
            json.put("deviceName",payload.getDeviceName());
            json.put("deviceType",payload.getDeviceType());
            json.put("imageUrl",payload.getImageUrl());
            json.put("disableUrl",payload.getDisableUrl());
            json.put("supportCMD",payload.getSupportCmds());
            json.put("hasNotify",false);
            // The hash-specific key means a newer push for the same hash replaces the stored
            // entry, which also resets hasNotify to false.
            String key = SP_KEY_TRACK_EID_HASH + payload.getEPubKeyHash();
            SpStorage.saveString(context,key,json.toString());
        } catch (JSONException e){
            // If building the JSON fails, nothing is saved for this hash.
            Logger.error("");
        }
    }

    public static byte[] getAppleIvBytes(long userId, long msgId) {
        // Builds a 12-byte nonce in ByteBuffer's default big-endian order: 8 bytes of userId, then
        // the low 32 bits of msgId. For example, userId 1 with msgId 0x100000002 gives 00 00 00 00
        // 00 00 00 01 00 00 00 02, because the bits of msgId above bit 31 are masked off.
        ByteBuffer nonceBuffer = ByteBuffer.allocate(12);
        nonceBuffer.putLong(userId);
        nonceBuffer.putInt((int) (msgId & 0xFFFFFFFFL));
        return nonceBuffer.array();
    }

    private void showAppleSeparateNotification(Context context,
                                               String deviceName, String address, String language,
                                               String appleFid, double latitude, double longitude, double accuracy,
                                               String type) {
        Logger.error("notification ", language + " " + appleFid);

        // The device name and the address are filled into the lost-device message string, in that
        // order.
        String message = Application.getCurrent().getString(FindDeviceResources.StringRes.device_lost_message,
                deviceName,
                address);
        // The device is looked up by fid in the local database and wrapped in a
        // DeviceWithComponent for the notification.
        FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByFidFromDB(appleFid);
        // The strings and the notification use the context from Application.getCurrent(), not the
        // receiver's context, and the address is passed as both of the last two arguments.
        ForegroundNotifications.showLeftBehindNotification(
                Application.getCurrent(),
                Application.getCurrent().getString(FindDeviceResources.StringRes.lost_reminder),
                message,
                appleFid,
                "0",
                type,
                longitude,
                latitude,
                new DeviceWithComponent("0", fDevice),
                address,
                address);
    }
}
