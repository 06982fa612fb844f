// Stand-in for com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo of the
// maker's account SDK (sign-in; outside code the tree lacks): an error dialog the server sends along
// with a failed request (title, message, buttons), and its builder.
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

    public static class Builder {
        private String mTitle;
        private String mMessage;
        private final List<ButtonInfo> mButtons = new ArrayList<>();

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder button(ButtonInfo button) {
            mButtons.add(button);
            return this;
        }

        public PassThroughErrorInfo build() {
            return new PassThroughErrorInfo(mTitle, mMessage, mButtons);
        }
    }
}
