/*
 * Base for messages whose body travels encrypted with the current session key. encrypt serializes
 * the subclass with Gson and passes the JSON bytes through CryptoPrimitives.aesGcmCrypt. initBy
 * decrypts the bytes and hands the JSON to the subclass's initByJson. Both build the IV from the
 * numeric account name and SessionKeyUtil.sessionSqe, so both ends must hold the same key and
 * sequence when they are called.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol;

import com.google.gson.Gson;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.SessionKeyUtil;

import app.device.common.AccountHelper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import encoding.Base64Util;

import app.proxy.Logger;

import app.crypto.CryptoPrimitives;

public abstract class EncryptLyraMessage extends LyraMessage {
    public EncryptLyraMessage(int messageCode) {
        super(messageCode);
    }

    public byte[] encrypt() {

        // 将 IV 转换为字节数组
        byte[] iv = SessionKeyUtil.getAppleIvBytes(Long.parseLong(AccountHelper.getAccountName(Application.getCurrent()))
                ,SessionKeyUtil.sessionSqe);
        String json = new Gson().toJson(this);
        try {
            return CryptoPrimitives.aesGcmCrypt(Cipher.ENCRYPT_MODE, json.getBytes(), Base64Util.decode(SessionKeyUtil.sessionKeyHex), new IvParameterSpec(iv));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
        // On any failure the result is a zero-length array, not null, so callers must check the
        // length.
        return new byte[]{};
    }

    @Override
    public void initBy(byte[] bytes) {
        // 将 IV 转换为字节数组
        byte[] iv = SessionKeyUtil.getAppleIvBytes(Long.parseLong(AccountHelper.getAccountName(Application.getCurrent()))
                ,SessionKeyUtil.sessionSqe);
        try {
            byte[] bs = CryptoPrimitives.aesGcmCrypt(Cipher.DECRYPT_MODE, bytes , Base64Util.decode(SessionKeyUtil.sessionKeyHex), new IvParameterSpec(iv));
            String json = new String(bs, StandardCharsets.UTF_8);
            initByJson(json);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    /**
     * Receives the decrypted UTF-8 JSON and must fill the subclass's fields from it.
     */
    public abstract void initByJson(String json);
}
