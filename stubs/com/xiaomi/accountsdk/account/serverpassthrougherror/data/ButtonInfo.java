// Stand-in for com.xiaomi.accountsdk.account.serverpassthrougherror.data.ButtonInfo of the maker's
// account SDK (sign-in; outside code the tree lacks): one button of a server-sent error dialog.
package com.xiaomi.accountsdk.account.serverpassthrougherror.data;

public class ButtonInfo {
    public final String text;
    public final String actionUrl;

    public ButtonInfo(String text, String actionUrl) {
        this.text = text;
        this.actionUrl = actionUrl;
    }
}
