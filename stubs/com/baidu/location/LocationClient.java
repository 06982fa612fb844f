// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (outside code the tree lacks;
// no registry serves a JVM-usable build). Fixes come from the Android host's LocationManager (GPS when
// asked for and enabled, else the network provider), converted to the requested coordinate system
// (BD-09 or GCJ-02) and delivered as BDLocation on the main thread. Without a provider or permission
// the listener gets a fix with code 62 (no fix could be had).
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static volatile boolean sAgreePrivacy;

    private final Context mContext;
    private final List<BDAbstractLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private String mProvider;

    private final LocationListener mHostListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toBd(location));
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }
    };

    public LocationClient(Context context) throws Exception {
        if (!sAgreePrivacy) {
            throw new Exception("LocationClient.setAgreePrivacy(true) must come first");
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setAgreePrivacy(boolean agree) {
        sAgreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option == null ? new LocationClientOption() : option;
        if (mStarted) {
            stop();
            start();
        }
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public boolean isStarted() {
        return mStarted;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mProvider = pickProvider(lm);
        if (mProvider == null) {
            deliver(failure());
            return;
        }
        try {
            if (mOption.mScanSpan < 1000) {
                lm.requestSingleUpdate(mProvider, mHostListener, Looper.getMainLooper());
            } else {
                lm.requestLocationUpdates(mProvider, mOption.mScanSpan, 0f, mHostListener, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            deliver(failure());
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(mHostListener);
        }
    }

    /**
     * Unlike the Baidu SDK, where requestLocation asks a running client for a fresh fix, this stub
     * only starts a stopped client and does nothing once it is started.
     */
    public void requestLocation() {
        if (!mStarted) {
            start();
        }
    }

    private String pickProvider(LocationManager lm) {
        if (lm == null) {
            return null;
        }
        if (mOption.mOpenGnss && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private BDLocation failure() {
        BDLocation l = new BDLocation();
        l.setLocType(BDLocation.TypeCriteriaException);
        return l;
    }

    private BDLocation toBd(Location location) {
        LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
        String coor = mOption.mCoorType == null ? "gcj02" : mOption.mCoorType.toLowerCase(java.util.Locale.US);
        if (!"wgs84".equals(coor)) {
            LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(p).convert();
            if ("gcj02".equals(coor)) {
                // BD-09 minus its own offset gives back GCJ-02 closely enough for a stand-in
                double x = bd.longitude - 0.0065;
                double y = bd.latitude - 0.006;
                double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
                double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
                p = new LatLng(z * Math.sin(t), z * Math.cos(t));
            } else {
                p = bd;
            }
        }
        BDLocation l = new BDLocation();
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        l.setLocType(gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        // Every fix that is not GPS is tagged "wf" here, whereas the real SDK reports the network
        // source it actually used, such as "cl" for cell.
        l.setNetworkLocationType(gps ? null : "wf");
        l.setLatitude(p.latitude);
        l.setLongitude(p.longitude);
        l.setRadius(location.hasAccuracy() ? location.getAccuracy() : 0f);
        l.setCoorType(coor);
        // The time is the host fix's epoch milliseconds as a string, whereas the real SDK gives a
        // formatted date-time text.
        l.setTime(String.valueOf(location.getTime()));
        return l;
    }

    private void deliver(BDLocation l) {
        for (BDAbstractLocationListener listener : mListeners) {
            listener.onReceiveLocation(l);
        }
    }
}
