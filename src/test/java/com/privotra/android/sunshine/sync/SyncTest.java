/*
 * Tests of the sync layer. Most run JobsSync's work for one action on the test thread against
 * answers written to the data folder. They then check the now and forecast tables, Preferences,
 * broadcasts and notifications. Further tests cover the periodic JobService, SyncUtils.initialize
 * with its scheduled job and enqueued syncs, and the place-details sync. A missing answer file
 * gets a 404 from the server.
 */
package com.privotra.android.sunshine.sync;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.privotra.android.sunshine.Fixture;
import com.privotra.android.sunshine.MainActivity;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import stubs.RecordingJobScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends Fixture {

    private void sync(String action) {
        // Creates the service and calls onHandleWork directly, so the sync ends before this
        // returns.
        Robolectric.buildService(JobsSync.class).create().get().onHandleWork(new Intent(action));
    }

    private Cursor query(Uri uri) {
        // Sorted by date, so moveToFirst gives the earliest row.
        return context.getContentResolver().query(uri, null, null, null, WeatherEntry.COLUMN_DATE);
    }

    private NotificationManager notifications() {
        return context.getSystemService(NotificationManager.class);
    }

    @Test
    public void nowSyncReplacesTheOneRowAndTellsTheWidgets() throws Exception {
        write(data, "weather.json", NOW_JSON);
        insertNow(10);
        // Run twice to show a repeated sync still leaves one row.
        sync(JobsSync.ACTION_SYNC_NOW);
        sync(JobsSync.ACTION_SYNC_NOW);

        Cursor now = query(WeatherEntryNow.CONTENT_URI);
        assertEquals(1, now.getCount());
        now.moveToFirst();
        assertEquals(24.6, now.getDouble(now.getColumnIndex(WeatherEntryNow.COLUMN_TEMP)), 0);
        assertEquals("03d", now.getString(now.getColumnIndex(WeatherEntryNow.COLUMN_ICON_ID)));
        // epoch seconds, moved to today by the server
        long sunrise = now.getLong(now.getColumnIndex(WeatherEntryNow.COLUMN_SUNRISE));
        // The answer's sunrise keeps its seconds into the UTC day, added to today's midnight in
        // seconds.
        assertEquals(TODAY / 1000 + 1766063460 % 86400, sunrise);
        // The first broadcast sent must carry the data-updated action.
        assertEquals(SyncTask.ACTION_DATA_UPDATED,
                shadowOf((Application) context).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void forecastSyncReplacesTheTableKeepsTheCoordinatesAndNotifiesOnceADay() throws Exception {
        write(data, "daily.json", DAILY_JSON);
        // Twenty rows from three days back: more rows, and earlier dates, than the sync leaves.
        insertForecast(TODAY - 3 * DAY, 20);
        sync(JobsSync.ACTION_SYNC_FORECAST);

        Cursor days = query(WeatherEntry.CONTENT_URI);
        // Fourteen rows starting today; the first has the answer's first high, 26.3.
        assertEquals(14, days.getCount());
        days.moveToFirst();
        assertEquals(TODAY, days.getLong(days.getColumnIndex(WeatherEntry.COLUMN_DATE)));
        assertEquals(26.3, days.getDouble(days.getColumnIndex(WeatherEntry.COLUMN_MAX_TEMP)), 0);
        assertArrayEquals(new double[]{29.42, -98.49}, Preferences.getLocationCoordinatesOWM(context), 0);
        // The forecast sync sets the flag that setUpFixture cleared.
        assertTrue(SyncUtils.isInitialized());

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        // The first day's description, with high 26.3 and low 14.2 rounded.
        assertEquals("scattered clouds - High: 26° Low: 14°", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // After clearing, a second sync on the same day must post no notification.
        notifications().cancelAll();
        sync(JobsSync.ACTION_SYNC_FORECAST);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void failedOrNonWeatherAnswersLeaveTheOldRows() throws Exception {
        insertNow(10);
        insertForecast(TODAY, 3);
        // Without files both syncs get 404; the error bodies with other codes written next must
        // also leave the rows alone.
        sync(JobsSync.ACTION_SYNC_NOW); // no answer: 404
        sync(JobsSync.ACTION_SYNC_FORECAST);
        write(data, "weather.json", "{'cod':'404','message':'city not found'}");
        write(data, "daily.json", "{'cod':'401','message':'Invalid API key'}");
        sync(JobsSync.ACTION_SYNC_NOW);
        sync(JobsSync.ACTION_SYNC_FORECAST);

        assertEquals(1, query(WeatherEntryNow.CONTENT_URI).getCount());
        assertEquals(3, query(WeatherEntry.CONTENT_URI).getCount());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void periodicJobRunsBothSyncsOffTheMainThread() throws Exception {
        write(data, "weather.json", NOW_JSON);
        write(data, "daily.json", DAILY_JSON);
        JobService job = Robolectric.buildService(JobService.class).create().get();
        // true means the work goes on in the background; waitFor runs it and the looper until
        // jobFinished is called.
        assertTrue(job.onStartJob(null));
        waitFor(() -> shadowOf(job).getIsJobFinished());

        assertEquals(1, query(WeatherEntryNow.CONTENT_URI).getCount());
        assertEquals(14, query(WeatherEntry.CONTENT_URI).getCount());
    }

    @Test
    public void initializeSchedulesTheJobAndAsksForSyncsOnlyWhileTablesLackCurrentRows() throws Exception {
        SyncUtils.initialize(context);
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(JobService.class.getName(), job.getService().getClassName());
        assertEquals(3 * 3600_000L, job.getIntervalMillis());
        // Polls up to 100 times 20 ms, since the two syncs can be enqueued after initialize
        // returns.
        for (int i = 0; i < 100 && RecordingJobScheduler.enqueuedWork.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, RecordingJobScheduler.enqueuedWork.size());

        // The list is static, so it is cleared before the second call is counted.
        RecordingJobScheduler.enqueuedWork.clear();
        insertNow(10);
        insertForecast(TODAY, 14);
        // With a now row and fourteen days from today stored, nothing may be enqueued within half
        // a second.
        SyncUtils.initialize(context);
        Thread.sleep(500);
        assertEquals(0, RecordingJobScheduler.enqueuedWork.size());
    }

    @Test
    public void placeDetailsSyncSavesTheReferencesAndThePlaceCoordinates() throws Exception {
        write(data, "details.json", DETAILS_JSON);
        sync(JobsSync.ACTION_SYNC_DETAILS_GMAPS); // no place id: nothing happens
        assertNull(Preferences.getRefsPhotosGmap(context));

        // Runs asynchronously, so the test waits for the references before checking them.
        SyncUtils.syncPlaceDetailsGmaps(context, "place");
        waitFor(() -> Preferences.getRefsPhotosGmap(context) != null);
        assertEquals(new HashSet<>(Arrays.asList("ref1", "ref2")), Preferences.getRefsPhotosGmap(context));
        assertArrayEquals(new double[]{40.7, -74.0}, Preferences.getCoordinatesPlacePhotosGmaps(context), 0);
        // The sync time saved must be within a minute of now.
        assertTrue(System.currentTimeMillis() - Preferences.getLastSyncPhotoRefsTimeInMillis(context) < 60_000);
    }
}
