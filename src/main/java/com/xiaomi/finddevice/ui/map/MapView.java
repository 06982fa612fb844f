/*
 * Shows a map with the user's own location, clustered markers for devices and family members, a
 * compass, and one device's location history. Device and member lists come in through
 * onDeviceChanged and onFamilyChanged and are turned into MarkerStruct lists. These are grouped by
 * a zoom-dependent distance: a group of fewer than four becomes single markers, a larger one
 * becomes one multi marker. The results are registered in deviceMarkers or familyMarkers, while
 * singles expanded out of a group live in deviceSingleMarkers or familySingleMarkers. markerTab
 * chooses which set clicks, selection and regrouping act on, and inHistoryMode pauses regrouping
 * and map clicks. The host must drive onResume, onPause and onDestroy and set a MapViewListener
 * before location fixes or layer clicks arrive.
 */
package com.xiaomi.finddevice.ui.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import accuracy.AccuracyCircleLayer;
import maputil.MarkerUtils;

import app.marker.LocationMarkerHolder;
import app.marker.MarkerHolder;
import app.marker.MarkerStruct;
import app.marker.MultiMarkerHolder;
import app.marker.SingleMarkerHolder;

import app.map.marker.CopyStyleFileTask;
import app.map.marker.MarkerExecutor;
import app.map.marker.MarkerInfo;
import app.map.marker.MarkerRegistry;
import app.map.marker.MarkerRenderer;

import app.stat.StatTracker;

import app.bluetooth.BlurUtils;
import app.bluetooth.DeviceFidManager;

import app.proxy.Logger;

import bottomsheet.CustomBottomSheetAdapter;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapLayer;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationInfo;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationListener;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DataParserKt;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.GpsInfo;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.v2.SpStorage;

import gesture.MapGestureListener;

import androidx.annotation.Nullable;

import viewutil.ShadowHelper;
import util.ScreenUtils;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Layout that owns the map view, its overlays and the buttons drawn over it; it implements
 * MapConfig, from which it reads CIRCLE_COLOR for the location and selection circles.
 */
public class MapView extends RelativeLayout implements MapConfig {
    public static final String TAG = "MapView";

    /**
     * Coordinate tag of points already in the map's own coordinate system. A location result with
     * any other tag is converted before use, and GpsInfo entries are filtered down to this tag
     * before becoming marker positions.
     */
    public static final String COORDINATE_BAIDU = "baidu";

    /**
     * Inner SDK map view found in initViews and set to null in onDestroy; onBottomSheetStateChange
     * checks it for null before use.
     */
    public TextureMapView mapView;

    public TextView compassText;

    /**
     * Context passed to the constructor, kept for inflating the layout and for the asynchronous
     * marker load in showNotFound.
     */
    public Context context;

    /**
     * Map controller taken from mapView in initMap; init runs initMap before initListeners because
     * every listener is attached to this object.
     */
    public BaiduMap baiduMap;

    public LinearLayout mapBtnContainer;

    public ImageView locationButton;

    public ImageView layerButton;

    public FrameLayout compassContainer;

    public ImageView compassButton;

    /**
     * Grouping distance in metres that the current markers were built with; it starts at 100, the
     * value getGroupDistance gives for zoom between 15.5 and 17.5. A finished camera move regroups
     * only when getGroupDistance returns something different.
     */
    public int distanceLevel = 100;

    // 1: device list page, 2: family member page, 3: my page
    public int markerTab = 1;

    /**
     * Registry of device markers keyed by fid; a multi marker is added under the whole set of fids
     * in its group, so any of those fids finds the same holder.
     */
    public final MarkerRegistry deviceMarkers = new MarkerRegistry();

    /**
     * Single markers expanded out of a device multi marker by focusMarker, keyed by their first
     * title; removeOtherMarkers and clearOtherSingleMarkers remove them from the map and empty
     * this map.
     */
    public final Map<String, MarkerHolder> deviceSingleMarkers = new HashMap<>();

    /**
     * Registry of family-member markers keyed by user id, filled the same way as deviceMarkers.
     */
    public final MarkerRegistry familyMarkers = new MarkerRegistry();

    /**
     * Family counterpart of deviceSingleMarkers, filled by focusMarker while markerTab is 2.
     */
    public final Map<String, MarkerHolder> familySingleMarkers = new HashMap<>();

    /**
     * Copy-on-write list that updateDeviceMarkers and onRestoreInstanceState replace as a whole;
     * readers such as createMarkerInfo and notifyMarkersSelected iterate a snapshot of it.
     */
    public List<FDevice> devices = new CopyOnWriteArrayList<>();

    /**
     * Latest family-member list, replaced as a whole by updateFamilyMarkers and looked up by user
     * id in createMarkerInfo and notifyMarkersSelected.
     */
    public List<ShareInfo> familyMembers = new CopyOnWriteArrayList<>();

    /**
     * Own position in map coordinates; null until the first fix, which is what makes the listener
     * move the camera only once.
     */
    public LatLng currentLatLng;

    public FindDeviceLocationClient locationClient;

    /**
     * Either LOCATION_STATE_MOVING or LOCATION_STATE_STATIC; starts static, is switched by
     * updateLocationState and read by onResume to pick the interval passed to startLocation.
     */
    public int locationState = LOCATION_STATE_STATIC;

    /**
     * Count of consecutive fixes less than 10 m apart while moving; reaching 5 switches the state
     * to static, and a jump of 40 m or more while static resets it.
     */
    public int staticCount = 0;

    private final static int LOCATION_STATE_MOVING = 0;

    private final static int LOCATION_STATE_STATIC = 1;

    /**
     * Zoom of the previous status-change callback, used to tell when the zoom crosses 19.3 so the
     * accuracy circle is grown or shrunk only once per crossing.
     */
    public float lastZoom;

    /**
     * True from showDeviceHistory until the task posted by exitHistoryMode finishes; while set,
     * map clicks and regrouping on camera moves are skipped and new device markers are added
     * hidden.
     */
    public boolean inHistoryMode;

    /**
     * Accuracy of the last fix in metres, truncated to an int; 0 until a fix arrives, and the
     * status-change listener skips applying the radius while it is 0.
     */
    public int accuracy;

    /**
     * Wrapper around locationCircle that sets its centre and radius; created lazily the first time
     * the zoom reaches 19.3 with a known position.
     */
    public AccuracyCircleLayer circleScaler;

    /**
     * Markers of the shown history track in list order; the marker at position i carries the extra
     * "index" = i, which the marker-click handler uses to look it up here.
     */
    public final List<MarkerHolder> historyMarkers = new ArrayList<>();

    /**
     * Track line of the shown history; null when fewer than two points were shown or after
     * exitHistoryMode.
     */
    public Polyline historyPolyline;

    /**
     * Circle drawn around the own position at high zoom; created once by the status-change
     * listener and then only resized through circleScaler.
     */
    public Circle locationCircle;

    public SensorManager sensorManager;

    public MyLocationData myLocationData;

    /**
     * Heading in degrees of the last sensor value that was applied; readings within 1 degree of it
     * are ignored.
     */
    public Double lastDirection = 0.0;

    /**
     * Heading truncated to whole degrees, shared by onDirectionChanged and the location listener
     * so both build location data with the same direction.
     */
    public int direction = 0;

    /**
     * Screen point, half the width and a third of the height, at which every camera move in this
     * view places its target.
     */
    public Point targetScreenPoint;

    /**
     * True while the not-found overlay from showNotFound is up; the page-switch methods call
     * hideNotFound when it is set.
     */
    public boolean notFoundShown;

    public ImageView notFoundMarkerView;

    /**
     * Map status captured when a camera change starts, compared with the finishing status to log a
     * rotation click.
     */
    public MapStatus lastMapStatus;

    /**
     * Overlay shown behind the not-found marker; blurred when the platform supports background
     * blur, otherwise left with its own background.
     */
    public View mapMaskView;

    /**
     * Listener handed to the HistoryLocationBusiness singleton so it can ask this view to draw a
     * track; it is unset on the singleton in onDestroy.
     */
    public HistoryLocationBusiness.ShowDeviceHistoryListener showHistoryListener;

    /**
     * Task that copies the map style file into app storage when it is not there yet; its callback
     * applies the style.
     */
    public CopyStyleFileTask styleTask;

    /**
     * Host callbacks for location, selection, layer and locate-request events; several paths call
     * it without a null check.
     */
    public MapViewListener mapViewListener;

    /**
     * Listener registered in onResume that reapplies the button shadows when the view is attached
     * to a window; the previous one is removed before a new one is added.
     */
    public ViewTreeObserver.OnWindowAttachListener windowAttachListener;

    /**
     * Accuracy circle around the selected device or member marker; createSelectCircle returns null
     * for the own device, so this can be null while a marker is selected.
     */
    public Circle selectedCircle;

    /**
     * Accuracy circle around the selected history marker, removed and cleared in exitHistoryMode.
     */
    public Circle historyCircle;

    /**
     * Orientation listener registered by registerSensor at UI rate; only TYPE_ORIENTATION events
     * are passed on to onDirectionChanged.
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                MapView.this.onDirectionChanged(sensorEvent);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    /**
     * Handles each own-location fix: reports it to the host, converts it to map coordinates, moves
     * the camera on the first fix, updates the moving/static state, pushes location data to the
     * map and stores the position for the next start.
     */
    public FindDeviceLocationListener locationListener = new FindDeviceLocationListener() {
        @Override
        public void onReceiveLocation(LocationResult result) {
            // Called before anything else, so mapViewListener must already be set when fixes start
            // arriving.
            MapView.this.mapViewListener.onLocationReceived(result);
            com.baidu.mapapi.model.LatLng latLng =
                    new LatLng(result.lat, result.lng);
            // Points tagged with any other coordinate type are treated as common coordinates and
            // converted to map coordinates before use.
            if (!result.coordinate.equals(COORDINATE_BAIDU)) {
                CoordinateConverter converter = new CoordinateConverter();
                latLng = converter.from(CoordinateConverter.CoordType.COMMON)
                        .coord(latLng).convert();
            }
            // currentLatLng must be set before moveToCurrentPosition, which returns when it is
            // null; on this first fix updateLocationState then measures 0 m, since both points are
            // the same.
            if (currentLatLng == null) {
                Logger.info(TAG, "first location success");
                currentLatLng = latLng;
                moveToCurrentPosition();
            }
            // updateLocationState replaces currentLatLng with the new point, so the circle centre
            // and stored position below use this fix.
            updateLocationState(latLng);
            // Truncated to whole metres, e.g. 23.9 becomes 23; the location data below still gets
            // the unrounded value.
            accuracy = (int) result.accuracy;
            myLocationData = new MyLocationData.Builder().
                    direction(direction).
                    accuracy((float) result.accuracy).
                    longitude(latLng.longitude).
                    latitude(latLng.latitude).build();
            baiduMap.setMyLocationData(myLocationData);

            if (circleScaler != null) {
                circleScaler.setCenter(currentLatLng);
            }
            // The circle radius follows the accuracy only at zoom 19.3 or more; below that the
            // status-change listener keeps it at 0.
            if (baiduMap.getMapStatus().zoom >= 19.3f) {
                if (circleScaler != null) {
                    circleScaler.setRadius(accuracy);
                }
            }
            // Stored as strings so initMap can parse them and open the map at the last known
            // position on the next start.
            SpStorage.saveString(getContext(), "sp_key_lat",
                    String.valueOf(currentLatLng.latitude));
            SpStorage.saveString(getContext(), "sp_key_lng",
                    String.valueOf(currentLatLng.longitude));
        }
    };

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Animates to the own position at zoom 17 with the target on targetScreenPoint; a null
     * position or exactly (0, 0) is treated as no fix and leaves the camera alone.
     */
    private void moveToCurrentPosition() {
        Logger.debug(TAG, "current position: " + currentLatLng);
        if (currentLatLng == null || (currentLatLng.longitude == 0 && currentLatLng.latitude == 0)) {
            return;
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(17).target(currentLatLng).overlook(1).targetScreen(targetScreenPoint);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Adds the own-location circle with a 1.3 dp white stroke, a placeholder radius of 10 m and
     * zIndex -100 so it draws below the markers; circleScaler sets the real radius afterwards.
     */
    private Circle createLocationCircle(LatLng latLng) {
        int strokeSize = ScreenUtils.dpToPx(getContext(), 1.3f);
        CircleOptions circleOptions = new CircleOptions().center(latLng)
                .zIndex(-100).radius(10).fillColor(MapConfig.CIRCLE_COLOR)
                .stroke(new Stroke(strokeSize, Color.WHITE));
        return (Circle) baiduMap.addOverlay(circleOptions);
    }

    /**
     * Draws the drawable stretched to width by height pixels into a new ARGB_8888 bitmap, used for
     * the own-location marker and arrow icons.
     */
    private Bitmap createMarkerBitmap(int resId, int width, int height) {
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(getContext(), resId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private synchronized void startLocation(long interval) {
        Logger.debug("startLocation, interval: " + interval);
    }

    /**
     * Looks up the sensor service and registers sensorListener for the default orientation sensor
     * at SENSOR_DELAY_UI; called from onResume.
     */
    private void registerSensor() {
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Undoes registerSensor; sensorManager is first set by registerSensor, so this relies on
     * onResume having run before.
     */
    private void unregisterSensor() {
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Counts registry holders for the current tab, not ids: a multi marker of five devices counts
     * as one; tab 3 returns 0.
     */
    private int getCurrentMarkerCount() {
        if (markerTab == 1) {
            return deviceMarkers.getMarkers().size();
        } else if (markerTab == 2) {
            return familyMarkers.getMarkers().size();
        } else {
            return 0;
        }
    }

    /**
     * Maps zoom to grouping distance in metres, e.g. zoom 3 gives 100000, zoom 12 gives 200, zoom
     * 17 gives 100, zoom 18 gives 30 and zoom above 18.5 gives 0.
     */
    private int getGroupDistance() {
        float zoom = baiduMap.getMapStatus().zoom;
        if (zoom <= 3.5f) {
            return 100 * 1000;
        } else if (zoom <= 6f) {
            return 20 * 1000;
        } else if (zoom <= 15.5f) {
            return 200;
        } else if (zoom <= 17.5) {
            return 100;
        } else if (zoom <= 18.5f) {
            return 30;
        } else {
            return 0;
        }
    }

    /**
     * Returns the first history marker whose isVisible() is true, the one the history click
     * handler treats as selected, or null if there is none.
     */
    private MarkerHolder getSelectingHistoryLocationMarker() {
        for (MarkerHolder marker : historyMarkers) {
            if (marker.isVisible()) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Moves between moving and static from the distance between the previous and new fix. While
     * moving, five fixes in a row under 10 m post startLocation(20000) after 10 s and switch to
     * static; a fix at 10 m or more resets the count. While static, a jump of 40 m or more posts
     * startLocation(3000) after 3 s and switches to moving.
     */
    private void updateLocationState(LatLng newLatLng) {
        // Measured before currentLatLng is replaced, so distance is between consecutive fixes.
        double distance = DistanceUtil.getDistance(currentLatLng, newLatLng);
        currentLatLng = newLatLng;
        switch (locationState) {
            case LOCATION_STATE_MOVING:
                Logger.debug(TAG, "current state is moving, distance is " + distance
                        + ", static count is " + staticCount);
                if (distance < 10) {
                    staticCount++;
                    if (staticCount >= 5) {
                        // new Handler() binds to the calling thread's looper, so this path needs
                        // the location callback to run on a looper thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info(TAG, "start low frequency location");
                                startLocation(20 * 1000);
                            }
                        }, 10 * 1000);
                        locationState = LOCATION_STATE_STATIC;
                    }
                } else {
                    staticCount = 0;
                }
                break;
            case LOCATION_STATE_STATIC:
                Logger.debug(TAG, "current state is static, distance is " + distance);
                // Example: static with fixes 12 m then 45 m apart; the first changes nothing, the
                // second switches to moving with staticCount back at 0.
                if (distance >= 40) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(TAG, "start high frequency location");
                            startLocation(3 * 1000);
                        }
                    }, 3 * 1000);
                    locationState = LOCATION_STATE_MOVING;
                    staticCount = 0;
                }
                break;
        }
    }

    /**
     * Rebuilds the location data with the new heading so the map arrow turns; does nothing until
     * the first fix has created myLocationData.
     */
    private void onDirectionChanged(SensorEvent sensorEvent) {
        if (myLocationData == null) {
            return;
        }
        // values[0] of an orientation event is the azimuth in degrees.
        double newDirection = sensorEvent.values[0];
        // Example: last 90.4, new 91.2 gives a difference of 0.8, so the reading is dropped and
        // the map is not updated.
        if (Math.abs(newDirection - lastDirection) < 1.0) {
            return;
        }
        lastDirection = newDirection;
        direction = (int) newDirection;
        // The rebuilt location data keeps the accuracy of the data built in onReceiveLocation.
        myLocationData = new
                MyLocationData.Builder().longitude(currentLatLng.longitude).
                latitude(currentLatLng.latitude).direction(direction).
                accuracy(myLocationData.accuracy).build();
        baiduMap.setMyLocationData(myLocationData);
    }

    /**
     * Builds the view in a fixed order: the SDK is initialised before the layout with the map view
     * is inflated, views before initMap reads mapView, and initMap before initListeners, which
     * attaches to baiduMap.
     */
    private void init(Context context) {
        this.context = context;
        initSdk();
        initViews();
        initMap();
        initMapStyle();

        initListeners();
    }

    /**
     * Chooses the light or night style file by the system night-mode flag and applies it from app
     * storage. If the file is missing, CopyStyleFileTask copies it first and applies it in its
     * callback. In both cases the custom style is enabled only when the saved map type is normal,
     * so a saved satellite choice stays unstyled.
     */
    private void initMapStyle() {
        int uiMode = getContext().getResources().getConfiguration().uiMode;
        // Masks uiMode with UI_MODE_NIGHT_MASK because the night bits share the int with other
        // mode flags.
        boolean isNightMode = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        int stylePos = isNightMode ? 1 : 0;
        String customStylePath = "";
        switch (stylePos) {
            case 0:
                customStylePath = getContext().getFilesDir().getAbsolutePath() + "/custom_map_light.sty";
                break;
            case 1:
                customStylePath = getContext().getFilesDir().getAbsolutePath() + "/custom_map_night.sty";
                break;
        }
        File stylePathFile = new File(customStylePath);
        if (stylePathFile.exists()) {
            mapView.setMapCustomStylePath(customStylePath);
            // Default MAP_TYPE_NORMAL covers a first run with no saved type.
            int mapType = SpStorage.getInt(getContext(), "sp_key_map_type", BaiduMap.MAP_TYPE_NORMAL);
            if (mapType == BaiduMap.MAP_TYPE_NORMAL) {
                mapView.setMapCustomStyleEnable(true);
            }
        } else {
            String mapStyleFileName = stylePos == 0 ? "custom_map_light.sty" : "custom_map_night.sty";
            styleTask = new CopyStyleFileTask(getContext(),
                    mapStyleFileName,
                    path -> {
                        // An empty path from the task means the copy failed; the map then keeps
                        // its default style.
                        if (!TextUtils.isEmpty(path)) {
                            mapView.setMapCustomStylePath(path);
                            int mapType = SpStorage.getInt(getContext(), "sp_key_map_type", BaiduMap.MAP_TYPE_NORMAL);
                            if (mapType == BaiduMap.MAP_TYPE_NORMAL) {
                                mapView.setMapCustomStyleEnable(true);
                            }
                        } else {
                            Logger.info(TAG, "load custom map failed");
                        }
                    });
            styleTask.execute();
        }
    }

    /**
     * Wires the buttons and map callbacks. Click and camera handlers put marker changes into
     * MarkerExecutor, and they use markerTab to choose the device or family markers.
     */
    private void initListeners() {
        locationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToCurrentPosition();
                StatTracker.getInstance().recordClick("click_location_btn", null);
            }
        });
        // Resets only the rotation, keeping overlook, target and zoom, so the map animates back to
        // north-up.
        compassButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MapStatus currentStatus = baiduMap.getMapStatus();
                MapStatus.Builder builder = new MapStatus.Builder().overlook(currentStatus.overlook)
                        .target(currentStatus.target)
                        .zoom(currentStatus.zoom)
                        .targetScreen(targetScreenPoint)
                        .rotate(0);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });
        // Hands the current map type to the host through onLayerSelected, which also logs the
        // click.
        layerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mapViewListener.onLayerSelected(baiduMap.getMapType());
            }
        });
        // A tap on empty map clears the current marker selection.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            // Removes the selection circle, applies setSelected to the holder being cleared and
            // removes every expanded single, since no first title equals null.
            private void handleMarkerClick(MarkerHolder markerToClick){
                if (selectedCircle != null) {
                    selectedCircle.remove();
                }
                MarkerUtils.setSelected(getContext(), markerToClick);
                removeOtherMarkers(null);
            }
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps are ignored while a history track is shown; history selection has its own
                // handling.
                if (inHistoryMode) {
                    return;
                }
                // With nothing selected on the current tab there is nothing to clear, so the tap
                // is ignored.
                MarkerHolder singleMarkerToClick = getSelectingMarker(markerTab);
                if (singleMarkerToClick == null) {
                    return;
                }
                // The marker changes run through the executor, while the camera move and host
                // notification below are started right away on this thread.
                MarkerExecutor.executeNamed(
                        ()->{
                            handleMarkerClick(singleMarkerToClick);
                        },
                        "onMapClick");
                // Clearing the selection also sends the camera back to the own position and
                // reports false with the cleared ids.
                moveToCurrentPosition();
                notifyMarkersSelected(false,singleMarkerToClick.getTitles());
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });
        // Routes marker taps: history markers switch the selected track point, while device and
        // member markers select, deselect or expand their marker.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            private void handleMarkerClick(Marker marker){
                // History markers are recognised by the "type" extra set in showDeviceHistory;
                // other markers carry only the markerIds list.
                if ("history_location_marker".equals(getMarkerType(marker))) {
                    // The index extra is the marker's position in historyMarkers, set when the
                    // track was drawn.
                    int idx = marker.getExtraInfo().getInt("index");
                    MarkerHolder markerToClick = historyMarkers.get(idx);
                    // Tapping the already-selected history point changes nothing.
                    if (markerToClick.isVisible()) {
                        return;
                    }
                    // The old point gets setSelected before the new one, and the history circle is
                    // moved to the new point before the host is told the index.
                    MarkerHolder currentSelectMarker = getSelectingHistoryLocationMarker();
                    if (currentSelectMarker != null) {
                        MarkerUtils.setSelected(getContext(), currentSelectMarker);
                    }
                    MarkerUtils.setSelected(getContext(), markerToClick);
                    historyCircle = createSelectCircle(markerToClick, historyCircle);
                    HistoryLocationBusiness.getInstance().getDeviceHistorySelectListener().onSelect(idx);
                    return;
                }
                // Ids come from setMarkerIds: one id for a single marker, all group ids for a
                // multi marker.
                List<String> idx = getMarkerIds(marker);
                if (idx == null || idx.isEmpty()) {
                    return;
                }

                if(selectedCircle != null) {
                    selectedCircle.remove();
                }
                MarkerHolder selectedSingleMarker = getSelectingMarker(markerTab);
                // Checks first whether the tapped marker is a single expanded out of a group.
                MarkerHolder newSelectSingleMarker = getSingleMarker(idx.get(0));
                if (newSelectSingleMarker != null) {
                    // Tapping the selected expanded single deselects it, removes all expanded
                    // singles (which shows the group marker again) and returns the camera to the
                    // own position.
                    if (newSelectSingleMarker.isVisible()) {
                        MarkerUtils.setSelected(getContext(), newSelectSingleMarker);
                        removeOtherMarkers(null);
                        moveToCurrentPosition();
                        notifyMarkersSelected(false,idx);
                        return;
                    }
                    // Selecting a different expanded single: the old selection gets setSelected
                    // first, then the new one is selected, the camera moves to it, a circle is
                    // drawn and the host gets true.
                    if (selectedSingleMarker != null) {
                        MarkerUtils.setSelected(getContext(), selectedSingleMarker);
                    }
                    MarkerUtils.setSelected(getContext(), newSelectSingleMarker);
                    animateToMarker(newSelectSingleMarker);
                    selectedCircle = createSelectCircle(newSelectSingleMarker, selectedCircle);

                    notifyMarkersSelected(true,newSelectSingleMarker.getTitles());
                } else {
                    // Not an expanded single, so the registry marker is looked up by the first id,
                    // which also finds a multi marker registered under it.
                    MarkerHolder multiMarkerToClick = findMarkerByIds(idx);
                    if (multiMarkerToClick == null) {
                        return;
                    }
                    // A multi marker tap is not a selection: expanded singles are removed, the
                    // current selection gets setSelected, the group is raised to zIndex 1 and the
                    // host gets false with every id in the group.
                    if (idx.size() > 1) {
                        removeOtherMarkers(null);
                        if (selectedSingleMarker != null) {
                            MarkerUtils.setSelected(getContext(), selectedSingleMarker);
                        }
                        multiMarkerToClick.getMarker().setZIndex(1);

                        notifyMarkersSelected(false,multiMarkerToClick.getTitles());
                        return;
                    }
                    // A registry single that is already selected is deselected, and the camera
                    // returns to the own position.
                    if (multiMarkerToClick.isVisible()) {
                        MarkerUtils.setSelected(getContext(), multiMarkerToClick);
                        removeOtherMarkers(null);
                        moveToCurrentPosition();

                        notifyMarkersSelected(false,multiMarkerToClick.getTitles());
                    } else {
                        if (selectedSingleMarker != null) {
                            MarkerUtils.setSelected(getContext(), selectedSingleMarker);
                        }
                        removeOtherMarkers(null);
                        MarkerUtils.setSelected(getContext(), multiMarkerToClick);
                        animateToMarker(multiMarkerToClick);
                        selectedCircle = createSelectCircle(multiMarkerToClick, selectedCircle);

                        notifyMarkersSelected(true,multiMarkerToClick.getTitles());
                    }
                }
            }
            @Override
            public boolean onMarkerClick(Marker marker) {
                Logger.debug(TAG, "onMarkerClick");
                MarkerExecutor.executeNamed(
                        ()->{
                            handleMarkerClick(marker);
                        },
                        "onMarkerClicked"
                );
                // Returning true marks the tap as handled, so the SDK does not run its own
                // marker-click handling.
                return true;
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // Regroups both tabs when the zoom has moved into a different grouping-distance band,
            // then stores the new level. Only a change in how many holders the current tab has
            // triggers notifyLocateRequest.
            private void handleMapStatusChangeFinish(int curDistanceLevel){
                // The value passed in is replaced here; the level always comes from the current
                // zoom.
                curDistanceLevel = getGroupDistance();
                if (curDistanceLevel != distanceLevel) {
                    Logger.debug(TAG, "CurrentDistanceLevel changed: curr is " + distanceLevel);
                    int finalCurDistanceLevel = curDistanceLevel;
                    MarkerExecutor.executeNamed(
                            () -> {
                                // Counted inside the task so before and after are measured around
                                // the same two regroup calls.
                                int beforeChangeDistanceLevelMarkerCount = getCurrentMarkerCount();
                                regroupMarkers(finalCurDistanceLevel, 1);
                                regroupMarkers(finalCurDistanceLevel, 2);
                                distanceLevel = finalCurDistanceLevel;
                                if (beforeChangeDistanceLevelMarkerCount != getCurrentMarkerCount()) {
                                    notifyLocateRequest();
                                }
                            }, "omMapStatusChangeFinish"
                    );
                }
            }
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // Remembered only to compare rotation when the change finishes.
                lastMapStatus = mapStatus;
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                float rotate = mapStatus.rotate;
                // The compass is hidden within 1 degree of north, e.g. rotate 0.5 or 359.5 hides
                // it, while rotate 90 shows it.
                int visibility = rotate < 1f || rotate > 359f ? View.GONE : View.VISIBLE;
                String compassDirection = "";
                // Four 90-degree sectors centred on the compass points: below 45 or from 315 is
                // north, below 135 east, below 225 south, the rest west.
                if (rotate < 45f || rotate >= 315f) {
                    compassDirection = getContext().getString(FindDeviceResources.StringRes.map_compass_north);
                } else if (rotate < 135f) {
                    compassDirection = getContext().getString(FindDeviceResources.StringRes.map_compass_east);
                } else if (rotate < 225f) {
                    compassDirection = getContext().getString(FindDeviceResources.StringRes.map_compass_south);
                } else {
                    compassDirection = getContext().getString(FindDeviceResources.StringRes.map_compass_west);
                }
                compassContainer.setVisibility(visibility);
                // The button turns against the map rotation so its needle keeps pointing north.
                compassButton.setRotation(-mapStatus.rotate);
                compassText.setText(compassDirection);

                // At zoom 19.3 or more the own accuracy circle is shown; below it the radius is
                // set to 0.
                if (mapStatus.zoom >= 19.3f) {
                    if (currentLatLng == null) {
                        Logger.info("location is null, return");
                        return;
                    }
                    // The circle and its scaler are created only once, on the first time this zoom
                    // is reached with a position known.
                    if (locationCircle == null) {
                        locationCircle = createLocationCircle(currentLatLng);
                        circleScaler = new AccuracyCircleLayer(locationCircle, baiduMap);
                    }
                    // The radius is set only when coming from 19.3 or below, so zooming further in
                    // does not reset it each frame; the location listener keeps it updated
                    // afterwards.
                    if (accuracy != 0 && lastZoom <= 19.3f) {
                        circleScaler.setRadius(accuracy);
                    }
                } else {
                    // Shrinks the circle once when leaving the high-zoom range, e.g. lastZoom 19.5
                    // then zoom 19.0.
                    if (locationCircle != null && lastZoom >= 19.3f) {
                        circleScaler.setRadius(0);
                    }
                }
                lastZoom = mapStatus.zoom;
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // A rotation difference between start and finish is logged as a rotate click on
                // the map.
                if (lastMapStatus != null && mapStatus != null) {
                    if (lastMapStatus.rotate != mapStatus.rotate) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("click_element", "rotate");
                        StatTracker.getInstance().recordClick("click_map", params);
                    }
                }
                // Regrouping is skipped while history is shown, so the hidden device markers are
                // not rebuilt and shown again.
                if (inHistoryMode) {
                    Logger.debug(TAG, "inHistoryLocationMode, onMapStatusChangeFinish return.");
                    return;
                }
                int curDistanceLevel = 0;
                handleMapStatusChangeFinish(curDistanceLevel);
            }
        });
        // Removes any device selection circle before drawing the requested history track.
        showHistoryListener = new HistoryLocationBusiness.
                ShowDeviceHistoryListener() {
            @Override
            public void onShow(FDevice fDevice,
                               List<HistoryLocationInfo> historyLocationInfoList) {
                if (selectedCircle != null) {
                    selectedCircle.remove();
                }
                showDeviceHistory(fDevice, historyLocationInfoList);
            }
        };
        HistoryLocationBusiness.getInstance().
                setShowDeviceHistoryListener(showHistoryListener);
        baiduMap.setOnMapGestureListener(new MapGestureListener());
    }

    private void initMap() {
        mapView.showZoomControls(false);
        mapView.showScaleControl(true);
        baiduMap = mapView.getMap();
        int defaultMapType = SpStorage.getInt(getContext(), "sp_key_map_type", BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setMapType(defaultMapType);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Example: a 1080 by 2400 screen gives the point (540, 800).
        targetScreenPoint = new Point(screenWidth / 2, screenHeight / 3);
        // Position saved by the location listener; if either value is missing the map keeps the
        // SDK's default camera.
        String lastLat = SpStorage.getString(getContext(), "sp_key_lat");
        String lastLng = SpStorage.getString(getContext(), "sp_key_lng");
        if (!TextUtils.isEmpty(lastLat) && !TextUtils.isEmpty(lastLng)) {
            LatLng latLng = new LatLng(Double.parseDouble(lastLat), Double.parseDouble(lastLng));
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(17).overlook(1).target(latLng).targetScreen(targetScreenPoint);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        BitmapDescriptor customerMarker = BitmapDescriptorFactory.
                fromBitmap(createMarkerBitmap(FindDeviceResources.Drawable2.marker_blue, 35, 35));
        BitmapDescriptor customerArrow = BitmapDescriptorFactory.
                fromBitmap(createMarkerBitmap(
                        FindDeviceResources.
                                Drawable2.my_location_arrow, 112, 148));
        // NORMAL mode with direction enabled and no marker rotation, so heading is shown by the
        // arrow and the dot does not turn.
        MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration.
                Builder(MyLocationConfiguration.LocationMode.NORMAL, true).
                setArrow(customerArrow).
                setCustomMarker(customerMarker).
                setAnimation(true).setMarkerRotation(false).build();
        // The location configuration and layer order are applied only after the map has loaded.
        baiduMap.setOnMapLoadedCallback(
                new BaiduMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        baiduMap.setMyLocationConfiguration(myLocationConfiguration);
                        baiduMap.switchLayerOrder(MapLayer.MAP_LAYER_LOCATION, MapLayer.MAP_LAYER_OVERLAY);
                    }
                }
        );
        // Turns on the own-location layer now; its marker and arrow configuration is applied once
        // the map reports it has loaded.
        baiduMap.setMyLocationEnabled(true);
    }

    private void initSdk() {
        // Privacy consent is set before initialize, and both get the application context rather
        // than this view's context.
        SDKInitializer.setAgreePrivacy(getContext().getApplicationContext(), true);
        SDKInitializer.initialize(getContext().getApplicationContext());
    }

    private void initViews() {
        // Inflates with this view as the attached parent, so the layout's children become children
        // of this RelativeLayout.
        LayoutInflater.from(context).inflate(FindDeviceResources.Layout.view_map, this, true);
        mapView = findViewById(FindDeviceResources.Id.map);
        mapBtnContainer = findViewById(FindDeviceResources.Id.map_btn_container);
        locationButton = findViewById(FindDeviceResources.Id.btn_location);
        layerButton = findViewById(FindDeviceResources.Id.btn_layer);
        compassButton = findViewById(FindDeviceResources.Id.compass);
        compassContainer = findViewById(FindDeviceResources.Id.compass_container);
        compassText = findViewById(FindDeviceResources.Id.compass_text);
        notFoundMarkerView = findViewById(FindDeviceResources.Id.not_found_marker);
        mapMaskView = findViewById(FindDeviceResources.Id.map_mask_view);
        // Same shadow colour, offset and radius for both button groups; onResume reapplies them
        // when the window is attached again.
        ShadowHelper.applyShadow(compassContainer,
                getContext().getColor(FindDeviceResources.Color2.map_btn_shadow),
                0, 6.0f, 20.0f);
        ShadowHelper.applyShadow(mapBtnContainer,
                getContext().getColor(FindDeviceResources.Color2.map_btn_shadow),
                0, 6.0f, 20.0f);
    }

    /**
     * Updates the device markers from a new list. Markers of fids that have gone are removed. The
     * selected marker is refreshed in place and kept out of regrouping. The other devices are
     * filtered and grouped, with existing holders updated and new ones created. Finally the
     * selected marker is registered again under its id.
     */
    public final void updateDeviceMarkers(List<FDevice> newDevices) {
        // Copied so later changes to the caller's list do not affect this update.
        List<FDevice> newList = new ArrayList<>(newDevices);
        List<String> oldIds = devices.stream().map(FDevice::getFid)
                .collect(Collectors.toList());
        List<String> newIds = newList.stream().map(FDevice::getFid)
                .collect(Collectors.toList());
        // Fids present before but not in the new list; each one is removed from the registry by
        // itself.
        List<String> removedIds =
                oldIds.stream().filter(fid->notInList(newIds,fid))
                        .collect(Collectors.toList());
        for (String id : removedIds) {
            Set<String> markers = Collections.singleton(id);
            deviceMarkers.removeMarkers(markers);
        }
        devices = new CopyOnWriteArrayList<>(newList);
        // New markers are added visible only while the device tab is showing and no history track
        // is up.
        boolean selected = markerTab == 1
                && !inHistoryMode;
        // The selected holder is handled on its own here so regrouping does not replace it while
        // the user is looking at it.
        MarkerHolder currentSelect = getSelectingMarker(1);
        String currentSelectId = null;
        if (currentSelect != null) {
            // The first title is the selected device's fid; it is matched without regard to case
            // below.
            currentSelectId = currentSelect.getTitles().get(0);
            String selectId = currentSelectId;
            List<FDevice> newDevicesFound = newList.stream()
                    .filter(d -> matchesFidIgnoreCase(selectId, d))
                    .collect(Collectors.toList());
            if (!newDevicesFound.isEmpty()) {
                FDevice newSelectedDevice = newDevicesFound.get(0);
                // The icon is rebuilt only when the lost or wiped state changed; isMarkerChanged
                // ignores online.
                boolean markerChanged = isMarkerChanged(currentSelect, newSelectedDevice);
                if (markerChanged) {
                    MarkerInfo selectedMarkerInfo =
                            new MarkerInfo(newSelectedDevice,
                                    newSelectedDevice.getFid(), isOnline(newSelectedDevice),
                                    MarkerInfo.MarkerType.DEVICE_PHONE, isLost(newSelectedDevice),
                                    isWiped(newSelectedDevice));
                    MarkerStruct markerStruct =
                            currentSelect.getMarkerStructs().get(0);
                    markerStruct.setDrawableParam(selectedMarkerInfo);
                    Bitmap bitmap = MarkerRenderer.
                            getMarker(getContext(),
                                    MarkerRenderer.MarkerType.CLICK, selectedMarkerInfo);
                    currentSelect.getMarker().
                            setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
                // The selected marker and its circle follow the device's new position; a device
                // with no usable position keeps the old one.
                LatLng newSelectedLatLng = getDeviceLatLng(newSelectedDevice);
                if (newSelectedLatLng != null) {
                    MarkerUtils.setCenter(currentSelect, newSelectedLatLng);
                    if (selectedCircle != null && !selectedCircle.isRemoved()) {
                        selectedCircle.setCenter(newSelectedLatLng);
                    }
                }
            }
        }
        String finalCurrentSelectId = currentSelectId;
        Logger.debug(TAG, "device changed, select marker is " + finalCurrentSelectId);
        // Keeps devices that have GPS info, whose first location is less than a month old and that
        // are not the selected one; the selected fid is compared here with case.
        List<FDevice> filteredDevices = newList.stream().
                filter(new Predicate<FDevice>() {
                    @Override
                    public boolean test(FDevice device) {
                        List<GpsInfo> gpsInfoTransFormed = getGpsInfos(device);
                        if (gpsInfoTransFormed == null) {
                            return false;
                        }
                        List<ComponentInfo> componentInfoList = device.getComponentInfo();
                        // A device with no component or location entries passes the age check and
                        // is judged only by its GPS info.
                        if (componentInfoList != null && !componentInfoList.isEmpty()) {
                            ComponentInfo componentInfo = componentInfoList.get(0);
                            List<LocationInfo> locationList = componentInfo.getLocationList();
                            if (locationList != null && locationList.size() > 0) {
                                long lastLocationTimeStamp =
                                        locationList.get(0).getClientUpdateTime();
                                if (!isRecentLocation(lastLocationTimeStamp)) {
                                    return false;
                                }
                            }
                        }
                        return !device.getFid().equals(finalCurrentSelectId);
                    }
                }).collect(Collectors.toList());
        List<MarkerStruct> inputs = new ArrayList<>();
        for (FDevice device : filteredDevices) {
            String id = device.getFid();
            LatLng latLng = null;
            double accuracy = 0;
            // The own device uses its local position when both coordinates are non-zero, with
            // accuracy 0, and skips the GPS entries.
            if (DeviceFidManager.getFid(getContext()).equals(id)) {
                if (device.getLocalDevicePositionLat() != 0 && device.getLocalDevicePositionLng() != 0) {
                    latLng = new LatLng(device.getLocalDevicePositionLat(), device.getLocalDevicePositionLng());
                    inputs.add(new MarkerStruct(createMarkerInfo(id), latLng, accuracy));
                    continue;
                }
            }
            // Non-null here because the filter dropped devices without GPS info.
            List<GpsInfo> gpsInfos = getGpsInfos(device);
            for (GpsInfo gpsinfo : gpsInfos) {
                // Each matching entry overwrites the previous one, so the last entry tagged with
                // this coordinate type wins; if none matches, latLng stays null and the struct is
                // still added.
                if(gpsinfo.getCoordinateType().equals(COORDINATE_BAIDU)){
                    latLng = new LatLng(gpsinfo.getLatitude(),
                            gpsinfo.getLongitude());
                    accuracy = gpsinfo.getAccuracy();
                }
            }
            inputs.add(new MarkerStruct(createMarkerInfo(id), latLng, accuracy));
        }
        // Example: at zoom 16 the distance is 100 m, and five devices within it form one group
        // while a device farther away forms its own group.
        List<List<MarkerStruct>> groups = MarkerUtils.groupByDistance(inputs, getGroupDistance());
        for (List<MarkerStruct> group : groups) {
            // Groups of up to three are shown as separate markers; four or more become one multi
            // marker.
            if (group.size() < 4) {
                for (MarkerStruct markerStruct : group) {
                    Set<String> markers = Collections.singleton(markerStruct.getDrawableName());
                    // An existing single for this fid is kept and only moved, and its icon is
                    // redrawn when online, lost or wiped changed.
                    MarkerHolder oldMarker = deviceMarkers.findMarkerByIds(markers);
                    if (oldMarker != null) {
                        MarkerStruct oldStruct = oldMarker.getMarkerStructs().get(0);
                        if (oldStruct.drawableParam.online != markerStruct.drawableParam.online
                                || oldStruct.drawableParam.lost != markerStruct.drawableParam.lost ||
                                oldStruct.drawableParam.wipe != markerStruct.drawableParam.wipe) {
                            MarkerUtils.updateMarkerIcon(getContext(),
                                    oldMarker.getMarker(), MarkerRenderer.MarkerType.CIRCLE,
                                    Collections.singletonList(markerStruct)
                            );
                        }
                        MarkerUtils.setCenter(oldMarker, markerStruct.getLatLng());
                        continue;
                    }
                    // Clears any entry under this id before the new holder is registered under it.
                    deviceMarkers.removeMarkers(markers);
                    SingleMarkerHolder singleMarker = new SingleMarkerHolder(markerStruct);
                    addMarkerToMap(singleMarker, selected);
                    deviceMarkers.addMarkers(markers, singleMarker);
                }
            } else {
                // A group is identified by the set of its fids, so an existing multi marker is
                // reused only when exactly the same devices are in the group.
                Set<String> markers = group.stream()
                        .map(MarkerStruct::getDrawableName)
                        .collect(Collectors.toSet());
                double sumLat = 0, sumLng = 0;
                MarkerHolder oldMarker = deviceMarkers.findMarkerByIds(markers);
                if (oldMarker != null) {
                    // Compares the old and new structs and redraws the group icon if any status
                    // flag changed; the structs are swapped in right after.
                    updateGroupStructs(oldMarker, group);
                    oldMarker.setMarkerStructs(group);
                    for (MarkerStruct markerStruct : group) {
                        sumLat += markerStruct.getLatLng().latitude;
                        sumLng += markerStruct.getLatLng().longitude;
                    }
                    // The marker sits at the mean of the member positions, e.g. latitudes 30.0,
                    // 30.2, 30.4 and 30.6 give 30.3.
                    LatLng center = new LatLng(sumLat / group.size(), sumLng / group.size());
                    MarkerUtils.setCenter(oldMarker, center);
                    continue;
                }
                deviceMarkers.removeMarkers(markers);
                MultiMarkerHolder multiMarkerHolder = new MultiMarkerHolder(group);
                addMarkerToMap(multiMarkerHolder, selected);
                deviceMarkers.addMarkers(markers, multiMarkerHolder);
            }
        }

        // The selected marker was left out of the rebuild, so expanded singles other than it are
        // removed and it is registered again under its fid.
        if (currentSelect != null) {
            removeOtherMarkers(currentSelectId);
            deviceMarkers.addMarker(currentSelectId, currentSelect);
        }
    }

    /**
     * Family counterpart of updateDeviceMarkers. It also removes members who no longer share their
     * location. It skips members without a usable position and does not refresh the selected
     * marker's icon or position.
     */
    public final void updateFamilyMarkers(List<ShareInfo> newFamilyMember) {
        List<ShareInfo> newList = new ArrayList<>(newFamilyMember);
        List<String> oldFmIds = familyMembers.stream().map(ShareInfo::getUserId)
                .collect(Collectors.toList());
        List<String> newFmIds = newList.stream().map(ShareInfo::getUserId)
                .collect(Collectors.toList());
        List<String> removedIds = oldFmIds.stream().filter(id -> notInShareList(newFmIds, id))
                .collect(Collectors.toList());
        for (String removeId : removedIds) {
            familyMarkers.removeMarkers(Collections.singleton(removeId));
        }
        // Members whose share flag is not "on" lose their markers even though they stay in
        // familyMembers.
        List<String> notSharedList = newList.stream()
                .filter(MapView::isNotSharingLocation)
                .map(ShareInfo::getUserId).collect(Collectors.toList());
        for (String notSharedId : notSharedList) {
            familyMarkers.removeMarkers(Collections.singleton(notSharedId));
        }
        familyMembers = new CopyOnWriteArrayList<>(newList);
        // Visibility depends only on the tab here; history mode is not checked.
        boolean selected = markerTab == 2;
        // The selected member is left out of regrouping and registered again at the end.
        MarkerHolder currentSelect = getSelectingMarker(2);
        String selectedId = currentSelect != null ? currentSelect.getTitles().get(0) : null;
        List<ShareInfo> newFamilyMemberStream =
                newList.stream().
                        filter(member->isNotSameUser(selectedId, member))
                        .collect(Collectors.toList());
        List<MarkerStruct> inputs = new ArrayList<>();
        for (ShareInfo shareInfo : newFamilyMemberStream) {
            String id = shareInfo.getUserId();
            // The first entry tagged with the map coordinate type, matched without regard to case,
            // gives the position.
            List<GpsInfo> gpsInfos = DataParserKt.
                    parseGpsInfoListFromLocationList(shareInfo.getLocationList());
            GpsInfo validateGpsInfo = null;
            for (GpsInfo gpsInfo : gpsInfos) {
                if (COORDINATE_BAIDU.equalsIgnoreCase
                        (gpsInfo.getCoordinateType())) {
                    validateGpsInfo = gpsInfo;
                    break;
                }
            }
            LatLng latLng = null;
            // Members with no such entry or with a zero coordinate get no marker at all.
            if (validateGpsInfo != null &&
                    validateGpsInfo.getLatitude() != 0 &&
                    validateGpsInfo.getLongitude() != 0) {
                latLng = new LatLng(validateGpsInfo.getLatitude(),
                        validateGpsInfo.getLongitude());
                inputs.add(new MarkerStruct(createMarkerInfo(id), latLng, 0.0));
            }
        }
        // Grouping uses the same zoom-dependent distance as the devices.
        List<List<MarkerStruct>> groups = MarkerUtils.groupByDistance(inputs, getGroupDistance());
        for (List<MarkerStruct> group : groups) {
            double sumLat = 0, sumLng = 0;
            // Existing member singles are only moved; unlike devices, their icons are not redrawn
            // here.
            if (group.size() < 4) {
                for (MarkerStruct markerStruct : group) {
                    Set<String> markers = Collections.singleton(markerStruct.getDrawableName());
                    MarkerHolder oldMarker = familyMarkers.findMarkerByIds(markers);
                    if (oldMarker != null) {
                        MarkerUtils.setCenter(oldMarker, markerStruct.getLatLng());
                        continue;
                    }
                    familyMarkers.removeMarkers(markers);
                    SingleMarkerHolder singleMarker = new SingleMarkerHolder(markerStruct);
                    addMarkerToMap(singleMarker, selected);
                    familyMarkers.addMarkers(markers, singleMarker);
                }
            } else {
                Set<String> markers = group.stream()
                        .map(MarkerStruct::getDrawableName)
                        .collect(Collectors.toSet());
                // Found only when the same set of user ids forms a group again; the holder then
                // takes the new structs and the mean position.
                MarkerHolder oldMarker = familyMarkers.findMarkerByIds(markers);
                if (oldMarker != null) {
                    for (MarkerStruct markerStruct : group) {
                        sumLat += markerStruct.getLatLng().latitude;
                        sumLng += markerStruct.getLatLng().longitude;
                    }
                    // Mean of the member positions, computed the same way as for device groups.
                    LatLng center = new LatLng(sumLat / group.size(), sumLng / group.size());
                    oldMarker.setMarkerStructs(group);
                    MarkerUtils.setCenter(oldMarker, center);
                    continue;
                }
                familyMarkers.removeMarkers(markers);
                MultiMarkerHolder multiMarkerHolder = new MultiMarkerHolder(group);
                addMarkerToMap(multiMarkerHolder, selected);
                familyMarkers.addMarkers(markers, multiMarkerHolder);
            }
        }
        // Keeps the selected member's marker registered under its id after the rebuild.
        if (currentSelect != null) {
            removeOtherMarkers(selectedId);
            familyMarkers.addMarker(selectedId, currentSelect);
        }
    }

    /**
     * Removes the previous circle and draws a new one at the marker's centre with its accuracy as
     * radius, e.g. 35.8 m becomes 35. Returns null for the own device, so callers store null as
     * the current circle.
     */
    public final Circle createSelectCircle(MarkerHolder selectedMarker, Circle preCircle) {
        if(preCircle != null) {
            preCircle.remove();
        }
        List<String> newSelectIds = selectedMarker.getTitles();
        // Only the first title is checked against the own fid; a holder with no titles always gets
        // a circle.
        if (newSelectIds != null && !newSelectIds.isEmpty()) {
            String newSelectDeviceId = newSelectIds.get(0);
            String currentDeviceId = DeviceFidManager.getFid(getContext());
            if (currentDeviceId.equals(newSelectDeviceId)) {
                Logger.debug("current device, not add circle");
                return null;
            }
        }

        int strokeSize = ScreenUtils.dpToPx(getContext(), 1f);
        // zIndex 1 draws this circle above the own-location circle at -100.
        CircleOptions circleOptions = new CircleOptions().center(selectedMarker.getCenter())
                .zIndex(1)
                .radius((int) selectedMarker.getAccuracy())
                .fillColor(MapConfig.CIRCLE_COLOR)
                .stroke(new Stroke(strokeSize, Color.WHITE));
        return (Circle) baiduMap.addOverlay(circleOptions);
    }

    /**
     * Shows the device tab's markers: family markers are hidden, device markers shown when isShow
     * is set, the current device selection cleared and expanded singles removed.
     */
    public final void resetDeviceMarkers(boolean isShow) {
        if (selectedCircle != null) {
            selectedCircle.remove();
        }
        // Family markers are hidden whether or not isShow is set.
        hideFamilyMarkerIcons();
        if (isShow) {
            for (MarkerHolder marker : deviceMarkers.getMarkers()) {
                MarkerUtils.showMarker(marker.getMarker());
            }
        }

        // setSelected is applied to whatever is selected on the device tab, as when clearing a
        // selection in the click handlers.
        MarkerHolder selectedMarker =
                getSelectingMarker(1);
        if (selectedMarker != null) {
            MarkerUtils.setSelected(getContext(), selectedMarker);
        }
        // Acts on the device maps because the caller sets markerTab to 1 before this task runs.
        removeOtherMarkers(null);
    }

    public final Marker createMarker(LatLng latLng, Bitmap bitmap, boolean visible) {
        // zIndex 0 keeps markers below a group raised to 1; perspective(false) keeps the icon size
        // the same when the map is tilted.
        MarkerOptions options = new MarkerOptions().position(latLng)
                .zIndex(0)
                .visible(visible)
                .perspective(false)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        return (Marker) baiduMap.addOverlay(options);
    }

    /**
     * Same as resetDeviceMarkers with the roles of the two tabs swapped.
     */
    public final void resetFamilyMarkers(boolean isShow) {
        if (selectedCircle != null) {
            selectedCircle.remove();
        }
        hideDeviceMarkerIcons();
        if (isShow) {
            for (MarkerHolder marker : familyMarkers.getMarkers()) {
                MarkerUtils.showMarker(marker.getMarker());
            }
        }

        MarkerHolder selectedMarker = getSelectingMarker(2);
        if (selectedMarker != null) {
            MarkerUtils.setSelected(getContext(), selectedMarker);
        }
        removeOtherMarkers(null);
    }

    /**
     * Creates the map marker for a holder and attaches it. History holders get the history icon,
     * singles and groups get their ids stored on the marker for the click handler. A holder of any
     * other type gets no marker.
     */
    public final void addMarkerToMap(MarkerHolder markerHolder, boolean visible) {
        if (markerHolder instanceof LocationMarkerHolder) {
            markerHolder.setMarker(createHistoryMarker(markerHolder, visible));
        } else if (markerHolder instanceof SingleMarkerHolder) {
            List<String> selectedMarkerIds = markerHolder.getTitles();
            Marker marker = createSingleMarker(markerHolder, visible);
            // A fresh ArrayList is stored because the extra bundle holds an ArrayList of ids.
            setMarkerIds(marker, new ArrayList<>(selectedMarkerIds));
            markerHolder.setMarker(marker);
        } else if (markerHolder instanceof MultiMarkerHolder) {
            List<String> ids = markerHolder.getTitles();
            Marker marker = createMultiMarker(markerHolder, visible);
            setMarkerIds(marker, new ArrayList<>(ids));
            markerHolder.setMarker(marker);
        }
    }

    /**
     * Animates to the marker centre at zoom 17.3, a little closer than the own-position zoom of
     * 17, placed on targetScreenPoint.
     */
    public final void animateToMarker(MarkerHolder singleMarker) {
        MapStatus.Builder builder = new MapStatus.Builder().
                overlook(1).zoom(17.3f).
                targetScreen(targetScreenPoint).
                target(singleMarker.getCenter());
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Draws a device's history track and enters history mode. Points are converted from GPS to map
     * coordinates here. The marker work runs through MarkerExecutor, and the camera is fitted to
     * all points.
     */
    public final void showDeviceHistory(FDevice device, List<HistoryLocationInfo> historyLocationInfoList) {
        List<com.baidu.mapapi.model.LatLng> points = new ArrayList<>();
        for (HistoryLocationInfo historyLocationInfo : historyLocationInfoList) {
            // Every history point is assumed to be in GPS coordinates and is converted.
            CoordinateConverter converter = new CoordinateConverter();
            com.baidu.mapapi.model.LatLng gpsPoint = new com.baidu.
                    mapapi.model.LatLng(historyLocationInfo.getLatitude(),
                    historyLocationInfo.getLongitude());
            com.baidu.mapapi.model.LatLng point = converter.from(CoordinateConverter.CoordType.GPS)
                    .coord(gpsPoint).convert();
            points.add(point);
        }
        // Set before the marker task is queued, so map clicks and regrouping stop at once.
        inHistoryMode = true;
        MarkerExecutor.executeNamed(new Runnable() {
            @Override
            public void run() {
                hideSingleMarkerIcons();
                hideDeviceMarkerIcons();
                // points and historyLocationInfoList have the same length, so index i refers to
                // the same point in both.
                for (int i = 0; i < historyLocationInfoList.size(); i++) {
                    LatLng point = points.get(i);
                    double accuracy = historyLocationInfoList.get(i).getAccuracy();
                    MarkerHolder markerHolder;
                    // The first point is shown with the device's own marker; the rest get the
                    // small history icon.
                    if (i == 0) {
                        boolean lost = isLost(device);
                        boolean wiped = isWiped(device);
                        MarkerInfo markerInfo = new MarkerInfo(device, device.getFid(),
                                isOnline(device), getDeviceMarkerType(
                                device.getFid()), lost, wiped);
                        MarkerStruct markerStruct = new MarkerStruct(markerInfo, point, accuracy);
                        markerHolder = new SingleMarkerHolder(markerStruct);
                    } else {
                        markerHolder = new LocationMarkerHolder(point, accuracy);
                    }
                    addMarkerToMap(markerHolder, true);
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", i);
                    // Replaces the extra bundle set by addMarkerToMap, so history markers are
                    // recognised by type and index and not by markerIds.
                    bundle.putString("type", "history_location_marker");
                    markerHolder.getMarker().setExtraInfo(bundle);
                    // Small history icons are anchored at their centre so they sit on the track
                    // line.
                    if (markerHolder instanceof LocationMarkerHolder) {
                        markerHolder.getMarker().setAnchor(0.5f, 0.5f);
                    }
                    historyMarkers.add(markerHolder);
                }

                // A line needs at least two points; with one point only its marker is drawn.
                if (points.size() < 2) {
                    return;
                }
                List<BitmapDescriptor> customTextureList = Collections.singletonList(
                        BitmapDescriptorFactory.fromBitmap(MarkerRenderer.getOverLine(getContext())));

                PolylineOptions polylineOptions = new PolylineOptions().width(15).customTextureList(customTextureList)
                        .points(points)
                        .dottedLine(false)
                        .zIndex(-3);
                historyPolyline = (Polyline) baiduMap.addOverlay(polylineOptions);
            }
        }, "buildHistoryLocationPolyline");

        // The bounds take in every point, so the whole track is framed.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Half the screen height is passed as the bottom padding, keeping the track in the upper
        // part of the map.
        int bottom = getContext().getResources().getDisplayMetrics().heightPixels / 2;
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), 20, 200, 20, bottom));
    }

    /**
     * Reports whether the wiped or lost state of the device differs from the holder's first
     * struct; online is not compared.
     */
    public final boolean isMarkerChanged(MarkerHolder select, FDevice newSelectedDevice) {
        List<MarkerStruct> oldMarkerstructs = select.getMarkerStructs();
        MarkerStruct oldStruct = oldMarkerstructs.get(0);
        if (newSelectedDevice == null) {
            return false;
        }
        return oldStruct.drawableParam.wipe != isWiped(newSelectedDevice)
                || oldStruct.drawableParam.lost != isLost(newSelectedDevice);
    }

    /**
     * Empties the registry of tab 1 or 2 without removing markers from the map; regroupMarkers
     * removes them before calling this.
     */
    public final void clearTabMarkers(int tab) {
        if (tab == 1) {
            deviceMarkers.clear();
        } else if (tab == 2) {
            familyMarkers.clear();
        }
    }

    /**
     * Moves the map logo and padding to follow the bottom sheet. On wide screens the logo goes to
     * the bottom right and padding is left alone. Otherwise the top padding is the sheet offset
     * minus 27 dp, e.g. 600 px minus 81 px at density 3 gives 519.
     */
    public void onBottomSheetStateChange(int sliderOffsetPixels) {
        if (mapView == null) {
            Logger.debug(TAG, "onBottomSheetStateChange, mapView is null");
            return;
        }
        // The early return leaves whatever padding was set before.
        if (CustomBottomSheetAdapter.isWideScreen(getContext())) {
            mapView.setLogoPosition(LogoPosition.logoPostionRightBottom);
            return;
        }
        int bottomPadding = ScreenUtils.dpToPx(getContext(), 27f);
        int rightPadding = ScreenUtils.dpToPx(getContext(), 16f);
        // setViewPadding takes left, top, right and bottom, so only top and right are set here.
        baiduMap.setViewPadding(0, sliderOffsetPixels - bottomPadding, rightPadding, 0);

        mapView.setLogoPosition(LogoPosition.logoPostionRightTop);
    }

    /**
     * Removes the expanded singles of the current tab, except on the device tab the one whose
     * first title equals currentSelectId; null removes all. The group marker they came from is
     * shown again, and the expanded map is emptied.
     */
    public final void removeOtherMarkers(String currentSelectId) {
        if (markerTab == 1) {
            String multiMarkerId = null;
            // Entries whose first title matches are left on the map, but are still dropped from
            // deviceSingleMarkers by the clear below.
            for (Map.Entry<String, MarkerHolder> entry : deviceSingleMarkers.entrySet()) {
                MarkerHolder singleMarker = entry.getValue();
                if (!singleMarker.getTitles().get(0).equals(currentSelectId)) {
                    singleMarker.getMarker().remove();
                }
                // Keeps the last key; since all expanded singles come from one group, that key
                // finds the group marker in the registry.
                multiMarkerId = entry.getKey();
            }
            // The group is shown again only when it is hidden and no history track is up.
            MarkerHolder multiMarker = deviceMarkers.getMarker(multiMarkerId);
            if (multiMarker != null && !multiMarker.getMarker().isVisible() && !inHistoryMode) {
                MarkerUtils.showMarker(multiMarker.getMarker());
            }
            deviceSingleMarkers.clear();
        } else if (markerTab == 2) {
            String markerId = null;
            // On the family tab every expanded single is removed; currentSelectId is not
            // consulted.
            for (Map.Entry<String, MarkerHolder> entry : familySingleMarkers.entrySet()) {
                entry.getValue().getMarker().remove();
                markerId = entry.getKey();
            }
            MarkerHolder marker = familyMarkers.getMarker(markerId);
            if (marker != null && !marker.getMarker().isVisible()) {
                marker.getMarker().setVisible(true);
            }
            familySingleMarkers.clear();
        }
    }

    /**
     * Tears the view down: detaches from the history singleton, stops sensor updates, destroys the
     * map view, unhooks the map callbacks and drops listener references.
     */
    public void onDestroy() {

        Logger.info(TAG, "stop location");
        // Cleared first so the singleton does not call back into a destroyed view.
        HistoryLocationBusiness.getInstance().setShowDeviceHistoryListener(null);
        showHistoryListener  = null;
        unregisterSensor();
        removeAllViews();
        mapView.removeAllViews();
        mapView.onDestroy();
        mapView = null;
        baiduMap.setOnMapStatusChangeListener(null);
        baiduMap.setOnMapLoadedCallback(null);
        baiduMap.setOnMapClickListener(null);
        baiduMap.setOnMarkerClickListener(null);
        // Removes every overlay from the map.
        baiduMap.clear();
        baiduMap = null;
        locationClient = null;
        locationListener = null;
        sensorManager.unregisterListener(sensorListener);
        getViewTreeObserver().removeOnWindowAttachListener(
                windowAttachListener);
        windowAttachListener = null;
        sensorListener = null;
    }

    /**
     * Handles a tap on a list item: an id with no registered marker shows the not-found overlay,
     * otherwise its marker is focused.
     */
    public void clickItemFromList(String deviceId) {
        // Matches the id against the registry of the current tab, so a device inside a multi
        // marker is found through its group.
        MarkerHolder clickedHolder = findMarkerByIds(Collections.singletonList(deviceId));
        if (clickedHolder == null) {
            showNotFound(deviceId);
            return;
        }
        MarkerExecutor.executeNamed(
                ()->{
                    focusMarker(clickedHolder, deviceId);
                },
                "clickItemFromList"
        );
    }

    public synchronized void onDeviceChanged(List<FDevice> newDevices) {
        Logger.debug(TAG, "onDeviceChanged, device size is " + newDevices.size());
        // synchronized covers only queuing the task; the update itself runs through
        // MarkerExecutor.
        MarkerExecutor.executeNamed(
                ()->{updateDeviceMarkers(newDevices);},
                "onDeviceChange"
        );
    }

    public final void notifyLocateRequest(){
        if(mapViewListener == null){
            return;
        }
        // Posted to the main looper so the host is called on the UI thread whatever thread runs
        // regrouping; markerTab is read when the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(markerTab == 1) {
                    mapViewListener.onRequestDeviceLocate();
                }else if(markerTab == 2) {
                    mapViewListener.onRequestFamilyLocate();
                }
            }
        });
    }

    /**
     * Queues the family update the same way onDeviceChanged does.
     */
    public synchronized void onFamilyChanged(List<ShareInfo> newFamilyMember) {
        Logger.debug(TAG, "onFamilyChanged" + newFamilyMember.size());
        MarkerExecutor.executeNamed(() -> updateFamilyMarkers(newFamilyMember), "onFamilyChange");
    }

    /**
     * Leaves history mode: removes the track overlays and shows the device markers again. The
     * single marker of the given device is then selected with a circle and the camera moves to it.
     */
    public void exitHistoryMode(FDevice device) {
        MarkerExecutor.executeNamed(new Runnable() {
            @Override
            public void run() {
                // History overlays are removed before the lists are cleared, since the markers are
                // only reachable through historyMarkers.
                if (historyCircle != null) {
                    historyCircle.remove();
                }
                if (historyPolyline != null) {
                    historyPolyline.remove();
                }
                for (MarkerHolder historyMarker : historyMarkers) {
                    historyMarker.getMarker().remove();
                }
                historyPolyline = null;
                historyCircle = null;
                historyMarkers.clear();
                MarkerHolder lastSelect = null;
                // Expanded singles hidden by showDeviceHistory are shown again, and one holding
                // this device becomes the candidate selection.
                for (Map.Entry<String, MarkerHolder> entry : deviceSingleMarkers.entrySet()) {
                    MarkerHolder singleMarker = entry.getValue();
                    if (singleMarker.getTitles().contains(device.getFid())) {
                        lastSelect = singleMarker;
                    }
                    MarkerUtils.showMarker(singleMarker.getMarker());
                }
                // A registry single for the device overrides an expanded one found above.
                for (MarkerHolder marker : deviceMarkers.getMarkers()) {
                    if (marker instanceof SingleMarkerHolder) {
                        if (marker.getTitles().contains(device.getFid())) {
                            lastSelect = marker;
                        }
                        MarkerUtils.showMarker(marker.getMarker());
                    } else if (marker instanceof MultiMarkerHolder) {
                        // A group that contains the device stays hidden.
                        if (!marker.getTitles().contains(device.getFid())) {
                            MarkerUtils.showMarker(marker.getMarker());
                        }
                    }
                }
                // No circle or camera move when the device has no single marker, for example when
                // it is inside a group.
                if (lastSelect != null) {
                    selectedCircle = createSelectCircle(lastSelect, selectedCircle);
                    animateToMarker(lastSelect);
                }
                // Cleared at the end of the task, so regrouping stays off until the markers are
                // back.
                inHistoryMode = false;
            }
        }, "exitHistoryLocationPage");
    }

    /**
     * Tells the host which devices or members a click selected, mapping ids to objects of the
     * current tab. markerSelecting is true when a marker became selected and false when a group
     * was tapped or a selection cleared.
     */
    public final void notifyMarkersSelected(boolean markerSelecting, List<String> markerIds) {
        if (mapViewListener == null) {
            return;
        }
        // Runs on the main looper, so markerTab and the lists are read when the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Set<String> idSet = new HashSet<>(markerIds);
                if (markerTab == 1) {
                    // Results follow the order of devices, not of markerIds; ids with no matching
                    // device are dropped.
                    List<FDevice> selectedDevices = devices.stream()
                            .filter(device -> idSet.contains(device.getFid()))
                            .collect(Collectors.toList());
                    mapViewListener.onDeviceMarkerClicked(markerSelecting, selectedDevices);
                } else if (markerTab == 2) {
                    List<ShareInfo> selectedMembers = familyMembers.stream()
                            .filter(member -> idSet.contains(member.getUserId()))
                            .collect(Collectors.toList());
                    mapViewListener.onFamilyMarkerClicked(markerSelecting, selectedMembers);
                }
            }
        });
    }

    public void onPause() {
        Logger.info(TAG, "stop location");
        // Stops heading updates while paused; onResume registers them again.
        unregisterSensor();
        mapView.onPause();
    }

    /**
     * Returns the registry holders of tab 1 or 2, or null for any other tab, which callers check
     * for.
     */
    public final Set<MarkerHolder> getTabMarkers(int markerTab) {
        if (markerTab == 1) {
            return deviceMarkers.getMarkers();
        } else if (markerTab == 2) {
            return familyMarkers.getMarkers();
        }
        return null;
    }

    /**
     * Picks the location interval from the moving/static state, registers the orientation sensor,
     * re-adds the shadow listener and resumes the map view.
     */
    public void onResume() {
        Logger.info(TAG, "onResume");
        // Moving asks for a 3 s interval, static for 20 s, the same values updateLocationState
        // uses.
        if (locationState == LOCATION_STATE_MOVING) {
            Logger.info(TAG, "start high frequency location");
            startLocation(3 * 1000);
        } else {
            Logger.info(TAG, "start low frequency location");
            startLocation(20 * 1000);
        }
        registerSensor();
        // Removes the listener from the previous resume so repeated resumes do not stack
        // listeners.
        if (windowAttachListener != null) {
            getViewTreeObserver().removeOnWindowAttachListener(
                    windowAttachListener);
        }
        // Shadows are reapplied on each window attach, the same way initViews applies them.
        windowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                ShadowHelper.applyShadow(compassContainer,
                        getContext().getColor(
                                FindDeviceResources.Color2.map_btn_shadow
                        ),
                        0, 6.0f, 20.0f);
                ShadowHelper.applyShadow(mapBtnContainer,
                        getContext().getColor(
                                FindDeviceResources.Color2.map_btn_shadow
                        ),
                        0, 6.0f, 20.0f);
            }

            @Override
            public void onWindowDetached() {

            }
        };
        getViewTreeObserver().addOnWindowAttachListener(
                windowAttachListener);
        mapView.onResume();
    }

    /**
     * Returns the transformed GPS entries of the device's first location of its first component,
     * or null when the device, components, locations or entries are missing or empty, so callers
     * need only one null check.
     */
    public final List<GpsInfo> getGpsInfos(FDevice fDevice) {
        if(fDevice == null){
            return null;
        }
        List<ComponentInfo> componentInfoList =
                fDevice.getComponentInfo();
        if (componentInfoList == null || componentInfoList.isEmpty()) {
            return null;
        }
        ComponentInfo componentInfo =
                componentInfoList.get(0);
        List<LocationInfo> infoList =
                componentInfo.getLocationList();
        if (infoList == null || infoList.isEmpty()) {
            return null;
        }
        List<GpsInfo> gpsInfoTransformed =
                infoList.get(0).getGpsInfoTransformed();
        // An empty list is turned into null, so callers such as the filter in updateDeviceMarkers
        // can treat both the same.
        if(gpsInfoTransformed.isEmpty()){
            return null;
        }
        return gpsInfoTransformed;
    }

    /**
     * Registers a holder in tab 1 or 2 under every one of its titles; any other tab is ignored.
     */
    public final void replaceTabMarker(MarkerHolder newMarker,
                                 int markerTab) {
        List<String> newMarkerTitles = newMarker.getTitles();
        // A Set, because the registry takes the ids as a set; duplicate titles collapse.
        Set<String> newMarkerTitlesSet =
                newMarkerTitles.stream().collect(Collectors.toSet());
        if (markerTab == 1) {
            deviceMarkers.addMarkers(
                    newMarkerTitlesSet, newMarker
            );
        } else if (markerTab == 2) {
            familyMarkers.addMarkers(
                    newMarkerTitlesSet,
                    newMarker
            );
        }
    }

    /**
     * Returns the device position in map coordinates. For the own device the local position is
     * used when both coordinates are non-zero. Otherwise the first GPS entry tagged with the map
     * coordinate type is used, matched without regard to case. Returns null when neither exists.
     */
    public final LatLng getDeviceLatLng(FDevice device) {
        if(device == null){
            return null;
        }
        String id = device.getFid();
        LatLng latLng = null;
        if (DeviceFidManager.getFid(getContext()).equals(id) &&
                device.getLocalDevicePositionLat() != 0 &&
                device.getLocalDevicePositionLng() != 0) {
            latLng = new LatLng(device.getLocalDevicePositionLat(),
                    device.getLocalDevicePositionLng());
        } else {
            List<GpsInfo> gpsInfos =
                    getGpsInfos(device);
            if(gpsInfos == null){
                return null;
            }
            // Stops at the first match, while updateDeviceMarkers keeps the last matching entry.
            for (GpsInfo gpsInfo : gpsInfos) {
                if (gpsInfo.getCoordinateType()
                        .equalsIgnoreCase(
                                COORDINATE_BAIDU
                        )) {
                    latLng = new LatLng(gpsInfo.getLatitude(),
                            gpsInfo.getLongitude());
                    break;
                }
            }
        }
        return latLng;
    }

    /**
     * Stores an expanded single under its first title in the current tab's map; tab 3 ignores it.
     */
    public final void putSingleMarker(SingleMarkerHolder singleMarker) {
        if (markerTab == 1) {
            deviceSingleMarkers.put(singleMarker.getTitles().get(0), singleMarker);
        } else if (markerTab == 2) {
            familySingleMarkers.put(singleMarker.getTitles().get(0), singleMarker);
        }
    }

    /**
     * "pad" gives DEVICE_PAD; any other type, and an id not in devices, gives DEVICE_PHONE.
     */
    public final MarkerInfo.MarkerType getDeviceMarkerType(String deviceId) {
        for (FDevice device : devices) {
            if (device.getFid().equals(deviceId)) {
                String type = device.getDeviceType();
                switch (type) {
                    case "phone":
                        return MarkerInfo.MarkerType.DEVICE_PHONE;
                    case "pad":
                        return MarkerInfo.MarkerType.DEVICE_PAD;
                    default:
                        return MarkerInfo.MarkerType.DEVICE_PHONE;
                }
            }
        }
        return MarkerInfo.MarkerType.DEVICE_PHONE;
    }

    /**
     * Removes from the map every expanded single of the tab whose first title differs from the
     * given marker's, then empties the map, including the entry for that marker.
     */
    public final void clearOtherSingleMarkers(MarkerHolder currentSelectMarker, int markerTab) {
        if (markerTab == 1) {
            for (Map.Entry<String, MarkerHolder> entry : deviceSingleMarkers.entrySet()) {
                MarkerHolder singleMarker = entry.getValue();
                if (!currentSelectMarker.getTitles().
                        get(0).
                        equals(singleMarker.getTitles().get(0))) {
                    singleMarker.getMarker().remove();
                }
            }
            deviceSingleMarkers.clear();
        } else if (markerTab == 2) {
            for (Map.Entry<String, MarkerHolder> entry : familySingleMarkers.entrySet()) {
                MarkerHolder singleMarker = entry.getValue();
                if (!currentSelectMarker.getTitles().
                        get(0).
                        equals(singleMarker.getTitles().get(0))) {
                    singleMarker.getMarker().remove();
                }
            }
            familySingleMarkers.clear();
        }
    }

    /**
     * Only the first id is used; this is enough for groups because the registry stores them under
     * each member id. An empty list throws.
     */
    public final MarkerHolder findMarkerByIds(List<String> ids) {
        String id = ids.get(0);
        if (markerTab == 1) {
            return deviceMarkers.getMarker(id);
        } else if (markerTab == 2) {
            return familyMarkers.getMarker(id);
        } else {
            return null;
        }
    }

    /**
     * Stores the ids under "markerIds" in a new extra bundle, replacing any bundle the marker had;
     * getMarkerIds reads them back.
     */
    public final void setMarkerIds(Marker marker, ArrayList<String> ids) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("markerIds", ids);
        marker.setExtraInfo(bundle);
    }

    /**
     * Builds the icon data for an id, first as a device and otherwise as a family member with
     * online, lost and wiped false. The id must be in devices or familyMembers, otherwise get(0)
     * on the empty member list throws.
     */
    public final MarkerInfo createMarkerInfo(String id) {
        List<FDevice> devicesFound = devices.stream().
                filter(device -> matchesFid(id, device)).
                collect(Collectors.toList());
        if (!devicesFound.isEmpty()) {
            FDevice device = devicesFound.get(0);
            return new MarkerInfo(device, id, isOnline(device),
                    getDeviceMarkerType(id), isLost(device), isWiped(device));
        } else {
            // A member is matched by exact user id.
            List<ShareInfo> membersFound = familyMembers.stream().
                    filter(member -> matchesUserId(id, member)).
                    collect(Collectors.toList());
            return new MarkerInfo(membersFound.get(0), id,
                    false, MarkerInfo.MarkerType.FAMILY, false, false);
        }
    }

    /**
     * True when less than one whole month lies between the timestamp and now in the default time
     * zone. Example: 20 days ago gives 0 months and true, 40 days ago gives 1 month and false. A
     * time in the future counts as recent, because the differences come out negative.
     */
    public final boolean isRecentLocation(long lastLocationTimeStamp) {
        LocalDateTime today = LocalDateTime.now();
        LocalDateTime lastUpdateDate = Instant.ofEpochMilli(lastLocationTimeStamp)
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
        long yearsBetween = ChronoUnit.YEARS.between(lastUpdateDate, today);
        if (yearsBetween >= 1) {
            return false;
        }
        // Any gap of a year or more is also at least 12 months, so this check alone decides every
        // case the year check rejects.
        long monthsBetween = ChronoUnit.MONTHS.between(lastUpdateDate, today);
        if (monthsBetween >= 1) {
            return false;
        }
        return true;
    }

    /**
     * Reads the ids stored by setMarkerIds; history markers get a different bundle, so this
     * returns null for them.
     */
    public final List<String> getMarkerIds(Marker marker) {
        return marker.getExtraInfo().getStringArrayList("markerIds");
    }

    /**
     * Shows the not-found overlay for an id with no marker. It draws a quarter-size placeholder
     * and swaps in the rendered marker when it loads. Gestures, buttons and all markers are turned
     * off until hideNotFound.
     */
    public final void showNotFound(String deviceId) {
        // The mask is made transparent and blurred only where background blur is supported.
        mapMaskView.setVisibility(View.VISIBLE);
        if (BlurUtils.isBackgroundBlurSupported()) {
            mapMaskView.setBackgroundColor(Color.TRANSPARENT);
            BlurUtils.applyBackgroundBlur(getContext(), mapMaskView,
                    100f, FindDeviceResources.ColorList.map_mask_background_blend_colors);
        }

        notFoundMarkerView.setVisibility(View.VISIBLE);
        // Example: a 400 by 400 px drawable is shown at 100 by 100 until the rendered bitmap
        // arrives.
        Bitmap circleMarker = BitmapFactory.decodeResource(getResources(),
                FindDeviceResources.Drawable2.marker_circle_large);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(circleMarker,
                circleMarker.getWidth() / 4,
                circleMarker.getHeight() / 4, true);
        notFoundMarkerView.setImageBitmap(scaledBitmap);
        MarkerInfo markerInfo = createMarkerInfo(deviceId);
        // createMarkerInfo throws for an id that is neither a device nor a member, before this
        // load starts.
        MarkerRenderer.loadMarkerAsync(context,
                MarkerRenderer.MarkerType.CIRCLE_LARGE,
                markerInfo, new MarkerRenderer.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                notFoundMarkerView.setImageBitmap(bitmap);
                            }
                        });
                    }
                });
        // Turns off every map gesture, so the map cannot be moved while the overlay is up.
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        mapBtnContainer.setVisibility(View.GONE);
        compassContainer.setVisibility(View.GONE);
        hideAllMarkerIcons();
        notFoundShown = true;
    }

    /**
     * Reads the "type" extra that showDeviceHistory sets on history markers; markers with only
     * markerIds give null.
     */
    public final String getMarkerType(Marker marker) {
        return marker.getExtraInfo().getString("type");
    }

    /**
     * Returns the selected holder of a tab: the first registry holder whose isVisible() is true,
     * then the first such expanded single, or null.
     */
    public final MarkerHolder getSelectingMarker(int markerTab) {
        if (markerTab == 1) {
            // Registry holders are searched first, so a selected registry marker wins over a
            // selected expanded single.
            for (MarkerHolder markerHolder : deviceMarkers.getMarkers()) {
                if (markerHolder.isVisible()) {
                    return markerHolder;
                }
            }
            for (Map.Entry<String, MarkerHolder> entry : deviceSingleMarkers.entrySet()) {
                if (entry.getValue().isVisible()) {
                    return entry.getValue();
                }
            }
        } else if (markerTab == 2) {
            for (MarkerHolder markerHolder : familyMarkers.getMarkers()) {
                if (markerHolder.isVisible()) {
                    return markerHolder;
                }
            }
            for (Map.Entry<String, MarkerHolder> entry : familySingleMarkers.entrySet()) {
                if (entry.getValue().isVisible()) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Looks up an expanded single by id in the current tab's map, or null for tab 3.
     */
    public final MarkerHolder getSingleMarker(String id) {
        if (markerTab == 1) {
            return deviceSingleMarkers.get(id);
        } else if (markerTab == 2) {
            return familySingleMarkers.get(id);
        } else {
            return null;
        }
    }

    /**
     * Rebuilds a tab's markers at a new grouping distance. The selected holder is kept as is, and
     * every other holder is taken off the map. Their structs are grouped again and new single or
     * multi markers are added. Tabs with fewer than four ids in total are left alone, since no
     * group of four could form.
     */
    public final void regroupMarkers(int groupDistance,
                               int markerTab) {
        // Tab 1 counts device ids; any other tab value counts family ids.
        boolean reGroupRespond = true;
        switch (markerTab) {
            case 1:
                int deviceMarkerCount = 0;
                for (MarkerHolder oldMarkerHolder : deviceMarkers.getMarkers()) {
                    deviceMarkerCount += oldMarkerHolder.getTitles().size();
                }
                // Example: three devices in total stay as they are at every zoom.
                if (deviceMarkerCount < 4) {
                    Logger.debug(TAG, "deviceMarkerCount < 4, return");
                    reGroupRespond = false;
                }
                break;
            default:
                int familyMarkerCount = 0;
                for (MarkerHolder oldMarkerHolder : familyMarkers.getMarkers()) {
                    familyMarkerCount += oldMarkerHolder.getTitles().size();
                }
                if (familyMarkerCount < 4) {
                    Logger.debug(TAG, "familyMarkerCount < 4, return");
                    reGroupRespond = false;
                }
                break;
        }
        if (!reGroupRespond) {
            return;
        }
        // New markers are visible only when this is the tab being shown and no history track is
        // up.
        boolean customRespond = markerTab == this.markerTab && !inHistoryMode;
        boolean visible = customRespond;
        boolean isDeviceTab = markerTab == 1;
        // Read before the registry is cleared, because getSelectingMarker searches it.
        MarkerHolder selectedMarker = getSelectingMarker(markerTab);
        List<MarkerStruct> inputs = new ArrayList<>();
        Set<MarkerHolder> tabMarkers = getTabMarkers(markerTab);
        if (tabMarkers == null || tabMarkers.isEmpty()) {
            return;
        }
        // The selected holder is skipped, so it stays on the map while every other holder's marker
        // is removed and its structs collected.
        for (MarkerHolder markerHolder : tabMarkers) {
            if (markerHolder.isVisible()) {
                continue;
            }
            markerHolder.getMarker().remove();
            inputs.addAll(markerHolder.getMarkerStructs());
        }
        // Emptying the registry before re-adding keeps stale group keys from pointing at removed
        // markers.
        clearTabMarkers(markerTab);
        // The selected struct is taken out of the inputs so it is not grouped again. The holder is
        // registered again, and expanded singles other than it are removed.
        if (selectedMarker != null) {
            inputs.remove(selectedMarker.getMarkerStructs().get(0));
            replaceTabMarker(selectedMarker, markerTab);
            clearOtherSingleMarkers(selectedMarker, markerTab);
        }
        // Device structs are put back into the order of devices, and any whose fid is no longer
        // listed are dropped. toMap throws if two structs share a fid.
        if (isDeviceTab) {
            Map<String, MarkerStruct> markerStructMap =
                    inputs.stream().
                            collect(Collectors.
                                    toMap(MarkerStruct::getDrawableName,
                                            markerStruct -> asMarkerStruct(markerStruct)));
            List<String> deviceFids = devices.stream()
                    .map(FDevice::getFid)
                    .filter(markerStructMap::containsKey)
                    .collect(Collectors.toList());
            inputs = deviceFids.stream().
                    map(markerStructMap::get).collect(Collectors.toList());
        }
        // Same rule as the update methods: groups under four become singles, larger ones one multi
        // marker.
        List<List<MarkerStruct>> groups = MarkerUtils.groupByDistance(inputs, groupDistance);
        for (List<MarkerStruct> group : groups) {
            if (group.size() < 4) {
                for (MarkerStruct markerStruct : group) {
                    SingleMarkerHolder markerHolder = new SingleMarkerHolder(markerStruct);
                    addMarkerToMap(markerHolder, visible);
                    replaceTabMarker(markerHolder, markerTab);
                }
            } else {
                MultiMarkerHolder markerHolder = new MultiMarkerHolder(group);
                addMarkerToMap(markerHolder, visible);
                replaceTabMarker(markerHolder, markerTab);
            }
        }
    }

    public void switchToDeviceListPage(boolean isShow) {
        // Set before hideNotFound, so hideNotFound shows the device markers again.
        markerTab = 1;
        // The overlay is closed only if it is up, since hideNotFound also turns gestures and
        // buttons back on.
        if (notFoundShown) {
            hideNotFound();
        }
        MarkerExecutor.executeNamed(
                ()->{resetDeviceMarkers(isShow);},
                "switchToDeviceListPage"
        );
        moveToCurrentPosition();
    }

    /**
     * Builds one group icon from the marker data of every title and places it at the holder's
     * centre.
     */
    public final Marker createMultiMarker(MarkerHolder markerHolder, boolean visible) {
        List<MarkerInfo> selectedMarkerInfos = markerHolder.getTitles().
                stream().map(this::createMarkerInfo).
                collect(Collectors.toList());
        Bitmap bitmap = MarkerRenderer.getGroupMarker(getContext(), selectedMarkerInfos);
        return createMarker(markerHolder.getCenter(), bitmap, visible);
    }

    public void switchToMemberPage(boolean isShow) {
        // Runs before markerTab changes, so hideNotFound shows the previous tab's markers;
        // resetFamilyMarkers then hides the device markers.
        if (notFoundShown) {
            hideNotFound();
        }
        // Set on this thread before the reset task runs, which relies on it being 2.
        markerTab = 2;
        MarkerExecutor.executeNamed(
                ()->{resetFamilyMarkers(isShow);},
                "switchToMemberPage"
        );
        moveToCurrentPosition();
    }

    /**
     * History track points all use one fixed icon, placed at the holder's centre.
     */
    public final Marker createHistoryMarker(MarkerHolder markerHolder, boolean visible) {
        Bitmap bitmap = MarkerRenderer.getHistoryMarker(getContext());
        return createMarker(markerHolder.getCenter(), bitmap, visible);
    }

    /**
     * Tab 3 has no marker set, so all markers are hidden and the camera returns to the own
     * position.
     */
    public void switchToMyPage() {
        markerTab = 3;
        MarkerExecutor.executeNamed(
                ()->{hideAllMarkerIcons();},
                "switchToMyPage"
        );
        moveToCurrentPosition();
    }

    /**
     * Picks the icon for a single marker: CLICK when the holder reports itself selected, BUBBLE
     * for the own device, CIRCLE for everything else.
     */
    public final Marker createSingleMarker(MarkerHolder markerHolder, boolean visible) {
        List<String> singleIds = markerHolder.getTitles();
        Bitmap bitmap = null;
        MarkerInfo markerInfo = createMarkerInfo(singleIds.get(0));
        // Checked first, so a selected own-device marker gets the CLICK icon.
        if (markerHolder.isVisible()) {
            bitmap = MarkerRenderer.getMarker(getContext(),
                    MarkerRenderer.MarkerType.CLICK, markerInfo);
        } else if (markerInfo.markerId.equals(DeviceFidManager.getFid(getContext()))) {
            bitmap = MarkerRenderer.getMarker(getContext(),
                    MarkerRenderer.MarkerType.BUBBLE, markerInfo);
        } else {
            bitmap = MarkerRenderer.getMarker(getContext(),
                    MarkerRenderer.MarkerType.CIRCLE, markerInfo);
        }
        return createMarker(markerHolder.getCenter(), bitmap, visible);
    }

    public void setNormalMapStyle() {
        // The custom style is turned on before the type check, so it is applied even when the map
        // is already normal.
        mapView.setMapCustomStyleEnable(true);
        // The type is saved only when it changes; initMap and initMapStyle read it on the next
        // start.
        if(baiduMap.getMapType() != BaiduMap.MAP_TYPE_NORMAL) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            SpStorage.saveInt(getContext(), "sp_key_map_type", BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Turns the custom style off and saves the satellite type when it changes.
     */
    public void setSatelliteMapStyle() {
        mapView.setMapCustomStyleEnable(false);
        if(baiduMap.getMapType() != BaiduMap.MAP_TYPE_SATELLITE){
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            SpStorage.saveInt(getContext(), "sp_key_map_type", BaiduMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * Redraws a group's icon from newStructs when any pair at the same index differs in online,
     * lost or wiped. Lists of different sizes are left alone here, though the caller still takes
     * the new structs.
     */
    public final void updateGroupStructs(MarkerHolder markerHolder,
                                    List<MarkerStruct> newStructs){
        List<MarkerStruct> oldStructs = markerHolder.getMarkerStructs();
        if(oldStructs.size() != newStructs.size()) {
            return;
        }
        for (int i = 0; i < oldStructs.size(); i++) {
            MarkerStruct oldStruct = oldStructs.get(i);
            MarkerStruct newStruct = newStructs.get(i);
            MarkerInfo oldMarkerInfo = oldStruct.drawableParam;
            MarkerInfo newMarkerInfo = newStruct.drawableParam;
            // One change is enough to redraw the whole group icon, so the loop stops after the
            // first.
            if(oldMarkerInfo.online != newMarkerInfo.online ||
                    oldMarkerInfo.lost != newMarkerInfo.lost ||
                    oldMarkerInfo.wipe != newMarkerInfo.wipe){
                MarkerUtils.updateMarkerIcon(getContext(),
                        markerHolder.getMarker(),
                        MarkerRenderer.MarkerType.GROUP,
                        newStructs
                );
                break;
            }
        }
    }

    /**
     * Hides the device markers and the family markers in the two registries; expanded singles are
     * not touched.
     */
    public final void hideAllMarkerIcons() {
        hideDeviceMarkerIcons();
        hideFamilyMarkerIcons();
    }

    public final void hideDeviceMarkerIcons() {
        for (MarkerHolder marker : deviceMarkers.getMarkers()) {
            MarkerUtils.hideMarker(marker.getMarker());
        }
    }

    public final void hideFamilyMarkerIcons() {
        for (MarkerHolder marker : familyMarkers.getMarkers()) {
            MarkerUtils.hideMarker(marker.getMarker());
        }
    }

    public final void hideNotFound() {
        notFoundMarkerView.setVisibility(View.GONE);
        mapMaskView.setVisibility(View.GONE);
        if(BlurUtils.isBackgroundBlurSupported()){
            BlurUtils.clearBackgroundBlendColor(mapMaskView);
        }
        baiduMap.getUiSettings().setAllGesturesEnabled(true);
        mapBtnContainer.setVisibility(View.VISIBLE);
        compassContainer.setVisibility(View.VISIBLE);
        Set<MarkerHolder> tabMarkers = getTabMarkers(markerTab);
        if (tabMarkers == null) {
            return;
        }
        for (MarkerHolder marker : tabMarkers) {
            MarkerUtils.showMarker(marker.getMarker());
        }
        notFoundShown = false;
    }

    /**
     * Hides only device expanded singles; family ones are left as they are.
     */
    public final void hideSingleMarkerIcons() {
        for (Map.Entry<String, MarkerHolder> entry : deviceSingleMarkers.entrySet()) {
            MarkerUtils.hideMarker(entry.getValue().getMarker());
        }
    }

    /**
     * A device counts as lost only when its status is exactly "lost"; a null status is not lost.
     */
    public final boolean isLost(FDevice device) {
        return "lost".equals(device.getStatus());
    }

    /**
     * Online comes from the first component only; a device with no components is offline.
     */
    public final boolean isOnline(FDevice device) {
        List<ComponentInfo> componentInfoList = device.getComponentInfo();
        if (componentInfoList == null || componentInfoList.isEmpty()) {
            return false;
        }
        ComponentInfo componentInfo = componentInfoList.get(0);
        boolean isOnline  = componentInfo.getOnline();
        return isOnline;
    }

    /**
     * Wiped means the wipe info status is exactly "enable"; missing wipe info is not wiped.
     */
    public final boolean isWiped(FDevice device) {
        if (device.getWipeInfo() == null) {
            return false;
        }
        return "enable".equals(device.getWipeInfo().getStatus());
    }

    /**
     * Restores the device list and map type saved by onSaveInstanceState; any other state type
     * goes straight to the superclass.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Logger.debug(TAG, "onRestoreInstanceState");
        // State of another type was not written by this view, so it is passed on unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        devices = savedState.devices;
        // A saved type of 1 selects the normal style and any other value satellite; markers are
        // not rebuilt here.
        if(savedState.mapType == 1) {
            setNormalMapStyle();
        } else {
            setSatelliteMapStyle();
        }
    }

    @Override
    @Nullable
    public Parcelable onSaveInstanceState() {
        Logger.debug(TAG, "onSaveInstanceState");
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.devices = new ArrayList<>(devices);
        // baiduMap must still exist here, so saving state after onDestroy would fail.
        savedState.mapType = baiduMap.getMapType();
        return savedState;
    }

    public final void focusMarker(MarkerHolder marker, String deviceId) {
        // setSelected is applied to the current selection first, as in the click handlers.
        MarkerHolder selectedMarker = getSelectingMarker(markerTab);
        if (selectedMarker != null) {
            MarkerUtils.setSelected(getContext(), selectedMarker);
        }
        // A single marker is selected in place, with circle and camera move.
        if (marker instanceof SingleMarkerHolder) {
            selectedCircle = createSelectCircle(marker, selectedCircle);
            MarkerUtils.setSelected(getContext(), marker);
            animateToMarker(marker);
        } else {
            // A group is expanded into visible singles, one per struct. The requested device is
            // selected and the group marker hidden, and every single is recorded so
            // removeOtherMarkers can collapse them later.
            for (MarkerStruct markerStruct : marker.getMarkerStructs()) {
                SingleMarkerHolder singleMarker = new SingleMarkerHolder(markerStruct);
                addMarkerToMap(singleMarker, true);
                if (singleMarker.getTitles().get(0).equals(deviceId)) {
                    selectedCircle = createSelectCircle(singleMarker, selectedCircle);
                    MarkerUtils.setSelected(getContext(), singleMarker);
                    animateToMarker(singleMarker);
                    // The group marker is hidden only when one of its singles matches deviceId.
                    marker.getMarker().setVisible(false);
                }
                // Every expanded single is recorded, not just the selected one, so collapsing
                // removes them all.
                putSingleMarker(singleMarker);
            }
        }
    }

    /**
     * The host should set this before location fixes, layer clicks or selections happen, since
     * some of those paths do not check for null.
     */
    public void setMapViewListener(MapViewListener mapViewListener) {
        this.mapViewListener = mapViewListener;
    }

    /**
     * True when the fid is not in the list; used to find devices that have gone.
     */
    public static boolean notInList(List<String> newFids, String fid) {
        return !newFids.contains(fid);
    }

    /**
     * Compares fids without regard to case.
     */
    public static boolean matchesFidIgnoreCase(String str, FDevice device) {
        return device.getFid().equalsIgnoreCase(str);
    }

    /**
     * Anything other than exactly "on" counts as not sharing, including null.
     */
    public static boolean isNotSharingLocation(ShareInfo shareInfo) {
        return !"on".equals(shareInfo.getShareLocationFromOther());
    }

    /**
     * Compares user ids with case; a null selected id matches no member, so every member passes.
     */
    public static boolean isNotSameUser(String str, ShareInfo info) {
        return !info.getUserId().equals(str);
    }

    public static boolean notInShareList(List<String> strings, String id) {
        return !strings.contains(id);
    }

    /**
     * Exact, case-sensitive fid match used by createMarkerInfo.
     */
    public static boolean matchesFid(String str, FDevice device) {
        return device.getFid().equals(str);
    }

    public static boolean matchesUserId(String str, ShareInfo info) {
        return info.getUserId().equals(str);
    }

    /**
     * Returns its argument unchanged; used as the value mapper of toMap in regroupMarkers.
     */
    public static MarkerStruct asMarkerStruct(MarkerStruct markerStruct) {
        return markerStruct;
    }

    /**
     * Callbacks the host implements. The click methods forward to the abstract selection callbacks
     * and then log usage stats.
     */
    public abstract static class MapViewListener {

        public abstract void onRequestDeviceLocate();

        public abstract void onRequestFamilyLocate();

        public abstract void onMapTypeChanged(int mapType);

        /**
         * Logs the layer click, then passes the current map type to onMapTypeChanged.
         */
        public void onLayerSelected(int mapType) {
            StatTracker.getInstance().recordClick("click_layers", null);
            onMapTypeChanged(mapType);
        }

        public abstract void onDeviceMarkersSelected(boolean notInFocus,List<FDevice> newSelectedDevice);

        /**
         * Forwards first, then logs the marker click, plus an extra group-list exposure when more
         * than one device was selected.
         */
        public void onDeviceMarkerClicked(boolean fitInView, List<FDevice> newSelectedDevice) {
            onDeviceMarkersSelected(fitInView, newSelectedDevice);
            HashMap<String, Object> params = new HashMap<>();
            params.put("click_element", "device");
            StatTracker.getInstance().recordClick("click_marker", params);
            boolean newDeviceGroupExpose = newSelectedDevice.size() > 1;
            if (newDeviceGroupExpose) {
                HashMap<String, Object> exposeParams = new HashMap<>();
                exposeParams.put("expose_element", "device");
                StatTracker.getInstance().recordExpose("expose_group_list", exposeParams);
            }
        }

        public abstract void onLocationReceived(LocationResult result);

        public abstract void onFamilyMarkersSelected(boolean notInFocus,
                                                     List<ShareInfo> newSelectedMember);

        /**
         * Family counterpart of onDeviceMarkerClicked, logged with the element "family".
         */
        public void onFamilyMarkerClicked(boolean fitInView, List<ShareInfo> newSelectedMember) {
            onFamilyMarkersSelected(fitInView, newSelectedMember);
            HashMap<String, Object> params = new HashMap<>();
            params.put("click_element", "family");
            StatTracker.getInstance().recordClick("click_marker", params);
            boolean newFamilyGroupExpose = newSelectedMember.size() > 1;
            if (newFamilyGroupExpose) {
                HashMap<String, Object> exposeParams = new HashMap<>();
                exposeParams.put("expose_element", "family");
                StatTracker.getInstance().recordExpose("expose_group_list", exposeParams);
            }
        }
    }

    /**
     * Saved view state holding the device list and map type; the fields are read in the same order
     * writeToParcel writes them.
     */
    public static class SavedState extends BaseSavedState {

        public ArrayList<FDevice> devices;

        public int mapType;

        public SavedState(Parcel in) {
            super(in);
            // Read in the order written: the typed device list, then the map type int.
            devices = in.createTypedArrayList(FDevice.CREATOR);
            mapType = in.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Lets the platform rebuild the saved state from a parcel through the Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The superclass writes its part first, matching super(in) in the reading constructor.
            super.writeToParcel(out, flags);
            out.writeTypedList(devices);
            out.writeInt(mapType);
        }
    }
}
