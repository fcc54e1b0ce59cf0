package com.privotra.android.sunshine.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.privotra.android.sunshine.City;
import com.privotra.android.sunshine.R;

public final class Utils {

    /**
     * Google static map types, in the order the map-type button cycles them.
     */
    public static final String[] MAP_TYPES = {"roadmap", "satellite", "terrain", "hybrid"};

    /**
     * The interstitial ad units that DateUtils.getNo() picks from.
     */
    private static final String[] AD_UNIT_IDS = {DateUtils.test(), DateUtils.test_()};
    public static final int LENGTH = AD_UNIT_IDS.length;

    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String MAP_SIZE = "640x400";
    private static final String SOUND_TYPE = ".wav";
    /**
     * Wind speed (m/s, a gale) at and above which the mill turns fastest.
     */
    private static final float MAX_WIND_SPEED = 20f;
    /**
     * Turns of the mill at full wind, and how long they take, in milliseconds.
     */
    private static final int MILL_MAX_TURNS = 10;
    private static final long MILL_SPIN_MILLIS = 3000;
    /**
     * Degrees by which two coordinates of the same city may differ.
     */
    private static final double COORD_TOLERANCE = 0.1;

    public static String formatTemperature(Context context, double temperature) {
        return context.getString(R.string.format_temperature, temperature);
    }

    /**
     * Speed and compass direction, e.g. "4.1 m/s SE"; degrees are meteorological (0 is north).
     */
    public static String getFormattedWind(Context context, float windSpeed, float degrees) {
        String direction = COMPASS[Math.round(degrees / 45) % COMPASS.length];
        return context.getString(R.string.format_wind, windSpeed, direction);
    }

    /**
     * Wind speed as a share of MAX_WIND_SPEED, from 0 to 1.
     */
    public static float normalize(float windSpeed) {
        return Math.min(windSpeed, MAX_WIND_SPEED) / MAX_WIND_SPEED;
    }

    /**
     * Spins the mill, more turns the stronger the wind, and stops it facing the wind direction.
     */
    public static void rotate(ImageView mill, float normalizedSpeed, float degree) {
        int turns = Math.round(normalizedSpeed * MILL_MAX_TURNS);
        mill.setRotation(0);
        mill.animate()
                .rotation(360f * turns + degree)
                .setDuration(MILL_SPIN_MILLIS)
                .setInterpolator(new DecelerateInterpolator());
    }

    /**
     * The icon for an OpenWeatherMap icon name such as "10d"; day and night share one.
     */
    public static int getIconResourceFromOWMIconName(String iconName) {
        switch (iconName.substring(0, 2)) {
            case "01":
                return R.drawable.ic_clear;
            case "02":
                return R.drawable.ic_light_clouds;
            case "09":
                return R.drawable.ic_rain;
            case "10":
                return R.drawable.ic_light_rain;
            case "11":
                return R.drawable.ic_storm;
            case "13":
                return R.drawable.ic_snow;
            case "50":
                return R.drawable.ic_fog;
            default: // "03", "04"
                return R.drawable.ic_clouds;
        }
    }

    public static String buildUrlIconsOWM(String iconName) {
        return NetworkUtils.getOwmHost() + "/img/w/" + iconName + ".png";
    }

    /**
     * The icon for an OpenWeatherMap condition id (2xx thunderstorm, 3xx drizzle, 5xx rain,
     * 6xx snow, 7xx atmosphere, 800 clear, 80x clouds).
     */
    public static int getSmallArtResourceIdForWeatherCondition(int weatherId) {
        if (weatherId >= 200 && weatherId < 300 || weatherId == 781) {
            return R.drawable.ic_storm;
        } else if (weatherId >= 300 && weatherId < 502) {
            return R.drawable.ic_light_rain;
        } else if (weatherId >= 502 && weatherId < 600) {
            return R.drawable.ic_rain;
        } else if (weatherId >= 600 && weatherId < 700) {
            return R.drawable.ic_snow;
        } else if (weatherId >= 700 && weatherId < 800) {
            return R.drawable.ic_fog;
        } else if (weatherId == 800) {
            return R.drawable.ic_clear;
        } else if (weatherId == 801) {
            return R.drawable.ic_light_clouds;
        }
        return R.drawable.ic_clouds;
    }

    /**
     * Google static map of the coordinates {lat, lon} at City.ZOOM, of type MAP_TYPES[mapType].
     */
    public static String buildGmapsUrl(Context context, int mapType, double[] coordinates) {
        return Uri.parse(NetworkUtils.getGmapsHost() + "/maps/api/staticmap").buildUpon()
                .appendQueryParameter("center", coordinates[0] + "," + coordinates[1])
                .appendQueryParameter("zoom", String.valueOf(City.ZOOM))
                .appendQueryParameter("size", MAP_SIZE)
                .appendQueryParameter("maptype", MAP_TYPES[mapType])
                .appendQueryParameter("key", NetworkUtils.GMAPS_KEY)
                .build().toString();
    }

    /**
     * The "zoom/x/y" path of the map tile (Web Mercator) that holds lat, lon.
     */
    public static String getTileNumber(double lat, double lon, int zoom) {
        int tiles = 1 << zoom;
        int x = (int) Math.floor((lon + 180) / 360 * tiles);
        double latRad = Math.toRadians(lat);
        int y = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * tiles);
        x = Math.max(0, Math.min(tiles - 1, x));
        y = Math.max(0, Math.min(tiles - 1, y));
        return zoom + "/" + x + "/" + y;
    }

    /**
     * Whether two {lat, lon} pairs name the same place.
     */
    public static boolean coordMatch(double[] coord1, double[] coord2) {
        return Math.abs(coord1[0] - coord2[0]) <= COORD_TOLERANCE
                && Math.abs(coord1[1] - coord2[1]) <= COORD_TOLERANCE;
    }

    /**
     * The animal's sound, beside its photo in City.FOLDER_COMMONS.
     */
    public static StorageReference getSoundReference(String animal) {
        return FirebaseStorage.getInstance().getReference()
                .child(City.FOLDER_COMMONS)
                .child(animal + SOUND_TYPE);
    }

    public static void logEventToFirebase(Context context, String event, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    /**
     * The interstitial ad unit of the day.
     */
    public static String getAdUnitId() {
        return AD_UNIT_IDS[DateUtils.getNo()];
    }
}
