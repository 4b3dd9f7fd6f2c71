/*
 * Stand-in for the Google Maps add-on, which no registry serves: only the members this app calls.
 * Marks the current location with a plain blue dot and does not consume touches.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.view.MotionEvent;

public class MyLocationOverlay {
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLocationOverlay(Context context, MapView mapView) {
        mDotPaint.setColor(0xFF2060FF);
    }

    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix,
            GeoPoint myLocation, long when) {
        Point point = mapView.getProjection().toPixels(myLocation, null);
        canvas.drawCircle(point.x, point.y, 8, mDotPaint);
    }

    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
