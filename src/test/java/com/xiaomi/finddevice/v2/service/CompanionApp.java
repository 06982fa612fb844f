package com.xiaomi.finddevice.v2.service;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.externalservice.IFindForExternalService;
import com.xiaomi.finddevice.externalservice.IFindForExternalServiceCallback;

import findcloud.FindCloudServer;

/**
 * The watch companion app of the maker (a partner app the cloud's product policy trusts) with the
 * external find service bound, as it calls it: a session key agreed by the key exchange, then each
 * business request encrypted with it and answered on the callback.
 */
public final class CompanionApp {
    public static final String PACKAGE = "com.xiaomi.wearable";

    /** One call of the service with an encrypted business request. */
    public interface Call {
        void send(IFindForExternalService service, Bundle request, IFindForExternalServiceCallback callback) throws Exception;
    }

    private interface BinderCall {
        void run() throws Exception;
    }

    private final List<String> responses = new CopyOnWriteArrayList<>();
    private final IFindForExternalServiceCallback callback = new IFindForExternalServiceCallback.Stub() {
        @Override
        public void onResult(Bundle result) {
            responses.add(result.getString("findResponse"));
        }
    };
    private IFindForExternalService service;
    private long sessionId;
    private SecretKey sessionKey;

    private CompanionApp() {
    }

    /** Binds the external find service as the trusted companion app and agrees a session key with it. */
    public static CompanionApp connect(Application app, FindCloudServer cloud) throws Exception {
        CompanionApp companion = new CompanionApp();
        Signature signature = HostServices.addPartnerApp(app, PACKAGE, 10123);
        byte[] certificate = signature.toByteArray();
        cloud.trustApp(PACKAGE, ExternalQueryJobTest.hex("MD5", certificate), ExternalQueryJobTest.hex("SHA-1", certificate));
        Intent intent = new Intent().setClassName(app, FindDeviceForExternalService.class.getName());
        companion.service = IFindForExternalService.Stub.asInterface(
                Robolectric.buildService(FindDeviceForExternalService.class, intent).create().get().onBind(intent));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair own = generator.generateKeyPair();
        Bundle exchange = new Bundle();
        exchange.putString("businessRequest", new JSONObject()
                .put("businessPubKey", Base64.getEncoder().encodeToString(own.getPublic().getEncoded())).toString());
        JSONObject session = new JSONObject(new JSONObject(companion.call(() -> companion.service.exchangePubKey(exchange, companion.callback)))
                .getString("data"));
        companion.sessionId = session.getLong("sessionId");
        companion.sessionKey = ExternalQueryJobTest.sessionKey(own, session, PACKAGE);
        return companion;
    }

    /** Sends the business request, encrypted with the session key, and waits for the service's answer. */
    public JSONObject call(Call call, JSONObject businessRequest) throws Exception {
        Bundle request = request(businessRequest);
        return new JSONObject(call(() -> call.send(service, request, callback)));
    }

    /** The business request encrypted with the session key, as the companion app sends it. */
    private Bundle request(JSONObject businessRequest) throws Exception {
        byte[] iv = new byte[12];
        new java.security.SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, sessionKey, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(businessRequest.toString().getBytes(StandardCharsets.UTF_8));
        Bundle bundle = new Bundle();
        bundle.putString("businessRequest", new JSONObject().put("sessionId", sessionId)
                .put("aes_iv", Base64.getEncoder().encodeToString(iv))
                .put("encryptedData", Base64.getEncoder().encodeToString(encrypted)).toString());
        return bundle;
    }

    /** Makes the call and waits for its answer on the callback. */
    private String call(BinderCall binderCall) throws Exception {
        int answered = responses.size();
        binderCall.run();
        JobRun.until("answered", () -> responses.size() > answered);
        return responses.get(answered);
    }
}
