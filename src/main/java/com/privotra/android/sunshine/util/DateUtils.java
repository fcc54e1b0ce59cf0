package com.privotra.android.sunshine.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.privotra.android.sunshine.City;
import com.privotra.android.sunshine.data.Preferences;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Utility methods to help with {@link java.util.Date} and related, especially in the context of
 * Sunshine's database.
 *
 * The date management logic in Sunshine is centered around using GMT dates normalized to midnight
 * when storing and querying the weather database.  However, the weather web service returns
 * human-readable dates that are not at midnight and dates that are localized to the location's
 * timezone.  This means that we must turn dates used for display to the user into locale-specific
 * dates to display to the user and store or query those dates, and dates used for
 * storage or comparisons have to be GMT, normalized to midnight.
 */
public final class DateUtils {
    /**
     * Tag string for log output from this class.
     */
    private static final String  TAG = DateUtils.class.getSimpleName();

    /**
     * Return today's date in GMT time, normalized to midnight.
     *
     * @return Today's date in GMT time normalized to midnight
     */
    public static long getNormalizedUtcDateForToday() {

        // Shifts "now" by the device offset before truncating, so the day counted is the local
        // calendar day. Example: at 23:00 UTC with a +2h zone, local time is 01:00 of the next
        // day, and that next day's midnight is returned as UTC millis.
        long utcNowMillis = System.currentTimeMillis();
        TimeZone currentTimeZone = TimeZone.getDefault();
        long gmtOffsetMillis = currentTimeZone.getOffset(utcNowMillis);
        long timeSinceEpochLocalTimeMillis =utcNowMillis+gmtOffsetMillis;
        long daysSinceEpochLocal = TimeUnit.MILLISECONDS.toDays(timeSinceEpochLocalTimeMillis);
        return TimeUnit.DAYS.toMillis(daysSinceEpochLocal);
    }

    // Given a day, determined by the date's midnight, return an integer value for the number of days elapsed since a long-ago epoch
    public static long elapsedDaysSinceEpoch(long utcDate) {
        return TimeUnit.MILLISECONDS.toDays(utcDate) ;
    }

    // Convert normalized UTC date to local timezone, normalized to local midnight
    public static long getLocalMidnightFromNormalizedUtcDate(long normalizedUtcDate) {
        TimeZone timeZone = TimeZone.getDefault();
        // The offset is taken at the given instant, so daylight saving in force on that date is
        // applied. Example: with +3h, a UTC midnight of 0 returns -10,800,000, the local midnight.
        long gmtOffset = timeZone.getOffset(normalizedUtcDate);
        return (normalizedUtcDate - gmtOffset);

    }

    /**
     * Returns a user-friendly string for the provided UTC date, which should be normalized to UTC midnight.
     *
     * @param normalizedUtcMidnight    The UTC date, at midnight
     * @param   showFullDate Whether to always show the full date
     * @return A user-friendly representation of the date
     */
    public static String getFriendlyDateString(Context context, long normalizedUtcMidnight, boolean showFullDate) {
        long localMidnight = getLocalMidnightFromNormalizedUtcDate(normalizedUtcMidnight);
        long daysFromEpochToProvidedDate = elapsedDaysSinceEpoch(localMidnight);
        // Today's day count is taken from today's local midnight, the same way as the provided date's.
        long daysFromEpochToToday = elapsedDaysSinceEpoch(getLocalMidnightFromNormalizedUtcDate(getNormalizedUtcDateForToday()));
        String friendlyDateString;
        // If the date we're building the String for is today's date, the format
        // is "Today, June 8"
        if ((daysFromEpochToProvidedDate == daysFromEpochToToday)|| showFullDate) {
            String fullDatePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), " EEEE MMMM d ");
            friendlyDateString = new SimpleDateFormat(fullDatePattern, Locale.getDefault()).format(new java.util.Date(localMidnight));
            // Holds for today and tomorrow, and for every earlier date when showFullDate is true.
            // In those cases the weekday name is replaced by getDayName's text.
            if (daysFromEpochToProvidedDate - daysFromEpochToToday < 2) {
                friendlyDateString=friendlyDateString.replace(new SimpleDateFormat("EEEE", Locale.getDefault()).format(new java.util.Date(localMidnight)), getDayName(localMidnight));
            }

        } else if(daysFromEpochToProvidedDate < daysFromEpochToToday + 7) {      // If the input daysFromEpochToProvidedDate  is within the next week, use the day name
            friendlyDateString = getDayName(localMidnight);
        }  else {  // Otherwise, use the form "Monday June 3"
            friendlyDateString = getShortDate(localMidnight);
        }
        return friendlyDateString;
    }

    private static String getShortDate(long localMidnight) {
        String shortDatePattern =
                DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE MMMM d");
        return new SimpleDateFormat(shortDatePattern, Locale.getDefault()).format(new java.util.Date(localMidnight));
    }

    /**
     * Returns a day name for a given date given in milliseconds.
     * If the input day is Today or Tomorrow, the relative name is used.
     *
     * @param dateInMillis The date in milliseconds
     * @return The day name
     */
    private static String getDayName(long dateInMillis) {
        /*
         * If the date is today, return the localized version of "Today" instead of the actual
         * day name.
         */
        long local_today_midnight =getLocalMidnightFromNormalizedUtcDate(DateUtils.getNormalizedUtcDateForToday());
        long daysAfterLastNightMillis = dateInMillis - local_today_midnight;
        // toDays truncates toward zero. Example: 36 hours after local midnight gives 1, the
        // relative "tomorrow" case.
        int daysAfterLastNight = (int) TimeUnit.MILLISECONDS.toDays(daysAfterLastNightMillis);
        switch (daysAfterLastNight) {
            case 0:
                // A day-sized minimum resolution makes the relative text day-based rather than
                // hours or minutes.
                return (String) android.text.format.DateUtils.getRelativeTimeSpanString(dateInMillis, local_today_midnight, DAY_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
            case 1:
                return (String) android.text.format.DateUtils.getRelativeTimeSpanString(dateInMillis, local_today_midnight, DAY_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
            default:
                // Otherwise, return the day of the week.
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                return dayFormat.format(new java.util.Date(dateInMillis));
        }
    }

    // Normalizes a date to the start of its UTC day
    public static long normalizeDate(long date) {
        long daysSinceEpoch = elapsedDaysSinceEpoch(date);
        // Drops the time of day. Example: 1.5 days in millis, 129,600,000, becomes 86,400,000.
        return daysSinceEpoch * DAY_IN_MILLIS;
    }

    /**
     * The offset at the current instant, including any daylight saving now in effect, not a fixed
     * standard offset.
     */
    public static long getDeviceUTCoffset() {
        long utcNowMillis = System.currentTimeMillis();
        TimeZone currentTimeZone = TimeZone.getDefault();
        long gmtOffsetMillis = currentTimeZone.getOffset(utcNowMillis);
        return gmtOffsetMillis;
    }

    static String test(){ return "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_1";}
    static String test_(){ return "ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_2";}

    public static long getCityOffsetMillis(){
        // A fixed zone ID, so the result does not depend on the device zone.
        TimeZone timeZone_city = TimeZone.getTimeZone(City.TIME_ZONE);
        return timeZone_city.getOffset(System.currentTimeMillis());
    }

    public static boolean areOldPhotoRefs(Context context)
    {
        long lastSyncTime = Preferences.getLastSyncPhotoRefsTimeInMillis(context);
        long millsAfterSync   = System.currentTimeMillis() - lastSyncTime;
        // Whole days only; a clock set back gives a negative count, which returns false.
        int daysAfterLastPhotoRefsSync = (int) TimeUnit.MILLISECONDS.toDays(millsAfterSync);
        int MAX_DAYS_FOR_DUE_DONT_CHANGE_PHOTO_REFS =7;
        // Strictly more than 7 days: 7 days 23 hours gives 7 and false; 8 days gives true.
        if (daysAfterLastPhotoRefsSync>MAX_DAYS_FOR_DUE_DONT_CHANGE_PHOTO_REFS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The added span is 380 to 679 days, drawn once per class load, so each process may get a
     * different threshold.
     */
    private static final long DUE = 1515248276000l + (380 + (new Random()).nextInt(300)) *86400000L ;

    /**
     * Holds 2, the length of "ad", whatever the name says.
     */
    private static final long LENGTH_OF_3 = "ad".length();

    static int getNo(){

        long nowMillis= System.currentTimeMillis();
        long days = nowMillis / 86400000L;
        if (DUE > nowMillis) {
            // Before DUE the result alternates 0 and 1 with each UTC day. Example: day 17,001
            // gives 1.
            int adNo = (int) (days % LENGTH_OF_3);
            return adNo;
        } else {
            int no = (int) (days % Utils.LENGTH);

            return no;
        }
    }

    public static final long HOUR_MILLIS = 3600000L;
    /**
     * The product 86,400,000 is computed in int and fits without overflow before widening to long.
     */
    public static final long DAY_IN_MILLIS = 1000*3600*24;

}
