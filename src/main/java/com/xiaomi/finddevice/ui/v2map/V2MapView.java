/*
 * Shows a Baidu texture map with the user's position, the device, share and tag marker layers, a
 * track-history overlay and an accuracy circle, and changes the location interval to match how far
 * the user moves. The constructor wires up the SDK, views, map, style and listeners. The host then
 * calls setMapViewListener, calls resume and pause with its own lifecycle, and calls destroy once
 * at the end. Location fixes flow from the location client into location, myLocationData and the
 * accuracy circle, and compass readings reuse that data to turn the location arrow. Touches and
 * camera animations raise the map frame rate, and a delayed runnable later drops it back to 30.
 */
package com.xiaomi.finddevice.ui.v2map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapLayer;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.map.GLTextureView;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationInfo;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationListener;
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.ui.map.MapConfig;
import com.xiaomi.finddevice.v2.SpStorage;

import accuracy.AccuracyCircleLayer;
import app.drawing.SpringPresets;
import map.marker2.BitmapCallback;
import map.marker2.DeviceMarkerBitmaps;
import map.marker2.MarkerBitmaps;
import bottomsheet.CustomBottomSheetAdapter;
import app.bluetooth.BlurUtils;
import app.bluetooth.ReconnectingServiceClient;
import app.marker2.DeviceMarkerManager;
import app.marker2.HistoryMarkerManager;
import app.marker2.MarkerManager2;
import app.marker2.TagMarkerManager;
import app.marker2.UserMarkerManager;
import app.proxy.Logger;
import map.marker.ExtendedMarker;
import map.marker.MarkerGroup;
import map.marker.SimpleMarker;
import net.dalvebex.ConnectivityHelper;
import marker.overlay.MarkerItem;
import map.ShareItem;
import app.stat.StatTracker;
import app.map.marker.CopyStyleFileTask;
import app.map.marker2.DeviceMarkerUtils;
import app.map.marker2.ShareMarkerUtils;
import util.ScreenUtils;
import viewutil.ShadowHelper;
import viewutil.SpringConfigs;
import viewutil.ViewSpringHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Map view that hosts a Baidu TextureMapView and overlays the device, share and tag marker layers,
 * the history overlay, the accuracy circle, a compass and map buttons. Construction runs SDK init,
 * inflation, map setup, style loading, listener binding and receiver registration in that fixed
 * order, so destroy must be called to undo the registrations.
 */
public class V2MapView extends RelativeLayout implements MapConfig, MapResumeListener {

    private final String tag = "V2MapView";

    /**
     * Posts the delayed interval switches from onLocationChanged. pause and destroy clear every
     * message on it, so nothing that must survive those calls should be posted here.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single worker thread builds the enlarged marker bitmaps for showMarkerInfo, so requests
     * run one at a time and in order. destroy stops it with shutdownNow.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * This context inflates the layout and also registers and unregisters the connectivity
     * receiver, so both receiver calls use the same object.
     */
    private Context context;

    private TextureMapView mapView;

    private ImageView compass;

    private ImageView locationButton;

    private ImageView layerButton;

    private TextView compassText;

    private FrameLayout compassContainer;

    private ImageView compassContainerShadow;

    private LinearLayout mapButtonContainer;

    private ImageView mapButtonContainerShadow;

    /**
     * Public handle to the map. initMap sets it and destroy sets it back to null.
     */
    public BaiduMap baiduMap;

    public V2MapView(Context context) {
        super(context);
        init(context);
    }

    public V2MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public V2MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public V2MapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The order matters. The SDK is initialized before the layout holding the TextureMapView is
     * inflated, initMap needs mapView from inflation, and bindListeners needs both baiduMap from
     * initMap and the button views.
     */
    private void init(Context context) {
        this.context = context;
        initSdk();
        inflateViews();
        initMap();
        loadCustomStyle();
        bindListeners();
        registerScreenReceiver();
    }

    @Override
    public void onMapResume() {
        // MapEventManager calls this, because bindListeners registers the view with it. The null
        // check covers calls that arrive after destroy has cleared mapView.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Picks the night style when the configuration's night bit is set and the light style
     * otherwise. A copy already in the app files directory is used directly; a CopyStyleFileTask
     * is started only when that copy is missing.
     */
    private void loadCustomStyle() {
        boolean isDarkMode = (getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        String customMapName = !isDarkMode ? "custom_map_light.sty" : "custom_map_night.sty";
        String localPath = !isDarkMode
                ? getContext().getFilesDir().getAbsolutePath() + "/" + "custom_map_light.sty"
                : (getContext().getFilesDir().getAbsolutePath() + "/" + "custom_map_night.sty");
        File file = new File(localPath);
        if (file.exists()) {
            mapView.setMapCustomStylePath(localPath);
            // The custom style is enabled only for map type 1, the default when nothing is saved,
            // because switchToSatelliteLayer disables it for satellite maps.
            int mapType = SpStorage.getInt(getContext(), "sp_key_map_type", 1);
            if (mapType == 1) {
                mapView.setMapCustomStyleEnable(true);
            }
            return;
        }
        customStyleLoader = new CopyStyleFileTask(getContext(), customMapName, new CopyStyleFileTask.ResultCallback() {

            @Override
            public void onResult(String path) {
                // An empty path is how the task reports failure. The style then stays unset and
                // only a log line records it.
                if (!TextUtils.isEmpty(path)) {
                    mapView.setMapCustomStylePath(path);
                    int mapType = SpStorage.getInt(getContext(), "sp_key_map_type", 1);
                    if (mapType == 1) {
                        mapView.setMapCustomStyleEnable(true);
                    }
                } else {
                    Logger.info(tag, "load custom map failed");
                }
            }
        });
        // The task is kept in a field so destroy can cancel it and clear its callback
        // before the view is torn down.
        customStyleLoader.execute();
    }

    private CopyStyleFileTask customStyleLoader;

    private void bindListeners() {
        MapEventManager.getInstance().registerListener(this);
        baiduMap.setOnMarkerClickListener(markerClickListener);
        // Recenters on the last known fix, so a tap before the first fix does nothing.
        locationButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToCurrentLocation();
                StatTracker.getInstance().recordClick("click_location_btn", null);
            }
        });
        compass.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps overlook, target and zoom from the current status and only sets the
                // rotation back to 0, so the map turns to face north in place.
                MapStatus oldMapStatus = baiduMap.getMapStatus();
                MapStatus.Builder builder = new MapStatus.Builder().overlook(oldMapStatus.overlook)
                        .target(oldMapStatus.target).zoom(oldMapStatus.zoom).targetScreen(targetScreenPoint).rotate(0);
                refreshMapNow();
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });
        layerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener chooses the new type from the current one, and the switch itself
                // comes back through switchToNormalLayer or switchToSatelliteLayer.
                mapViewListener.switchMapType(baiduMap.getMapType());
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                // Remembered so the finish callback can tell whether this gesture changed the
                // rotation.
                lastMapStatus = status;
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (lastMapStatus != null && status != null) {
                    // A rotation that differs between the start and the finish of a change is
                    // recorded as a rotate click on the map.
                    if (lastMapStatus.rotate != status.rotate) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("click_element", "rotate");
                        StatTracker.getInstance().recordClick("click_map", data);
                    }
                }
                if (historyLocationMode) {
                    Logger.debug(tag, "inHistoryLocationMode, onMapStatusChangeFinish return.");
                    return;
                }
                // The value from getScaleDistance replaces maxMarkerCount, and the layer is
                // regrouped only when the value changed. A true result from updateMarkers makes
                // the listener reselect the tab for locationMode.
                int distance = MapConfig.getScaleDistance(baiduMap);
                if (distance != maxMarkerCount) {
                    maxMarkerCount = distance;
                    if (currentLayer.updateMarkers(distance)) {
                        mapViewListener.selectTab(locationMode);
                    }
                }
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                final float rotate = status.rotate;
                // Within one degree of north the compass is hidden: rotate 0.5 or 359.5 gives
                // GONE, while rotate 90 gives VISIBLE.
                int visibility = rotate < 1 || rotate > 359 ? View.GONE : View.VISIBLE;
                String compassDirectionText;
                // Each 90-degree sector around a cardinal point picks that point's label: rotate
                // 30 or 320 gives north, 100 gives east, 200 gives south and 280 gives west.
                if (rotate < 45 || rotate >= 315) {
                    compassDirectionText = getContext().getString(FindDeviceResources.StringRes.map_compass_north);
                } else if (rotate < 135) {
                    compassDirectionText = getContext().getString(FindDeviceResources.StringRes.map_compass_east);
                } else if (rotate < 225) {
                    compassDirectionText = getContext().getString(FindDeviceResources.StringRes.map_compass_south);
                } else {
                    compassDirectionText = getContext().getString(FindDeviceResources.StringRes.map_compass_west);
                }
                compassContainer.setVisibility(visibility);
                compassContainerShadow.setVisibility(visibility);
                // The icon turns opposite to the map, so at rotate 90 it is drawn at -90 and its
                // needle keeps pointing north.
                compass.setRotation(-status.rotate);
                compassText.setText(compassDirectionText);
                // zoomLevel holds the previous zoom, so these checks react only when 19.3 is
                // crossed. Going from 19.5 to 19 sets the radius to 0, and going from 18 to 19.5
                // sets it to accuracyRadius. Staying on one side leaves the circle as it is.
                if (status.zoom < 19.3F) {
                    if (accuracyCircle != null && zoomLevel >= 19.3F) {
                        deviceMarkerLayer.setRadius(0);
                    }
                } else {
                    // 大于19.3的时候，才去操作精度圈
                    if (location == null) {
                        // This return also skips the zoomLevel update at the end, so zoomLevel
                        // keeps its older value until a fix exists.
                        Logger.info("location is null, return");
                        return;
                    }
                    // The circle is created lazily with a 10 m radius the first time the zoom is
                    // at least 19.3 while a fix exists. All later radius and centre changes go
                    // through the AccuracyCircleLayer wrapped around it.
                    if (accuracyCircle == null) {
                        accuracyCircle = drawAccuracyCircle(location);
                        deviceMarkerLayer = new AccuracyCircleLayer(accuracyCircle, baiduMap);
                    }
                    if (accuracyRadius != 0) {
                        // 由小到大，缩放大于19.3，则显示精度圈
                        if (zoomLevel <= 19.3F) {
                            deviceMarkerLayer.setRadius(accuracyRadius);
                        }
                    }
                }
                zoomLevel = status.zoom;
            }
        });

        HistoryLocationBusiness.ShowDeviceHistoryListener showDeviceHistoryListener = new HistoryLocationBusiness.ShowDeviceHistoryListener() {
            @Override
            public void onShow(FDevice device, List<HistoryLocationInfo> listInfo) {
                // This matches showTrackHistory: the device markers are hidden and forced visible
                // in cache, and the mode flag stops regrouping until exitTrackMode or
                // showDeviceMarker clears it.
                historyLocationMode = true;
                deviceLayer.setForceVisible(true);
                deviceLayer.hideMarkers();
                deviceLayer.restoreCache();
                historyOverlay.drawDeviceHistory(device, listInfo);
            }
        };
        HistoryLocationBusiness.getInstance().setShowDeviceHistoryListener(showDeviceHistoryListener);
    }

    /**
     * Radius in whole metres taken from the last fix's accuracy. It is 0 until a fix arrives, and
     * while it is 0 zooming in does not set the circle radius.
     */
    private int accuracyRadius;

    /**
     * Last fix in the map's coordinate system, converted from common coordinates when needed. It
     * is null until the first fix.
     */
    private LatLng location;

    /**
     * Last data handed to the map's location layer. It stays null until the first fix, which keeps
     * onCompassChanged from doing anything before then.
     */
    private MyLocationData myLocationData;

    private Circle accuracyCircle;

    /**
     * Last accepted compass angle in whole degrees, reused as the direction when a new fix is
     * built.
     */
    private int heading;

    /**
     * Zoom seen by the previous onMapStatusChange call. It starts at 0, so the first change at
     * 19.3 or above counts as zooming in.
     */
    private float zoomLevel;

    /**
     * Wraps accuracyCircle and stays null until that circle is first drawn, which is why its
     * callers check it first.
     */
    private AccuracyCircleLayer deviceMarkerLayer;

    private SensorManager sensorManager;

    /**
     * One listener instance serves every resume: pause detaches it from this view and
     * registerSensor attaches it again.
     */
    private CompassSensorListener sensorListener = new CompassSensorListener(this);

    /**
     * Holds the view in a field that detach clears, so events arriving after unregistering are
     * ignored instead of reaching a paused or destroyed view.
     */
    public static class CompassSensorListener implements SensorEventListener {

        private V2MapView mapView;

        public CompassSensorListener(V2MapView mapView) {
            this.mapView = mapView;
        }

        public boolean isDetached() {
            return mapView == null;
        }

        public void detach() {
            this.mapView = null;
        }

        public void attach(V2MapView view) {
            this.mapView = view;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mapView == null) {
                return;
            }
            Sensor triggerSensor = event.sensor;
            // Only orientation events are forwarded. For that sensor, values[0] is the azimuth in
            // degrees.
            if (triggerSensor.getType() == Sensor.TYPE_ORIENTATION) {
                mapView.onCompassChanged(event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Counts consecutive fixes in the moving state that land closer than 10 m to the previous fix.
     * Five in a row switch to the static state.
     */
    private int staticCount = 0;

    // 0: 移动状态, 1: 静止状态
    private int locationState = 1;

    /**
     * Restores the saved map type. When a previous fix was saved as strings, it also places the
     * camera on that fix at zoom 17, before any fix of this session arrives.
     */
    private void initMap() {
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        baiduMap = mapView.getMap();
        // Starts at the low frame rate; dispatchTouchEvent and refreshMapNow raise it.
        setMapFpsHigh(false);
        int type = SpStorage.getInt(getContext(), "sp_key_map_type", 1);
        baiduMap.setMapType(type);
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        // Camera targets sit at the horizontal centre, one third of the way down the display: a
        // 1080 by 2400 display gives (540, 800). The point comes from display metrics, not from
        // this view's size.
        targetScreenPoint = new Point(width / 2, height / 3);
        String lat = SpStorage.getString(getContext(), "sp_key_lat");
        String lng = SpStorage.getString(getContext(), "sp_key_lng");
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            MapStatus.Builder builder = new MapStatus.Builder().zoom(17).overlook(1)
                    .target(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                    .targetScreen(targetScreenPoint);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        baiduMap.setMyLocationEnabled(true);
        baiduMap.switchLayerOrder(MapLayer.MAP_LAYER_LOCATION, MapLayer.MAP_LAYER_OVERLAY);
        // All three managers start with the same mode. currentLayer is the device layer only for
        // mode 1, and any other starting mode uses the share layer.
        deviceLayer = new DeviceMarkerManager(getContext(), baiduMap, locationMode);
        shareLayer = new UserMarkerManager(getContext(), baiduMap, locationMode);
        historyLayer = new TagMarkerManager(getContext(), baiduMap, locationMode);
        currentLayer = locationMode == 1 ? deviceLayer : shareLayer;
        historyOverlay = new HistoryMarkerManager(getContext(), baiduMap);
        // createMarkerBitmap draws these at fixed pixel sizes: 35 by 35 for the dot and 112 by 148
        // for the arrow.
        BitmapDescriptor marker = BitmapDescriptorFactory
                .fromBitmap(createMarkerBitmap(FindDeviceResources.Drawable2.marker_blue, 35, 35));
        BitmapDescriptor markerArrow = BitmapDescriptorFactory.fromBitmap(
                createMarkerBitmap(FindDeviceResources.Drawable2.my_location_arrow, 112, 148));
        final MyLocationConfiguration config = new MyLocationConfiguration.Builder(
                MyLocationConfiguration.LocationMode.NORMAL, true).setArrow(markerArrow).setCustomMarker(marker)
                .setAnimation(true).setMarkerRotation(false).build();
        // The location configuration is applied only after the map reports that it has loaded.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                baiduMap.setMyLocationConfiguration(config);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down raises the frame rate for the gesture, and up or cancel schedules the drop back one
        // second later. A new down before then cancels that drop, because setMapFpsHigh removes
        // the pending runnable first.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setMapFpsHigh(true);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                scheduleFpsReset();
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }
        // The event is always passed on, so the map still receives every gesture.
        return super.dispatchTouchEvent(ev);
    }

    private void initSdk() {
        // Privacy consent is given before initialize, and both calls use the application context
        // rather than the view's context.
        SDKInitializer.setAgreePrivacy(getContext().getApplicationContext(), true);
        SDKInitializer.initialize(getContext().getApplicationContext());
    }

    private void inflateViews() {
        // Inflated with attach set to true, so the layout's views become children of this
        // RelativeLayout and findViewById can reach them at once.
        LayoutInflater.from(context).inflate(FindDeviceResources.Layout.view_map_v2, this, true);
        mapView = findViewById(FindDeviceResources.Id.map);
        mapButtonContainer = findViewById(FindDeviceResources.Id.map_btn_container);
        mapButtonContainerShadow = findViewById(FindDeviceResources.Id.map_btn_container_shadow);
        locationButton = findViewById(FindDeviceResources.Id.btn_location);
        layerButton = findViewById(FindDeviceResources.Id.btn_layer);
        compass = findViewById(FindDeviceResources.Id.compass);
        compassContainer = findViewById(FindDeviceResources.Id.compass_container);
        compassContainerShadow = findViewById(FindDeviceResources.Id.compass_container_shadow);
        compassText = findViewById(FindDeviceResources.Id.compass_text);
        notFoundMarker = findViewById(FindDeviceResources.Id.not_found_marker);
        maskView = findViewById(FindDeviceResources.Id.map_mask_view);
        // Runs last because it styles the containers and shadows looked up above.
        applyButtonStyles();
    }

    /**
     * Tab codes: 1 for devices, 2 for share members, 3 for mine and 0 for things, as set by the
     * layer switch methods.
     */
    private int locationMode = 1;

    private DeviceMarkerManager deviceLayer;

    private UserMarkerManager shareLayer;

    private TagMarkerManager historyLayer;

    private HistoryMarkerManager historyOverlay;

    /**
     * The layer used by marker clicks, by regrouping on scale changes, and by selectMarker and
     * showMarkerInfo.
     */
    public MarkerManager2<?> currentLayer;

    /**
     * Receives location updates, tab reselection, map type requests and marker selections. It is
     * used without a null check, so it must be set before a fix or a click arrives, and destroy
     * sets it to null.
     */
    private MarkerSelectionHandler mapViewListener;

    private Point targetScreenPoint;

    /**
     * zIndex -100 places the circle below overlays with a higher z. Its first radius of 10 m is
     * later replaced through AccuracyCircleLayer.
     */
    private Circle drawAccuracyCircle(LatLng location) {
        int strokeWidth = ScreenUtils.dpToPx(getContext(), 1.3f);
        double radius = 10;
        CircleOptions options = new CircleOptions().center(location).zIndex(-100).radius((int) radius)
                .fillColor(MapConfig.CIRCLE_COLOR).stroke(new Stroke(strokeWidth, Color.WHITE));
        return (Circle) baiduMap.addOverlay(options);
    }

    /**
     * A null fix, or one at exactly 0 latitude and 0 longitude, is ignored, so the camera never
     * jumps to that point.
     */
    private void moveToCurrentLocation() {
        LatLng current = location;
        if (current == null) {
            return;
        }
        if (current.longitude == 0 && current.latitude == 0) {
            return;
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(17);
        builder.target(current);
        builder.overlook(1);
        builder.targetScreen(targetScreenPoint);
        // Raises the frame rate for the animation and schedules the drop for one second later.
        refreshMapNow();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Starts at 100. After the first finished camera change it holds the last result of
     * MapConfig.getScaleDistance, which the update methods hand to the layers.
     */
    private int maxMarkerCount = 100;

    /**
     * Synchronized on this view, like the two methods below, so list updates from different
     * threads do not interleave. Each one passes its list and the current maxMarkerCount to its
     * layer.
     */
    public synchronized void updateDevices(List<FDevice> devices) {
        deviceLayer.setDeviceList(devices, maxMarkerCount);
    }

    public synchronized void updateShareMembers(List<ShareInfo> shares) {
        shareLayer.setShareList(shares, maxMarkerCount);
    }

    public synchronized void updateFamilyDevices(List<FDevice> familyDevices) {
        historyLayer.setDeviceList(familyDevices, maxMarkerCount);
    }

    /**
     * Clears the drawn track, lets regrouping run again, shows the device markers and releases the
     * cache restored when track mode began.
     */
    public void exitTrackMode() {
        historyOverlay.clearHistory();
        historyLocationMode = false;
        deviceLayer.setForceVisible(false);
        deviceLayer.showMarkers();
        deviceLayer.releaseCache();
    }

    /**
     * The device, share and history switches first restore the controls hidden by showMarkerInfo.
     * showMineLayer does not restore them and also leaves currentLayer unchanged.
     */
    public void showDeviceLayer(boolean shouldUpdateUi) {
        if (controlsHidden) {
            // This runs before currentLayer changes, so the markers it shows again belong to the
            // layer that was current when the controls were hidden.
            restoreControls();
        }
        // Each manager receives the new code, then the device layer becomes current and the camera
        // recenters on the user.
        locationMode = 1;
        deviceLayer.selectTab(1);
        shareLayer.selectTab(locationMode);
        historyLayer.selectTab(locationMode);
        currentLayer = deviceLayer;
        moveToCurrentLocation();
    }

    /**
     * Same steps as showDeviceLayer, using code 2 and making the share layer current.
     */
    public void switchToShareLayer(boolean shouldUpdateUi) {
        if (controlsHidden) {
            restoreControls();
        }
        locationMode = 2;
        deviceLayer.selectTab(2);
        shareLayer.selectTab(locationMode);
        historyLayer.selectTab(locationMode);
        currentLayer = shareLayer;
        moveToCurrentLocation();
    }

    /**
     * Only the tab code changes before the camera recenters on the user.
     */
    public void showMineLayer() {
        locationMode = 3;
        deviceLayer.selectTab(3);
        shareLayer.selectTab(locationMode);
        historyLayer.selectTab(locationMode);
        moveToCurrentLocation();
    }

    /**
     * Code 0 makes the tag layer, which is held in historyLayer, the current layer.
     */
    public void showThingLayer() {
        if (controlsHidden) {
            restoreControls();
        }
        locationMode = 0;
        deviceLayer.selectTab(0);
        shareLayer.selectTab(locationMode);
        historyLayer.selectTab(locationMode);
        currentLayer = historyLayer;
        moveToCurrentLocation();
    }

    public void switchToNormalLayer() {
        // The custom style is turned on even when the type is already normal, and the type is
        // saved only when it actually changes.
        mapView.setMapCustomStyleEnable(true);
        if (baiduMap.getMapType() != BaiduMap.MAP_TYPE_NORMAL) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
            SpStorage.saveInt(getContext(), "sp_key_map_type", BaiduMap.MAP_TYPE_NORMAL);
        }
    }

    public void switchToSatelliteLayer() {
        // Satellite imagery is shown without the custom style. The saved type also makes
        // loadCustomStyle leave the style off the next time the view is constructed.
        mapView.setMapCustomStyleEnable(false);
        if (baiduMap.getMapType() != BaiduMap.MAP_TYPE_SATELLITE) {
            baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
            SpStorage.saveInt(getContext(), "sp_key_map_type", BaiduMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * Stretches the drawable to exactly width by height pixels in a new ARGB_8888 bitmap, whatever
     * its own size.
     */
    private Bitmap createMarkerBitmap(int drawableId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private long lastSensorTime;

    /**
     * Two filters skip an event: less than 100 ms since the last accepted event, or a change of
     * less than 5 degrees. With heading 90, an angle of 93 is ignored and 96 is accepted. The time
     * stamp moves only when an event is accepted.
     */
    private void onCompassChanged(SensorEvent event) {
        if (myLocationData == null) {
            return;
        }
        double angle = event.values[0];
        if (SystemClock.elapsedRealtime() - lastSensorTime < 100) {
            return;
        }
        if (Math.abs(heading - angle) < 5) {
            return;
        }
        lastSensorTime = SystemClock.elapsedRealtime();
        heading = (int) angle;
        // Position and accuracy come from the last fix, so only the direction changes.
        myLocationData = new MyLocationData.Builder().longitude(location.longitude)
                .latitude(location.latitude)
                .direction(heading)
                .accuracy(myLocationData.accuracy)
                .build();
        baiduMap.setMyLocationData(myLocationData);
    }

    private FindDeviceLocationClient locationClient;

    /**
     * Synchronized on this view. The client is fetched lazily once and reused, and any exception
     * from it is logged instead of thrown.
     */
    private synchronized void startLocation(long interval) {
        Logger.debug("startLocation, interval: " + interval);
        try {
            if (locationClient == null) {
                FindDeviceLocationClient client = LocationBusiness.getInstance().getLocationClient(getContext());
                locationClient = client;
            }
            // Callers pass 3000 while moving and 20000 while static.
            locationClient.setLocationInterval(interval, true);
            locationClient.registerListenerAndStartLocation(locationListener);
        } catch (Exception e) {
            Logger.info("location client init failed", e);
        }
    }

    private FindDeviceLocationListener locationListener = new FindDeviceLocationListener() {
        @Override
        public void onLocationError(String msg) {
            // A failed fix is reported to the statistics helper only when a client exists.
            super.onLocationError(msg);
            if (locationClient != null) {
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(), null, "地图定位", false, msg, null);
            }
        }

        @Override
        public void onReceiveLocation(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            // Cached results still update the map, but they are not reported as new locate
            // results.
            if (locationClient != null && !locationResult.isFromCache()) {
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(), locationResult, "地图定位", true, "", null);
            }
            mapViewListener.onLocationUpdated(locationResult);
            LatLng localLocation = new LatLng(locationResult.lat, locationResult.lng);
            // Results marked "baidu" are used as they are; any other coordinate type is converted
            // from common coordinates into the map's system.
            boolean isBaiduCoordinate = locationResult.coordinate.equals("baidu");
            if (!isBaiduCoordinate) {
                localLocation = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                        .coord(localLocation).convert();
            }
            // The first fix this view receives moves the camera to it. Later fixes only update the
            // marker data.
            if (location == null) {
                location = localLocation;
                moveToCurrentLocation();
            }
            // The distance is computed before location is replaced. On the first fix both points
            // are the same, so the distance is 0.
            onLocationChanged(localLocation);
            // Accuracy is truncated to whole metres, so 12.8 becomes 12.
            accuracyRadius = (int) locationResult.accuracy;
            myLocationData = new MyLocationData.Builder().direction(heading)
                    .accuracy((float) locationResult.accuracy)
                    .longitude(localLocation.longitude).latitude(localLocation.latitude).build();
            baiduMap.setMyLocationData(myLocationData);
            if (deviceMarkerLayer != null) {
                deviceMarkerLayer.setCenter(location);
            }
            // 如果此时，大于19.3，则需要设置一下
            if (baiduMap.getMapStatus().zoom >= 19.3F && deviceMarkerLayer != null) {
                deviceMarkerLayer.setRadius(accuracyRadius);
            }
            // Saved as strings so initMap can restore the camera here the next time the view is
            // constructed.
            SpStorage.saveString(getContext(), "sp_key_lat", String.valueOf(location.latitude));
            SpStorage.saveString(getContext(), "sp_key_lng", String.valueOf(location.longitude));
        }
    };

    /**
     * 0 means the map's own rate has not been read yet. After that it holds the high rate, which
     * is at least 60.
     */
    private int currentFps = 0;

    private static final int PREFERRED_IDLE_FPS = 60;

    private static final int FIXED_SCREEN_FPS = 30;

    /**
     * The pending drop is cancelled first, so an older schedule cannot undo a new raise. The high
     * rate is read once from the texture view and raised to at least 60: a view reporting 40 gives
     * 60, one reporting 120 keeps 120. Passing false always sets 30.
     */
    private void setMapFpsHigh(boolean enable) {
        ReconnectingServiceClient.getHandler().removeCallbacks(resetFpsRunnable);
        if (baiduMap == null) {
            return;
        }
        GLTextureView glTextureView = baiduMap.getMapTextureView();
        if (glTextureView == null) {
            return;
        }
        if (currentFps == 0) {
            currentFps = glTextureView.getFPS();
            if (currentFps < PREFERRED_IDLE_FPS) {
                currentFps = PREFERRED_IDLE_FPS;
            }
        }
        glTextureView.setFPS(enable ? currentFps : FIXED_SCREEN_FPS);
        Logger.verbose(tag, "#setMapFpsHigh: fps=" + glTextureView.getFPS());
    }

    /**
     * scheduleFpsReset posts this runnable. Every setMapFpsHigh call removes it, and so does
     * destroy.
     */
    private Runnable resetFpsRunnable = new Runnable() {
        @Override
        public void run() {
            setMapFpsHigh(false);
        }
    };

    /**
     * Posts to the handler from ReconnectingServiceClient, so destroy removes it from there rather
     * than from mainHandler.
     */
    private void scheduleFpsReset() {
        ReconnectingServiceClient.getHandler().postDelayed(resetFpsRunnable, 1000L);
    }

    /**
     * Status at the start of the last camera change, compared with the status at the finish to
     * detect rotation.
     */
    private MapStatus lastMapStatus;

    /**
     * Without blur support the containers keep their layout look. With it, both containers get the
     * same shadow, selector background, blur value 8 and spring press effect. The window attach
     * listener calls this again.
     */
    private void applyButtonStyles() {
        // 仅在支持背景模糊时设置阴影、模糊和按压效果
        if (BlurUtils.isBackgroundBlurSupported()) {
            ShadowHelper.applyShadow(
                    mapButtonContainerShadow, getResources().getColor(FindDeviceResources.Color2.map_view_button_shadow_color), 0,
                    4, 20
            );
            mapButtonContainer.setBackground(
                    getContext().getDrawable(FindDeviceResources.Drawable2.map_btn_selector_background));
            BlurUtils.applyBackgroundBlur(
                    getContext(), mapButtonContainer, 8f, FindDeviceResources.ColorList.map_btn_shadow_selector_colors
            );
            float[] buttonSpringValues = SpringPresets.standardParams;
            ViewSpringHelper.apply(
                    mapButtonContainer, new SpringConfigs.SpringConfig(buttonSpringValues)
            );

            ShadowHelper.applyShadow(
                    compassContainerShadow, getResources().getColor(FindDeviceResources.Color2.map_view_button_shadow_color), 0,
                    4, 20
            );
            compassContainer.setBackground(
                    getContext().getDrawable(FindDeviceResources.Drawable2.map_compass_container_selector_background));
            BlurUtils.applyBackgroundBlur(
                    getContext(), compassContainer, 8f, FindDeviceResources.ColorList.map_btn_shadow_selector_colors
            );
            ViewSpringHelper.apply(
                    compassContainer, new SpringConfigs.SpringConfig(buttonSpringValues)
            );
        }
    }

    /**
     * Listens only for connectivity changes. It is registered on context in the constructor and
     * removed in destroy.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(statusReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        if (statusReceiver != null) {
            context.unregisterReceiver(statusReceiver);
        }
    }

    /**
     * True while a track is drawn. Finished camera changes then skip regrouping, so the cached
     * device markers stay as they are.
     */
    private boolean historyLocationMode;

    private ConnectivityReceiver statusReceiver = new ConnectivityReceiver();

    /**
     * An inner class, so it can reach this view's baiduMap. Only a connected state triggers work;
     * a disconnect is ignored.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityHelper helper = ConnectivityHelper.getInstance(context);
            boolean isConnected = helper.isConnected();
            if (isConnected) {
                refreshMapStatus();
            }
        }

        private void refreshMapStatus() {
            if (baiduMap != null) {
                // Sets the map to its own current status. Once destroy has cleared baiduMap, this
                // does nothing.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(baiduMap.getMapStatus()));
            }
        }
    }

    /**
     * A marker in the current layer is flown to, and when its id sits inside a group marker the
     * member is taken out of the group first. An id the layer has no marker for is shown as the
     * enlarged overlay instead.
     */
    public void selectMarker(String deviceId) {
        boolean inCurrentLayer = currentLayer.containsMarker(deviceId);
        if (inCurrentLayer) {
            MarkerItem marker = currentLayer.findMarker(deviceId);
            if (marker instanceof MarkerGroup) {
                MarkerGroup group = (MarkerGroup) marker;
                marker = group.getMarker(deviceId);
            }
            // When the lookup gives null, the camera does not move.
            if (marker != null) {
                animateToMarker(marker);
            }
        } else {
            showMarkerInfo(deviceId);
        }
    }

    /**
     * Zoom 17.3 is a little closer than the 17 used by moveToCurrentLocation, with the same tilt
     * and screen point.
     */
    private void animateToMarker(MarkerItem marker) {
        MapStatus.Builder builder = new MapStatus.Builder()
                .overlook(1f)
                .zoom(17.3f)
                .targetScreen(targetScreenPoint).target(marker.getPosition());
        refreshMapNow();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Unlike animateToMarker this checks baiduMap, so after destroy it moves nothing.
     */
    public void animateToLocation(LatLng position) {
        MapStatus.Builder builder = new MapStatus.Builder()
                .overlook(1f)
                .zoom(17.3f)
                .targetScreen(targetScreenPoint).target(position);
        refreshMapNow();
        if (baiduMap != null) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Called before each camera animation so the animation runs at the high rate for about one
     * second.
     */
    private void refreshMapNow() {
        setMapFpsHigh(true);
        scheduleFpsReset();
    }

    private View maskView;

    private ImageView notFoundMarker;

    /**
     * An item found only through findDevice is shown as a large marker image over a blurred or
     * plain mask. Gestures, buttons and the compass stay hidden until restoreControls.
     */
    private void showMarkerInfo(String deviceId) {
        // Markers are hidden before the lookup, and a failed lookup shows them again.
        currentLayer.hideMarkers();
        Object item = currentLayer.findDevice(deviceId);
        if (item == null) {
            currentLayer.showMarkers();
            Logger.info(tag, "map view not already, return");
            return;
        }
        BitmapCallback callback = new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                notFoundMarker.setVisibility(View.VISIBLE);
                notFoundMarker.setImageBitmap(bitmap);
            }
        };
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Device items get the large circle marker. Every other item is cast to ShareInfo,
                // so findDevice has to return one of these two types.
                if (item instanceof DeviceWithComponent) {
                    SimpleMarker simpleMarker = new SimpleMarker(
                            DeviceMarkerUtils.createDeviceMarkerData(getContext(), (DeviceWithComponent) item));
                    DeviceMarkerBitmaps.loadLargeCircleMarker(getContext(), simpleMarker, callback);
                } else {
                    ShareInfo shareInfo = (ShareInfo) item;
                    ShareItem marker = (ShareItem) ShareMarkerUtils.toShareMarker(shareInfo);
                    ExtendedMarker extendedMarker = new ExtendedMarker(marker);
                    MarkerBitmaps.createMarkerAsync(getContext(), extendedMarker, callback);
                }
            }
        });
        // These steps run at once on the calling thread and do not wait for the bitmap.
        maskView.setVisibility(View.VISIBLE);
        if (BlurUtils.isBackgroundBlurSupported()) {
            maskView.setBackgroundColor(Color.TRANSPARENT);
            BlurUtils.applyBackgroundBlur(
                    getContext(), maskView, 50f, FindDeviceResources.ColorList.map_mask_background_blend_colors);
        }
        // Gestures are turned off so the map cannot move under the mask.
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        mapButtonContainer.setVisibility(View.GONE);
        mapButtonContainerShadow.setVisibility(View.GONE);
        compassContainer.setVisibility(View.GONE);
        compassContainerShadow.setVisibility(View.GONE);
        controlsHidden = true;
    }

    /**
     * showMarkerInfo sets this and restoreControls clears it. The tab switch methods check it.
     */
    private boolean controlsHidden;

    /**
     * Reverses each step of showMarkerInfo and shows the current layer's markers that it hid.
     */
    private void restoreControls() {
        notFoundMarker.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        if (BlurUtils.isBackgroundBlurSupported()) {
            BlurUtils.clearBackgroundBlendColor(maskView);
        }
        baiduMap.getUiSettings().setAllGesturesEnabled(true);
        mapButtonContainer.setVisibility(View.VISIBLE);
        mapButtonContainerShadow.setVisibility(View.VISIBLE);
        compassContainer.setVisibility(View.VISIBLE);
        compassContainerShadow.setVisibility(View.VISIBLE);
        currentLayer.showMarkers();
        controlsHidden = false;
    }

    /**
     * A two-state switch for the location interval. In the static state, a jump of 40 m or more
     * posts a 3000 interval after 3 s and changes to moving. In the moving state, five fixes in a
     * row under 10 m each post a 20000 interval after 10 s and change to static. The state changes
     * at once, while the interval change waits for its delay.
     */
    private void onLocationChanged(LatLng location) {
        double distance = DistanceUtil.getDistance(this.location, location);
        this.location = location;
        switch (locationState) {
            case 0:
                Logger.debug(tag, "current state is moving, distance is " + distance
                        + ", static count is " + staticCount);
                if (distance < 10) {
                    staticCount++;
                    // Example: steps of 5, 3, 8, 2 and 4 m bring the count to 5 here, while a 12 m
                    // step anywhere in between would have reset it to 0.
                    if (staticCount >= 5) {
                        // Posted on mainHandler so that pause and destroy can cancel it
                        // with removeCallbacksAndMessages.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info(tag, "start low frequency location");
                                startLocation(20000);
                            }
                        }, 10000);
                        locationState = 1;
                    }
                } else {
                    staticCount = 0;
                }
                break;
            case 1:
                Logger.debug(tag, "current state is static, distance is " + distance);
                if (distance >= 40) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(tag, "start high frequency location");
                            startLocation(3000);
                        }
                    }, 3000);
                    locationState = 0;
                    staticCount = 0;
                }
                break;
        }
    }

    /**
     * Ends track mode the same way exitTrackMode does, then flies to the selected device marker if
     * there is one.
     */
    public void showDeviceMarker(FDevice selectedDevice) {
        historyOverlay.clearHistory();
        historyLocationMode = false;
        deviceLayer.setForceVisible(false);
        deviceLayer.showMarkers();
        deviceLayer.releaseCache();
        MarkerItem selected = deviceLayer.getSelectedMarker();
        if (selected != null) {
            animateToMarker(selected);
        }
    }

    /**
     * mapView.onPause is skipped while MapEventManager allows resume, so the map is left running
     * in that case.
     */
    public void pause() {
        // Pending interval switches are dropped, and resume picks the interval again from
        // locationState.
        mainHandler.removeCallbacksAndMessages(null);
        if (locationClient != null) {
            locationClient.unRegisterListener(locationListener);
        }
        getViewTreeObserver().removeOnWindowAttachListener(windowAttachListener);
        unregisterSensor();
        if (!MapEventManager.getInstance().isResumeEnabled()) {
            Logger.debug(tag, "dialog activity not has focus, pause map");
            mapView.onPause();
        }
    }

    private void registerSensor() {
        // An earlier registration is removed first, so repeated calls to resume do not
        // register the listener twice.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
        // pause and destroy detach the listener, so it is attached again before it is registered.
        if (sensorListener.isDetached()) {
            sensorListener.attach(this);
        }
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        @SuppressWarnings("deprecation")
        Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        int interval = SensorManager.SENSOR_DELAY_UI;
        sensorManager.registerListener(sensorListener, orientationSensor, interval);
    }

    /**
     * Detaching as well as unregistering makes late sensor events stop at the listener.
     */
    private void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }
        sensorListener.detach();
    }

    /**
     * Between resume and pause, button styles are applied again each time the view is attached to
     * a window.
     */
    private ViewTreeObserver.OnWindowAttachListener windowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
        @Override
        public void onWindowAttached() {
            applyButtonStyles();
        }

        @Override
        public void onWindowDetached() {
        }
    };

    /**
     * The interval follows the last locationState: 3000 if moving, and 20000 if static, which is
     * also the starting state.
     */
    public void resume() {
        if (locationState == 0) {
            Logger.info(tag, "start high frequency location");
            startLocation(3000);
        } else {
            Logger.info(tag, "start low frequency location");
            startLocation(20000);
        }
        registerSensor();
        // Paired with the removal in pause.
        getViewTreeObserver().addOnWindowAttachListener(windowAttachListener);
        mapView.onResume();
        // Starts at the low rate until the next touch or animation.
        setMapFpsHigh(false);
    }

    /**
     * Undoes every registration made by the constructor and by resume, then releases the layers
     * and the map. Afterwards deviceLayer, baiduMap, mapView and mapViewListener are null, so no
     * other public method should be called on this view.
     */
    public void destroy() {
        ReconnectingServiceClient.getHandler().removeCallbacks(resetFpsRunnable);
        MapEventManager.getInstance().unregisterListener(this);
        unregisterSensor();
        mainHandler.removeCallbacksAndMessages(null);
        HistoryLocationBusiness.getInstance().setShowDeviceHistoryListener(null);
        unregisterScreenReceiver();
        if (customStyleLoader != null) {
            // Cancelling and clearing the callback together stop a late copy result from touching
            // the destroyed mapView.
            customStyleLoader.cancel(true);
            customStyleLoader.clearCallback();
        }
        if (baiduMap != null) {
            baiduMap.removeMarkerClickListener(markerClickListener);
            baiduMap.setOnMapClickListener(null);
            baiduMap.setOnMapGestureListener(null);
            baiduMap.setOnMapLoadedCallback(null);
            baiduMap.setOnMapStatusChangeListener(null);
            // Removes every overlay, including the accuracy circle, before the managers release
            // their own state.
            baiduMap.clear();
        }
        if (deviceLayer != null) {
            deviceLayer.release();
            deviceLayer = null;
        }
        if (historyLayer != null) {
            historyLayer.release();
            historyLayer = null;
        }
        if (shareLayer != null) {
            shareLayer.release();
            shareLayer = null;
        }
        if (historyOverlay != null) {
            historyOverlay.destroy();
            historyOverlay = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        // Tries to interrupt a marker bitmap build that is still running on the worker.
        executor.shutdownNow();
        mapViewListener = null;
        baiduMap = null;
    }

    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            Bundle extraInfo = marker.getExtraInfo();
            // History markers carry marker_type "history_marker" in their extras, and the history
            // overlay handles them entirely.
            if (extraInfo != null && "history_marker".equals(extraInfo.getString("marker_type"))) {
                historyOverlay.onHistoryMarkerClick(marker);
                return true;
            }
            final MarkerItem target = currentLayer.findMarkerByOverlay(marker);
            MarkerItem selected = currentLayer.getSelectedMarker();
            // Tapping a group selects all its devices without animation. Tapping a single marker
            // flies to it unless it is already selected, in which case the camera returns to the
            // user. Both cases then let the layer update its own selection and return false.
            if (target instanceof MarkerGroup) {
                MarkerGroup group = (MarkerGroup) target;
                List devices = currentLayer.getGroupDevices(group);
                mapViewListener.selectMarkers(false, devices, true);
                currentLayer.onMarkerClick(marker);
            }
            else {
                Object deviceOrShare = currentLayer.findDevice(target.getName());
                // Example: with marker "A" selected, tapping "A" again recenters on the user,
                // while tapping "B" animates to B.
                boolean animate = selected == null || !selected.getName().equals(target.getName());
                if (animate) {
                    animateToMarker(target);
                } else {
                    moveToCurrentLocation();
                }
                // The found device or share object is passed as a one-element list, and animate
                // tells the listener whether the camera moved to the marker.
                mapViewListener.selectMarkers(animate, Collections.singletonList(deviceOrShare), true);
                currentLayer.onMarkerClick(marker);
            }
            return false;
        }
    };

    /**
     * Enters track mode with a track list and its url, reaching the same state as the history
     * listener set in bindListeners.
     */
    public void showTrackHistory(List<HistoryLocationInfo> historyLocationInfoList, String historyUrl) {
        historyLocationMode = true;
        deviceLayer.setForceVisible(true);
        deviceLayer.hideMarkers();
        deviceLayer.restoreCache();
        historyOverlay.drawHistoryWithUrl(historyLocationInfoList, historyUrl);
    }

    /**
     * On wide screens only the logo moves, to the bottom right. Otherwise the top padding is
     * states minus 27 dp and the right padding is 16 dp. With states at 600 px and 3 px per dp,
     * that gives 519 px at the top and 48 px at the right, and the logo moves to the top right.
     */
    public void setBottomOffset(int states) {
        if (mapView == null) {
            Logger.debug(tag, "setBottomOffset, mapView is null");
            return;
        }
        if (CustomBottomSheetAdapter.isWideScreen(getContext())) {
            mapView.setLogoPosition(LogoPosition.logoPostionRightBottom);
        } else {
            int margin = 27;
            margin = ScreenUtils.dpToPx(getContext(), margin);
            int marginRight = 16;
            marginRight = ScreenUtils.dpToPx(getContext(), marginRight);
            baiduMap.setViewPadding(0, states - margin, marginRight, 0);
            mapView.setLogoPosition(LogoPosition.logoPostionRightTop);
        }
    }

    /**
     * Must be set before location fixes, map type requests or marker clicks arrive, because those
     * handlers call it without a null check.
     */
    public void setMapViewListener(MarkerSelectionHandler mapViewListener) {
        this.mapViewListener = mapViewListener;
    }

    /**
     * Carries only the map type across recreation. The parcel constructor must read the fields in
     * the same order that writeToParcel writes them.
     */
    public static class SavedState extends BaseSavedState {
        public int mapType;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            mapType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mapType);
        }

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
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        Logger.debug(tag, "onSaveInstanceState");
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        // Only the map type is saved; the camera and the layer state are not stored here.
        state.mapType = baiduMap.getMapType();
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Logger.debug(tag, "onRestoreInstanceState");
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saveState = (SavedState) state;
        super.onRestoreInstanceState(saveState.getSuperState());

        // Only the normal type restores normal. Every other saved value, including satellite,
        // restores satellite.
        if (saveState.mapType == BaiduMap.MAP_TYPE_NORMAL) {
            switchToNormalLayer();
        } else {
            switchToSatelliteLayer();
        }
    }
}
