/*
 * Builds and posts the app's notifications and moves services into and out of the foreground.
 * Every method that posts a notification first creates its channel, mostly "FSG_FOREGROUND" at
 * high importance and public on the lock screen. It then builds a notification whose tap intent
 * comes from createLostNotifyIntent or createTrackingNotifyIntent, and posts it with notify or
 * startForeground. The lock-screen variant also carries a JSON string from buildFocusParamJson and
 * an icon bundle whose keys that JSON names. Per-device notification ids are string hashes added
 * to base constants, and they double as PendingIntent request codes.
 */
package app.device.common;

import android.app.Activity;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.ui.FindMainActivity;
import com.xiaomi.finddevice.ui.lostnotify.LeftBehindNotificationSettingActivity;
import com.xiaomi.finddevice.v2.command.CommandService;
import com.xiaomi.finddevice.v2.receiver.LandAreaReceiver;

import app.proxy.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundNotifications {

  /**
   * Notification id that startHiddenForeground uses when its startId argument is -1.
   */
  public static final int NOTIFY_ID_DEFAULT = 14;

  /**
   * Fixed id under which startLockScreenForeground puts its notification in the foreground.
   */
  public static final int NOTIFY_ID_LOCK_SCREEN = 15;

  public static final int NOTIFY_ID_EXTRA = 16;

  /**
   * 18 << 24 = 301989888. showDeviceRetrieveNotification adds the fid and component hash sum to
   * it, and the int sum wraps on overflow.
   */
  public static final int NOTIFY_ID_RETRIEVE_BASE = 18 << 24;

  /**
   * 17 << 24 = 285212672. showLeftBehindNotification adds the same hash sum as the retrieve base,
   * so for one device the two ids always differ by exactly 1 << 24 = 16777216, even after
   * wrapping.
   */
  public static final int NOTIFY_ID_LEFT_BEHIND_BASE = 17 << 24;

  /**
   * Builds the "miui.focus.param" JSON: ticker, AOD title, island areas, icon text info and the
   * action button that opens the land area receiver.
   */
  public static String buildFocusParamJson(
      Service context,
      String aodTitle,
      String notificationContextTitle,
      String notificationContentText,
      String tickerText,
      String landEaraButtonTitle)
      throws IllegalStateException {
    // Everything sits under a single "param_v2" key. Picture strings such as the ticker, aod and
    // button names are keys into the icon bundle that startLockScreenForeground attaches, so a new
    // picture key here needs a matching icon there.
    JSONObject param_v2_roots = new JSONObject();
    JSONObject param_v2 = new JSONObject();
    try {
      param_v2.put("protocol", 1);
      param_v2.put("enableFloat", true);
      param_v2.put("updatable", true);
      param_v2.put("ticker", tickerText);
      param_v2.put("tickerPic", "miui.focus.pic_ticker");
      param_v2.put("aodTitle", aodTitle);
      param_v2.put("aodPic", "miui.focus.pic_aod");
      param_v2.put("business", "finddevice_noise");
      param_v2.put("reopen", "reopen");

      // The island has a big area, with a left image plus a text line showing the ticker, and a
      // small area showing only the picture.
      JSONObject param_island = new JSONObject();
      {
        param_island.put("islandProperty", 1);
        JSONObject bigIslandArea = new JSONObject();
        JSONObject picInfo = new JSONObject();
        {
          JSONObject imageTextInfoLeft = new JSONObject();
          imageTextInfoLeft.put("type", 1);
          {
            picInfo.put("type", 1);
            picInfo.put("pic", "miui.focus.pic_small");
          }
          imageTextInfoLeft.put("picInfo", picInfo);

          // text info
          bigIslandArea.put("imageTextInfoLeft", imageTextInfoLeft);
          JSONObject textInfo = new JSONObject();
          textInfo.put("title", tickerText);
          textInfo.put("useHighLight", false);
          bigIslandArea.put("textInfo", textInfo);
        }
        param_island.put("bigIslandArea", bigIslandArea);

        // smallIsland
        JSONObject smallIslandArea = new JSONObject();
        // This is the same picInfo instance already placed in the big area's left image. Changing
        // it affects both areas when toString runs.
        smallIslandArea.put("picInfo", picInfo);
        param_island.put("smallIslandArea", smallIslandArea);
      }
      param_v2.put("param_island", param_island);

      // The expanded view pairs the animated big picture with the notification's own title and
      // text.
      JSONObject iconTextInfo = new JSONObject();
      {
        JSONObject animIconInfo = new JSONObject();
        animIconInfo.put("type", 0);
        animIconInfo.put("src", "miui.focus.pic_big");
        iconTextInfo.put("animIconInfo", animIconInfo);
        iconTextInfo.put("title", notificationContextTitle);
        iconTextInfo.put("content", notificationContentText);
        iconTextInfo.put("type", 2);
      }
      param_v2.put("iconTextInfo", iconTextInfo);

      // The only action is a button whose target is the receiver, carried as an intent URI string.
      // actionIntentType is the string "2", not a number.
      JSONArray actions = new JSONArray();
      {
        JSONObject action1 = new JSONObject();
        action1.put("type", 2);
        action1.put("actionIcon", "miui.focus.pic_btn_bg");
        action1.put("actionTitle", landEaraButtonTitle);
        action1.put("actionIntentType", "2");
        action1.put("actionIntent", landAreaReceiverUri(context));
        actions.put(action1);
      }
      param_v2.put("actions", actions);

      param_v2_roots.put("param_v2", param_v2);
    } catch (JSONException jsonException) {
      throw new IllegalStateException("should never happen", jsonException);
    }
    return param_v2_roots.toString();
  }

  /**
   * Turns an explicit intent for LandAreaReceiver into an "intent:" URI string, so it can travel
   * inside the JSON as text.
   */
  public static String landAreaReceiverUri(Service context) {
    Intent intent = new Intent(context, LandAreaReceiver.class);
    return intent.toUri(Intent.URI_INTENT_SCHEME);
  }

  /**
   * If startForegroundService throws, for example when a background start is not allowed, the
   * exception is logged and swallowed. The caller gets no signal that the start failed.
   */
  public static void startForegroundServiceSafely(Context context, Intent intent) {
    Logger.info("start fg service " + intent.toString());
    try {
      context.startForegroundService(intent);
    } catch (Exception e) {
      Logger.error("start fg service  fail! " + e.getMessage());
    }
  }

  /**
   * Puts the service in the foreground with a high-importance public notification that also
   * carries the focus JSON. startId goes into the delete intent, so dismissing the notification
   * sends a stop request for this start.
   */
  public static void startLockScreenForeground(
      Service service,
      String aodTitle,
      String notificationContextTitle,
      String notificationContentText,
      String tickerText,
      String landEaraButtonTitle,
      int startId) {
    Logger.info("startForegroundWithLockScreenNotification " + service);

    // Creating a channel that already exists does not fail, so every call repeats this step.
    NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
    {
      String channelId = "FSG_FOREGROUND";
      CharSequence channelName = service.getString(R.string.app_name);
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationManager.createNotificationChannel(notificationChannel);
    }

    // Builder priority only counts on platform versions without channels. On later versions the
    // channel importance set above decides.
    int priority = Notification.PRIORITY_HIGH;
    int visibility = Notification.VISIBILITY_PUBLIC;
    NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "FSG_FOREGROUND");
    {
      builder.setContentTitle(notificationContextTitle);
      builder.setContentText(notificationContentText);
      builder.setSmallIcon(R.drawable.application);
      builder.setPriority(priority);
      builder.setVisibility(visibility);
      builder.setOngoing(true);

      // stops the noise service when the notification is dismissed
      Intent intent = new Intent(service, service.getClass());
      // The intent targets the service's own class, so dismissing the notification delivers this
      // action and start_id back to the same service through onStartCommand.
      intent.setAction("action_stop_noise_service");
      intent.putExtra("start_id", startId);
      // The request code is 0 and FLAG_UPDATE_CURRENT is set. A later call with the same action
      // and class reuses this pending intent and replaces its extras, so only the newest startId
      // is kept.
      PendingIntent deleteIntent =
              PendingIntent.getService(
                      service, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      builder.setDeleteIntent(deleteIntent);

      // This also uses request code 0, but it is an activity pending intent, so it does not
      // collide with the service delete intent.
      PendingIntent landEaraIntent =
              PendingIntent.getActivity(
                      service,
                      0,
                      new Intent(service, FindMainActivity.class),
                      PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      builder.setContentIntent(landEaraIntent);

      Bundle extras = new Bundle();
      Bundle picsBundle = new Bundle();
      // These three keys must match the picture names written into the JSON by
      // buildFocusParamJson.
      picsBundle.putParcelable("miui.focus.pic_small", Icon.createWithResource(service, R.drawable.application));
      picsBundle.putParcelable("miui.focus.pic_big", Icon.createWithResource(service, R.drawable.application));
      picsBundle.putParcelable("miui.focus.pic_btn_bg", Icon.createWithResource(service, R.drawable.land_eara_btn_backgroud));
      // icon
      extras.putBundle("miui.focus.pics", picsBundle);
      builder.addExtras(extras);

      // An IllegalStateException from the JSON build and a refused startForeground both end here.
      // The service then keeps running without foreground state, and only a log line records it.
      try {
        String focusParamJson =
                buildFocusParamJson(
                        service,
                        aodTitle,
                        notificationContextTitle,
                        notificationContentText,
                        tickerText,
                        landEaraButtonTitle);
        Notification build_result = builder.build();
        // The JSON goes into the built notification's extras after build(), so it is stored as a
        // plain string entry next to the icon bundle.
        build_result.extras.putString("miui.focus.param", focusParamJson);
        service.startForeground(NOTIFY_ID_LOCK_SCREEN, build_result);
      } catch (Exception e) {
        Logger.error("startForegroundWithLockScreenNotification error " + e.getMessage());
      }
    }
  }

  /**
   * Posts the notification with notify instead of startForeground, so any Context will do. Calling
   * again for the same fid and component replaces the earlier notification.
   */
  public static void showDeviceRetrieveNotification(
      Context context, String title, String detail, String fid, String componentId) {
    Logger.info("startDeviceRetrieveNotification " + context);
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    {
      String id = "FSG_FOREGROUND";
      CharSequence name = context.getString(R.string.app_name);
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel(id, name, importance);
      mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationManager.createNotificationChannel(mChannel);
    }
    Intent mainIntent =
        createLostNotifyIntent(
            context, FindMainActivity.class, fid, componentId, "source_channel_notification_retrieve");
    // Both hashes throw NullPointerException if fid or componentId is null. The notification id
    // is also the request code, so the tap intents of different devices don't overwrite each other.
    int notifyId = NOTIFY_ID_RETRIEVE_BASE + (fid.hashCode() + componentId.hashCode());
    PendingIntent gotoMainIntent =
        PendingIntent.getActivity(
            context, notifyId, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    // The notification is marked ongoing, so it is not meant for dismissal. Auto-cancel still
    // removes it once the user taps the content.
    Notification notification =
        new Notification.Builder(context, "FSG_FOREGROUND")
            .setSmallIcon(R.drawable.application)
            .setContentIntent(gotoMainIntent)
            .setContentTitle(title)
            .setContentText(detail)
            .setPriority(Notification.PRIORITY_HIGH)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .setAutoCancel(true)
            .build();
    notificationManager.notify(notifyId, notification);
  }

  /**
   * Builds the explicit intent shared by the retrieve and left-behind notifications. The target
   * activity reads fid and component under the lost-notify keys, and reads which notification
   * opened it from intent_source. Both ids are written to the log.
   */
  @androidx.annotation.NonNull
  public static Intent createLostNotifyIntent(
      Context context,
      Class<? extends Activity> targetClass,
      String fid,
      String componentId,
      String from) {
    Logger.info("fid:" + fid + ",componentId:" + componentId + ",source:" + from);
    Intent intent = new Intent(context, targetClass);
    intent.putExtra("internal_jump", true);
    intent.putExtra("intent_source", from);
    intent.putExtra("key_lost_notify_fid", fid);
    intent.putExtra("key_lost_notify_component_id", componentId);
    return intent;
  }

  /**
   * Same shape as createLostNotifyIntent, but the device id goes under the eid key. The component
   * reuses the lost-notify component key, so both flows store it under one name.
   */
  @androidx.annotation.NonNull
  public static Intent createTrackingNotifyIntent(
      Context context,
      Class<? extends Activity> targetClass,
      String trackingEid,
      String trackingComponentId,
      String source) {
    Logger.info("eid:" + trackingEid + ",componentId:" + trackingComponentId + ",source:" + source);
    Intent intent = new Intent(context, targetClass);
    intent.putExtra("internal_jump", true);
    intent.putExtra("intent_source", source);
    intent.putExtra("key_notify_eid", trackingEid);
    intent.putExtra("key_lost_notify_component_id", trackingComponentId);
    return intent;
  }

  /**
   * stopSelf(startId) stops the service only if startId is its most recent start. If a newer start
   * arrived, only the foreground notification is removed and the service keeps running.
   */
  public static void stopForegroundWithId(Service service, int startId) {
    Logger.info("service stop fg " + service);
    service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    service.stopSelf(startId);
  }

  /**
   * Stops the service whatever starts are still pending.
   */
  public static void stopForegroundAndSelf(Service service) {
    Logger.info("service stop fg " + service);
    service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    service.stopSelf();
  }

  /**
   * Uses its own channel and the fixed id 1003. Unlike startLockScreenForeground, an exception
   * from startForeground here reaches the caller.
   */
  public static void showShareRemovedForeground(Service service, String name) {
    Logger.info("startForegroundForRemoveShareMember " + service);

    NotificationManager notificationManager =
        (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    {
      String channelId = "FIND_OTHER_DEVICE";
      CharSequence channelName = service.getString(R.string.app_name);
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
          importance);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationManager.createNotificationChannel(notificationChannel);
    }

    // Must equal the id of the channel created just above, or the notification has no channel to
    // post to.
    String channelId = "FIND_OTHER_DEVICE";
    String notificationContentText = service.getString(R.string.location_share_removed_message,
        name);

    service.startForeground(1003,
        new Notification.Builder(service, channelId)
            .setContentTitle(service.getString(R.string.location_share_notification_title))
            .setContentText(notificationContentText)
            .setSmallIcon(R.drawable.application)
            .setPriority(Notification.PRIORITY_HIGH)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setOngoing(true)
            .build());
  }

  /**
   * Posts through the Application context. A null trackingEid throws NullPointerException when the
   * id is computed.
   */
  public static void showTrackingNotification(Application application, String trackingEid,
      String componentId, String notificationTitle,
      String notificationContentText) {
    NotificationManager notificationManager = (NotificationManager) application.getSystemService(
        Context.NOTIFICATION_SERVICE);
    {
      String channelId = "FSG_FOREGROUND";
      CharSequence channelName = application.getString(R.string.app_name);
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
          importance);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationManager.createNotificationChannel(notificationChannel);
    }

    Intent mainIntent = createTrackingNotifyIntent(application, FindMainActivity.class,
        trackingEid, componentId, "source_channel_tracking");
    // The id depends only on the eid, so a second notification for the same eid replaces the first
    // whatever its component. It is also the request code of the tap intent.
    int notifyId = trackingEid.hashCode() + 64;
    PendingIntent gotoMainIntent = PendingIntent.getActivity(application, notifyId,
        mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    Notification build = new Notification.Builder(application, "FSG_FOREGROUND")
        .setSmallIcon(R.drawable.application)
        .setContentIntent(gotoMainIntent)
        .setContentTitle(notificationTitle)
        .setContentText(notificationContentText)
        .setPriority(Notification.PRIORITY_HIGH)
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .setOngoing(true)
        .setAutoCancel(true)
        .build();
    notificationManager.notify(notifyId, build);
  }

  /**
   * Differs from showDeviceRetrieveNotification by keying only on fid. Two components of one
   * device therefore share, and overwrite, one notification.
   */
  public static void showRetrieveNotification(Application application, String fid,
      String component, String title,
      String content) {
    NotificationManager notificationManager = (NotificationManager) application.getSystemService(
        Context.NOTIFICATION_SERVICE);
    {
      String channelId = "FSG_FOREGROUND";
      CharSequence channelName = application.getString(R.string.app_name);
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
          importance);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationManager.createNotificationChannel(notificationChannel);
    }
    Intent intent = createLostNotifyIntent(application, FindMainActivity.class, fid, component,
        "source_channel_notification_retrieve");
    // Uses a fixed offset on the fid hash instead of NOTIFY_ID_RETRIEVE_BASE, so it does not share
    // ids with startDeviceRetrieveNotification. It is also the request code of the tap intent.
    int notifyId = fid.hashCode() - 1653763040;
    PendingIntent pendingIntent = PendingIntent.getActivity(application, notifyId, intent,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    Notification notification = new Notification.Builder(application, "FSG_FOREGROUND")
        .setSmallIcon(R.drawable.application)
        .setContentIntent(pendingIntent)
        .setContentTitle(title)
        .setContentText(content)
        .setPriority(Notification.PRIORITY_HIGH)
        .setVisibility(Notification.VISIBILITY_PUBLIC)
        .setOngoing(true)
        .setAutoCancel(true)
        .build();
    notificationManager.notify(notifyId, notification);
  }

  /**
   * Tapping the body opens the main screen. The action button opens the left-behind settings
   * activity with the location, place name, address and device object.
   */
  public static void showLeftBehindNotification(Context context, String title, String detail,
      String fid, String componentId,
      String coordinateTypeStr, double lng, double lat,
      DeviceWithComponent deviceWithComponent, String name, String address) {
    Logger.info("startForegroundWithLockScreenNotification " + context);
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    {
      String id = "FSG_FOREGROUND";
      CharSequence channelName = context.getString(R.string.app_name);
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel mChannel = new NotificationChannel(id, channelName, importance);
      mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      notificationManager.createNotificationChannel(mChannel);
    }

    Intent mTrustLocationIntent =
        createLostNotifyIntent(
            context,
            LeftBehindNotificationSettingActivity.class,
            fid,
            componentId,
            "source_channel_notification_lost");
    // These extras go only on the settings intent, after the common lost-notify extras. The main
    // intent carries only the common ones.
    mTrustLocationIntent.putExtra("coordinate", coordinateTypeStr);
    mTrustLocationIntent.putExtra("lng", lng);
    mTrustLocationIntent.putExtra("lat", lat);
    mTrustLocationIntent.putExtra("name", name);
    mTrustLocationIntent.putExtra("address", address);
    mTrustLocationIntent.putExtra("key_device_with_component", deviceWithComponent);

    Intent mainIntent =
        createLostNotifyIntent(
            context, FindMainActivity.class, fid, componentId, "source_channel_notification_lost");
    // Both pending intents use the notification id as request code with different target
    // activities, so they do not overwrite each other or those of other devices.
    int notifyId = NOTIFY_ID_LEFT_BEHIND_BASE + (fid.hashCode() + componentId.hashCode());
    PendingIntent gotoTrustLocationIntent =
        PendingIntent.getActivity(
            context,
            notifyId,
            mTrustLocationIntent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    PendingIntent gotoMainIntent =
        PendingIntent.getActivity(
            context, notifyId, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    // The action's pending intent targets a different activity from the content intent. Under the
    // same request code they stay separate pending intents, so the button does not reopen the main
    // screen.
    Notification.Action trustLocationAction =
        new Notification.Action(
            R.drawable.icon_arrow, context.getString(R.string.trust_location), gotoTrustLocationIntent);
    Notification notification =
        new Notification.Builder(context, "FSG_FOREGROUND")
            .setSmallIcon(R.drawable.application)
            .setContentIntent(gotoMainIntent)
            .setContentTitle(title)
            .setContentText(detail)
            .setPriority(Notification.PRIORITY_HIGH)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .addAction(trustLocationAction)
            .setOngoing(true)
            .setAutoCancel(true)
            .build();
    notificationManager.notify(notifyId, notification);
  }

  /**
   * Passing -1 makes startHiddenForeground post under NOTIFY_ID_DEFAULT (14).
   */
  public static void startHiddenForegroundDefault(Service service) {
    startHiddenForeground(service, -1);
  }

  /**
   * Puts the service in the foreground under a low-importance channel. Here startId is used only
   * as the notification id, never passed to stopSelf.
   */
  @RequiresApi(api = Build.VERSION_CODES.S)
  public static void startHiddenForeground(Service service, int startId) {
    Logger.info("service notify fg " + service);
    NotificationManager notificationManager =
            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationChannel notificationChannel = new NotificationChannel(
            "FGS_HIDE", service.getString(R.string.notification_locate_device),
            NotificationManager.IMPORTANCE_LOW
    );
    notificationManager.createNotificationChannel(notificationChannel);
    Notification.Builder builder =
            new Notification.Builder(service)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setContentText(service.getString(R.string.passport_notification_processing))
                    .setSmallIcon(R.drawable.application)
                    .setChannelId("FGS_HIDE");
    Intent intent = new Intent();
    // The tap target is an activity in another package, picked by build region. Only the
    // non-international target gets an intent_source extra.
    if (RegionConfig.isInternationalBuild) {
      intent.setComponent(
              new ComponentName(
                      "com.miui.cloudservice",
                      "com.miui.cloudservice" + ".ui.BrivaTorFindDeviceStatusActivity"));
    } else {
      intent.setComponent(
              new ComponentName(
                      "com.miui.cloudservice",
                      "com.miui.cloudservice" + ".ui.ShareLocationProxyActivity"));
      intent.putExtra("intent_source", "finddevice-notification");
    }
    intent.setPackage("com.miui.cloudservice");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // FLAG_CANCEL_CURRENT cancels any matching pending intent with request code 0 and creates a
    // new one, so earlier holders of the old one can no longer send it.
    PendingIntent pendingIntent =
            PendingIntent.getActivity(
                    service,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    builder.setContentIntent(pendingIntent);
    // For example, startId 7 posts under id 7, and -1 posts under 14.
    int startForegroundId = startId == -1 ? NOTIFY_ID_DEFAULT : startId;
    try {
      service.startForeground(startForegroundId, builder.build());
    } catch (Exception e) {
      Logger.error("service notify fg  fail! " + e.getMessage());
      e.printStackTrace();
      // Only a not-allowed refusal, and only inside a CommandService, stops every tracked
      // CommandService and empties the list. Any other exception is only logged.
      if (e instanceof ForegroundServiceStartNotAllowedException) {
        if (service instanceof CommandService) {
          Logger.error(
                  "start CommandService error! run size: "
                          + CommandService.serviceList.size()
                          + ", stop it!");
          // Each entry is a WeakReference. stopService skips entries whose service has already
          // been collected.
          CommandService.serviceList.forEach(ForegroundNotifications::stopService);
          CommandService.serviceList.clear();
          Logger.error("stop CommandService finish");
        }
      }
    }
  }

  /**
   * Removes the notification and stops the referenced service, with no start-id check.
   */
  public static void stopService(WeakReference weakReference) {
    if (weakReference.get() != null) {
      stopForegroundAndSelf((Service) weakReference.get());
    }
  }
}
