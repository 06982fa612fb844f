/*
 * Map marker helpers for icon refresh, show and hide, and moves. Each refresh builds the icon,
 * sets the z-order and anchor from whether the holder is visible, then calls startScaleIn, so
 * every icon change grows in from zero size. groupMarkers clusters points by distance, and
 * setClusterIcon picks a single or group icon for a cluster. Removed markers are checked before
 * visibility or icon changes. Moves and fades use the shared 300 ms duration.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import app.marker.LocationMarkerHolder;
import app.marker.MarkerHolder;
import app.marker.MarkerStruct;
import app.marker.SingleMarkerHolder;

import app.bluetooth.DeviceFidManager;

import app.map.marker.MarkerInfo;
import app.map.marker.MarkerRenderer;

import app.proxy.Logger;

import com.baidu.mapapi.animation.AlphaAnimation;
import com.baidu.mapapi.animation.Animation;
import com.baidu.mapapi.animation.ScaleAnimation;
import com.baidu.mapapi.animation.Transformation;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MarkerAnimations {
    /**
     * The selected z-index is higher than the normal one, so a selected marker draws above
     * unselected ones.
     */
    public final static int ZINDEX_NORMAL = 0;
    public final static int ZINDEX_SELECTED = 2;
    /**
     * Vertical anchor fractions for the bubble and icon images. The x anchor stays at the
     * horizontal center.
     */
    public final static float BUBBLE_ANCHOR_Y = 0.9074f;
    public final static float ICON_ANCHOR_Y = 0.8795f;
    public final static float ANCHOR_X_CENTER = 0.5f;
    public final static float ANCHOR_X = ANCHOR_X_CENTER;
    public final static long ANIMATION_DURATION_MS = 300;

    /**
     * Scales from 0 to full size with deceleration. Every refresh ends with this call.
     */
    public static void startScaleIn(Marker marker) {
        Animation scaleAnimation = new ScaleAnimation(0f, 1f);
        scaleAnimation.setDuration(ANIMATION_DURATION_MS);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        marker.setAnimation(scaleAnimation);
        marker.startAnimation();
    }

    /**
     * Animates from the marker's position at call time to the target.
     */
    public static void moveMarkerTo(final MarkerHolder holder,
                                    final LatLng target) {
        final Marker marker = holder.getMarker();
        final LatLng position = marker.getPosition();

        Transformation transformation = new Transformation(position, target);
        transformation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
                // The end handler writes the target into both the marker and the holder, so both
                // record the final point. The cancel handler is empty, so a cancelled move leaves
                // them unchanged.
                marker.setPosition(target);
                holder.setCenter(target);
            }

            @Override
            public void onAnimationCancel() {

            }

            @Override
            public void onAnimationRepeat() {

            }
        });

        transformation.setDuration(ANIMATION_DURATION_MS);
        marker.setAnimation(transformation);
        marker.startAnimation();
    }

    /**
     * Refreshes the marker icon according to the kind of holder.
     */
    public static void refreshMarker(Context context, MarkerHolder mapMarker) {
        // Instances of SingleMarkerHolder are drawn by refreshClusterMarker and instances of
        // LocationMarkerHolder by refreshSingleMarker. Any other holder type is left unchanged.
        if (mapMarker instanceof SingleMarkerHolder) {
            refreshClusterMarker(context, mapMarker);
        } else if (mapMarker instanceof LocationMarkerHolder) {
            refreshSingleMarker(context, mapMarker);
        }
    }

    public static void fadeIn(Marker marker) {
        if (marker.isRemoved()) {
            Logger.log("markerRemoved, return");
            return;
        }
        // The marker is made visible before the alpha animation, which starts at 0, so it fades in
        // rather than appearing at once.
        marker.setVisible(true);

        Animation fadeInAnimation = new AlphaAnimation(0f,1f);
        fadeInAnimation.setDuration(ANIMATION_DURATION_MS);
        marker.setAnimation(fadeInAnimation);
        marker.startAnimation();
    }

    /**
     * Greedy clustering by distance. Each point not yet grouped, in list order, starts a group,
     * and any other ungrouped point joins only if it lies within clusterWithinDistance of every
     * member already in the group. For example, with A–B 40, B–C 40, A–C 80 and a limit of 50, A
     * starts a group, B joins, and C fails against A, giving [[A,B],[C]]. Points are identified by
     * drawable name, so a later point with a repeated name is never placed in any group. An empty
     * list gives an empty result.
     */
    public static List<List<MarkerStruct>> groupMarkers(List<MarkerStruct> list, int clusterWithinDistance) {
        final List<MarkerStruct> notGrouped = new ArrayList<>(list);
        final List<List<MarkerStruct>> ret = new ArrayList<>();
        final Set<String> grouped = new HashSet<>();
        for (MarkerStruct markerPoint : notGrouped) {
            if (grouped.contains(markerPoint.getDrawableName())) {
                continue;
            }
            // Create new group
            final List<MarkerStruct> group = new ArrayList<>();
            group.add(markerPoint);
            grouped.add(markerPoint.getDrawableName());

            // Add to group if within distance from every point in group
            next:
            for (MarkerStruct otherPoint : notGrouped) {
                if (grouped.contains(otherPoint.getDrawableName())) {
                    continue;
                }
                for (MarkerStruct groupPoint : group) {
                    double distance = DistanceUtil.getDistance(otherPoint.getLatLng(), groupPoint.getLatLng());
                    if (distance > clusterWithinDistance) {
                        // Skips to the next candidate as soon as any group member is too far away.
                        continue next;
                    }
                }
                // Add point to group
                group.add(otherPoint);
                grouped.add(otherPoint.getDrawableName());
            }

            // Add group to set of groups
            ret.add(group);
        }

        return ret;
    }

    public static void refreshClusterMarker(Context context, MarkerHolder mapMarker) {
        // onAttached runs before the icon is built. An empty struct list stops after that call.
        mapMarker.onAttached(context);

        List<MarkerStruct> markerPointList = mapMarker.getMarkerStructs();
        if (!markerPointList.isEmpty()) {
            final Marker marker = mapMarker.getMarker();

            // Only the first struct's info decides the icon.
            MarkerInfo markerItem = getInfoItem(markerPointList.get(0));

            MarkerRenderer.MarkerType markerType;
            // A visible holder gets the CLICK icon, the raised z-index and the bubble anchor.
            // Otherwise the icon is BUBBLE when the marker id equals this device's id and CIRCLE
            // when it does not, at normal z-index.
            if (mapMarker.isVisible()) {
                marker.setZIndex(ZINDEX_SELECTED);
                marker.setAnchor(ANCHOR_X, BUBBLE_ANCHOR_Y);
                markerType = MarkerRenderer.MarkerType.CLICK;
            } else {
                if (markerItem.getMarkerId().equals(DeviceFidManager.getFid(context))) {
                    markerType = MarkerRenderer.MarkerType.BUBBLE;
                } else {
                    markerType = MarkerRenderer.MarkerType.CIRCLE;
                }
                marker.setZIndex(ZINDEX_NORMAL);
            }
            Bitmap markerResource = MarkerRenderer.getMarker(context, markerType, markerItem);
            // The removed check comes after the bitmap is built and right before setIcon, so a
            // removed marker is never given an icon.
            if (marker.isRemoved()) {
                Logger.log("marker is removed, return");
                return;
            }
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerResource));
            startScaleIn(marker);
        }
    }

    public static void refreshSingleMarker(Context context, MarkerHolder mapMarker) {
        mapMarker.onAttached(context);
        final Marker marker = mapMarker.getMarker();
        final Bitmap markerResource;
        // A visible holder gets the history click icon, raised and anchored near its bottom at
        // ICON_ANCHOR_Y. Otherwise it gets the plain history icon, centered on both axes.
        if (mapMarker.isVisible()) {
            markerResource = MarkerRenderer.getHistoryClickMarker(context);
            marker.setZIndex(ZINDEX_SELECTED);
            marker.setAnchor(ANCHOR_X, ICON_ANCHOR_Y);
        } else {
            markerResource = MarkerRenderer.getHistoryMarker(context);
            marker.setZIndex(ZINDEX_NORMAL);
            marker.setAnchor(ANCHOR_X_CENTER, ANCHOR_X_CENTER);
        }
        if (marker.isRemoved()) {
            Logger.log("marker is removed, return");
            return;
        }
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerResource));
        startScaleIn(marker);
    }

    public static void fadeOut(Marker marker) {
        if (marker.isRemoved()) {
            Logger.log("markerRemoved, return");
            return;
        }
        // Hides the marker at once, with no animation.
        marker.setVisible(false);
    }

    public static MarkerInfo getInfoItem(MarkerStruct markerPoint) {
        return markerPoint.drawableParam;
    }

    public static void setClusterIcon(Context context, Marker marker, MarkerRenderer.MarkerType markerType, List<MarkerStruct> markerPoints) {
        // A single point gets its own typed marker. Any other size, including empty, gets a group
        // icon built from every point's info.
        if (markerPoints.size() == 1) {
            MarkerStruct markerPoint = markerPoints.get(0);
            MarkerInfo markerItem = getInfoItem(markerPoint);

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(MarkerRenderer.getMarker(context, markerType, markerItem)));
        } else {
            List<MarkerInfo> markerItems = markerPoints.stream().map(p -> getInfoItem(p)).collect(Collectors.toList());
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(MarkerRenderer.getGroupMarker(context, markerItems)));
        }
    }
}
