/*
 * openMap checks which of the three map apps has a launch intent and collects them with their
 * display names. It then either launches one directly or asks through the choice dialog. launch
 * turns the chosen package into a marker URI through buildUri, which takes the position in a
 * coordinate system from the list through pick. A missing position or a missing activity ends in
 * the same toast as having no map app. The only state kept between calls is the remembered package
 * in a private SharedPreferences file.
 */
package navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;

import java.util.ArrayList;
import java.util.List;

import app.device.common.ChoiceDialogHelper;
import app.proxy.Logger;

/**
 * Opens a device's position in an installed map app (Baidu, Amap or Tencent maps) for
 * navigation. With several map apps the user picks one in the choice dialog, and may have the
 * choice remembered; with none a toast says so.
 */
public final class MapNavigator {
    private static final String TAG = "MapNavigator";
    /**
     * The stored value is a package name. It is checked against the installed list on every call,
     * so a remembered app that was uninstalled leads back to the dialog.
     */
    private static final String PREFS = "map_navigator";
    private static final String KEY_REMEMBERED_MAP = "remembered_map_package";

    static final String BAIDU = "com.baidu.BaiduMap";
    static final String AMAP = "com.autonavi.minimap";
    static final String TENCENT = "com.tencent.map";
    /** The cloud's coordinate systems: "baidu" is BD-09, "autonavi" is GCJ-02. */
    static final String COORDINATE_BAIDU = "baidu";
    static final String COORDINATE_AUTONAVI = "autonavi";
    /**
     * PACKAGES and NAMES are parallel arrays, so entry i of one must match entry i of the other.
     * Their order is also the order of the dialog's entries.
     */
    private static final String[] PACKAGES = {BAIDU, AMAP, TENCENT};
    private static final int[] NAMES = {FindDeviceResources.StringRes.map_name_baidu,
            FindDeviceResources.StringRes.map_name_amap, FindDeviceResources.StringRes.map_name_tencent};

    private MapNavigator() {
    }

    /**
     * gpsInfos holds the position in the coordinate systems the cloud sent ("baidu", "autonavi");
     * each map app gets the one it reads. source says where the request came from (1: the
     * detail card).
     */
    public static void openMap(Context context, List<GpsInfo> gpsInfos, String name, int source, FDevice device) {
        List<String> installed = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // installed and labels grow in step, so the dialog's index picks the same app from
        // installed.
        for (int i = 0; i < PACKAGES.length; i++) {
            if (isInstalled(context, PACKAGES[i])) {
                installed.add(PACKAGES[i]);
                labels.add(context.getString(NAMES[i]));
            }
        }
        Logger.info(TAG, "openMap source=" + source + " fid=" + (device == null ? null : device.getFid())
                + " installed=" + installed);
        if (installed.isEmpty()) {
            Toast.makeText(context, FindDeviceResources.StringRes.map_error_no_maps, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String remembered = prefs.getString(KEY_REMEMBERED_MAP, null);
        // A null remembered value is never contained, and a single installed app wins whatever is
        // remembered. For example, with installed [AMAP, TENCENT] and BAIDU remembered, the dialog
        // is shown.
        if (installed.size() == 1 || installed.contains(remembered)) {
            launch(context, installed.size() == 1 ? installed.get(0) : remembered, gpsInfos, name);
            return;
        }
        // Entry 0, the first installed app in PACKAGES order, starts out selected.
        ChoiceDialogHelper.showChoiceDialog(context, labels.toArray(new String[0]), 0, (index, remind) -> {
            if (remind) {
                prefs.edit().putString(KEY_REMEMBERED_MAP, installed.get(index)).apply();
            }
            launch(context, installed.get(index), gpsInfos, name);
        });
    }

    static boolean isInstalled(Context context, String packageName) {
        // An installed package without a launcher activity gets no launch intent, so it counts as
        // not installed.
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    static void launch(Context context, String packageName, List<GpsInfo> gpsInfos, String name) {
        Uri uri = buildUri(packageName, gpsInfos, name, context.getPackageName());
        // buildUri returns null when the list has no position the app can read.
        if (uri == null) {
            Toast.makeText(context, FindDeviceResources.StringRes.map_error_no_maps, Toast.LENGTH_SHORT).show();
            return;
        }
        // setPackage keeps other apps from handling the URI. FLAG_ACTIVITY_NEW_TASK lets this
        // start from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no activity for " + uri);
            Toast.makeText(context, FindDeviceResources.StringRes.map_error_no_maps, Toast.LENGTH_SHORT).show();
        }
    }

    /** The map app's marker URI at the position in its coordinate system, or null without one. */
    static Uri buildUri(String packageName, List<GpsInfo> gpsInfos, String name, String referer) {
        // A null name becomes an empty title, and Uri.encode escapes the title inside the query.
        String title = name == null ? "" : name;
        if (BAIDU.equals(packageName)) {
            GpsInfo gps = pick(gpsInfos, COORDINATE_BAIDU);
            // Baidu prefers the BD-09 position, tagged bd09ll. Without it, Baidu falls back to the
            // GCJ-02 position, tagged gcj02. For example, a list holding only an "autonavi" entry
            // gives coord_type=gcj02.
            String coord = gps != null ? "bd09ll" : "gcj02";
            gps = gps != null ? gps : pick(gpsInfos, COORDINATE_AUTONAVI);
            return gps == null ? null : Uri.parse("baidumap://map/marker?location=" + gps.getLatitude() + ","
                    + gps.getLongitude() + "&title=" + Uri.encode(title) + "&coord_type=" + coord + "&src=" + referer);
        }
        // Amap and Tencent read only the "autonavi" position, so without it they get no URI.
        GpsInfo gps = pick(gpsInfos, COORDINATE_AUTONAVI);
        if (gps == null) {
            return null;
        }
        if (AMAP.equals(packageName)) {
            return Uri.parse("androidamap://viewMap?sourceApplication=" + referer + "&poiname=" + Uri.encode(title)
                    + "&lat=" + gps.getLatitude() + "&lon=" + gps.getLongitude() + "&dev=0");
        }
        // Any package other than BAIDU and AMAP gets the Tencent marker URI.
        return Uri.parse("qqmap://map/marker?marker=coord:" + gps.getLatitude() + "," + gps.getLongitude()
                + ";title:" + Uri.encode(title) + "&referer=" + referer);
    }

    private static GpsInfo pick(List<GpsInfo> gpsInfos, String coordinateType) {
        if (gpsInfos == null) {
            return null;
        }
        for (GpsInfo gps : gpsInfos) {
            // The first entry matching case-insensitively wins. The constant is the receiver, so
            // an entry with a null coordinate type does not match rather than throwing.
            if (coordinateType.equalsIgnoreCase(gps.getCoordinateType())) {
                return gps;
            }
        }
        return null;
    }
}
