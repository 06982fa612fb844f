package com.xiaomi.continuity.channel;

import android.os.Bundle;

import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class TcpTunnelProfile {
    public static final String TAG = "TunnelProfile";

    private String sourceAddress;
    private String proxyAddress;
    private String destinationAddress;
    private int proxyPort;
    private int destinativePort;

    public static final String DEFAULT_ADDRESS = "127.0.0.1";
    /**
     * Both constants are 0: the first is the default proxy port, and the second is the destination
     * port that IsValid rejects.
     */
    public static final int PROXY_RANDOM_PORT = 0;
    public static final int STUB_INVALID_PORT = 0;


    public TcpTunnelProfile(int destinativePort) {
        // default address is DEFAULT_ADDRESS
        this(DEFAULT_ADDRESS, destinativePort);
    }
    public TcpTunnelProfile(int proxyPort, int destinativePort) {
        this(DEFAULT_ADDRESS, DEFAULT_ADDRESS, DEFAULT_ADDRESS, proxyPort, destinativePort);
    }
    private TcpTunnelProfile(String sourceAddress, int destinativePort) {
        this(DEFAULT_ADDRESS, DEFAULT_ADDRESS, DEFAULT_ADDRESS, destinativePort);
    }
    private TcpTunnelProfile(String sourceAddress, String proxyAddress, String destinationAddress, int destinativePort) {
        this(sourceAddress, proxyAddress, destinationAddress, PROXY_RANDOM_PORT, destinativePort);
    }
    private TcpTunnelProfile(String sourceAddress, String proxyAddress, String destinationAddress, int proxyPort, int destinativePort) {
        this.sourceAddress = sourceAddress;
        this.proxyAddress = proxyAddress;
        this.destinationAddress = destinationAddress;
        this.proxyPort = proxyPort;
        this.destinativePort = destinativePort;
    }


    /**
     * A null bundle or a missing key passes null on, giving null addresses and zero ports, which
     * IsValid reports as invalid.
     */
    public TcpTunnelProfile(Bundle bundle) {
        this(bundle != null && bundle.containsKey("CHANNEL_OPTIONAL_TCP_TUNNEL_PROFILE")
                ? bundle.getString("CHANNEL_OPTIONAL_TCP_TUNNEL_PROFILE") : null);
    }
    public TcpTunnelProfile(String jsonStr) {
        // With no JSON, fields keep Java defaults: null addresses, ports 0, not DEFAULT_ADDRESS.
        if (jsonStr == null) {
            return;
        }
        // Each key is optional. On malformed JSON or a value of the wrong type, the error is
        // logged and fields set earlier keep their values, e.g.
        // {"sourceAddress":"a","proxyPort":"x"} keeps source "a" with both ports 0.
        try {
            JSONObject messageJson = new JSONObject(jsonStr);
            if (messageJson.has("sourceAddress")) {
                this.sourceAddress = messageJson.getString("sourceAddress");
            }
            if (messageJson.has("proxyAddress")) {
                this.proxyAddress = messageJson.getString("proxyAddress");
            }
            if (messageJson.has("destinationAddress")) {
                this.destinationAddress = messageJson.getString("destinationAddress");
            }
            if (messageJson.has("proxyPort")) {
                this.proxyPort = messageJson.getInt("proxyPort");
            }
            if (messageJson.has("destinativePort")) {
                this.destinativePort = messageJson.getInt("destinativePort");
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseJson error " + e.toString());
        }
    }

    private TcpTunnelProfile setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
        return this;
    }

    private TcpTunnelProfile setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
        return this;
    }

    private TcpTunnelProfile setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        return this;
    }

    private TcpTunnelProfile setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
        return this;
    }

    /**
     * org.json's put with a null value removes the key, so null addresses are left out and parse
     * back as null; the ports are always written.
     */
    private String toJsonString() {
        JSONObject messageJson = new JSONObject();
        try {
            messageJson.put("sourceAddress", sourceAddress);
            messageJson.put("proxyAddress", proxyAddress);
            messageJson.put("destinationAddress", destinationAddress);
            messageJson.put("proxyPort", proxyPort);
            messageJson.put("destinativePort", destinativePort);
        } catch (JSONException e) {
            Log.e(TAG, "toJsonString error " + e.toString());
        }
        return messageJson.toString();
    }


    /**
     * Only the destination port counts, e.g. destinativePort 8080 with null addresses is valid.
     */
    public boolean IsValid() {
        return getDestinativePort() != STUB_INVALID_PORT;
    }

    /**
     * Replaces any profile string already in the bundle; TcpTunnelProfile(Bundle) reads it back.
     */
    public void attachTo(@NonNull Bundle bundle) {
        bundle.putString("CHANNEL_OPTIONAL_TCP_TUNNEL_PROFILE", toJsonString());
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public int getDestinativePort() {
        return destinativePort;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    /**
     * The only public setter; it returns this for chaining.
     */
    public TcpTunnelProfile setDestinativePort(int destinativePort) {
        this.destinativePort = destinativePort;
        return this;
    }
}
