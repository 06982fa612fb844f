/*
 * Parcelable record of a tunnel's protocol, role, three addresses and two ports. writeToParcel
 * hands ParcelableUtil.writeWithLength a writer that puts a version int and then the fields.
 * createFromParcel expects a length int first, reads the version and fields, then moves to the
 * recorded start plus that length. Builder starts from the defaults (proto 0, role unknown, null
 * addresses, ports 0) and fills them in through the static setters.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import util.ParcelableUtil;

public class TunnelInfo implements Parcelable {

    private static final String TAG = "TunnelInfo";

    private int tunnelProto;
    private int tunnelRole;
    private String sourceAddress;
    private String proxyAddress;
    private String destinationAddress;
    private int proxyPort;
    private int destinativePort;


    /**
     * Source-only int constants, checked only by tooling where Builder.tunnelProto takes them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TunnelProto {
        int PROTO_0 = 0;
        int PROTO_1 = 1;
        int PROTO_2 = 2;
    }
    /**
     * toRoleStr prints 1 as "proxy" and 2 as "stub"; 0 and any other value print as "unknown".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TunnelRole {
        int ROLE_UNKNOWN = 0;
        int ROLE_PROXY = 1;
        int ROLE_STUB = 2;
    }

    /**
     * Written ahead of every record; the Parcel constructor that receives it ignores it.
     */
    private static final int localVer = 0;
    /**
     * The marker parameter only keeps this public constructor distinct from the private (Parcel,
     * int) one; it is ignored, so null works.
     */
    public TunnelInfo(Parcel in, int ver, ChannelStateMarker ignore) {
        this(in, ver);
    }

    /**
     * Builder calls this with null to get the default field values.
     */
    public TunnelInfo(ChannelStateMarker ignore) {
        this();
    }
    private TunnelInfo() {
        this.tunnelProto = TunnelProto.PROTO_0;
        this.tunnelRole = TunnelRole.ROLE_UNKNOWN;
        this.sourceAddress = null;
        this.proxyAddress = null;
        this.destinationAddress = null;
        this.proxyPort = TcpTunnelProfile.PROXY_RANDOM_PORT;
        this.destinativePort = TcpTunnelProfile.STUB_INVALID_PORT;
    }

    public TunnelInfo(int tunnelProto, int tunnelRole, String sourceAddress, String proxyAddress, String destinationAddress, int proxyPort, int destinativePort) {
        this.tunnelProto = tunnelProto;
        this.tunnelRole = tunnelRole;
        this.sourceAddress = sourceAddress;
        this.proxyAddress = proxyAddress;
        this.destinationAddress = destinationAddress;
        this.proxyPort = proxyPort;
        this.destinativePort = destinativePort;
    }


    /**
     * Read order must match the writer after the version int: proto, role, the three strings,
     * proxy port, destination port.
     */
    private TunnelInfo(Parcel in, int ignore) {
        this.tunnelProto = in.readInt();
        this.tunnelRole = in.readInt();
        this.sourceAddress = in.readString();
        this.proxyAddress = in.readString();
        this.destinationAddress = in.readString();
        this.proxyPort = in.readInt();
        this.destinativePort = in.readInt();
    }

    /**
     * These static setters change any instance they are given; Builder uses them, and a null info
     * throws a NullPointerException.
     */
    public static void setDestinationAddress(TunnelInfo info, String destinationAddress) {
        info.destinationAddress = destinationAddress;
    }

    public static void setDestinativePort(TunnelInfo info, int destinativePort) {
        info.destinativePort = destinativePort;
    }

    public static void setProxyAddress(TunnelInfo info, String proxyAddress) {
        info.proxyAddress = proxyAddress;
    }

    public static void setProxyPort(TunnelInfo info, int proxyPort) {
        info.proxyPort = proxyPort;
    }

    public static void setSourceAddress(TunnelInfo info, String sourceAddress) {
        info.sourceAddress = sourceAddress;
    }

    public static void setTunnelProto(TunnelInfo info, int tunnelProto) {
        info.tunnelProto = tunnelProto;
    }

    public static void setTunnelRole(TunnelInfo info, int tunnelRole) {
        info.tunnelRole = tunnelRole;
    }

    private String toRoleStr() {
        switch (tunnelRole) {
            case TunnelRole.ROLE_PROXY:
                return "proxy";
            case TunnelRole.ROLE_STUB:
                return "stub";
            default:
                return "unknown";
        }
    }

    @Override
    public int describeContents() {
        return 0;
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

    public int getTunnelProto() {
        return tunnelProto;
    }

    public int getTunnelRole() {
        return tunnelRole;
    }

    @Override
    public String toString() {
        // Addresses and protocol are left out, e.g. role 1 with ports 0 and 9000 prints
        // "role:proxy, port:(proxy:0, stub:9000)".
        return "role:" + toRoleStr() + ", port:(proxy:" + proxyPort + ", stub:" + destinativePort + ")";
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The version goes first, then the fields in the order the Parcel constructor reads them.
        ParcelableUtil.writeWithLength(out, flags, (dest, f) -> {
            out.writeInt(localVer);
            out.writeInt(tunnelProto);
            out.writeInt(tunnelRole);
            out.writeString(sourceAddress);
            out.writeString(proxyAddress);
            out.writeString(destinationAddress);
            out.writeInt(proxyPort);
            out.writeInt(destinativePort);
        });
    }

    public static final Creator<TunnelInfo> CREATOR = new Creator<TunnelInfo>() {
        @Override
        public TunnelInfo createFromParcel(Parcel source) {
            // After parsing, the position is set to startPos plus length, so any bytes beyond the
            // fields read here are skipped; e.g. length 60 from position 100 continues at 160.
            int length = source.readInt();
            int startPos = source.dataPosition();
            int ver = source.readInt();
            TunnelInfo tunnelInfo = new TunnelInfo(source, ver);
            source.setDataPosition(startPos + length);
            return tunnelInfo;
        }
        @Override
        public TunnelInfo[] newArray(int size) {
            return new TunnelInfo[size];
        }
    };

    public static final class Builder {

        /**
         * One shared instance: build returns the same object every time, so builder calls made
         * after build still change a TunnelInfo already handed out.
         */
        public final TunnelInfo info = new TunnelInfo(null);

        public Builder() {}

        public TunnelInfo build() {
            return info;
        }
        public final Builder tunnelProto(@TunnelProto int tunnelProto) {
            TunnelInfo.setTunnelProto(info, tunnelProto);
            return this;
        };

        public Builder tunnelRole(@TunnelRole int tunnelRole) {
            TunnelInfo.setTunnelRole(info, tunnelRole);
            return this;
        }

        public Builder sourceAddress(@NonNull final String sourceAddress) {
            TunnelInfo.setSourceAddress(info, sourceAddress);
            return this;
        }


        public Builder proxyAddress(@NonNull final String address) {
            TunnelInfo.setProxyAddress(info, address);
            return this;
        }

        /**
         * Unlike the source and proxy addresses, null is allowed here; the annotations are not
         * checked at runtime.
         */
        public Builder destinationAddress(@Nullable final String destAddress) {
            TunnelInfo.setDestinationAddress(info, destAddress);
            return this;
        }

        public Builder proxyPort(final int port) {
            TunnelInfo.setProxyPort(info, port);
            return this;
        }

        public Builder destinativePort(final int port) {
            TunnelInfo.setDestinativePort(info, port);
            return this;
        }
    }
}
