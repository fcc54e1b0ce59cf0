/*
 * Checks, under Robolectric so string and drawable resources resolve, the helpers that turn
 * coordinates into map tile numbers, compare coordinates, format wind, pick weather icons and name
 * forecast dates relative to today.
 */
package com.privotra.android.sunshine.util;

import android.content.Context;

import com.privotra.android.sunshine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tileNumberOfKnownPlaces() {
        // Zoom 10 has 1024 tiles a side: longitude -98.49 gives (81.51 / 360) × 1024 ≈ 231.9, kept
        // as 231, and the Mercator y for latitude 29.42 is about 424.4, kept as 424.
        assertEquals("10/231/424", Utils.getTileNumber(29.42, -98.49, 10));
        assertEquals("0/0/0", Utils.getTileNumber(0, 0, 0));
        // Longitude 180 lands on index 4 and is expected as 3, the last of the 4 tiles per row at
        // zoom 2.
        assertEquals("2/3/3", Utils.getTileNumber(-85, 180, 2)); // the edges stay on the map
    }

    @Test
    public void coordinatesMatchWithinATenthOfADegree() {
        // A difference of 0.01 on both axes matches, while 0.21 off in longitude alone or 11.29
        // off in latitude alone fails, so each axis is checked separately.
        assertTrue(Utils.coordMatch(new double[]{29.42, -98.49}, new double[]{29.43, -98.5}));
        assertFalse(Utils.coordMatch(new double[]{29.42, -98.49}, new double[]{29.42, -98.7}));
        assertFalse(Utils.coordMatch(new double[]{29.42, -98.49}, new double[]{40.71, -98.49}));
    }

    @Test
    public void windHasSpeedAndCompassDirection() {
        // Speed keeps one decimal even when whole, and 350° is expected as N, not NW.
        assertEquals("4.6 m/s SE", Utils.getFormattedWind(context, 4.6f, 150));
        assertEquals("0.0 m/s N", Utils.getFormattedWind(context, 0, 350));
        assertEquals("12.0 m/s W", Utils.getFormattedWind(context, 12, 270));
    }

    @Test
    public void iconsForOwmIconNamesAndConditionIds() {
        assertEquals(R.drawable.ic_light_rain, Utils.getIconResourceFromOWMIconName("10n"));
        assertEquals(R.drawable.ic_clouds, Utils.getIconResourceFromOWMIconName("04d"));
        assertEquals(R.drawable.ic_storm, Utils.getSmallArtResourceIdForWeatherCondition(211));
        assertEquals(R.drawable.ic_rain, Utils.getSmallArtResourceIdForWeatherCondition(502));
        assertEquals(R.drawable.ic_fog, Utils.getSmallArtResourceIdForWeatherCondition(741));
        assertEquals(R.drawable.ic_clear, Utils.getSmallArtResourceIdForWeatherCondition(800));
        assertEquals(R.drawable.ic_clouds, Utils.getSmallArtResourceIdForWeatherCondition(804));
    }

    @Test
    public void friendlyDatesNameTheNextDaysThenGiveTheDate() {
        // UTC makes the expected strings from SimpleDateFormat, which uses the default zone, agree
        // with the UTC-normalized day.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long day = DateUtils.DAY_IN_MILLIS;
        long today = DateUtils.getNormalizedUtcDateForToday();
        assertTrue(DateUtils.getFriendlyDateString(context, today, false).contains("Today"));
        assertEquals("Tomorrow", DateUtils.getFriendlyDateString(context, today + day, false));
        // Three days ahead expects the bare weekday name, and eight days ahead expects weekday,
        // month and day.
        assertEquals(new java.text.SimpleDateFormat("EEEE").format(today + 3 * day),
                DateUtils.getFriendlyDateString(context, today + 3 * day, false));
        assertEquals(new java.text.SimpleDateFormat("EEEE, MMMM d").format(today + 8 * day),
                DateUtils.getFriendlyDateString(context, today + 8 * day, false));

        // behind UTC, a row dated at tomorrow's UTC midnight is still tomorrow
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-06:00"));
        // Taken again under the new default zone, since the value may depend on it.
        today = DateUtils.getNormalizedUtcDateForToday();
        assertEquals("Tomorrow", DateUtils.getFriendlyDateString(context, today + day, false));
    }
}
