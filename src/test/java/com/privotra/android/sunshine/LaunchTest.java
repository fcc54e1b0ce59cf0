/*
 * Tests of the forecast list after launch. Rows put straight into the content provider show as the
 * today item at position 0 and later days from position 2. A new now row is picked up without
 * relaunching, and a tap opens extra details that close after five seconds. Each test fills the
 * store before launch, so the first load sees the rows.
 */
package com.privotra.android.sunshine;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Fixture {

    private static String text(View item, int id) {
        // Returns an empty string for a missing item, so waitFor conditions can run before the
        // item is bound.
        return item == null ? "" : ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsTodayAndFutureDaysFromTheStoreAndFollowsItsChanges() throws Exception {
        copyImage(data, "01d.png");
        // insertNow returns seconds; times 1000 gives the millis SimpleDateFormat needs.
        long sunrise = insertNow(24.6) * 1000;
        insertForecast(TODAY - DAY, 5); // yesterday is not shown
        ActivityController<MainActivity> app = launch();

        View today = item(app, 0);
        // 24.6 shows as 25°. The high and low, 21 and 11, come from forecast row 1, because row 0
        // is yesterday.
        assertEquals("25°", text(today, R.id.tempNow));
        assertEquals("scattered clouds", text(today, R.id.weather_description));
        assertEquals("21°", text(today, R.id.high_temperature));
        assertEquals("11°", text(today, R.id.low_temperature));
        assertNotNull(((ImageView) today.findViewById(R.id.weather_icon)).getDrawable());
        assertEquals(View.VISIBLE, today.findViewById(R.id.sunriseLayout).getVisibility());
        // the sun is placed once its icon is served
        waitFor(() -> !text(today, R.id.sunriseTextView).isEmpty());
        // The expected text is built for City.TIME_ZONE and the device locale, so the check does
        // not depend on the host's settings.
        SimpleDateFormat cityTime = new SimpleDateFormat(
                DateFormat.getBestDateTimePattern(Locale.getDefault(), "HH mm"), Locale.getDefault());
        cityTime.setTimeZone(TimeZone.getTimeZone(City.TIME_ZONE));
        assertEquals(cityTime.format(sunrise), text(today, R.id.sunriseTextView));

        // Position 1 holds the map, so tomorrow is at 2, with forecast row 2: high 22, low 12.
        View tomorrow = item(app, 2);
        assertEquals("Tomorrow", text(tomorrow, R.id.dateView));
        assertEquals("22°", text(tomorrow, R.id.high_temperature));
        assertEquals("12°", text(tomorrow, R.id.low_temperature));

        context.getContentResolver().delete(WeatherEntryNow.CONTENT_URI, null, null);
        insertNow(-3.2);
        // The list follows the store without relaunching; -3.2 shows as -3°.
        waitFor(() -> text(item(app, 0), R.id.tempNow).equals("-3°"));
    }

    @Test
    public void tapShowsTheItemsExtraDetailsForFiveSeconds() {
        insertNow(24.6);
        insertForecast(TODAY, 5);
        ActivityController<MainActivity> app = launch();

        View today = item(app, 0).findViewById(R.id.linearLayoutToday);
        today.performClick();
        // Values from insertNow: humidity 58, pressure 1015, and wind 4.6 at 150 degrees, shown as
        // SE.
        assertEquals("58 %", text(today, R.id.humidity));
        assertEquals("1015 hPa", text(today, R.id.pressure));
        assertEquals("4.6 m/s SE", text(today, R.id.wind_measurement));

        // Position 3 is forecast row 2: humidity 52, pressure 1002, and wind 2 at 0 degrees, shown
        // as N.
        View day = item(app, 3).findViewById(R.id.linearLayoutFutureDay);
        day.performClick();
        assertEquals("52 %", text(day, R.id.humidity));
        assertEquals("1002 hPa", text(day, R.id.pressure));
        assertEquals("2.0 m/s N", text(day, R.id.wind_measurement));

        // Five seconds of looper time must remove extra_details from both items.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(today.findViewById(R.id.extra_details));
        assertNull(day.findViewById(R.id.extra_details));

        // before the current weather is loaded again, a tap on today shows nothing
        RecyclerView list = app.get().findViewById(R.id.recyclerview_forecast);
        ((Adapter) list.getAdapter()).swapCursorNow(null);
        // Looked up again after the now cursor is cleared; with no current weather, the tap must
        // add no extra_details view.
        View todayWithoutNow = item(app, 0).findViewById(R.id.linearLayoutToday);
        todayWithoutNow.performClick();
        assertNull(todayWithoutNow.findViewById(R.id.extra_details));
    }
}
