// Stand-in for the server-region bean of the smart-home SDK (com.xiaomi.smarthome.frame.server_compact,
// outside code): a server code ("cn", "sg", "i2", ...), a country code and a display name.
// Cloneable, since ServerRegions hands out copies of its shared constants.
package com.xiaomi.smarthome.frame.server_compact;

public class ServerBean implements Cloneable {
    public String serverCode;
    public String countryCode;
    public String name;

    public ServerBean(String serverCode, String countryCode, String name) {
        this.serverCode = serverCode;
        this.countryCode = countryCode;
        this.name = name;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new ServerBean(serverCode, countryCode, name);
        }
    }

    @Override
    public String toString() {
        return "ServerBean{serverCode=" + serverCode + ", countryCode=" + countryCode + ", name=" + name + "}";
    }
}
