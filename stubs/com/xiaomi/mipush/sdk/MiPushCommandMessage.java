// Stand-in for com.xiaomi.mipush.sdk.MiPushCommandMessage of the maker's push SDK (outside code the
// tree lacks): the result of a push command such as "register".
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private String mCommand;
    private List<String> mCommandArguments = new ArrayList<>();
    private long mResultCode;
    private String mReason;

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    public List<String> getCommandArguments() {
        return mCommandArguments;
    }

    public void setCommandArguments(List<String> args) {
        mCommandArguments = args == null ? new ArrayList<>() : args;
    }

    public long getResultCode() {
        return mResultCode;
    }

    public void setResultCode(long code) {
        mResultCode = code;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }
}
