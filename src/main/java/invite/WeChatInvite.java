/*
 * Shares a WeChat mini-program invite card through WXSharer. The constructor reads the
 * WEIXIN_APP_ID meta-data once and creates the sharer only for a non-empty id. isAvailable needs
 * both that sharer and an installed WeChat package, and sendInvite checks it first. sendInvite
 * parses its second argument as JSON (inviteKey, invitationInfo, link), builds the card message
 * and hands it to the sharer.
 */
package invite;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.xiaomi.account.sns.weixin.WXSharer;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.accountmanager.AccountManagerWrapper;

import brivator.account.InviteStatus;
import brivator.account.InviteType;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.finddevice.R;

import app.util.BitmapUtils;

import util.common.AppLog;

/**
 * 微信邀请通道：通过微信 SDK 分享小程序卡片。
 *
 */
public class WeChatInvite extends InviteChannel {

  public static final String TAG = "InviteMemberByWeiXin";
  public static final String WECHAT_PACKAGE = "com.tencent.mm";

  /**
   * Only ever assigned a WXSharer, so the cast in sendInvite holds. It stays null when the app id
   * is missing, empty or unreadable.
   */
  public Object sharer;

  public WeChatInvite(Context context) {
    super(context);

    try {
      String appId =
          context.getPackageManager()
              .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
              .metaData
              .getString("WEIXIN_APP_ID");
      if (!TextUtils.isEmpty(appId)) {
        sharer = new WXSharer(context, appId);
      }
    } catch (Exception e) {
      // Any failure here, such as a null metaData bundle when no meta-data is declared, is logged.
      // sharer then stays null and the channel reports unavailable instead of failing
      // construction.
      AppLog.error(TAG, "InviteMemberByWeiXin>>>init sharer err", e);
    }
  }

  @Override
  public InviteType getType() {
    return InviteType.WECHAT;
  }

  @Override
  public boolean isAvailable() {
    // 检查微信是否安装且分享器已初始化
    final PackageManager pm = context.getPackageManager();
    PackageInfo packageInfo;
    try {
      packageInfo = pm.getPackageInfo(WECHAT_PACKAGE, PackageManager.GET_ACTIVITIES);
      // Both conditions must hold: an installed WeChat without a sharer still counts as
      // unavailable.
      return sharer != null && packageInfo != null;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  @Override
  public InvitedMemberResult sendInvite(String webviewUrl, String inviteInfo) {
    try {
      // Unavailability comes back as a FAILED result with NOT_SUPPORT rather than as an exception.
      if (!isAvailable()) {
        InvitedMemberResult invitedMemberResult =
            new InvitedMemberResult.Builder()
                .setType(getType())
                .setInviteMsg(inviteInfo)
                .setErrorCode(InvitedMemberResult.InviteErrorCode.NOT_SUPPORT)
                .setStatus(InviteStatus.FAILED)
                .build();

        return invitedMemberResult;
      }

      AppLog.info(TAG, "WEIXIN_webviewUrl:" + webviewUrl);
      AccountManagerWrapper passportAccountManager = AccountManagerWrapper.get(context);
      Account currentAccount = passportAccountManager.getAccount();

      String nickname =
          passportAccountManager.getUserData(currentAccount, "acc_user_name");
      // Unlike SmsInvite, only null falls back to the account name; an empty user name is kept.
      if (null == nickname) {
        nickname = currentAccount.name;
      }

      String wechatTitle =
          String.format(
              context.getString(R.string.passport_family_invite_member_wechat_title), nickname);

      JSONObject inviteInfoJsonObject = new JSONObject(inviteInfo);
      final String WECHAT_APPID = "YOUR_MINI_PROGRAM_USER_NAME";
      // inviteKey uses optString, giving "" if absent, but invitationInfo uses getJSONObject, so a
      // missing or non-object value throws JSONException. Example: inviteKey abc and
      // invitationInfo {"a":1} give
      // /pages/family/invited/invited?inviteKey=abc&invitationInfo={"a":1}, with the JSON text
      // appended as is.
      String WECHAT_PATH =
          "/pages/family/invited/invited"
              + "?inviteKey="
              + inviteInfoJsonObject.optString("inviteKey")
              + "&invitationInfo="
              + inviteInfoJsonObject.getJSONObject("invitationInfo").toString();

      final String WECHAT_MEDIATYPE = "miniprogramType";

      final String TYPE_WX_MINIPROGRAM = "com.tencent.mm.opensdk.modelmsg";
      final String MSG_WX_MINIPROGRAM = "WXMiniProgramObject";

      JSONObject wechatInviteMsg = new JSONObject();
      wechatInviteMsg.put("title", wechatTitle);

      JSONObject wechatMediaObject = new JSONObject();
      wechatMediaObject.put("userName", WECHAT_APPID);
      wechatMediaObject.put("webpageUrl", inviteInfoJsonObject.optString("link"));
      wechatMediaObject.put("withShareTicket", false);
      wechatMediaObject.put("path", WECHAT_PATH);

      Bitmap thumb =
          BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_wechat_invite_member);
      wechatInviteMsg.put("thumbData", BitmapUtils.thumbnailToBase64(thumb, 80));

      // 小程序类型：未传入时使用 0
      if (webviewUrl != null && !TextUtils.isEmpty(webviewUrl)) {
        // A non-empty first argument is stored as a string, otherwise the integer 0, so the JSON
        // type of this field differs between the two cases.
        wechatMediaObject.put(WECHAT_MEDIATYPE, webviewUrl);
      } else {
        wechatMediaObject.put(WECHAT_MEDIATYPE, 0);
      }

      wechatInviteMsg.put("mediaObject", wechatMediaObject);
      AppLog.info(TAG, "WEIXIN_mediaObject:" + wechatMediaObject);
      // A one-element array lets the anonymous callback write a value, since captured locals must
      // be effectively final.
      final boolean[] isSucceed = new boolean[] {false};
      ((WXSharer) sharer)
          .share(
              TYPE_WX_MINIPROGRAM,
              MSG_WX_MINIPROGRAM,
              wechatInviteMsg.toString(),
              new WXSharer.WeixinShareResultCallback() {
                @Override
                public void onShareResult(boolean result) {
                  isSucceed[0] = result;
                }
              });

      // Status SENT is set once share returns; the value written by onShareResult is not
      // consulted.
      InvitedMemberResult invitedMemberResult =
          new InvitedMemberResult.Builder()
              .setType(getType())
              .setInviteMsg(inviteInfo)
              .setStatus(InviteStatus.SENT)
              .build();

      return invitedMemberResult;
    } catch (JSONException e) {
      AppLog.error(TAG, "json error", e);
      // Any JSON error, including a missing invitationInfo, is logged and ends in an unchecked
      // exception.
      throw new RuntimeException();
    }
  }
}
