/*
 * Checks that the direction provider maps GPS bearings to compass sectors and tells its listener
 * only when the sector changes, and only while direction changes are enabled. drive feeds one fix
 * through the LocationManager shadow and settles the looper, and the listener collects every
 * heading it is told in mHeadings. The test then compares mHeadings with the expected list.
 */
package com.motorola.smartcardock.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.motorola.smartcardock.CarDockTestBase;
import com.motorola.smartcardock.utility.SmartCarDockResIdUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SmartCarDockDirectionProviderTest extends CarDockTestBase {

    private final List<Integer> mHeadings = new ArrayList<Integer>();

    private void drive(Float bearing) {
        // Advances the clock a second before each fix, so each fix is stamped with a later elapsed
        // time than the one before it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // A null bearing leaves the fix without a bearing, which the test expects to show up as
        // HeadingInvalid.
        if (bearing != null) {
            fix.setBearing(bearing);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bearingsTurnIntoSectorsAndOnlyChangesAreTold() {
        SmartCarDockDirectionProvider provider = new SmartCarDockDirectionProvider(app);
        provider.setOnDirectionChangeListener(new SmartCarDockDirectionProvider.onDirectionChangeListener() {
            @Override
            public void onDirectionChanged(int direction) {
                mHeadings.add(direction);
            }
        });
        // This fix comes before enableDirectionChange, and 10° appears nowhere in the expected
        // list.
        drive(10f);
        provider.enableDirectionChange();
        // With 45° sectors centred on the eight points, 337.6 and 22.4 are both N, so only the
        // first is told. Then 22.6 gives NE, 180 gives S, 250 gives W and 337.4 gives NW.
        drive(337.6f);
        drive(22.4f);
        drive(22.6f);
        drive(180f);
        drive(250f);
        drive(337.4f);
        drive(null);
        provider.disableDirectionChange();
        // This fix comes after disableDirectionChange, so the E heading is not told.
        drive(90f);
        assertEquals(java.util.Arrays.asList(SmartCarDockResIdUtil.HeadingN, SmartCarDockResIdUtil.HeadingNE,
                SmartCarDockResIdUtil.HeadingS, SmartCarDockResIdUtil.HeadingW,
                SmartCarDockResIdUtil.HeadingNW, SmartCarDockResIdUtil.HeadingInvalid), mHeadings);
    }
}
