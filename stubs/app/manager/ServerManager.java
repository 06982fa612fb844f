// Stand-in for the server manager of the smart-home SDK (app.manager, outside code), as
// app.server.ServerRegionFacade calls it. The current server is the app's own record
// (CountryInfoManager, which login sets); the SDK's per-context region flags are never set here.
package app.manager;

import android.content.Context;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import app.settings.CountryInfoManager;

public class ServerManager {
    private static final ServerManager INSTANCE = new ServerManager();

    public static ServerManager getInstance() {
        return INSTANCE;
    }

    public ServerBean getCurrentServer(Context context) {
        return CountryInfoManager.getInstance().getCurrentServer();
    }

    public boolean hasContextFlagB(Context context) {
        return false;
    }

    public boolean hasContextFlagD(Context context) {
        return false;
    }

    public boolean hasContextFlagG(Context context) {
        return false;
    }

    public boolean hasContextFlagJ(Context context) {
        return false;
    }

    public boolean hasContextFlagL(Context context) {
        return false;
    }

    public boolean hasContextFlagN(Context context) {
        return false;
    }

    public boolean hasContextFlagO(Context context) {
        return false;
    }

    public boolean hasContextFlagR(Context context) {
        return false;
    }

    public boolean hasContextFlagT(Context context) {
        return false;
    }

    public boolean hasContextFlagW(Context context) {
        return false;
    }

    public boolean hasContextFlagZ(Context context) {
        return false;
    }
}
