/*
 * Draws the current location on a Google Maps MapView with its own icon, then lets the base
 * overlay draw its standard marker. The icon, paint and reusable point are created on the first
 * draw and kept. Touch handling only watches for drags and clears bringToCenter when the map is
 * moved, so other code can stop recentring the map.
 */
package com.motorola.smartcardock.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;
import com.motorola.china.smartcardock.R;

public class SmartCarDockMyLocationOverlay extends MyLocationOverlay {
    private static final String TAG = "SmartCarDockMyLocationOverlay";
    /**
     * Starts true, is cleared on the first ACTION_MOVE, and is never set back to true here.
     */
    public boolean bringToCenter = true;
    private Drawable drawable;
    private int width;
    private int height;
    private Paint circlePaint;
    /**
     * Reused on every draw; toPixels writes the projected screen position into it.
     */
    private Point center;

    public SmartCarDockMyLocationOverlay(Context context, MapView mapView) {
        super(context, mapView);
    }

    @Override
    protected void drawMyLocation(Canvas mapCanvas, MapView mapView, Location lastFix,
            GeoPoint myLoc, long when) {
        // With no fix, neither this icon nor the base marker is drawn.
        if (lastFix == null) {
            Log.d(TAG, "lastFix is null, return");
            return;
        }
        double lati = lastFix.getLatitude();
        double longi = lastFix.getLongitude();
        // A fix at exactly 0,0 is a placeholder: it is logged and nothing is drawn.
        if ((lati == 0) && (longi == 0)) {
            Log.d(TAG, "lastFix.lati==0 or longi==0, return");
            return;
        }
        // TODO: Add logic to draw background circle
        if (drawable == null) {
            // These fields are set up together, guarded only by drawable being null, so a null
            // drawable means none of them are set.
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setStrokeWidth(2.0F);
            circlePaint.setColor(0x186666FF);
            circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            drawable = mapView.getContext().getResources()
                    .getDrawable(R.drawable.ic_map_my_location);
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
            center = new Point();
        }
        float[] result = new float[1];
        Projection project = mapView.getProjection();
        Location.distanceBetween(lati, longi, lati, longi + 1.0, result);
        project.toPixels(myLoc, center);
        // Centres the icon on the point. Example: a 48x48 icon at (100,200) gets bounds
        // (76,176,124,224). With an odd width such as 47, width / 2 is 23, so the bounds are 46
        // wide.
        drawable.setBounds(center.x - (width / 2), center.y - (height / 2), center.x + (width / 2),
                center.y + (height / 2));
        drawable.draw(mapCanvas);
        // The base class draws its own marker after this one, so its marker sits on top.
        super.drawMyLocation(mapCanvas, mapView, lastFix, myLoc, when);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "mapview touchevent down");
        } else if (action == MotionEvent.ACTION_UP) {
            Log.d(TAG, "mapview touchevent up");
        } else if (action == MotionEvent.ACTION_MOVE) {
            bringToCenter = false;
        }
        // Returns false so the event is not consumed and the map still pans and zooms.
        return false;
    }

}
