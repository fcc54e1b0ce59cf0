/*
 * Fetches JSON over the network, parses it with JsonUtils and writes the results through the
 * content resolver or Preferences. The current-weather and forecast paths each replace their whole
 * table, then broadcast ACTION_DATA_UPDATED to widgets. The forecast path also marks SyncUtils as
 * initialized and may post a notification. The photo path stores only references in Preferences.
 */
package com.privotra.android.sunshine.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract;
import com.privotra.android.sunshine.util.JsonUtils;
import com.privotra.android.sunshine.util.LogUtils;
import com.privotra.android.sunshine.util.NetworkUtils;
import com.privotra.android.sunshine.util.NotificationUtils;
import com.privotra.android.sunshine.util.Utils;

import java.net.URL;
import java.util.HashSet;

public class SyncTask {

    private static final String TAG = LogUtils.makeLogTag(SyncTask.class);
    /**
     * broadcast sent after updating data so that the widgets get updated too
     */
    public static final String ACTION_DATA_UPDATED = "com.privotra.android.sunshine.ACTION_DATA_UPDATED";

    /**
     * Both weather sync methods are static synchronized, so they lock the same class monitor and a
     * now-sync and a forecast sync never run at once. The photo sync takes no lock.
     */
    static synchronized void syncWeather_for_now(Context context) {
        try {

            URL weatherRequestUrlNow = NetworkUtils.getUrlForNow_ID(context);

            String jsonWeatherResponse = NetworkUtils.getResponseFromHttpUrl(weatherRequestUrlNow);

            ContentValues values = JsonUtils.getDataNow(jsonWeatherResponse);
            // When parsing yields null, the existing row is left as it is and no sync time is
            // saved.
            if (values != null) {
                ContentResolver sunshineContentResolver = context.getContentResolver();
                //make foot print = 1 row in the table
                sunshineContentResolver.delete(WeatherContract.WeatherEntryNow.CONTENT_URI, null, null);
                LogUtils.LOGD(TAG, "values " + values.toString());
                // The single parsed row is wrapped in a one-element array so bulkInsert can take
                // it.
                int rowsInserted = sunshineContentResolver.bulkInsert(WeatherContract.WeatherEntryNow.CONTENT_URI, new ContentValues[]{values});
                if (rowsInserted > 0) {//save only when update is performed with success
                    Preferences.saveLastSyncWeatherNowTime(context, System.currentTimeMillis());
                    updateWidgets(context);//updates the view in widget
                }
            }
        } catch (Exception e) {
            // Any network, parse or database failure ends up here. The sync time is not saved and
            // widgets are not notified.
            e.printStackTrace();
        }
    }

    static synchronized void syncWeather(Context context) {
        LogUtils.LOGD(TAG, "syncWeather(Context context)");
        try {
            URL weatherRequestUrl = NetworkUtils.getUrl_ID_forecast_14(context);

            String jsonWeatherResponse = NetworkUtils.getResponseFromHttpUrl(weatherRequestUrl);

            // A null or empty result skips every step below, so old forecast rows stay in place.
            ContentValues[] weatherValues = JsonUtils.getData(context, jsonWeatherResponse);

            //sync completed
            if (weatherValues != null && weatherValues.length != 0) {

                ContentResolver sunshineContentResolver = context.getContentResolver();

                // Deleting before inserting leaves the table holding only this batch.
                sunshineContentResolver.delete(WeatherContract.WeatherEntry.CONTENT_URI, null, null);

                sunshineContentResolver.bulkInsert(WeatherContract.WeatherEntry.CONTENT_URI, weatherValues);

                // Only the first row's description is sent with the event.
                Utils.logEventToFirebase(context, "sync_complete", weatherValues[0].getAsString(WeatherContract.WeatherEntry.COLUMN_DESCRIPTION));

                LogUtils.LOGD(TAG, "weather sync completed");

                //let's do the notification
                boolean areNotificationsEnables = Preferences.areNotificationsEnabled(context);
                long timeSinceLastNotification = Preferences.getEllapsedTimeSinceLastNotification(context);
                boolean oneDayPassedSinceLastNotification = false;

                // Only show notifications every ONE day
                if (timeSinceLastNotification >= DateUtils.DAY_IN_MILLIS) {
                    oneDayPassedSinceLastNotification = true;
                    LogUtils.LOGD(TAG, "notificating...");
                }
                // Both conditions must hold. For example, with notifications enabled but only 23
                // hours elapsed, 23h is below DAY_IN_MILLIS and nothing is posted.
                if (areNotificationsEnables && oneDayPassedSinceLastNotification) {
                    NotificationUtils.notifyUserOfNewWeather(context);
                }
                //mark the sync as initialized once the db is populated
                SyncUtils.setInitialized();
                //communicate with widgets
                updateWidgets(context);
            }

        } catch (Exception e) {
            // Failures are swallowed, so initialized stays false and SyncUtils.initialize can run
            // its checks again.
            e.printStackTrace();
        }
    }

    private static void updateWidgets(Context context) {
        // setPackage limits delivery to receivers in this app's own package.
        Intent dataUpdatedIntent = new Intent(ACTION_DATA_UPDATED)
                .setPackage(context.getPackageName());
        context.sendBroadcast(dataUpdatedIntent);
    }

    static void syncPhotosGmapsReferences(Context context, String placeID) {
        // The URL is built outside the try, so an exception here propagates to the caller instead
        // of being swallowed.
        URL requestUrl = NetworkUtils.getUrlForRefsPlacePhotosGmaps(context, placeID);
        try {
            String jsonResponse = NetworkUtils.getResponseFromHttpUrl(requestUrl);
            HashSet<String> references = JsonUtils.getRefsPhotosGmap(context, jsonResponse);
            // A null or empty set keeps the previously saved references and their sync time.
            if (references != null && references.size() > 0) {
                //save references
                Preferences.savePhotosReferences(context, references);
                Preferences.saveLastSyncPhotoRefsTimeInMillis(context, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
