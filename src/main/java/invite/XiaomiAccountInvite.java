/*
 * Opens a Passport web view showing the account invite page and reports the invite as sent. It
 * works like QrCodeInvite, except that FAMILY_INVITE_BASE_URL as the first argument becomes base +
 * "account". Any other first argument is used as the page URL unchanged.
 */
package invite;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.ui.internal.PassportJsbWebViewActivity;

import app.accountlogin.Environment2;

import account.service.AccountConstants;

import brivator.account.InviteStatus;
import brivator.account.InviteType;

import app.web.WebParams;

/**
 * 账号通道：在网页中打开账号邀请页面。
 *
 */
public class XiaomiAccountInvite extends InviteChannel {

    public XiaomiAccountInvite(Context context) {
        super(context);
    }

    @Override
    public InviteType getType() {
        return InviteType.XIAOMI_ACCOUNT;
    }

    @Override
    public boolean isAvailable() {
        // 账号通道始终可用
        return true;
    }

    @Override
    public InvitedMemberResult sendInvite(String url, String inviteInfo) {
        // Example: inviteMember maps the createInvitation URL to the base URL, which lands here
        // and opens base + "account".
        if (AccountConstants.FAMILY_INVITE_BASE_URL.equals(url)) {
            url = AccountConstants.FAMILY_INVITE_BASE_URL + "account";
        }
        WebParams webParams =
                new WebParams.ParamsBuilder()
                        .setUrl(url)
                        .setPageSpec(
                                WebParams.PageSpec.create(Environment2.host, true, "passport_h5"))
                        .setShowTitle(true)
                        .build();

        Intent intent = PassportJsbWebViewActivity.newIntent(context, webParams);
        // NEW_TASK is needed because context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // inviteMsg is the second argument, which is the empty string when called from
        // inviteMember.
        return new InvitedMemberResult.Builder()
                .setType(getType())
                .setStatus(InviteStatus.SENT)
                .setInviteMsg(inviteInfo)
                .build();
    }
}
