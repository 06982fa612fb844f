/*
 * Opens a Passport web view showing the QR-code invite page and reports the invite as sent. When
 * inviteMember's account/QR path passes FAMILY_INVITE_BASE_URL as the first argument, sendInvite
 * appends "qrcode" to it, giving base + "qrcode". Any other first argument is opened as the page
 * URL unchanged.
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
 * 二维码邀请通道：展示邀请二维码。
 *
 */
public class QrCodeInvite extends InviteChannel {

    public QrCodeInvite(Context context) {
        super(context);
    }

    @Override
    public InviteType getType() {
        return InviteType.QRCode;
    }

    @Override
    public boolean isAvailable() {
        // 二维码通道始终可用
        return true;
    }

    @Override
    public InvitedMemberResult sendInvite(String url, String inviteInfo) {
        if (AccountConstants.FAMILY_INVITE_BASE_URL.equals(url)) {
            url = AccountConstants.FAMILY_INVITE_BASE_URL + "qrcode";
        }

        WebParams webParams =
                new WebParams.ParamsBuilder()
                        .setUrl(url)
                        .setPageSpec(
                                WebParams.PageSpec.create(Environment2.host, true, "passport_h5"))
                        .setShowTitle(true)
                        .build();

        Intent intent = PassportJsbWebViewActivity.newIntent(context, webParams);
        // Required because context need not be an Activity, and starting an activity from a
        // non-Activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // Status is SENT as soon as the page is launched. The second argument becomes the invite
        // message; it is empty on inviteMember's account/QR path.
        return new InvitedMemberResult.Builder()
                .setType(getType())
                .setStatus(InviteStatus.SENT)
                .setInviteMsg(inviteInfo)
                .build();
    }
}
