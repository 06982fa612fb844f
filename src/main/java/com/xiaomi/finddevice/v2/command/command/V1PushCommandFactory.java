/*
 * Builds a Command from a JSON push message. build reads the outer fields and derives a 16-byte
 * value from seqno and timestamp. It passes that value with the secret key to decodeCipherPart to
 * recover an inner JSON holding the command name and user id. The sequence is checked against the
 * stored per-type counter, and the outer object's signature is checked with a verifier built from
 * the two public keys, before a CommandBuildInfo is made and the inherited buildCommandByType
 * creates the command. The private verifySignature rebuilds the signed text from the outer fields
 * plus the device's fid, and streamToString reads the decrypted stream.
 */
package com.xiaomi.finddevice.v2.command.command;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import account.auth.FindService;

import com.xiaomi.finddevice.common.SMSGateways;
import com.xiaomi.finddevice.common.util.KeyTool;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDevicePublicKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;
import com.xiaomi.finddevice.v2.FindDeviceStatus;
import com.xiaomi.finddevice.v2.IDeviceCredential;

import finddevice.ServiceClient;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import miui.cloud.common.IOUtil;
import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class V1PushCommandFactory  extends V1CommandFactory {

    public V1PushCommandFactory(Context context) {
        super(context);
    }

    /**
     * Full command names as found in the decrypted "command" field; names outside this map fail
     * getCommandTypeOrThrow.
     */
    private static final Map<String, CommandType> CMD_TYPE_MAP =
            new HashMap<String, CommandType>();
    static {
        CMD_TYPE_MAP.put("location", CommandType.LOCATE);
        CMD_TYPE_MAP.put("noise", CommandType.NOISE);
        CMD_TYPE_MAP.put("lock", CommandType.LOCK);
        CMD_TYPE_MAP.put("wipe", CommandType.WIPE);
        CMD_TYPE_MAP.put("close", CommandType.CLOSE);
        CMD_TYPE_MAP.put("deactivate", CommandType.DEACTIVE);
        CMD_TYPE_MAP.put("lost", CommandType.LOST);
        CMD_TYPE_MAP.put("online_ping_fcm", CommandType.PING_FCM);
    }

    @Override
    public Command build(Bundle rawMsg, String localUid, FindDeviceStatus.CommandSeqs seqs, FindDeviceSecretKey key, FindDevicePublicKey key1, FindDevicePublicKey key2, SMSGateways smsGateways) throws BadCommandInfoException, DecryptionException, SeqIsOldException, VerifySignatureException {
        String commandStr = rawMsg.getString(
                "android.intent.extra.finddevice.command", null);
        if (commandStr == null) {
            throw new BadCommandInfoException("Null command content. ");
        }

        CommandBuildInfo commandBuildInfo;
        String commandName;
        try {
            // Any missing or mistyped field read with a get method below throws JSONException,
            // which the catch at the end of this try turns into BadCommandInfoException.
            JSONObject root = new JSONObject(commandStr);

            // Only checks that the field is present.
            root.getInt("version");
            // seqno arrives as a JSON string and is parsed here, while timestamp is read as a JSON
            // number.
            long seq = Long.parseLong(root.getString("seqno"));
            long timeStamp = root.getLong("timestamp");
            // auto defaults to false when the field is absent.
            boolean auto = root.optBoolean("auto", false);

            // writeLong writes 8 big-endian bytes, so the value is seq followed by timestamp, 16
            // bytes in all; seq 1 and timestamp 2 give seven zero bytes, 01, seven zero bytes, 02.
            ByteArrayOutputStream aesIV = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(aesIV);
            try {
                dos.writeLong(seq);
                dos.writeLong(timeStamp);
            } catch (IOException e) {
                // Writing to an in-memory ByteArrayOutputStream does not throw IOException, so the
                // checked exception is only wrapped.
                throw new RuntimeException("Never happen. ", e);
            } finally {
                IOUtil.closeQuietly(dos);
            }

            // commandContent must be hex; a null from hexToByteArray means it could not be
            // decoded.
            byte[] cipherPart = KeyTool.hexToByteArray(
                    root.getString("commandContent"));
            if (cipherPart == null) {
                throw new BadCommandInfoException(String.format(
                        "Bad cipher part hex: %s. ", commandStr));
            }

            JSONObject content;
            // The stream is closed in the finally below whether or not reading and parsing
            // succeed.
            final DataInputStream decodeCipher = decodeCipherPart(cipherPart, key, aesIV.toByteArray());
            try {
                String contentStr = streamToString(decodeCipher);
                content = new JSONObject(contentStr);
            } catch (IOException e) {
                throw new RuntimeException("Never happed. ", e);
            } finally {
                IOUtil.closeQuietly(decodeCipher);
            }

            // The command name and userId come only from the decrypted content, not from the outer
            // object.
            commandName = content.getString("command");
            long userId = content.getLong("userId");

            final CommandType commandType = getCommandTypeOrThrow(commandName, CMD_TYPE_MAP);
            // The replay check runs before the signature check; both throw on failure, so building
            // happens only when both pass.
            verifySeq(seqs.get(commandType.seqName), seq);
            verifySignature(
                    commandName,
                    root,
                    key1, key2);
            // userId becomes the command's uid; localUid is not compared with it, only logged
            // after building.
            commandBuildInfo =
                    new CommandBuildInfo(
                            new CommandBuildInfo.CommandInfo(
                                    key,
                                    Command.VERSION.V1,
                                    commandType.seqName,
                                    seq,
                                    timeStamp,
                                    String.valueOf(userId),
                                    auto)
                                    .setSMSGatewaysIfNotNull(smsGateways),
                            new CommandBuildInfo.CommandPushInfo(root, content));
        } catch (JSONException e) {
            throw new BadCommandInfoException(String.format(
                    "Bad command content: %s. ", commandStr), e);
        }

        Command command = buildCommandByType(getContext(), commandBuildInfo, commandName, CMD_TYPE_MAP);
        XLogger.log(String.format("server uid %s, local uid %s. ",
                command.commandInfo.uid, localUid));
        // A negative seq is rejected only after the command has been built.
        if (command.commandInfo.seq < 0) {
            throw new BadCommandInfoException(String.format(
                    "Bad seq: %s. ", command.commandInfo.seq));
        }
        return command;
    }

    /**
     * The signed text is every outer field except "sign", plus "fid" from the device credential,
     * sorted by key through the TreeMap and joined as key=value pairs with "&"; with outer keys
     * seqno "5" and version 1 and fid F it is "fid=F&seqno=5&version=1".
     */
    private void verifySignature(
            String commandName,
            JSONObject commandBase,
            FindDevicePublicKey key1, FindDevicePublicKey key2
    ) throws BadCommandInfoException, VerifySignatureException {
        byte[] signature;
        try {
            String hexSign = commandBase.getString("sign");
            // A null result means the sign value is not valid hex.
            signature = KeyTool.hexToByteArray(hexSign);
            if (signature == null) {
                throw new BadCommandInfoException(String.format(
                        "Bad signature hex string: %s. ", commandBase));
            }
        } catch (JSONException e) {
            throw new BadCommandInfoException(String.format(
                    "No or bad signature supplied: %s. ", commandBase.toString()), e);
        }
        TreeMap<String, String> plainPairs = new TreeMap<String, String>();
        final IDeviceCredential credential;
        try {
            // The credential is fetched at verification time, and every failure from the lookup is
            // re-thrown as VerifySignatureException, so callers see a single exception type.
            credential = DeviceTypeBasedFactory.getDeviceCredentialManager(getContext()).get(getContext());
        } catch (InterruptedException e) {
            throw new VerifySignatureException("Getting device credential failed. ", e);
        } catch (FindService.RequestException e) {
            throw new VerifySignatureException("Getting device credential failed. ", e);
        } catch (FindService.HttpException e) {
            throw new VerifySignatureException("Getting device credential failed. ", e);
        } catch (FindService.ResponseException e) {
            throw new VerifySignatureException("Getting device credential failed. ", e);
        } catch (FindService.ApiException e) {
            throw new VerifySignatureException("Getting device credential failed. ", e);
        } catch (IOException e) {
            throw new VerifySignatureException("Getting device credential failed. ", e);
        } catch (ServiceClient.ServiceException e) {
            throw new VerifySignatureException("Getting device credential failed. ", e);
        }
        if (credential == null) {
            throw new VerifySignatureException("Null device credential. ");
        }
        try {
            plainPairs.put("fid", credential.getFId());
        } catch (ServiceClient.ServiceException e) {
            throw new VerifySignatureException("MTService not available. ", e);
        }
        Iterator<String> keyIter = commandBase.keys();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            // The signature is not part of the text it signs.
            if ("sign".equals(key)) {
                continue;
            }
            String value;
            try {
                value = commandBase.getString(key);
            } catch (JSONException e) {
                XLogger.log(String.format(
                        "Key %s owns a value that can not be convert to a string. Ignore. ", key));
                continue;
            }
            plainPairs.put(key, value);
        }
        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, String> e : plainPairs.entrySet()) {
            items.add(String.format("%s=%s", e.getKey(), e.getValue()));
        }
        // getBytes encodes with the platform default charset.
        byte[] targetBytes = TextUtils.join("&", items).getBytes();

        // The verifier is chosen by command type from key1 and key2; update and verify over the
        // joined bytes decide the match, and a SignatureException also fails verification.
        Signature signatureProcessor = getSignatureVerifierByType(commandName, CMD_TYPE_MAP, key1, key2);
        try {
            signatureProcessor.update(targetBytes);
            if (!signatureProcessor.verify(signature)) {
                throw new VerifySignatureException("Signatures do not match. ");
            }
        } catch (SignatureException e) {
            throw new VerifySignatureException(e);
        }

        XLogger.log("Signature verified. ");
    }

    private String streamToString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads until read returns -1 at end of stream; the 5-byte buffer only bounds each read,
        // not the total length, and the bytes are decoded with the default charset.
        byte[] buffer = new byte[5];
        int len;
        while ((len = is.read(buffer)) >= 0) {
            baos.write(buffer, 0, len);
        }
        return new String(baos.toByteArray());
    }
}
