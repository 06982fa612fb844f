// Stand-in for com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo of the
// maker's account SDK (sign-in; outside code the tree lacks): an error dialog the server sends along
// with a failed request (title, message, buttons). b_2 is the builder (the callers use the SDK's short
// names: f = title, b = message, a = build).
package com.xiaomi.accountsdk.account.serverpassthrougherror.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PassThroughErrorInfo {
    public final String title;
    public final String message;
    public final List<ButtonInfo> buttons;

    public PassThroughErrorInfo(String title, String message, List<ButtonInfo> buttons) {
        this.title = title;
        this.message = message;
        this.buttons = buttons == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(buttons));
    }

    public static class b_2 {
        private String mTitle;
        private String mMessage;
        private final List<ButtonInfo> mButtons = new ArrayList<>();

        public b_2 f(String title) {
            mTitle = title;
            return this;
        }

        public b_2 b(String message) {
            mMessage = message;
            return this;
        }

        public b_2 button(ButtonInfo button) {
            mButtons.add(button);
            return this;
        }

        public PassThroughErrorInfo a() {
            return new PassThroughErrorInfo(mTitle, mMessage, mButtons);
        }
    }
}
