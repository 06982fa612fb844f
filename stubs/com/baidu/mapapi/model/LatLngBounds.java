// Stand-in for com.baidu.mapapi.model.LatLngBounds of the Baidu map SDK (map renderer; outside code the
// tree lacks): a rectangle of points.
package com.baidu.mapapi.model;

public final class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getCenter() {
        return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
    }

    public boolean contains(LatLng p) {
        return p != null && p.latitude >= southwest.latitude && p.latitude <= northeast.latitude
                && p.longitude >= southwest.longitude && p.longitude <= northeast.longitude;
    }

    @Override
    public String toString() {
        return "southwest: " + southwest + " northeast: " + northeast;
    }

    public static final class Builder {
        private double mNorth = -90;
        private double mSouth = 90;
        private double mEast = -180;
        private double mWest = 180;
        private boolean mEmpty = true;

        public Builder include(LatLng p) {
            if (p == null) {
                return this;
            }
            mEmpty = false;
            mNorth = Math.max(mNorth, p.latitude);
            mSouth = Math.min(mSouth, p.latitude);
            mEast = Math.max(mEast, p.longitude);
            mWest = Math.min(mWest, p.longitude);
            return this;
        }

        public Builder include(Iterable<LatLng> points) {
            for (LatLng p : points) {
                include(p);
            }
            return this;
        }

        public LatLngBounds build() {
            if (mEmpty) {
                return null;
            }
            return new LatLngBounds(new LatLng(mNorth, mEast), new LatLng(mSouth, mWest));
        }
    }
}
