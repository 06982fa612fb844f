// Stand-in for settings.SettingKey of the OS vendor framework (outside code: the package has only
// stand-ins): names of the per-SIM values the host's telephony keeps, read through
// settings.SettingsStore by app.util2.SimStateChecker and app.util2.SubIdHelper.
package settings;

public final class SettingKey {
    public static final String SIM_IN_SERVICE = "sim_in_service";
    public static final String SUB_ID = "sub_id";

    private SettingKey() {
    }
}
