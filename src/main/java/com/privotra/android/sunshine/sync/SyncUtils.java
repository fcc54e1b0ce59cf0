/*
 * Starts syncing in three ways: a periodic JobScheduler job, one-off intents queued to JobsSync,
 * and a one-time startup check. initialize schedules the job and then, on a new thread, queries
 * both weather tables. It starts an immediate sync only for a table with no current rows. The
 * initialized flag is set only by SyncTask after a successful forecast sync.
 */
package com.privotra.android.sunshine.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.privotra.android.sunshine.data.WeatherContract;

import java.util.concurrent.TimeUnit;

public class SyncUtils {

    /**
     * Interval at which to sync with the weather, in hours.
     */
    private static final int SYNC_INTERVAL_HOURS = 3;

    /**
     * 3 hours gives 10,800,000 ms between periodic runs.
     */
    private static final long SYNC_INTERVAL_MILLS = TimeUnit.HOURS.toMillis(SYNC_INTERVAL_HOURS );

    static final String PLACE_ID_KEY = "place_id_key";

    /**
     * Process-wide and held only in memory, so it starts false again whenever the process
     * restarts.
     */
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    static void scheduleJob(@NonNull Context context) {
        ComponentName serviceName = new ComponentName(context, JobService.class);
        // Job ID 0 is reused on each call, so scheduling again replaces the earlier job instead of
        // adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
        // Failed runs are retried with linear backoff starting at 5 minutes, and the job is kept
        // across device reboots.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setBackoffCriteria(5 * 60 * 1000, JobInfo.BACKOFF_POLICY_LINEAR)
                .setPersisted(true)
                .setPeriodic(SYNC_INTERVAL_MILLS);
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        scheduler.schedule(builder.build());
    }

    static void setInitialized() {
        initialized = true;
    }

    /**
     * schedules a job and starts a sync when the db has no current data
     */
    public static synchronized void initialize(@NonNull final Context context) {
        // Once a forecast sync has succeeded, later calls return here and neither reschedule nor
        // re-query. Until then, every call repeats the full work.
        if (initialized) return;
        scheduleJob(context);
        /* Creates a Thread that contains a Runnable */

        Thread descriptionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                /* check table weather now */

                String[] projectionColumns = {BaseColumns._ID};
                // Matches rows dated within the last 24 hours: current time minus 86,400,000 ms.
                String selectionStatement = WeatherContract.WeatherEntryNow.getSqlSelection();
                Cursor cursor = context.getContentResolver().query(
                        WeatherContract.WeatherEntryNow.CONTENT_URI,
                        projectionColumns,
                        selectionStatement,
                        null,
                        null);

                // A null cursor or zero matching rows counts as missing data and queues a
                // current-weather sync.
                if (null == cursor || cursor.getCount() == 0) {
                    startImmediateSyncNow(context);
                }
                if (cursor != null) {
                    cursor.close();
                }

                /* check forecast table */

                String[] projectionColumns2 = {BaseColumns._ID};
                // Matches forecast rows dated from the start of today onward.
                String selectionStatement2 = WeatherContract.WeatherEntry.getSqlSelectForTodayOnwards();
                Cursor cursor2 = context.getContentResolver().query(
                        WeatherContract.WeatherEntry.CONTENT_URI,
                        projectionColumns2,
                        selectionStatement2,
                        null,
                        null);

                // Same rule for the forecast table: no rows from today on queues a forecast sync.
                if (null == cursor2 || cursor2.getCount() == 0) {
                    startImmediateSyncForecast(context);
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
        });

        // Starts the thread by calling the start() method
        descriptionThread.start();
    }

    public static void startImmediateSyncForecast(@NonNull Context context) {
        Intent intent = new Intent(context, JobsSync.class);
        intent.setAction(JobsSync.ACTION_SYNC_FORECAST);
        // From Android O onward, work is queued through JobIntentService because background
        // startService calls are restricted. Older versions start the service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobsSync.enqueueWork(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startImmediateSyncNow(@NonNull Context context) {
        Intent intent = new Intent(context, JobsSync.class);
        intent.setAction(JobsSync.ACTION_SYNC_NOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobsSync.enqueueWork(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public static void syncPlaceDetailsGmaps(@NonNull Context context, String placeID) {
        Intent intent = new Intent(context, JobsSync.class);
        // The place ID travels as an extra. JobsSync skips the request when this extra is absent.
        intent.putExtra(PLACE_ID_KEY, placeID);
        intent.setAction(JobsSync.ACTION_SYNC_DETAILS_GMAPS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobsSync.enqueueWork(context, intent);
        } else {
            context.startService(intent);
        }
    }
}
