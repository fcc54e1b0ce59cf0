/*
 * Turns JSON strings fetched from OpenWeatherMap and Google Places into ContentValues for the
 * weather tables, or into a set of photo references. As a side effect, it writes the coordinates
 * each answer carries into Preferences. The two weather parsers first check the answer's status
 * with isWeatherAnswer and return null for an error answer. Callers must therefore handle null as
 * well as JSONException, which any missing or mistyped field raises, because every key except cod
 * is read with a throwing get method.
 */
package com.privotra.android.sunshine.util;

import android.content.ContentValues;
import android.content.Context;

import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashSet;

/**
 * Reads the OpenWeatherMap and Google Places answers into rows and preferences.
 */
public final class JsonUtils {

    /**
     * OpenWeatherMap puts the status of the answer in "cod"; an error answer has no weather.
     */
    private static boolean isWeatherAnswer(JSONObject answer) {
        // optInt gives 0 when cod is absent, and it also accepts cod sent as a numeric string such
        // as "200", so both forms of a success pass and a missing code counts as an error.
        return answer.optInt("cod") == HttpURLConnection.HTTP_OK;
    }

    /**
     * One weather_now row from a current weather answer, or null when it is not one. Sunrise and
     * sunset stay in epoch seconds.
     */
    public static ContentValues getDataNow(String json) throws JSONException {
        JSONObject now = new JSONObject(json);
        if (!isWeatherAnswer(now)) {
            return null;
        }
        // Only the first entry of the weather array is used, and an empty array throws
        // JSONException.
        JSONObject weather = now.getJSONArray("weather").getJSONObject(0);
        JSONObject main = now.getJSONObject("main");
        JSONObject wind = now.getJSONObject("wind");
        JSONObject sys = now.getJSONObject("sys");

        ContentValues values = new ContentValues();
        // dt is in epoch seconds, and multiplying by 1000 gives milliseconds: 1500000000 becomes
        // 1500000000000, while sunrise and sunset below stay in seconds.
        values.put(WeatherEntryNow.COLUMN_DATE, now.getLong("dt") * 1000);
        values.put(WeatherEntryNow.COLUMN_WEATHER_ID, weather.getInt("id"));
        values.put(WeatherEntryNow.COLUMN_ICON_ID, weather.getString("icon"));
        values.put(WeatherEntryNow.COLUMN_DESCRIPTION, weather.getString("description"));
        values.put(WeatherEntryNow.COLUMN_TEMP, main.getDouble("temp"));
        values.put(WeatherEntryNow.COLUMN_HUMIDITY, main.getDouble("humidity"));
        values.put(WeatherEntryNow.COLUMN_PRESSURE, main.getDouble("pressure"));
        values.put(WeatherEntryNow.COLUMN_WIND_SPEED, wind.getDouble("speed"));
        values.put(WeatherEntryNow.COLUMN_WIND_DEG, wind.getDouble("deg"));
        values.put(WeatherEntryNow.COLUMN_SUNRISE, sys.getLong("sunrise"));
        values.put(WeatherEntryNow.COLUMN_SUNSET, sys.getLong("sunset"));
        return values;
    }

    /**
     * One weather row a day from a daily forecast answer, dated at its UTC midnight, or null when
     * it is not one. Keeps the city's coordinates for the map.
     */
    public static ContentValues[] getData(Context context, String json) throws JSONException {
        JSONObject forecast = new JSONObject(json);
        if (!isWeatherAnswer(forecast)) {
            return null;
        }
        JSONObject coord = forecast.getJSONObject("city").getJSONObject("coord");
        // The coordinates are saved before the days are read, so they are kept even when a later
        // day makes parsing throw.
        Preferences.saveLocationCoordinatesOWM(context, coord.getDouble("lat"), coord.getDouble("lon"));

        JSONArray days = forecast.getJSONArray("list");
        // The array has exactly one slot per element of list, filled in order, so an empty list
        // gives an empty array rather than null.
        ContentValues[] weatherValues = new ContentValues[days.length()];
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            JSONObject temp = day.getJSONObject("temp");
            JSONObject weather = day.getJSONArray("weather").getJSONObject(0);

            ContentValues values = new ContentValues();
            // Seconds become milliseconds before normalizeDate is called. The normalized value is
            // what the forecast table's UNIQUE date column compares, so a later sync of the same
            // day replaces that day's row.
            values.put(WeatherEntry.COLUMN_DATE, DateUtils.normalizeDate(day.getLong("dt") * 1000));
            values.put(WeatherEntry.COLUMN_WEATHER_ID, weather.getInt("id"));
            values.put(WeatherEntry.COLUMN_DESCRIPTION, weather.getString("description"));
            values.put(WeatherEntry.COLUMN_MIN_TEMP, temp.getDouble("min"));
            values.put(WeatherEntry.COLUMN_MAX_TEMP, temp.getDouble("max"));
            values.put(WeatherEntry.COLUMN_HUMIDITY, day.getDouble("humidity"));
            values.put(WeatherEntry.COLUMN_PRESSURE, day.getDouble("pressure"));
            values.put(WeatherEntry.COLUMN_WIND_SPEED, day.getDouble("speed"));
            values.put(WeatherEntry.COLUMN_DEGREES, day.getDouble("deg"));
            weatherValues[i] = values;
        }
        return weatherValues;
    }

    /**
     * The photo references of a place details answer. Keeps the place's coordinates.
     */
    public static HashSet<String> getRefsPhotosGmap(Context context, String json) throws JSONException {
        // This method does no status check, so an answer without result, geometry or photos throws
        // JSONException; Places names the longitude lng, not lon.
        JSONObject result = new JSONObject(json).getJSONObject("result");
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        Preferences.saveCoordinatesPlacePhotosGmaps(context, location.getDouble("lat"), location.getDouble("lng"));

        JSONArray photos = result.getJSONArray("photos");
        // A HashSet keeps a reference that is listed twice only once and does not keep the order
        // of the photos.
        HashSet<String> references = new HashSet<>();
        for (int i = 0; i < photos.length(); i++) {
            references.add(photos.getJSONObject(i).getString("photo_reference"));
        }
        return references;
    }
}
