/*
 * Checks SunCalculator's sunrise and sunset against expected local clock times for northern
 * summer, northern winter and southern summer. Each date is built as a Calendar in the place's own
 * zone and passed with the usual 90.8333-degree zenith. Results are compared as minutes since
 * midnight, within three minutes.
 */
package com.motorola.smartcardock.utility;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.motorola.smartcardock.CarDockTestBase;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class SunCalculatorTest extends CarDockTestBase {

    private static double[] sunriseAndSunset(double latitude, double longitude, String zone,
            int year, int month, int day) {
        Location place = new Location("test");
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // Months are zero-based Calendar constants, and the time is set to local noon in that
        // zone. Milliseconds keep their current value.
        date.set(year, month, day, 12, 0, 0);
        SunCalculator calculator = new SunCalculator(place, zone);
        return new double[] {
                calculator.computeSunriseTime(90.8333, date), calculator.computeSunsetTime(90.8333, date)
        };
    }

    private static void assertTime(int hour, int minute, double time) {
        // Both sides become minutes since midnight, for example 5:25 gives 325, and may differ by
        // up to 3.
        assertEquals(hour * 60 + minute, SunCalculator.timeToHours(time) * 60
                + SunCalculator.timeToMinutes(time), 3);
    }

    @Test
    public void sunriseAndSunsetInLocalTimeOfThatDate() {
        double[] newYorkSummer = sunriseAndSunset(40.7128, -74.0060, "America/New_York", 2024, Calendar.JUNE, 21);
        assertTime(5, 25, newYorkSummer[0]);
        assertTime(20, 31, newYorkSummer[1]);
        double[] newYorkWinter = sunriseAndSunset(40.7128, -74.0060, "America/New_York", 2024, Calendar.DECEMBER, 21);
        assertTime(7, 16, newYorkWinter[0]);
        assertTime(16, 32, newYorkWinter[1]);
        // Sydney's December is southern summer, so sunrise falls near 05:41 and sunset after 20:00
        // local time.
        double[] sydney = sunriseAndSunset(-33.8688, 151.2093, "Australia/Sydney", 2024, Calendar.DECEMBER, 21);
        assertTime(5, 41, sydney[0]);
        assertTime(20, 5, sydney[1]);
    }

    @Test
    public void decimalHoursSplitIntoHoursAndMinutes() {
        // 6.75 hours splits into 6 hours and 45 minutes, and a whole 18.0 gives 0 minutes.
        assertEquals(6, SunCalculator.timeToHours(6.75));
        assertEquals(45, SunCalculator.timeToMinutes(6.75));
        assertEquals(0, SunCalculator.timeToMinutes(18.0));
    }
}
