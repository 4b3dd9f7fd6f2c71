/*
 * Tests the overlay that marks the current location on a map view. Drawing with a fix sets the
 * icon's bounds centred on the fix's pixel, draws the icon, and then draws a dot at that pixel;
 * drawing without a fix draws nothing. RecordingCanvas lists the draw calls in order so that the
 * order can be asserted. A second test shows that a drag stops the overlay from bringing the fix
 * to the centre.
 */
package com.motorola.smartcardock.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.motorola.smartcardock.CarDockTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmartCarDockMyLocationOverlayTest extends CarDockTestBase {

    /** Records what is drawn on it, in order. */
    private static class RecordingCanvas extends Canvas {
        final List<String> drawn = new ArrayList<String>();

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            drawn.add("icon");
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            drawn.add("dot " + (int) cx + "," + (int) cy);
        }
    }

    @Test
    public void drawsTheIconCentredOnTheFixThenTheBaseMarker() throws Exception {
        MapView mapView = new MapView(app, new GeoPoint(0, 0), 3);
        // Laying the map out at 400 by 400 gives its projection a size, so geo points map to
        // pixels.
        mapView.layout(0, 0, 400, 400);
        SmartCarDockMyLocationOverlay overlay = new SmartCarDockMyLocationOverlay(app, mapView);
        Location fix = new Location("gps");
        fix.setLatitude(10);
        fix.setLongitude(20);
        // GeoPoint takes microdegrees, so 10° and 20° become 10,000,000 and 20,000,000, matching
        // the fix.
        GeoPoint myLocation = new GeoPoint(10000000, 20000000);
        Point p = mapView.getProjection().toPixels(myLocation, null);

        RecordingCanvas canvas = new RecordingCanvas();
        overlay.drawMyLocation(canvas, mapView, fix, myLocation, 0);
        assertEquals(Arrays.asList("icon", "dot " + p.x + "," + p.y), canvas.drawn);
        // Reads the overlay's private drawable field through reflection to check the bounds it
        // set.
        Field icon = SmartCarDockMyLocationOverlay.class.getDeclaredField("drawable");
        icon.setAccessible(true);
        // The expected bounds are 32 by 32 pixels, extending 16 on each side of the fix's pixel.
        assertEquals(new Rect(p.x - 16, p.y - 16, p.x + 16, p.y + 16),
                ((Drawable) icon.get(overlay)).getBounds());

        canvas = new RecordingCanvas();
        // With a null fix, nothing is drawn.
        overlay.drawMyLocation(canvas, mapView, null, myLocation, 0);
        assertTrue("nothing without a fix", canvas.drawn.isEmpty());
    }

    @Test
    public void aDragStopsBringingTheFixToTheCentre() {
        MapView mapView = new MapView(app, new GeoPoint(0, 0), 3);
        SmartCarDockMyLocationOverlay overlay = new SmartCarDockMyLocationOverlay(app, mapView);
        // A down event is not consumed and leaves bringToCenter true; the move from (1,1) to (5,5)
        // then clears it.
        assertFalse(overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0), mapView));
        assertTrue(overlay.bringToCenter);
        assertFalse(overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0), mapView));
        assertFalse(overlay.bringToCenter);
    }
}
