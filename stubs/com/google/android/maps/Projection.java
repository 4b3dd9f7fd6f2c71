/*
 * Stand-in for the Google Maps add-on, which no registry serves: only the members this app calls.
 * Projects points with Web Mercator: 256-pixel tiles, the map view's centre at the view's middle.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double worldSize = 256.0 * (1 << mMapView.getZoomLevel());
        GeoPoint center = mMapView.getMapCenter();
        out.x = (int) Math.round(mMapView.getWidth() / 2.0
                + (x(in) - x(center)) * worldSize);
        out.y = (int) Math.round(mMapView.getHeight() / 2.0
                + (y(in) - y(center)) * worldSize);
        return out;
    }

    private static double x(GeoPoint point) {
        return (point.getLongitudeE6() / 1E6 + 180) / 360;
    }

    private static double y(GeoPoint point) {
        double latitude = Math.toRadians(point.getLatitudeE6() / 1E6);
        return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2;
    }
}
