/*
 * Builds the request URLs for the current weather, the daily forecast, place details and place
 * photos. Each URL joins a host read from a system property, a fixed path and query parameters.
 * Every builder goes through toUrl, which turns a malformed result into null, so callers get
 * either a URL or null. getResponseFromHttpUrl opens a connection, reads the body as one string
 * and disconnects, all in one call, and keeps no state between requests.
 */
package com.privotra.android.sunshine.util;

import android.content.Context;
import android.net.Uri;

import com.privotra.android.sunshine.City;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

/**
 * URLs of the OpenWeatherMap and Google Places web APIs, and the request itself. Every host is a
 * setting: a Java system property whose default is the real host.
 */
public final class NetworkUtils {

    private static final String TAG = LogUtils.makeLogTag(NetworkUtils.class);

    private static final String OWM_APP_ID = "YOUR_OWM_APP_ID";
    static final String GMAPS_KEY = "YOUR_GMAPS_KEY";
    /**
     * Sent as units to both OpenWeatherMap requests, so temperatures come back in Celsius and wind
     * speed in metres per second.
     */
    private static final String UNITS = "metric";
    /**
     * Sent as cnt, so a forecast answer holds up to 14 days, which become one forecast row each.
     */
    private static final int FORECAST_DAYS = 14;
    /**
     * Sent as maxwidth, in pixels, with the place photo request.
     */
    private static final int PHOTO_MAX_WIDTH = 800;

    static String getOwmApiHost() {
        // The property is read on every call rather than cached, so setting it before a request
        // points that request at another host.
        return System.getProperty("sunshine.owm.api.host", "https://api.openweathermap.org");
    }

    static String getOwmHost() {
        return System.getProperty("sunshine.owm.host", "https://openweathermap.org");
    }

    public static String getOwmTileHost() {
        return System.getProperty("sunshine.owm.tile.host", "https://tile.openweathermap.org");
    }

    static String getGmapsHost() {
        return System.getProperty("sunshine.gmaps.host", "https://maps.googleapis.com");
    }

    public static URL getUrlForNow_ID(Context context) {
        // Both OpenWeatherMap requests pick the city by City.OWM_ID rather than by name or
        // coordinates.
        return toUrl(Uri.parse(getOwmApiHost() + "/data/2.5/weather").buildUpon()
                .appendQueryParameter("id", String.valueOf(City.OWM_ID))
                .appendQueryParameter("units", UNITS)
                .appendQueryParameter("appid", OWM_APP_ID)
                .build());
    }

    public static URL getUrl_ID_forecast_14(Context context) {
        return toUrl(Uri.parse(getOwmApiHost() + "/data/2.5/forecast/daily").buildUpon()
                .appendQueryParameter("id", String.valueOf(City.OWM_ID))
                .appendQueryParameter("cnt", String.valueOf(FORECAST_DAYS))
                .appendQueryParameter("units", UNITS)
                .appendQueryParameter("appid", OWM_APP_ID)
                .build());
    }

    public static URL getUrlForRefsPlacePhotosGmaps(Context context, String placeID) {
        // appendQueryParameter encodes each value, so a place id with reserved characters stays
        // one parameter. The fields parameter limits the answer to geometry and photos, the two
        // parts JsonUtils.getRefsPhotosGmap reads.
        return toUrl(Uri.parse(getGmapsHost() + "/maps/api/place/details/json").buildUpon()
                .appendQueryParameter("placeid", placeID)
                .appendQueryParameter("fields", "geometry,photo")
                .appendQueryParameter("key", GMAPS_KEY)
                .build());
    }

    public static URL buildPhotoGmapUrl(String photoReference, Context context) {
        return toUrl(Uri.parse(getGmapsHost() + "/maps/api/place/photo").buildUpon()
                .appendQueryParameter("maxwidth", String.valueOf(PHOTO_MAX_WIDTH))
                .appendQueryParameter("photoreference", photoReference)
                .appendQueryParameter("key", GMAPS_KEY)
                .build());
    }

    private static URL toUrl(Uri uri) {
        try {
            return new URL(uri.toString());
        } catch (MalformedURLException e) {
            LogUtils.LOGE(TAG, "bad url " + uri);
            // The failure is only logged, and every builder passes this null on to its caller.
            return null;
        }
    }

    /**
     * Returns the whole answer; an answer that is not 2xx throws.
     */
    public static String getResponseFromHttpUrl(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // disconnect runs in finally, so the connection is released whether reading succeeds or
        // getInputStream throws for an error status.
        try {
            Scanner scanner = new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A");
            // The \A delimiter matches only the start of the input, so next returns the whole body
            // as one token; an empty body has no token and gives null.
            return scanner.hasNext() ? scanner.next() : null;
        } finally {
            urlConnection.disconnect();
        }
    }
}
