// Stand-in for com.xiaomi.mipush.sdk.MiPushMessage of the maker's push SDK (outside code the tree
// lacks): one pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String mMessageId;
    private String mContent;

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + mMessageId + "}";
    }
}
