/*
 * Static per-city settings used across the app. WeatherContract joins COUNTRY, STATE and
 * CITY_SIMPLIF into its content authority, so editing these values changes every content URI built
 * from it.
 */
package com.privotra.android.sunshine;

public class City {

    /**
     * Unlike its neighbours, this field is not final. ANIMALS and WeatherContract read it when
     * their classes initialize, so a later reassignment leaves strings already built from it
     * unchanged.
     */
    public static String COUNTRY = "US";
    /**
     * city: San Antonio
     */

    public static final String STATE = "TX";
    public static final String CITY_SIMPLIF = "SanAntonio";
    static final String PHOTOS_TYPE = ".jpg";//image format
    public static final int OWM_ID = 4726206;       //for weather forecast
    public static final String FOLDER_COMMONS ="COMMONS";
    public static final String TIME_ZONE = "US/Central";
    public static final int ZOOM = 10; //for google maps

    //gmaps place id
    static final String GMAPS_ID = "ChIJrw7QBK9YXIYRvBagEDvhVgg";

    /**
     * The last five entries are concatenated when City initializes; with COUNTRY "US" they are
     * "US_1" through "US_5".
     */
    static final String[] ANIMALS = {"bb","leo","pf","fd","gw","go","gf","ho","bw","sq","os",
            "cat", "pm","mo","cp", "tiger","as_bb", "tapir","elephant","eider","blue_tit","snowy_owl","boar","seal",
            "drom","cameleon","jag","bald_eagle","puma", "aligator","beaver","sterna","gnat","crane",
            "red_wolf", "manatee",  "polare_bear", "arctic_fox", "sheep",  "rabbit","pr_dog","chip_munk","turtle","goose",
            "ferret","scrub","lake","grass", COUNTRY+"_1", COUNTRY+"_2", COUNTRY+"_3", COUNTRY+"_4", COUNTRY+"_5"};
}
