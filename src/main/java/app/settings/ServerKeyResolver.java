package app.settings;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

/**
 * The key under which per-server values are stored: the server code ("cn", "sg", "i2", ...), or
 * "" without a server.
 */
public class ServerKeyResolver {
    private static final ServerKeyResolver INSTANCE = new ServerKeyResolver();

    public static ServerKeyResolver getInstance() {
        return INSTANCE;
    }

    public String getServerKey(ServerBean serverBean) {
        return serverBean == null || serverBean.serverCode == null ? "" : serverBean.serverCode;
    }
}
