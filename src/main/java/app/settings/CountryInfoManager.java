package app.settings;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

/**
 * The country and the smart-home server region in use. Starts on the CN server (as
 * ServerRegions.CN_SERVER); login sets both.
 */
public class CountryInfoManager {
    private static final CountryInfoManager INSTANCE = new CountryInfoManager();

    private volatile String country;
    private volatile ServerBean currentServer = new ServerBean("cn", "CN", "");

    public static CountryInfoManager getInstance() {
        return INSTANCE;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public ServerBean getCurrentServer() {
        return currentServer;
    }

    /**
     * A null server is ignored.
     */
    public void setServer(ServerBean server) {
        if (server != null) {
            this.currentServer = server;
        }
    }
}
