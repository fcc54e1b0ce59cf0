/*
 * Tests of the weather content provider through the ContentResolver. They check that bulk inserts
 * notify observers and that inserting an existing date replaces that row. The date URI must return
 * one day, and deletes must report their counts on both tables. The today-onwards selection must
 * find today's UTC-normalized row when the zone is behind UTC.
 */
package com.privotra.android.sunshine.data;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

import com.privotra.android.sunshine.Fixture;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;
import com.privotra.android.sunshine.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest extends Fixture {

    @Test
    public void bulkInsertQueryOneDayAndDeleteOnBothTables() {
        ContentResolver resolver = context.getContentResolver();
        Cursor watched = resolver.query(WeatherEntry.CONTENT_URI, null, null, null, null);
        boolean[] changed = {false};
        // Registered before any insert, so the flag shows that bulkInsert notifies the table URI.
        watched.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        insertForecast(TODAY, 3);
        insertForecast(TODAY + 2 * DAY, 2); // one row a day: the new row replaces the old one
        assertTrue(changed[0]);

        // Dates TODAY to TODAY + 3 DAY remain, four rows; from TODAY + DAY on, that leaves three.
        Cursor all = resolver.query(WeatherEntry.CONTENT_URI, new String[]{WeatherEntry.COLUMN_MAX_TEMP},
                WeatherEntry.COLUMN_DATE + " >= ?", new String[]{String.valueOf(TODAY + DAY)}, WeatherEntry.COLUMN_DATE);
        assertEquals(3, all.getCount());
        Cursor day = resolver.query(WeatherEntry.buildWeatherUriWithDate(TODAY + 2 * DAY),
                new String[]{WeatherEntry.COLUMN_MAX_TEMP}, null, null, null);
        assertEquals(1, day.getCount());
        day.moveToFirst();
        // 20 is row 0's high from the second insert, not 22 from the first, so the later row
        // replaced the earlier one.
        assertEquals(20, day.getDouble(0), 0);

        insertNow(10);
        assertEquals(1, resolver.query(WeatherEntryNow.CONTENT_URI, null, null, null, null).getCount());
        assertEquals(4, resolver.delete(WeatherEntry.CONTENT_URI, null, null));
        assertEquals(1, resolver.delete(WeatherEntryNow.CONTENT_URI, null, null));
        assertEquals(0, resolver.query(WeatherEntry.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void todayOnwardsStartsAtTodaysRowInAZoneBehindUtc() {
        // Six hours behind UTC, the local date can lag the UTC date.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-06:00"));
        long today = DateUtils.getNormalizedUtcDateForToday();
        // One row for the day before and one for today; only today's must match.
        insertForecast(today - DAY, 2);
        Cursor rows = context.getContentResolver().query(WeatherEntry.CONTENT_URI,
                new String[]{WeatherEntry.COLUMN_DATE}, WeatherEntry.getSqlSelectForTodayOnwards(), null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(today, rows.getLong(0));
    }
}
