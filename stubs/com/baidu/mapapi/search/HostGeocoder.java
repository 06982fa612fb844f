// Part of the Baidu map SDK stand-in (map search; outside code the tree lacks): searches are answered
// by the Android host's android.location.Geocoder on a worker thread, and results are delivered on the
// main thread like the SDK does.
package com.baidu.mapapi.search;

import android.app.ActivityThread;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HostGeocoder {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "map-search");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HostGeocoder() {
    }

    public static void run(Runnable work) {
        EXECUTOR.execute(work);
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static Geocoder geocoder() {
        Application app = ActivityThread.currentApplication();
        if (app == null || !Geocoder.isPresent()) {
            return null;
        }
        return new Geocoder(app, Locale.getDefault());
    }

    public static List<Address> fromLocation(LatLng p, int max) throws IOException {
        Geocoder g = geocoder();
        return g == null ? null : g.getFromLocation(p.latitude, p.longitude, max);
    }

    public static List<Address> fromName(String name, int max) throws IOException {
        Geocoder g = geocoder();
        return g == null ? null : g.getFromLocationName(name, max);
    }

    public static PoiInfo toPoi(Address a) {
        PoiInfo p = new PoiInfo();
        p.name = a.getFeatureName();
        p.address = a.getAddressLine(0);
        p.province = a.getAdminArea();
        p.city = a.getLocality();
        p.area = a.getSubLocality();
        p.phoneNum = a.getPhone();
        p.postCode = a.getPostalCode();
        if (a.hasLatitude() && a.hasLongitude()) {
            p.location = new LatLng(a.getLatitude(), a.getLongitude());
        }
        return p;
    }

    public static List<PoiInfo> toPois(List<Address> list) {
        List<PoiInfo> out = new ArrayList<>();
        if (list != null) {
            for (Address a : list) {
                out.add(toPoi(a));
            }
        }
        return out;
    }
}
