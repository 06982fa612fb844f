/*
 * Shared map settings held as interface constants, which are implicitly public static final: zoom
 * levels, scale distances, preference keys, gesture names, style file names, timings and mode
 * flags. The one static method turns the current zoom of a BaiduMap into a scale distance. Its
 * thresholds equal ZOOM_WORLD, ZOOM_FAR, ZOOM_LOW, ZOOM_HIGH and ZOOM_MID, and its results equal
 * the SCALE_DISTANCE_* constants.
 */
package com.xiaomi.finddevice.ui.map;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;

public interface MapConfig {
    float ZOOM_FAR = 6.0f;
    float ALPHA_CIRCLE_FILL = 0.6515151f;
    int SCALE_DISTANCE_20000 = 20000;
    float ZOOM_HIGH = 17.5f;
    float ZOOM_MIN = 1.0f;
    long LOCATION_TIMEOUT_MS = 3000;
    int STATE_IDLE = 0;
    float ZOOM_MID = 18.5f;
    float ZOOM_FOCUS = 17.3f;
    /**
     * Color.parseColor reads an eight-digit string as #AARRGGBB, so the first pair is the alpha of
     * the circle color.
     */
    int CIRCLE_COLOR = Color.parseColor("#4D3482FF");
    String PREF_KEY_LAT = "sp_key_lat";
    String MAP_STYLE_SATELLITE = "satellite_map";
    int OFFSET_NEGATIVE = -100;
    String GESTURE_ZOOM = "zoom";
    String PREF_KEY_MAP_TYPE = "sp_key_map_type";
    int PANEL_PEEK_DP = 35;
    long REFRESH_INTERVAL_MS = 10000;
    float ZOOM_WORLD = 3.5f;
    float ZOOM_LOW = 15.5f;
    String MAP_STYLE_NORMAL = "normal_map";
    float ZOOM_NEAR = 19.5f;
    double TILT_MIN = 10;
    /**
     * Thresholds are checked in ascending order and each one is inclusive. Zoom 3.5 gives 100000
     * and 6 gives 20000. Zoom 16 passes 15.5 but not 17.5 and gives 100, and 19 exceeds 18.5 and
     * gives 0. A null map also gives 0, so callers cannot tell it apart from a close zoom.
     */
    static int getScaleDistance(BaiduMap baiduMap) {
        if (baiduMap == null) return 0;
        float zoom = baiduMap.getMapStatus().zoom;
        if (zoom <=3.5f) {
            return 100000;
        } else if (zoom<=6) {
            return 20000;
        } else if (zoom<=15.5) {
            return 200;
        } else if (zoom<=17.5) {
            return 100;
        } else if (zoom<=18.5) {
            return 30;
        } else {
            return 0;
        }
    }

    int SCALE_DISTANCE_100 = 100;
    int BOTTOM_PANEL_HEIGHT = 148;
    String PREF_KEY_LNG = "sp_key_lng";
    double TILT_MAX = 40;
    double DEFAULT_SCALE_FACTOR = 5.0;
    int SCALE_DISTANCE_100000 = 100000;
    long MIN_DISTANCE_M = 100;
    int LAYER_ONE = 1;
    float ZOOM_TOP = 19.3f;
    float ZOOM_DEFAULT = 17f;
    int INVALID_ID = -1;
    String GESTURE_DOUBLE_CLICK = "map_double_click";
    float ZOOM_SCALE = 1.3f;
    long CACHE_EXPIRE_MS = 20000;
    long DEBOUNCE_MS = 200;
    String PREF_KEY_HISTORY_MARKER = "history_location_marker";
    int SCALE_DISTANCE_200 = 200;
    float ALPHA_OVERLAY = 0.5f;
    int NO_SELECTION = -1;
    String STYLE_FILE_NIGHT = "custom_map_night.sty";
    String GESTURE_DRAG = "drag";
    int MARKER_OFFSET_PX = 112;
    String GESTURE_ROTATE = "rotate";
    int MODE_MULTI = 1;
    int LAYER_TWO = 2;
    String TYPE_FAMILY = "family";
    String STATE_ON = "on";
    int MODE_NONE = 0;
    int ORIENTATION_NONE = 0;
    String TYPE_DEVICE = "device";
    int ORIENTATION_ON = 1;
    long SYNC_INTERVAL_MS = 3000;
    String STYLE_FILE_LIGHT = "custom_map_light.sty";
    int SCALE_DISTANCE_30 = 30;
    int LAYER_NONE = 0;
    String TYPE_TAG = "tag";
    int MODE_SINGLE = 1;
    float ALPHA_HALF = 0.5f;
    int LAYER_THREE = 3;
    int ROTATE_STEP = 1;
}
