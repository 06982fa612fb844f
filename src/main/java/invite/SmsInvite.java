/*
 * Builds an SMS invite text from the current account's nickname and a link, then opens the system
 * compose screen so the user can send it. isAvailable only checks that com.android.mms is
 * installed, and sendInvite does not call it. The second argument must be JSON text, which
 * inviteMember fills from the request result.
 */
package invite;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.accountmanager.AccountManagerWrapper;

import brivator.account.InviteStatus;
import brivator.account.InviteType;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.finddevice.R;

import util.common.AppLog;

/**
 * 短信邀请通道：通过 ACTION_SENDTO 打开短信编辑页面。
 *
 */
public class SmsInvite extends InviteChannel {

    public static final String TAG = "InviteMemberBySms";
    public static final String MMS_PACKAGE = "com.android.mms";

    public SmsInvite(Context context) {
        super(context);
    }

    @Override
    public InviteType getType() {
        return InviteType.SMS;
    }

    @Override
    public boolean isAvailable() {
        // 检查 MMS 包是否可用
        final PackageManager pm = context.getPackageManager();
        try {
            // Only whether this lookup throws matters; the returned package info is not read.
            pm.getPackageInfo(MMS_PACKAGE, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public InvitedMemberResult sendInvite(String url, String inviteInfo) {
        try {
            AccountManagerWrapper passportAccountManager = AccountManagerWrapper.get(context);
            Account currentAccount = passportAccountManager.getAccount();

            String nickname =
                    passportAccountManager.getUserData(
                            currentAccount, "acc_user_name");
            // A null or empty user name falls back to Account.name.
            if (TextUtils.isEmpty(nickname)) {
                nickname = currentAccount.name;
            }
            JSONObject jsonInviteInfo = new JSONObject(inviteInfo);
            // optString yields "" when link is absent, so the text then carries an empty link
            // rather than failing.
            String linkUrl = jsonInviteInfo.optString("link");
            String smsContent =
                    String.format(
                            context.getString(R.string.passport_family_invite_member_sms),
                            nickname,
                            linkUrl);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // A bare smsto: URI leaves the recipient blank for the user to fill in, and the body
            // travels in the sms_body extra.
            intent.setData(Uri.parse("smsto:"));
            intent.putExtra("sms_body", smsContent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            return new InvitedMemberResult.Builder()
                    .setType(getType())
                    .setStatus(InviteStatus.SENT)
                    .setInviteMsg(inviteInfo)
                    .build();
        } catch (JSONException e) {
            AppLog.error(TAG, "json error", e);
            // Invalid JSON in the second argument is logged and ends in an unchecked exception
            // with no cause attached.
            throw new RuntimeException();
        }
    }
}
