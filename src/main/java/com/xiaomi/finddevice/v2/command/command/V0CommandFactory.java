/*
 * Adds to CommandFactory the digest check that V0 commands share.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.util.KeyTool;
import app.device.common.DigestUtil;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;

public abstract class V0CommandFactory extends CommandFactory{

    protected V0CommandFactory(Context ctx) {
        super(ctx);
    }
    /**
     * Joins command, msgId, time, the password when it is not empty, and the key as hex, separated
     * by commas (e.g. "noise,12,1000," and then the hex). DigestUtil.lastChars of that string with
     * 6 must equal the digest exactly.
     */
    protected void verifySignature(String command, String msgId, String timeStr, String pwd, FindDeviceSecretKey skey, String digest) throws VerifySignatureException {
        String keyHex = KeyTool.byteArrayToHex(skey.getEncoded());
        StringBuilder sb = new StringBuilder();
        sb.append(command + ",");
        sb.append(msgId + ",");
        sb.append(timeStr + ",");
        if (!TextUtils.isEmpty(pwd)) {
            sb.append(pwd + ",");
        }
        sb.append(keyHex);
        final String s = sb.toString();
        if (!DigestUtil.lastChars(s, 6).equals(digest)) {
            throw new VerifySignatureException("Digest not match. ");
        }
    }
}
