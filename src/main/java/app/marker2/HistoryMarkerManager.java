/*
 * Draws a device's location history on the map: one marker per history point, a textured polyline
 * through the points, and an accuracy circle around whichever marker the user taps. Coordinates
 * are converted from GPS into the map's system before use. The first point's marker and all
 * selection changes are posted to a private background HandlerThread, while the remaining point
 * markers and the polyline are added on the calling thread. clearHistory removes what was drawn,
 * and destroy stops the thread and releases the marker collection, after which the manager must
 * not draw again.
 */
package app.marker2;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationBusiness;
import com.xiaomi.finddevice.coreserver.business.historylocation.HistoryLocationInfo;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.map.marker2.DeviceMarkerUtils;
import map.BlankItem;
import map.UrlItem;
import map.marker.DefaultMarker;
import map.marker.LegacyMarker;
import map.marker.SimpleMarker;
import map.marker2.HistoryMarkerBitmaps;
import app.map.marker3.MarkerCollection;
import marker.overlay.MarkerItem;
import marker.overlay.MarkerState;

public class HistoryMarkerManager {
    public final Context context;
    public BaiduMap baiduMap;
    /**
     * Collection that holds history markers by index, tracks the selected one and draws the
     * accuracy circle.
     */
    public final MarkerCollection markerManager;
    /**
     * Last drawn route; it stays null until a list of two or more points has been drawn, and
     * clearHistory removes it from the map.
     */
    public Polyline polyline;

    public final HandlerThread handlerThread;
    public final Handler handler;

    public HistoryMarkerManager(Context context, BaiduMap baiduMap) {
        this.markerManager = new MarkerCollection(context, baiduMap);
        this.context = context;
        this.baiduMap = baiduMap;

        // Dedicated looper thread; tasks posted to handler run on it one at a time in posting
        // order.
        handlerThread = new HandlerThread("HistoryMarkerManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Static accessor that the posted Runnables use to reach the collection.
     */
    public static MarkerCollection getMarkerManager(HistoryMarkerManager manager) {
        return manager.markerManager;
    }

    // 绘制设备定位历史
    public void drawDeviceHistory(FDevice device, List<HistoryLocationInfo> locations) {
        // locations drives the loop and latLngs is indexed alongside it; conversion yields one
        // point per location in the same order.
        List<LatLng> latLngs = convertToBaiduLatLng(locations);

        for (int i = 0; i < locations.size(); i++) {
            // Index 0 becomes the device marker built from the device itself rather than from the
            // first history point. For example, with three locations one device marker is posted,
            // points 1 and 2 become plain markers at indices 1 and 2, and one polyline runs
            // through all three points.
            if (i == 0) {
                SimpleMarker deviceMarker = new SimpleMarker(DeviceMarkerUtils.createDeviceMarkerData(context, DeviceExtensionsKt.toDeviceWithComponent(device, "0")));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getMarkerManager(HistoryMarkerManager.this).addHistoryMarker(deviceMarker, 0);
                    }
                });
            }else {
                DefaultMarker defaultMarker = new DefaultMarker(createHistoryMarkerData(latLngs.get(i), locations.get(i)));
                markerManager.addHistoryMarker(defaultMarker, i);
            }
        }

        // An empty or single-point list gets markers only, since a line needs at least two points.
        if (latLngs.size() < 2) {
            return;
        }

        drawPolyline(latLngs);
    }

    public void drawHistoryWithUrl(List<HistoryLocationInfo> locations, String url) {
        List<LatLng> latLngs = convertToBaiduLatLng(locations);

        for (int i = 0; i < locations.size(); i++) {
            if (i == 0) {
                // A random id with ";0" appended gives the first marker a different id on each
                // call.
                String id = UUID.randomUUID().toString() + ";0";
                // Unlike drawDeviceHistory, the first marker here uses the first location's
                // converted point and accuracy, shown with the given url.
                LegacyMarker urlMarker = new LegacyMarker(new UrlItem(id, latLngs.get(i), locations.get(i).getAccuracy(), url));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getMarkerManager(HistoryMarkerManager.this).addHistoryMarker(urlMarker, 0);
                    }
                });
            } else{
                DefaultMarker defaultMarker = new DefaultMarker(createHistoryMarkerData(latLngs.get(i), locations.get(i)));
                markerManager.addHistoryMarker(defaultMarker, i);
            }
        }

        if (latLngs.size() < 2) {
            return;
        }

        drawPolyline(latLngs);
    }

    // 清除历史记录
    public void clearHistory() {
        if (polyline != null) {
            polyline.remove();
        }
        markerManager.clearMarkers();
        markerManager.removeCircle();
    }

    public final BlankItem createHistoryMarkerData(LatLng point, HistoryLocationInfo locationInfo) {
        // The id is the location's hashCode as text, so it follows whatever hashCode
        // HistoryLocationInfo defines.
        String id = String.valueOf(locationInfo.hashCode());
        return new BlankItem(id, point, locationInfo.getAccuracy());
    }

    public final List<LatLng> convertToBaiduLatLng(List<HistoryLocationInfo> locations) {
        List<LatLng> latLngs = new ArrayList<>();
        for (HistoryLocationInfo location : locations) {
            LatLng sourceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // CoordType.GPS marks the input as GPS coordinates; convert returns the point in the
            // map's own coordinate system, so the markers and the line sit correctly on the base
            // map.
            CoordinateConverter converter = new CoordinateConverter()
                    .from(CoordinateConverter.CoordType.GPS)
                    .coord(sourceLatLng);
            LatLng desLatLng = converter.convert();
            latLngs.add(desLatLng);
        }
        return latLngs;
    }

    public void onHistoryMarkerClick(Marker clickMarker) {
        MarkerItem selected = markerManager.getSelectedItem();
        MarkerItem clicked = markerManager.getItem(clickMarker);

        if(selected != null) {
            // Tapping the marker that is already selected changes nothing.
            if(clicked != null && selected.getName().equals(clicked.getName())) return;
            // On the handler thread the old selection is reset to NORMAL and redrawn before the
            // new one is set, in that order.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selected.setState(MarkerState.NORMAL);
                    getMarkerManager(HistoryMarkerManager.this).updateHistoryMarker(selected);
                }
            });
        }

        if(clicked != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    clicked.setState(MarkerState.SELECTED);
                    getMarkerManager(HistoryMarkerManager.this).updateHistoryMarker(clicked);
                    getMarkerManager(HistoryMarkerManager.this).drawAccuracyCircle(clicked);
                }
            });

            // history_index is read from the tapped marker's extras and passed to the select
            // listener only when one is registered.
            int position = clickMarker.getExtraInfo().getInt("history_index");
            if (HistoryLocationBusiness.getInstance().getDeviceHistorySelectListener() != null) {
                HistoryLocationBusiness.getInstance().getDeviceHistorySelectListener().onSelect(position);
            }
        }
    }

    // 销毁资源
    public void destroy() {
        if (handlerThread != null) {
            // quitSafely lets messages already due run and then stops the looper; removing
            // callbacks drops anything still queued.
            handlerThread.quitSafely();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        markerManager.release();

        // With the map reference gone drawPolyline can no longer add overlays, so no draw call may
        // follow destroy.
        baiduMap = null;
    }

    public final void drawPolyline(List<LatLng> points) {
        List<BitmapDescriptor> mBitmapDescriptor = Collections.singletonList
                (BitmapDescriptorFactory
                        .fromBitmap(HistoryMarkerBitmaps.drawOverlayLineBitmap(context))
                );
        OverlayOptions overlayOptions = new PolylineOptions()
                .width(15)
                .customTextureList(mBitmapDescriptor)
                .points(points)
                .dottedLine(false)
                .zIndex(-3);
        polyline = (Polyline) baiduMap.addOverlay(overlayOptions);

        // 调整地图显示范围
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            boundsBuilder.include(point);
        }
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Padding is left 20, top 200, right 20 and bottom half the screen height, so the route
        // fits into the upper part of the view; on a 2400-pixel-tall screen the bottom padding is
        // 1200.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(boundsBuilder.build(), 20, 200, 20, height/2));
    }
}
