/*
 * Thin static accessors over the default SharedPreferences: every getter reads one key through
 * prefs and every saver writes one. The savers use apply, so the value reaches disk asynchronously
 * while later reads in the same process already see it. Coordinates are kept as two long entries
 * per place, the key plus _lat and the key plus _lon, each holding the raw bits of a double
 * because SharedPreferences has no double type. Absent keys fall back to defaults: 0 for times and
 * coordinates, true for notifications, 0 for the map type, clouds_new for the layer, and null for
 * the photo reference set.
 */
package com.privotra.android.sunshine.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * What the app keeps between runs: sync and notification times, the place photo references, the
 * coordinates of the city from both services and the map settings.
 */
public final class Preferences {

    /**
     * These strings are the names on disk; renaming one loses the value stored under the old name.
     */
    private static final String PREF_LAST_SYNC_WEATHER_NOW = "last_sync_weather_now";
    private static final String PREF_LAST_NOTIFICATION = "last_notification";
    private static final String PREF_NOTIFICATIONS_ENABLED = "notifications_enabled";
    private static final String PREF_PHOTO_REFS = "photo_refs_gmaps";
    private static final String PREF_LAST_SYNC_PHOTO_REFS = "last_sync_photo_refs";
    private static final String PREF_COORD_OWM = "coord_owm";
    private static final String PREF_COORD_GMAPS = "coord_gmaps";
    private static final String PREF_MAP_TYPE = "map_type";
    private static final String PREF_MAP_LAYER = "map_layer";
    private static final String DEFAULT_MAP_LAYER = "clouds_new";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveLastSyncWeatherNowTime(Context context, long timeMillis) {
        prefs(context).edit().putLong(PREF_LAST_SYNC_WEATHER_NOW, timeMillis).apply();
    }

    public static boolean areNotificationsEnabled(Context context) {
        return prefs(context).getBoolean(PREF_NOTIFICATIONS_ENABLED, true);
    }

    public static long getEllapsedTimeSinceLastNotification(Context context) {
        // With no notification saved, the stored 0 makes this the whole time since the epoch, so a
        // first check sees a very large gap.
        return System.currentTimeMillis() - prefs(context).getLong(PREF_LAST_NOTIFICATION, 0);
    }

    public static void saveLastNotificationTime(Context context, long timeMillis) {
        prefs(context).edit().putLong(PREF_LAST_NOTIFICATION, timeMillis).apply();
    }

    /**
     * Null until references were saved once.
     */
    public static Set<String> getRefsPhotosGmap(Context context) {
        return prefs(context).getStringSet(PREF_PHOTO_REFS, null);
    }

    public static void savePhotosReferences(Context context, HashSet<String> references) {
        prefs(context).edit().putStringSet(PREF_PHOTO_REFS, references).apply();
    }

    public static long getLastSyncPhotoRefsTimeInMillis(Context context) {
        // Returns 0 until the first save, which reads as a sync at the epoch.
        return prefs(context).getLong(PREF_LAST_SYNC_PHOTO_REFS, 0);
    }

    public static void saveLastSyncPhotoRefsTimeInMillis(Context context, long timeMillis) {
        prefs(context).edit().putLong(PREF_LAST_SYNC_PHOTO_REFS, timeMillis).apply();
    }

    /**
     * {lat, lon} of the city as OpenWeatherMap gives it; {0, 0} before the first forecast sync.
     */
    public static double[] getLocationCoordinatesOWM(Context context) {
        return getCoordinates(context, PREF_COORD_OWM);
    }

    public static void saveLocationCoordinatesOWM(Context context, double lat, double lon) {
        saveCoordinates(context, PREF_COORD_OWM, lat, lon);
    }

    /**
     * {lat, lon} of the place whose photos are shown; {0, 0} before the first place details sync.
     */
    public static double[] getCoordinatesPlacePhotosGmaps(Context context) {
        return getCoordinates(context, PREF_COORD_GMAPS);
    }

    public static void saveCoordinatesPlacePhotosGmaps(Context context, double lat, double lon) {
        saveCoordinates(context, PREF_COORD_GMAPS, lat, lon);
    }

    private static double[] getCoordinates(Context context, String key) {
        SharedPreferences sp = prefs(context);
        // A missing half reads as the long 0, whose bits are the double 0.0; this is where the {0,
        // 0} default of both coordinate getters comes from.
        return new double[]{Double.longBitsToDouble(sp.getLong(key + "_lat", 0)),
                Double.longBitsToDouble(sp.getLong(key + "_lon", 0))};
    }

    private static void saveCoordinates(Context context, String key, double lat, double lon) {
        prefs(context).edit()
                .putLong(key + "_lat", Double.doubleToRawLongBits(lat))
                .putLong(key + "_lon", Double.doubleToRawLongBits(lon))
                .apply();
    }

    /**
     * An index into Utils.MAP_TYPES.
     */
    public static int getPrefMapType(Context context) {
        // Default 0 selects MAP_TYPES[0], roadmap. The stored value is returned unchecked, so
        // savers must keep it within the four indexes of MAP_TYPES.
        return prefs(context).getInt(PREF_MAP_TYPE, 0);
    }

    public static void savePrefMapType(Context context, int mapType) {
        prefs(context).edit().putInt(PREF_MAP_TYPE, mapType).apply();
    }

    /**
     * An OpenWeatherMap tile layer name, e.g. clouds_new.
     */
    public static String getPrefMapLayerName(Context context) {
        return prefs(context).getString(PREF_MAP_LAYER, DEFAULT_MAP_LAYER);
    }

    public static void savePrefMapLayerName(Context context, String layerName) {
        prefs(context).edit().putString(PREF_MAP_LAYER, layerName).apply();
    }
}
