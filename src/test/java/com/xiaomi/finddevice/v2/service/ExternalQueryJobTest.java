package com.xiaomi.finddevice.v2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.AppDriver;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.externalservice.IFindForExternalService;
import com.xiaomi.finddevice.externalservice.IFindForExternalServiceCallback;

/**
 * A companion app of the maker, which the cloud trusts by its signing certificate, binds the
 * external find service: it asks the find status, exchanges public keys (its key pair
 * made here) and asks, encrypted with the session key, whether its login account is this phone's;
 * an app the cloud does not trust is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalQueryJobTest {
    private static final String PARTNER = "com.xiaomi.wearable";

    @Rule
    public CloudRule cloud = new CloudRule();

    private final List<String> responses = new CopyOnWriteArrayList<>();

    private final IFindForExternalServiceCallback callback = new IFindForExternalServiceCallback.Stub() {
        @Override
        public void onResult(Bundle result) {
            responses.add(result.getString("findResponse"));
        }
    };

    @Test
    public void answersATrustedCompanionApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.accounts.Account account = AppDriver.turnFindDeviceOn(cloud.server());
        Signature signature = HostServices.addPartnerApp(app, PARTNER, 10123);
        byte[] certificate = signature.toByteArray();
        cloud.server().trustApp(PARTNER, hex("MD5", certificate), hex("SHA-1", certificate));
        cloud.server().enableFind("mi_watch");
        Intent intent = new Intent().setClassName(app, FindDeviceForExternalService.class.getName());
        IFindForExternalService service = IFindForExternalService.Stub.asInterface(
                Robolectric.buildService(FindDeviceForExternalService.class, intent).create().get().onBind(intent));

        JSONObject status = new JSONObject(call(() -> service.getFindStatus(new Bundle(), callback))).getJSONObject("data");
        assertTrue(status.getBoolean("fdIsOpen"));
        assertTrue(status.getBoolean("fdIsSupport"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair own = generator.generateKeyPair();
        JSONObject exchanged = new JSONObject(call(() -> service.exchangePubKey(request(new JSONObject()
                .put("businessPubKey", Base64.getEncoder().encodeToString(own.getPublic().getEncoded()))), callback)));
        assertEquals(0, exchanged.getInt("code"));
        JSONObject session = new JSONObject(exchanged.getString("data"));
        long sessionId = session.getLong("sessionId");
        SecretKey key = sessionKey(own, session, PARTNER);

        byte[] iv = new byte[12];
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(new JSONObject().put("loginAccount", account.name).put("accessoryType", "mi_watch")
                .toString().getBytes(StandardCharsets.UTF_8));
        String answer = call(() -> service.verifyAccount(request(new JSONObject().put("sessionId", sessionId)
                .put("aes_iv", Base64.getEncoder().encodeToString(iv))
                .put("encryptedData", Base64.getEncoder().encodeToString(encrypted))), callback));
        JSONObject verified = new JSONObject(answer).optJSONObject("data");
        assertTrue(answer, verified != null);
        assertTrue(verified.getBoolean("isLoginSystemAccount"));
        assertTrue(verified.getBoolean("isAccountSupportFind"));

        HostServices.addPartnerApp(app, "com.other.app", 10124);
        assertEquals(100, new JSONObject(call(() -> service.getFindStatus(new Bundle(), callback))).getInt("code"));
    }

    private interface BinderCall {
        void run() throws Exception;
    }

    /** Makes the call and waits for its answer on the callback. */
    private String call(BinderCall binderCall) throws Exception {
        int answered = responses.size();
        binderCall.run();
        JobRun.until("answered", () -> responses.size() > answered);
        return responses.get(answered);
    }

    private static Bundle request(JSONObject businessRequest) {
        Bundle bundle = new Bundle();
        bundle.putString("businessRequest", businessRequest.toString());
        return bundle;
    }

    static String hex(String digest, byte[] bytes) throws Exception {
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance(digest).digest(bytes));
    }

    /**
     * The caller's session key: ECDH of its key pair with the service's public key of the exchange,
     * then HKDF-SHA256 to one 32-byte block, no info, the salt (caller and session) cut or padded to
     * 32 bytes as the maker's HKDF does.
     */
    static SecretKey sessionKey(KeyPair own, JSONObject session, String caller) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own.getPrivate());
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(session.getString("findPubKey")))), true);
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] salt = (caller + session.getLong("sessionId")).getBytes(StandardCharsets.UTF_8);
        mac.init(new SecretKeySpec(Arrays.copyOf(salt, 32), "HmacSHA256"));
        mac.init(new SecretKeySpec(mac.doFinal(agreement.generateSecret()), "HmacSHA256"));
        return new SecretKeySpec(mac.doFinal(new byte[] {1}), "AES");
    }
}
