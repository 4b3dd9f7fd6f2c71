/*
 * Stand-in for the Google Maps add-on, which no registry serves: only the members this app calls.
 * A plain view that shows no map; it is centred on the given point at the given zoom level.
 */
package com.google.android.maps;

import android.content.Context;
import android.view.View;

public class MapView extends View {
    private final GeoPoint mCenter;
    private final int mZoomLevel;

    public MapView(Context context, GeoPoint center, int zoomLevel) {
        super(context);
        mCenter = center;
        mZoomLevel = zoomLevel;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    public Projection getProjection() {
        return new Projection(this);
    }
}
