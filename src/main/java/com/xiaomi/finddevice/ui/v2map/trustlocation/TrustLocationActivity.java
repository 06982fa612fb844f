/*
 * Lets the user pick a trusted location on a Baidu map with an accuracy radius, then returns it to
 * the caller or forwards it to the left-behind notification settings screen. onCreate initializes
 * the SDK, views, map, geocoder and listeners, and each onResume starts periodic location updates;
 * the first fix after the map loads draws the accuracy circle and centers the camera on it. Each
 * time the camera settles, the circle moves to the screen center and a reverse geocode fills the
 * title and address, unless a search result was just picked. The confirm dialog's choice (this
 * device or all) builds the result intent from the map center and finishes. The flags
 * locationApplied, fromSearchSelection and reverseGeocodePending are shared across these callbacks
 * so that one camera move causes at most one geocode request.
 */
package com.xiaomi.finddevice.ui.v2map.trustlocation;

import android.app.ComponentCaller;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.bluetooth.BlurUtils;
import app.map.marker.CopyStyleFileTask;
import app.proxy.Logger;

import network.NetworkUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiFilter;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationClient;
import com.xiaomi.finddevice.coreserver.business.location.FindDeviceLocationListener;
import com.xiaomi.finddevice.coreserver.business.location.LocationBusiness;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.location.LocationStatHelper;
import com.xiaomi.finddevice.ui.StatBaseActivity;
import com.xiaomi.finddevice.ui.lostnotify.LeftBehindNotificationSettingActivity;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.BleListener;
import common.CloudResponse;
import common.GuestCallback;
import util.ScreenUtils;
import viewutil.ShadowHelper;
import viewutil.SpringConfigs;
import viewutil.ViewSpringHelper;

import common.AddressItem;
import app.drawing.SpringPresets;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ContentViewHelper;
import miuix.appcompat.internal.app.widget.SearchActionModeView;
import miuix.recyclerview.widget.RecyclerView;
import miuix.view.SearchActionMode;

import widget.ViewInsetHelper;

public class TrustLocationActivity extends StatBaseActivity {
    /**
     * These values serve two roles: they are the ids of the extra buttons that createConfirmDialog
     * passes to the click listener as `which`, and they are the EXTRA_TYPE value written into the
     * forwarded or returned intents.
     */
    public static final int WHICH_ALL = 0;
    public static final int WHICH_THIS = 1;
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_COORDINATE = "coordinate";
    public static final String EXTRA_TYPE = "type";
    /**
     * Passed to setLocationInterval in startLocating, so fixes arrive about every 20 seconds while
     * the activity is resumed.
     */
    public static final long LOCATION_INTERVAL_MS = 20 * 1000L;
    /**
     * EXTRA_LAT, EXTRA_LNG and EXTRA_COORDINATE are read by handleLocationIntent and written by
     * buildResultIntent, so the same keys work both for input and for output.
     */
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";
    public static final String EXTRA_ACCURACY = "accuracy";
    public static final String EXTRA_DEVICE_TYPE = "device_type";
    public BaiduMap baiduMap;
    public FindDeviceLocationClient locationClient;
    public TextureMapView mapView;
    public AlertDialog confirmDialog;
    /**
     * Latest device fix, always in Baidu coordinates because the location listener converts any
     * other kind. It is the origin for formatDistance, the center for POI searches and the target
     * of the locate button.
     */
    public LatLng currentLatLng;
    /**
     * Radius of the accuracy circle in meters. moveCamera derives its zoom from it, so the default
     * 250 gives zoom 17.3.
     */
    public int accuracyMeters = 250;
    public Circle accuracyCircle;
    public RelativeLayout container;
    public TextView locationTitle;
    public TextView locationSubText;
    public TrustLocationAccuracySelector accuracySelector;
    public ImageView locationButton;
    public Button confirmButton;
    /**
     * Set only in onMapLoaded. Fixes that arrive earlier are stored in currentLatLng, and
     * onMapLoaded draws the stored fix instead.
     */
    public boolean mapLoaded;
    public View maskView;
    public TextView errorText;
    public Button reloadButton;
    public ImageView locationTitleLoading;
    public ImageView locationSubTitleLoading;
    public GeoCoder geoCoder;
    public SearchActionModeView searchPanel;
    public View searchInputView;
    /**
     * True once the camera has been placed on an initial position, either from the intent or from
     * a device fix. Later fixes then leave the camera where the user dragged it.
     */
    public boolean locationApplied;
    public CopyStyleFileTask mapStyleTask;
    public AddressAdapter searchAdapter;
    public RecyclerView searchResultList;
    /**
     * Set when a search result is picked. The next onMapStatusChangeFinish skips the reverse
     * geocode, because the title already came from the result, enables confirm and then clears the
     * flag.
     */
    public boolean fromSearchSelection;
    /**
     * Set by moveCamera when it has already requested a reverse geocode, so the resulting
     * status-change finish does not send a second request.
     */
    public boolean reverseGeocodePending;
    public View networkErrorView;
    public ActionMode actionMode;
    public PoiSearch poiSearch;
    /**
     * Overwritten by every successful reverse geocode and used as the city for POI searches. It
     * stays null until the first geocode succeeds.
     */
    public String city;
    /**
     * Read from EXTRA_DEVICE_TYPE in onCreate. createConfirmDialog uses it only to choose the
     * label of the "this" button.
     */
    public String deviceType;

    /**
     * The title is fixed, and the bar is kept at expand state 0 and made non-resizable.
     */
    private void initActionBar() {
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(FindDeviceResources.StringRes.add_trust_location));
            actionBar.setExpandState(0);
            actionBar.setResizable(false);
        }
    }

    /**
     * Must run after setContentView, because every view except networkErrorView is looked up in
     * the inflated layout. networkErrorView is inflated detached; the search text watcher adds it
     * to the content view only while offline.
     */
    private void initViews() {
        container = findViewById(FindDeviceResources.Id.container);
        searchInputView = findViewById(FindDeviceResources.Id.search_input_view);
        confirmButton = findViewById(FindDeviceResources.Id.button);
        maskView = findViewById(FindDeviceResources.Id.mask_view);
        locationTitle = findViewById(FindDeviceResources.Id.location_title);
        locationSubText = findViewById(FindDeviceResources.Id.location_sub_text);
        accuracySelector = findViewById(FindDeviceResources.Id.accuracy_selector);
        mapView = findViewById(FindDeviceResources.Id.baidu_map);
        locationButton = findViewById(FindDeviceResources.Id.location_button);
        errorText = findViewById(FindDeviceResources.Id.error_text);
        networkErrorView = getLayoutInflater().inflate(FindDeviceResources.Layout.trust_location_search_network_error, null);
        locationTitleLoading = findViewById(FindDeviceResources.Id.location_title_loading);
        locationSubTitleLoading = findViewById(FindDeviceResources.Id.location_sub_title_loading);
        reloadButton = findViewById(FindDeviceResources.Id.button_reload);

        // The title and sub text stay hidden behind loading placeholders until the first reverse
        // geocode result or search pick.
        showLoadingState();

        // Confirm stays disabled until an address has been resolved for the current map center.
        confirmButton.setEnabled(false);
        TextView input = findViewById(android.R.id.input);
        input.setHint(FindDeviceResources.StringRes.trust_location_search_hint);
        // The shadow, blurred background and spring touch effect are applied only when background
        // blur is supported; otherwise the button keeps its layout styling.
        if (BlurUtils.isBackgroundBlurSupported()) {
            ImageView locationButtonShadow = findViewById(FindDeviceResources.Id.location_button_shadow);
            ShadowHelper.applyShadow(locationButtonShadow, Color.BLACK, 0, 10, 20);
            locationButton.setBackground(getDrawable(FindDeviceResources.Drawable2.trust_location_selector_background));
            BlurUtils.applyBackgroundBlur(this, locationButton, 8.0f, FindDeviceResources.ColorList.trust_location_selector_colors);
            ViewSpringHelper.apply(locationButton, new SpringConfigs.SpringConfig(SpringPresets.standardParams));
        }

        ViewInsetHelper.applyInsets(container, confirmButton);
    }

    /**
     * Shows the loading placeholders in place of the title and sub text. showLocationResult and
     * showLocationError undo this.
     */
    public final void showLoadingState() {
        locationTitleLoading.setVisibility(View.VISIBLE);
        locationSubTitleLoading.setVisibility(View.VISIBLE);
        locationSubText.setVisibility(View.GONE);
        locationTitle.setVisibility(View.GONE);
    }

    /**
     * All three conditions must hold. The only caller is initMapPadding, which uses the result to
     * decide whether to show the mask.
     */
    public final boolean canLocate() {
        return CloudResponse.isEnabled(this) && BleListener.getLevel() >= 2 && CloudResponse.getLevel() >= 3;
    }

    /**
     * Called on every onResume. The client is created once and then reused, and the listener is
     * registered again each time because onPause unregisters it. Any exception is logged and
     * swallowed, which leaves the screen without device fixes.
     */
    public final void startLocating() {
        Logger.d("start location");
        try {
            if (locationClient == null) {
                locationClient = LocationBusiness.getInstance().getLocationClient(this);
            }
            locationClient.setLocationInterval(LOCATION_INTERVAL_MS, false);
            locationClient.registerListenerAndStartLocation(locationListener);
        } catch (Exception e) {
            Logger.e("init location client failed " + e);
        }
    }

    public final FindDeviceLocationListener locationListener = new FindDeviceLocationListener() {
        @Override
        public void onLocationError(String errorMsg) {
            super.onLocationError(errorMsg);
            // The failure is tracked only when a client exists to report its locate type.
            if (locationClient != null) {
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(), null, "信任位置定位", false, errorMsg, null);
            }
        }

        @Override
        public void onReceiveLocation(LocationResult location) {
            if (location == null) {
                return;
            }
            // Cached fixes are not tracked, but they still update currentLatLng below.
            if (locationClient != null && !location.isFromCache()) {
                LocationStatHelper.trackLocationResult(locationClient.getLocateType(), location, "信任位置定位", true, "", null);
            }
            Logger.d("received Location: " + location);
            LatLng baiduLatLng = new LatLng(location.lat, location.lng);
            // Any coordinate value other than exactly "baidu" is treated as COMMON and converted,
            // so currentLatLng is always in the map's coordinate system.
            if (!location.coordinate.equals("baidu")) {
                currentLatLng = new CoordinateConverter()
                        .from(CoordinateConverter.CoordType.COMMON)
                        .coord(baiduLatLng)
                        .convert();
                Logger.d("convert: " + currentLatLng);
            } else {
                currentLatLng = baiduLatLng;
            }

            Logger.d("has Location result: " + locationApplied + " map loaded: " + mapLoaded);
            // Only the first fix after the map loads moves the camera. Later fixes only refresh
            // currentLatLng, which the locate button uses.
            if (!locationApplied && mapLoaded) {
                drawAccuracyCircle(currentLatLng);
                moveCamera(currentLatLng, true);
                locationApplied = true;
            }
        }
    };

    /**
     * Adds a new circle overlay on each call and keeps only the last one in accuracyCircle. The
     * radius comes from accuracyMeters, with a 1.2 dp white stroke. applyNewIntent removes the
     * previous circle before handleLocationIntent draws another.
     */
    public final void drawAccuracyCircle(LatLng latLng) {
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        circleOptions.radius(accuracyMeters);
        circleOptions.fillColor(getColor(FindDeviceResources.Color2.trust_location_accuracy_fill_color));
        circleOptions.stroke(new com.baidu.mapapi.map.Stroke(ScreenUtils.dpToPx(this, 1.2f), Color.WHITE));
        accuracyCircle = (Circle) baiduMap.addOverlay(circleOptions);
    }

    /**
     * Applies only when canLocate holds. The effect parameters are set inside post() so that they
     * run after layout, when maskView.getHeight() is known. One radius is 40 dp and another is 80%
     * of the mask height, so a mask 500 px tall gives 400.
     */
    public final void initMapPadding() {
        if (canLocate()) {
            maskView.setVisibility(View.VISIBLE);
            maskView.post(new Runnable() {
                @Override
                public void run() {
                    GuestCallback.setEffectMode(maskView, 1);
                    GuestCallback.setEffectLevel(maskView, 1);

                    final float corners = ScreenUtils.dpToPx(getApplicationContext(), 40);
                    float radii[] = {
                            0, 0,
                            corners, 0,
                            maskView.getHeight() * 0.8f, 0,
                    };
                    GuestCallback.setEffectParams(maskView, radii);
                }
            });
        }
    }

    public final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A null sequence leaves searchString null, which TextUtils.isEmpty treats like empty
            // text.
            String searchString = null;
            if (s != null) {
                searchString = s.toString();
            }

            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            // The error view is removed first on every change, so at most one copy is attached and
            // it goes away as soon as the network returns.
            contentView.removeView(networkErrorView);
            if (!NetworkUtils.isNetworkAvailable(Application.getCurrent())) {
                contentView.addView(networkErrorView, new ViewGroup.LayoutParams(-1, -1));
            } else if (!TextUtils.isEmpty(searchString)) {
                searchResultList.setVisibility(View.VISIBLE);
                // Searches around currentLatLng without limiting to the city, asks for 20 results
                // per page and sorts by distance. Results arrive in the listener set up in
                // initSearch.
                PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption()
                        .city(city)
                        .keyword(searchString)
                        .cityLimit(false)
                        .scope(2)
                        .setCenter(currentLatLng)
                        .pageCapacity(20)
                        .poiFilter(new PoiFilter.Builder().sortName(PoiFilter.SortName.LifeSortName.DISTANCE).build());
                poiSearch.searchInCity(poiCitySearchOption);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * A new callback is created each time the search input is tapped. It wires the search UI to
     * searchTextWatcher and to the lazily built result list.
     */
    public class SearchActionCallback implements SearchActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so that picking a search result can finish the action mode.
            actionMode = mode;
            SearchActionMode actionModeImpl = (SearchActionMode) mode;
            actionModeImpl.getSearchInput().setHint(getString(FindDeviceResources.StringRes.trust_location_search_hint));
            actionModeImpl.setAnchorView(searchInputView);
            // The first search session builds the result list and, through initSearch, the adapter
            // and POI search.
            actionModeImpl.setResultView(getOrCreateSearchList());
            // The watcher is attached here and detached in onDestroyActionMode, so typing only
            // triggers searches while search mode is open.
            actionModeImpl.getSearchInput().addTextChangedListener(searchTextWatcher);

            searchPanel = findViewById(uikit.R.id.search_panel);
            searchPanel.setBackgroundColor(getColor(FindDeviceResources.Color2.trust_location_search_background));

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        /**
         * Clears the results, hides the list and removes the error view, so the next session
         * starts empty and the map is visible again.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            SearchActionMode actionModeImpl = (SearchActionMode) mode;
            actionModeImpl.getSearchInput().removeTextChangedListener(searchTextWatcher);

            searchPanel.setBackgroundColor(getColor(uikit.R.color.miuix_appcompat_transparent));

            searchAdapter.clearItems();
            searchResultList.setVisibility(View.GONE);
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            contentView.removeView(networkErrorView);
        }
    }

    /**
     * Builds a full-size RecyclerView and adds it to the content view only once. initSearch runs
     * only on that first creation, so searchAdapter and poiSearch exist from then on.
     */
    public final View getOrCreateSearchList() {
        if (searchResultList == null) {
            searchResultList = new RecyclerView(this);
            searchResultList.setSpringEnabled(false);
            searchResultList.setLayoutManager(new LinearLayoutManager(this));
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            contentView.addView(searchResultList, new ViewGroup.LayoutParams(-1, -1));

            initSearch();
        }
        return searchResultList;
    }

    /**
     * Does nothing until both the map view and the map exist. It animates the camera so that
     * latLng sits at the view center, with rotation reset to 0.
     */
    public final void moveCamera(LatLng latLng, boolean reverseGeoCoder) {
        // Zoom level matching the selected accuracy radius
        int distence = accuracyMeters;
        float zoom;
        // For example, 100 m gives 18.5, 250 m gives 17.3 and any other radius gives 16.2, so a
        // wider circle is shown from further out.
        if (distence == 100) {
            zoom = 18.5f;
        } else if (distence == 250) {
            zoom = 17.3f;
        } else {
            zoom = 16.2f;
        }

        if (mapView != null && baiduMap != null) {
            int centerX = mapView.getWidth() / 2;
            int centerY = mapView.getHeight() / 2;
            Point center = new Point(centerX, centerY);

            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(zoom)
                    .target(latLng)
                    .rotate(0)
                    .targetScreen(center);
            MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
            baiduMap.animateMapStatus(statusUpdate);

            // Requests the address directly and marks it pending, so the status-change finish
            // caused by this animation does not repeat the request.
            if (reverseGeoCoder) {
                reverseGeocodePending = true;
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            }
        }
    }

    /**
     * Returns the map position under the view's center pixel, which is the point the user is
     * choosing. It returns null while the map or its projection is unavailable, and
     * buildResultIntent then returns an empty intent.
     */
    public final LatLng getMapCenter() {
        if (mapView == null || baiduMap == null) {
            return null;
        }
        int halfWidth = mapView.getWidth() / 2;
        int halfHeight = mapView.getHeight() / 2;
        Point screenCenter = new Point(halfWidth, halfHeight);
        if (baiduMap.getProjection() == null) {
            return null;
        }
        LatLng targetLocation = baiduMap.getProjection().fromScreenLocation(screenCenter);
        Logger.d("getCenterLatLng: " + targetLocation);
        return targetLocation;
    }

    /**
     * Measures the distance in meters from currentLatLng, the latest device fix, to the given
     * point.
     */
    public final String formatDistance(LatLng tragetLatLng) {
        double distance = DistanceUtil.getDistance(currentLatLng, tragetLatLng);
        String descriptionText;
        // Under 1000 m, integer meters serve as both the plural quantity and the number shown, so
        // 845.7 m shows as 845.
        if (distance < 1000) {
            descriptionText = getResources().getQuantityString(FindDeviceResources.Plurals.find_device_detail_distance_range_m, (int) distance, (int) distance);
        } else {
            // At 1000 m or more, the text shows kilometers with one decimal, formatted in the
            // default locale, while the plural quantity is the rounded whole number: 2349 m gives
            // "2.3" with quantity 2.
            descriptionText = getResources().getQuantityString(FindDeviceResources.Plurals.find_device_detail_distance_range_km, (int) Math.round(distance / 1000.0d), String.format("%.1f", new Object[]{Double.valueOf(distance / 1000.0d)}));
        }
        return descriptionText;
    }

    /**
     * Places the map on a location passed in the intent and asks at once whether to trust it. It
     * runs from onMapLoaded with the launch intent and from applyNewIntent.
     */
    public final void handleLocationIntent(Intent sourceIntent) {
        LatLng mapLatLng = new LatLng(sourceIntent.getDoubleExtra(EXTRA_LAT, 0), sourceIntent.getDoubleExtra(EXTRA_LNG, 0));

        // A latitude or longitude of exactly 0 counts as absent, so the intent is ignored and the
        // device fix is used instead.
        if (mapLatLng.latitude != 0 && mapLatLng.longitude != 0) {
            String coordinate = sourceIntent.getStringExtra(EXTRA_COORDINATE);
            if (coordinate == null) {
                // Coordinates without a coordinate system are rejected with an exception.
                throw new IllegalArgumentException("has LatLng, coordinate not be null!");
            }

            // Set before the camera moves, so the device fix handled in onMapLoaded and later
            // fixes do not move the camera away.
            locationApplied = true;
            if (!coordinate.equalsIgnoreCase("baidu")) {
                mapLatLng = new CoordinateConverter()
                        .from(CoordinateConverter.CoordType.COMMON)
                        .coord(mapLatLng)
                        .convert();
            }
            drawAccuracyCircle(mapLatLng);
            moveCamera(mapLatLng, true);

            // Dismisses any earlier dialog so that only one is showing.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }

            String name = sourceIntent.getStringExtra("name");
            confirmDialog = createConfirmDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Either choice copies every extra from the source intent, adds EXTRA_TYPE,
                    // starts the settings screen and finishes. The cancel button's id -1 matches
                    // neither branch.
                    if (which == WHICH_ALL) {
                        Intent intent = new Intent();
                        intent.putExtras(sourceIntent);
                        intent.putExtra(EXTRA_TYPE, WHICH_ALL);
                        LeftBehindNotificationSettingActivity.start(confirmDialog.getContext(), intent);
                        finish();
                    } else if (which == WHICH_THIS) {
                        Intent intent = new Intent();
                        intent.putExtras(sourceIntent);
                        intent.putExtra(EXTRA_TYPE, WHICH_THIS);
                        LeftBehindNotificationSettingActivity.start(confirmDialog.getContext(), intent);
                        finish();
                    }
                }
            }, name);
            confirmDialog.show();
        }
    }

    /**
     * Builds a three-button dialog: "this", "all" and cancel. The first two pass WHICH_THIS and
     * WHICH_ALL to the listener, and cancel has no listener. The message is formatted with
     * address, and the "this" label changes when deviceType equals "mi_tag", ignoring case.
     */
    public final AlertDialog createConfirmDialog(DialogInterface.OnClickListener listener, String address) {
        int string = "mi_tag".equalsIgnoreCase(deviceType) ?
                FindDeviceResources.StringRes.trust_location_dialog_button_this : FindDeviceResources.StringRes.trust_location_dialog_button_this_device;

        String format = String.format(getString(FindDeviceResources.StringRes.trust_location_dialog_message), address);
        return new AlertDialog
                .Builder(this)
                .setTitle(getString(FindDeviceResources.StringRes.trust_location_dialog_title))
                .setMessage(format)
                .addExtraButton(getString(string), listener, WHICH_THIS)
                .addExtraButton(getString(FindDeviceResources.StringRes.trust_location_dialog_button_all), listener, WHICH_ALL)
                .addExtraButton(getString(FindDeviceResources.StringRes.trust_location_dialog_button_cancel), null, -1)
                .create();
    }

    /**
     * Must run after initViews and initMap, because it attaches listeners to baiduMap, geoCoder
     * and the views those methods set up.
     */
    public final void initListener() {
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mapLoaded = true;

                int viewWidth = mapView.getWidth();
                int viewHeight = mapView.getHeight();
                UiSettings uiSettings = baiduMap.getUiSettings();
                Point visualCenter = new Point(viewWidth / 2, viewHeight / 2);
                // Zoom gestures center on the view center, so pinching keeps the chosen point
                // under the circle.
                uiSettings.setPointGesturesCenter(visualCenter);

                // Runs before the check below. An intent location sets locationApplied, so a
                // device fix stored before loading is then not drawn.
                handleLocationIntent(getIntent());

                if (currentLatLng != null && !locationApplied) {
                    Logger.d("mapLoaded, moveToCamera");
                    drawAccuracyCircle(currentLatLng);
                    moveCamera(currentLatLng, true);
                    locationApplied = true;
                }
            }
        });

        searchInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActionMode(new SearchActionCallback());
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or zero fix is ignored, so the button does nothing before the first
                // usable fix.
                if (currentLatLng != null && currentLatLng.longitude != 0 && currentLatLng.latitude != 0) {
                    moveCamera(currentLatLng, true);
                }
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // While the map moves, the circle is hidden and confirm is disabled, because the
                // shown address no longer matches the center.
                if (accuracyCircle != null) {
                    accuracyCircle.setVisible(false);
                }
                confirmButton.setEnabled(false);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LatLng center = getMapCenter();
                // Without a circle there has been no initial position yet, so dragging early
                // neither geocodes nor enables confirm.
                if (center == null || accuracyCircle == null) {
                    return;
                }

                accuracyCircle.setCenter(center);
                accuracyCircle.setVisible(true);

                // The three cases: a user drag sets neither flag, so the new center is geocoded;
                // moveCamera(..., true) already asked, so this is skipped; a search pick already
                // set the title, so confirm is enabled instead. Both flags are then cleared for
                // the next move.
                if (!fromSearchSelection && !reverseGeocodePending) {
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));
                }

                if (fromSearchSelection) {
                    confirmButton.setEnabled(true);
                }

                fromSearchSelection = false;
                reverseGeocodePending = false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the launch intent carries this extra, either choice forwards the
                        // result to the settings screen; otherwise the result goes back to the
                        // caller as RESULT_OK.
                        Parcelable withComponent = getIntent().getParcelableExtra("key_device_with_component");

                        if (which == WHICH_ALL) {
                            Intent intent = buildResultIntent(true);
                            if (withComponent != null) {
                                intent.putExtra("key_device_with_component", withComponent);
                                LeftBehindNotificationSettingActivity.start(confirmDialog.getContext(), intent);
                            } else {
                                setResult(RESULT_OK, intent);
                            }
                        } else if (which == WHICH_THIS) {
                            Intent intent = buildResultIntent(false);
                            if (withComponent != null) {
                                intent.putExtra("key_device_with_component", withComponent);
                                LeftBehindNotificationSettingActivity.start(confirmDialog.getContext(), intent);
                            } else {
                                setResult(RESULT_OK, intent);
                            }
                        }
                        // Only the "this" and "all" buttons use this listener, so the activity
                        // finishes after either of them but not after cancel.
                        finish();
                    }
                };
                // The message uses the displayed title, which is the address that was resolved or
                // picked.
                confirmDialog = createConfirmDialog(listener, locationTitle.getText().toString());
                confirmDialog.show();
            }
        });

        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A success counts only when both the title and the address are non-empty;
                // otherwise it shows the address error without a reload button.
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    Logger.e("onGetReverseGeoCodeResult: " + reverseGeoCodeResult.getAddress());
                    Pair<String, String> reverseResult = parseReverseGeoCode(reverseGeoCodeResult);
                    if (TextUtils.isEmpty(reverseResult.first) || TextUtils.isEmpty(reverseResult.second)) {
                        showLocationError(getString(FindDeviceResources.StringRes.trust_location_can_not_find_address), false);
                    } else {
                        showLocationResult(reverseResult.first, reverseResult.second);
                        confirmButton.setEnabled(true);
                    }
                } else if (reverseGeoCodeResult != null) {
                    Logger.e("onGetReverseGeoCodeResult failed: " + reverseGeoCodeResult.error.name());
                    // Network errors, timeouts and PERMISSION_UNFINISHED show a network message
                    // with a reload button. Other errors show the address error, and a null result
                    // is only logged, leaving the UI unchanged.
                    if (reverseGeoCodeResult.error.equals(SearchResult.ERRORNO.NETWORK_ERROR) ||
                            reverseGeoCodeResult.error.equals(SearchResult.ERRORNO.NETWORK_TIME_OUT)
                            || reverseGeoCodeResult.error.equals(SearchResult.ERRORNO.PERMISSION_UNFINISHED)) {
                        showLocationError(getString(FindDeviceResources.StringRes.error_network), true);
                    } else {
                        showLocationError(getString(FindDeviceResources.StringRes.trust_location_can_not_find_address), false);
                    }
                } else {
                    Logger.e("onGetReverseGeoCodeResult failed: result is null");
                }
            }
        });

        accuracySelector.setAccuracySelectListener(new TrustLocationAccuracySelector.AccuracySelectListener() {
            @Override
            public void onAccuracySelected(int accuracyMeters) {
                // Selecting the current radius again does nothing.
                if (TrustLocationActivity.this.accuracyMeters == accuracyMeters) {
                    return;
                }

                // Before any circle exists, the selection is not stored. Otherwise the radius
                // changes and the camera re-zooms on the same center without a direct geocode, so
                // the status-change finish geocodes it; for example, 250 to 100 zooms from 17.3 to
                // 18.5.
                if (accuracyCircle != null) {
                    TrustLocationActivity.this.accuracyMeters = accuracyMeters;
                    accuracyCircle.setRadius(TrustLocationActivity.this.accuracyMeters);
                    moveCamera(getMapCenter(), false);
                }
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the reverse geocode for the point now under the center. The listener
                // above handles the result as usual.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(getMapCenter()));
            }
        });
    }

    /**
     * Shows the resolved title and sub text and hides the error, the reload button and the loading
     * placeholders. It does not change whether confirm is enabled; the callers do that.
     */
    public final void showLocationResult(String title, String subText) {
        reloadButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);

        locationTitle.setText(title);
        locationTitle.setVisibility(View.VISIBLE);
        locationSubText.setText(subText);
        locationSubText.setVisibility(View.VISIBLE);
        locationTitleLoading.setVisibility(View.GONE);
        locationSubTitleLoading.setVisibility(View.GONE);
    }

    /**
     * With needReload the reload button replaces confirm; without it, confirm stays visible but
     * disabled, so an unresolvable point cannot be saved.
     */
    public final void showLocationError(String errorMessage, boolean needReload) {
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
        locationSubText.setVisibility(View.GONE);
        locationTitle.setVisibility(View.GONE);
        locationTitleLoading.setVisibility(View.GONE);
        locationSubTitleLoading.setVisibility(View.GONE);

        if (needReload) {
            reloadButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * As a side effect it updates the city field used by later POI searches. It returns the title
     * as first and the address line as second.
     */
    public final Pair<String, String> parseReverseGeoCode(ReverseGeoCodeResult geoCodeResult) {
        city = geoCodeResult.getAddressDetail().city;
        List<PoiInfo> poiList = geoCodeResult.getPoiList();
        String address = null;
        ReverseGeoCodeResult.AddressComponent component = geoCodeResult.getAddressDetail();
        // The address is the city followed by the district when both are present; otherwise it is
        // the full formatted address.
        if (!TextUtils.isEmpty(component.city) && !TextUtils.isEmpty(component.district)) {
            address = component.city + component.district;
        } else {
            address = geoCodeResult.getAddress();
        }

        String titleText;
        // The title is the name of the first nearby POI. Without POIs it uses the first non-empty
        // of street (with street number), town, city, province and country, joined without a
        // space, so "X Road" and "12" give "X Road12". If all are empty the title is empty and the
        // caller shows the address error.
        if (poiList != null && !poiList.isEmpty()) {
            PoiInfo bestPoi = poiList.get(0);
            titleText = bestPoi.name;
        } else {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(component.street)) {
                builder.append(component.street);
                if (!TextUtils.isEmpty(component.streetNumber)) {
                    builder.append(component.streetNumber);
                }
            } else if (!TextUtils.isEmpty(component.town)) {
                builder.append(component.town);
            } else if (!TextUtils.isEmpty(component.city)) {
                builder.append(component.city);
            } else if (!TextUtils.isEmpty(component.province)) {
                builder.append(component.province);
            } else if(!TextUtils.isEmpty(component.countryName)){
                builder.append(component.countryName);
            }
            titleText = builder.toString();
        }

        return new Pair<>(titleText, address);
    }

    /**
     * Runs once, from getOrCreateSearchList, and creates the adapter and POI search that
     * searchTextWatcher and the action mode callbacks use.
     */
    public final void initSearch() {
        searchResultList.setBackgroundColor(getColor(FindDeviceResources.Color2.trust_location_search_background));
        searchAdapter = new AddressAdapter(new ArrayList<>());
        searchResultList.setAdapter(searchAdapter);
        searchAdapter.setListener(new AddressAdapter.AddressClickListener() {
            @Override
            public void onAddressClick(AddressItem address) {
                // Set first so that the camera move below neither geocodes the new center nor
                // replaces the picked title.
                fromSearchSelection = true;

                showLocationResult(address.getTitle(), address.getSubText());
                moveCamera(address.getLatLng(), false);

                // Finishing the action mode clears and hides the result list through
                // onDestroyActionMode.
                actionMode.finish();
            }
        });

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // The keyword is read from the search field when the results arrive, so it is
                    // the current text rather than the text that was searched.
                    String keyword = searchPanel.getSearchInput().getText().toString();
                    Logger.e("poi search success");
                    List<PoiInfo> allPoi = poiResult.getAllPoi();
                    List<AddressItem> addressList = new ArrayList<>();
                    AddressItem item;
                    String city;
                    for (PoiInfo poiInfo : allPoi) {
                        // POIs without a location are skipped, because they can be neither
                        // measured nor shown on the map.
                        if (poiInfo.location == null) {
                            continue;
                        }

                        // The local city value is the POI's city followed by its area, falling
                        // back to the address and then the name. This local variable does not
                        // change the city field.
                        if (!TextUtils.isEmpty(poiInfo.city) && !TextUtils.isEmpty(poiInfo.area)) {
                            city = poiInfo.city + poiInfo.area;
                        } else if (!TextUtils.isEmpty(poiInfo.address)) {
                            city = poiInfo.address;
                        } else {
                            city = poiInfo.name;
                        }

                        // The sub text falls back to the POI name when the address is empty, and
                        // the distance is measured from the device fix.
                        item = new AddressItem(poiInfo.name,
                                TextUtils.isEmpty(poiInfo.address) ? poiInfo.name : poiInfo.address,
                                formatDistance(poiInfo.location),
                                poiInfo.location,
                                city);
                        addressList.add(item);
                    }

                    // List.sort is stable, so titles that contain the keyword move to the front
                    // while each group keeps the distance order from the search.
                    addressList.sort((o1, o2) -> compareByKeyword(keyword, o1, o2));

                    searchAdapter.replaceItems(addressList);
                } else {
                    Logger.e("poi search failed");
                }
            }

            // The match is case-sensitive and on the title only. An item that contains the keyword
            // sorts before one that does not, and ties return 0.
            private int compareByKeyword(String keyword, AddressItem item1, AddressItem item2) {
                boolean containsKeyword1 = item1.getTitle().contains(keyword);
                boolean containsKeyword2 = item2.getTitle().contains(keyword);
                if (containsKeyword1 && !containsKeyword2) {
                    return -1;
                } else if (!containsKeyword1 && containsKeyword2) {
                    return 1;
                }

                return 0;
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
    }

    /**
     * Chooses the night or light style by the current uiMode. It uses the file in the app's files
     * directory if it exists; otherwise a CopyStyleFileTask produces it and the callback applies
     * the returned path, logging an empty path as a failure. The task is kept so that onDestroy
     * can cancel it and clear its callback.
     */
    public final void loadMapStyle() {
        int nightMode = getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        String filePath;
        boolean isNightMode = nightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        if (isNightMode) {
            filePath = getFilesDir().getAbsolutePath() + "/custom_map_night.sty";
        } else {
            filePath = getFilesDir().getAbsolutePath() + "/custom_map_light.sty";
        }

        File styleFile = new File(filePath);
        if (styleFile.exists()) {
            mapView.setMapCustomStylePath(filePath);
            mapView.setMapCustomStyleEnable(true);
        } else {
            mapStyleTask = new CopyStyleFileTask(this, isNightMode ? "custom_map_night.sty" : "custom_map_light.sty", new CopyStyleFileTask.ResultCallback() {
                @Override
                public void onResult(String filePath) {
                    if (!TextUtils.isEmpty(filePath)) {
                        mapView.setMapCustomStylePath(filePath);
                        mapView.setMapCustomStyleEnable(true);
                    } else {
                        Logger.e("load custom map failed");
                    }
                }
            });
            mapStyleTask.execute();
        }
    }

    /**
     * The saved state goes to the map view's own onCreate. The geocoder is created here, so it
     * exists before initListener attaches its listener.
     */
    public final void initMap(Bundle bundle) {
        mapView.onCreate(this, bundle);
        baiduMap = mapView.getMap();
        geoCoder = GeoCoder.newInstance();

        loadMapStyle();
    }

    /**
     * Runs before setContentView, so the privacy agreement is set and the SDK is initialized
     * before the layout's map view is created.
     */
    public final void initBaiduSdk() {
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(getApplicationContext());
    }

    /**
     * The order matters: SDK init, layout, views, map, mask, then listeners, because each step
     * uses what the earlier ones created. deviceType is read before any dialog can be built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaiduSdk();
        setContentView(FindDeviceResources.Layout.activity_trust_location);
        ContentViewHelper.onContentViewSet(this);

        deviceType = getIntent().getStringExtra(EXTRA_DEVICE_TYPE);
        initActionBar();
        initViews();
        initMap(savedInstanceState);
        initMapPadding();
        initListener();
    }

    @Override
    public void onDestroy() {
        // Cancels the style copy and clears its callback so it cannot touch the destroyed map
        // view. The POI search exists only if search was opened, hence its null check.
        super.onDestroy();
        if (mapStyleTask != null) {
            mapStyleTask.cancel(true);
            mapStyleTask.clearCallback();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        mapView.onDestroy();
        geoCoder.destroy();
    }

    /**
     * Stops delivering fixes while paused. onResume registers the listener again through
     * startLocating.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (locationClient != null) {
            locationClient.unRegisterListener(locationListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        startLocating();
    }

    /**
     * Removes the current circle before handleLocationIntent draws a new one for the new intent's
     * location.
     */
    public void applyNewIntent(@NonNull Intent intent, @NonNull ComponentCaller caller) {
        if (accuracyCircle != null && !accuracyCircle.isRemoved()) {
            accuracyCircle.remove();
        }
        handleLocationIntent(intent);
    }

    /**
     * Builds the result from the point under the map center, the displayed title and sub text, and
     * the current radius. The coordinate is always "baidu" because the center comes from the map's
     * own projection. A null center gives an intent with no extras.
     */
    public final Intent buildResultIntent(boolean returnAll) {
        LatLng targetLocation = getMapCenter();
        if (targetLocation == null) {
            return new Intent();
        }
        String name = locationTitle.getText().toString();
        String address = locationSubText.getText().toString();

        Intent intent = new Intent();
        intent.putExtra(EXTRA_TYPE, returnAll ? WHICH_ALL : WHICH_THIS);
        intent.putExtra(EXTRA_LAT, targetLocation.latitude);
        intent.putExtra(EXTRA_LNG, targetLocation.longitude);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_ACCURACY, accuracyMeters);
        intent.putExtra(EXTRA_COORDINATE, "baidu");

        return intent;
    }
}
