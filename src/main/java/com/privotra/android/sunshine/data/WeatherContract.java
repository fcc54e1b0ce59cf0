package com.privotra.android.sunshine.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.privotra.android.sunshine.City;

import java.util.Calendar;

public class WeatherContract {

    /**
     * Built from City fields, e.g. "com.privotra.android.sunshine.US.TX.SanAntonio". Every
     * content URI below derives from it.
     */
    public static String CONTENT_AUTHORITY = "com.privotra.android.sunshine." + City.COUNTRY + "."
                                        + City.STATE + "." + City.CITY_SIMPLIF;

    /**
     * Base for both tables. Only path1 and path2 are appended to it.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    //path1 - for the forecast 14 days
    public static final String PATH1 = "path1";

    //path2 - for the weather now
    public static final String PATH2 = "path2";

    /**
     * This table is updated with the data from forecast 14 days
     */
    public static final class WeatherEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH1).build();

        public static final String TABLE_NAME = "weather";

        // The date column will be stored as a long in milliseconds
        public static final String COLUMN_DATE = "date";

        /* Weather ID as returned by API, used to identify the icon to be used */
        public static final String COLUMN_WEATHER_ID = "weather_id";

        /* Min and max temperatures for the day */
        public static final String COLUMN_MIN_TEMP = "min";
        public static final String COLUMN_MAX_TEMP = "max";

        /* Humidity is stored as a float representing percentage */
        public static final String COLUMN_HUMIDITY = "humidity";

        /* Pressure */
        public static final String COLUMN_PRESSURE = "pressure";

        /* Windspeed */
        public static final String COLUMN_WIND_SPEED = "wind";

        /* Degrees are meteorological degrees (e.g, 0 is north, 180 is south).
         * Stored as floats. */
        public static final String COLUMN_DEGREES = "degrees";

        public static final String COLUMN_DESCRIPTION = "description";

        //builds the uri for a single date
        public static Uri buildWeatherUriWithDate(long date) {
            // Adds the millis as a last path segment, e.g. date 1500000000000 gives
            // .../path1/1500000000000.
            return CONTENT_URI.buildUpon()
                    .appendPath(Long.toString(date)).build();
        }

        /**
         * Selects rows dated from the start of today onward. Today is the date in the device's
         * default time zone, taken as the UTC midnight that rows are dated with. The value is inlined
         * into the SQL text, not passed as an argument.
         */
        public static String getSqlSelectForTodayOnwards() {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            long localMidnightGmtMillis = cal.getTimeInMillis();
            return COLUMN_DATE + " >= " + (localMidnightGmtMillis + cal.getTimeZone().getOffset(localMidnightGmtMillis));
        }

    }

    /**
     * This table is updated with the data from weather now
     */
    public static final class WeatherEntryNow implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH2).build();

        static final String TABLE_NAME = "weather_now";

        // The date column will be stored as a long in milliseconds
        public static final String COLUMN_DATE = "date";

        /* to display icon vector associated with a weather_id */
        public static final String COLUMN_WEATHER_ID = "weather_id";

        /* icon id */
        public static final String COLUMN_ICON_ID = "icon";

        /* Current temperature */
        public static final String COLUMN_TEMP = "temp";
        public static final String COLUMN_HUMIDITY = "humidity";
        public static final String COLUMN_PRESSURE = "pressure";

        /* Windspeed */
        public static final String COLUMN_WIND_SPEED = "speed";
        public static final String COLUMN_WIND_DEG = "deg";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_SUNRISE = "sunrise";
        public static final String COLUMN_SUNSET = "sunset";

        /**
         * Selects rows dated within the last 24 hours from now. This is a rolling window, not one
         * aligned to midnight.
         */
        public static String getSqlSelection() {
            // 24 * 60 * 60 * 1000 = 86,400,000 fits in an int, so the product cannot overflow
            // before it is widened to long.
            long todayBegin = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
            return COLUMN_DATE + " >= " + todayBegin;
        }
    }
}
