// Stand-in for maputil.MarkerUtils, marker helpers of a map utility library the tree lacks (outside
// code), written from MapView's calls: select a marker holder (its visible flag is the selection),
// move it, show/hide it, and merge marker structs that lie close together.
package maputil;

import android.content.Context;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

import app.marker.MarkerHolder;
import app.marker.MarkerStruct;

public final class MarkerUtils {
    private MarkerUtils() {
    }

    /** Toggles the holder's selection (MapView calls it on the old selection to clear it); a selected marker goes on top. */
    public static void setSelected(Context context, MarkerHolder holder) {
        holder.onAttached(context);
        Marker marker = holder.getMarker();
        if (marker != null && holder.isVisible()) {
            marker.setToTop();
        }
    }

    public static void setCenter(MarkerHolder holder, LatLng center) {
        holder.setCenter(center);
        Marker marker = holder.getMarker();
        if (marker != null) {
            marker.setPosition(center);
        }
    }

    public static void showMarker(Marker marker) {
        if (marker != null) {
            marker.setVisible(true);
        }
    }

    public static void hideMarker(Marker marker) {
        if (marker != null) {
            marker.setVisible(false);
        }
    }

    /**
     * Groups structs in input order: each joins the first group whose first struct lies within
     * distance metres, else starts a new group; distance 0 leaves every struct alone.
     */
    public static List<List<MarkerStruct>> groupByDistance(List<MarkerStruct> inputs, int distance) {
        List<List<MarkerStruct>> groups = new ArrayList<>();
        for (MarkerStruct struct : inputs) {
            List<MarkerStruct> target = null;
            if (distance > 0) {
                for (List<MarkerStruct> group : groups) {
                    if (DistanceUtil.getDistance(group.get(0).getLatLng(), struct.getLatLng()) <= distance) {
                        target = group;
                        break;
                    }
                }
            }
            if (target == null) {
                target = new ArrayList<>();
                groups.add(target);
            }
            target.add(struct);
        }
        return groups;
    }
}
