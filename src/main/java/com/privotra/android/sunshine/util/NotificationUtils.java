/*
 * Posts a notification with today's forecast, read from the weather provider, and records when it
 * was posted. notifyUserOfNewWeather queries the dated forecast URI for today's normalized date
 * and builds the text and icon from that single row. On Android O and later it makes sure the
 * notification channel exists, then posts under a fixed id. When there is no row for today,
 * nothing is posted and no time is saved.
 */
package com.privotra.android.sunshine.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.privotra.android.sunshine.MainActivity;
import com.privotra.android.sunshine.R;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;

public final class NotificationUtils {

    /**
     * The order matters: the cursor is read by index 0 to 3 in exactly this order.
     */
    private static final String[] WEATHER_NOTIFICATION_PROJECTION = {
            WeatherEntry.COLUMN_WEATHER_ID,
            WeatherEntry.COLUMN_MAX_TEMP,
            WeatherEntry.COLUMN_MIN_TEMP,
            WeatherEntry.COLUMN_DESCRIPTION,
    };
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking beside
     * it.
     */
    private static final int WEATHER_NOTIFICATION_ID = 3004;
    private static final String CHANNEL_ID = "weather";

    /**
     * Shows today's forecast in a notification that opens the app, and saves when it was shown.
     */
    public static void notifyUserOfNewWeather(Context context) {
        Cursor todayWeatherCursor = context.getContentResolver().query(
                WeatherEntry.buildWeatherUriWithDate(DateUtils.getNormalizedUtcDateForToday()),
                WEATHER_NOTIFICATION_PROJECTION, null, null, null);
        // A null cursor returns at once, while a cursor with no row skips to the close below
        // without posting.
        if (todayWeatherCursor == null) {
            return;
        }
        if (todayWeatherCursor.moveToFirst()) {
            int weatherId = todayWeatherCursor.getInt(0);
            String high = Utils.formatTemperature(context, todayWeatherCursor.getDouble(1));
            String low = Utils.formatTemperature(context, todayWeatherCursor.getDouble(2));
            String description = todayWeatherCursor.getString(3);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists makes no second channel, so running
                // this before every notification is harmless.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            PendingIntent openApp = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(Utils.getSmallArtResourceIdForWeatherCondition(weatherId))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.format_notification, description, high, low))
                    .setContentIntent(openApp)
                    .setAutoCancel(true);
            notificationManager.notify(WEATHER_NOTIFICATION_ID, builder.build());
            // Saved only after notify and only when today's row existed;
            // Preferences.getEllapsedTimeSinceLastNotification measures from this value.
            Preferences.saveLastNotificationTime(context, System.currentTimeMillis());
        }
        todayWeatherCursor.close();
    }
}
