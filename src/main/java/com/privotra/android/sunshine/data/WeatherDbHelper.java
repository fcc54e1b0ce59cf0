/*
 * Creates the SQLite schema that the weather content provider reads and writes: a forecast table
 * with one row per date, and a table for the current conditions. Both tables are built in onCreate
 * the first time the database is opened. On any change of DATABASE_VERSION they are dropped and
 * built again through onUpgrade, so stored weather does not survive a schema change.
 */
package com.privotra.android.sunshine.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;

/**
 * The weather database: the 14-day forecast table and the one-row table of the weather now.
 */
class WeatherDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "weather.db";
    /**
     * Raising this number makes onUpgrade run on installed copies, which throws away the rows of
     * both tables.
     */
    private static final int DATABASE_VERSION = 1;

    WeatherDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // one row a day: a new row for a date replaces the old one
        db.execSQL("CREATE TABLE " + WeatherEntry.TABLE_NAME + " ("
                + WeatherEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WeatherEntry.COLUMN_DATE + " INTEGER NOT NULL, "
                + WeatherEntry.COLUMN_WEATHER_ID + " INTEGER NOT NULL, "
                + WeatherEntry.COLUMN_MIN_TEMP + " REAL NOT NULL, "
                + WeatherEntry.COLUMN_MAX_TEMP + " REAL NOT NULL, "
                + WeatherEntry.COLUMN_HUMIDITY + " REAL NOT NULL, "
                + WeatherEntry.COLUMN_PRESSURE + " REAL NOT NULL, "
                + WeatherEntry.COLUMN_WIND_SPEED + " REAL NOT NULL, "
                + WeatherEntry.COLUMN_DEGREES + " REAL NOT NULL, "
                + WeatherEntry.COLUMN_DESCRIPTION + " TEXT, "
                + "UNIQUE (" + WeatherEntry.COLUMN_DATE + ") ON CONFLICT REPLACE);");

        // Unlike the forecast table, this one has no UNIQUE constraint, so every insert adds a row
        // instead of replacing an older one; sunrise and sunset are stored as whole numbers, in
        // the epoch seconds that JsonUtils keeps.
        db.execSQL("CREATE TABLE " + WeatherEntryNow.TABLE_NAME + " ("
                + WeatherEntryNow._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WeatherEntryNow.COLUMN_DATE + " INTEGER NOT NULL, "
                + WeatherEntryNow.COLUMN_WEATHER_ID + " INTEGER NOT NULL, "
                + WeatherEntryNow.COLUMN_ICON_ID + " TEXT, "
                + WeatherEntryNow.COLUMN_TEMP + " REAL NOT NULL, "
                + WeatherEntryNow.COLUMN_HUMIDITY + " REAL NOT NULL, "
                + WeatherEntryNow.COLUMN_PRESSURE + " REAL NOT NULL, "
                + WeatherEntryNow.COLUMN_WIND_SPEED + " REAL NOT NULL, "
                + WeatherEntryNow.COLUMN_WIND_DEG + " REAL NOT NULL, "
                + WeatherEntryNow.COLUMN_DESCRIPTION + " TEXT, "
                + WeatherEntryNow.COLUMN_SUNRISE + " INTEGER NOT NULL, "
                + WeatherEntryNow.COLUMN_SUNSET + " INTEGER NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // the tables only cache what the next sync brings again
        db.execSQL("DROP TABLE IF EXISTS " + WeatherEntry.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + WeatherEntryNow.TABLE_NAME);
        // Calling onCreate on the same handle rebuilds both tables with the current schema right
        // after the drops.
        onCreate(db);
    }
}
