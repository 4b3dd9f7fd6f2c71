/*
 * Computes a day's sunrise and sunset at a place, in local decimal hours of a time zone, with the
 * published sunrise/sunset algorithm of the Almanac for Computers (1990). The zenith picks the
 * kind of sunrise: 90.8333 degrees is the official one, used by SmartCarDockSettingUtil.getTime.
 * Where the sun does not rise or set that day the result is NaN.
 */
package com.motorola.smartcardock.utility;

import android.location.Location;

import java.util.Calendar;
import java.util.TimeZone;

public class SunCalculator {

    private final double mLatitude;
    private final double mLongitude;
    private final TimeZone mTimeZone;

    public SunCalculator(Location location, String timeZoneId) {
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mTimeZone = TimeZone.getTimeZone(timeZoneId);
    }

    public double computeSunriseTime(double zenith, Calendar date) {
        return computeSolarEventTime(zenith, date, true);
    }

    public double computeSunsetTime(double zenith, Calendar date) {
        return computeSolarEventTime(zenith, date, false);
    }

    /**
     * The hour part of decimal hours, e.g. 6.75 gives 6.
     */
    public static int timeToHours(double time) {
        return (int) Math.floor(time);
    }

    /**
     * The minute part of decimal hours, e.g. 6.75 gives 45.
     */
    public static int timeToMinutes(double time) {
        return (int) Math.floor((time - Math.floor(time)) * 60);
    }

    private double computeSolarEventTime(double zenith, Calendar date, boolean isSunrise) {
        int dayOfYear = date.get(Calendar.DAY_OF_YEAR);
        double longitudeHour = mLongitude / 15;
        // Approximate time of the event, in days
        double t = dayOfYear + ((isSunrise ? 6 : 18) - longitudeHour) / 24;

        // Sun's mean anomaly and true longitude, in degrees
        double meanAnomaly = 0.9856 * t - 3.289;
        double trueLongitude = normalize(meanAnomaly + 1.916 * sin(meanAnomaly)
                + 0.020 * sin(2 * meanAnomaly) + 282.634, 360);

        // Right ascension, in the same quadrant as the true longitude, then in hours
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * tan(trueLongitude))), 360);
        rightAscension += Math.floor(trueLongitude / 90) * 90 - Math.floor(rightAscension / 90) * 90;
        rightAscension /= 15;

        // Declination and local hour angle
        double sinDeclination = 0.39782 * sin(trueLongitude);
        double cosDeclination = Math.cos(Math.asin(sinDeclination));
        double cosHourAngle = (cos(zenith) - sinDeclination * sin(mLatitude))
                / (cosDeclination * cos(mLatitude));
        double hourAngle = Math.toDegrees(Math.acos(cosHourAngle));
        if (isSunrise) {
            hourAngle = 360 - hourAngle;
        }
        hourAngle /= 15;

        // Local mean time, then UTC, then the zone's time on that date
        double localMeanTime = hourAngle + rightAscension - 0.06571 * t - 6.622;
        double utc = normalize(localMeanTime - longitudeHour, 24);
        double offset = mTimeZone.getOffset(date.getTimeInMillis()) / 3600000.0;
        return normalize(utc + offset, 24);
    }

    private static double normalize(double value, double range) {
        return ((value % range) + range) % range;
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double tan(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }
}
