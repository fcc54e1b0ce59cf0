/*
 * Serves the two weather tables to content resolvers, mapping each URI to a table through a
 * UriMatcher built once when the class loads. Queries on the forecast or now path pass the
 * caller's selection straight to SQLite. A path1/date query is answered instead by an exact match
 * on the date column, taken from the URI. Rows enter only through bulkInsert and leave only
 * through delete, each working on one whole table and notifying the URI's observers when it
 * changed at least one row; insert and update always throw.
 */
package com.privotra.android.sunshine.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;

/**
 * The weather data store: path1 is the forecast table, path1/date one day of it, path2 the weather
 * now. Cursors it returns are refreshed when a bulkInsert or delete changes their table.
 */
public class WeatherProvider extends ContentProvider {

    /**
     * Match codes: only their distinctness matters, and CODE_WEATHER_WITH_DATE is handled in query
     * alone.
     */
    private static final int CODE_WEATHER = 100;
    private static final int CODE_WEATHER_WITH_DATE = 101;
    private static final int CODE_WEATHER_NOW = 200;

    private static final UriMatcher uriMatcher = buildUriMatcher();

    private WeatherDbHelper dbHelper;

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(WeatherContract.CONTENT_AUTHORITY, WeatherContract.PATH1, CODE_WEATHER);
        // The # wildcard matches one segment of digits, so a dated URI must end in a number.
        matcher.addURI(WeatherContract.CONTENT_AUTHORITY, WeatherContract.PATH1 + "/#", CODE_WEATHER_WITH_DATE);
        matcher.addURI(WeatherContract.CONTENT_AUTHORITY, WeatherContract.PATH2, CODE_WEATHER_NOW);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new WeatherDbHelper(getContext());
        // The helper opens the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call, so creating the provider stays cheap.
        return true;
    }

    private static String getTable(Uri uri) {
        // Used by every operation except the dated query; a dated or unknown URI throws here, so
        // bulkInsert and delete cannot target a single day.
        switch (uriMatcher.match(uri)) {
            case CODE_WEATHER:
                return WeatherEntry.TABLE_NAME;
            case CODE_WEATHER_NOW:
                return WeatherEntryNow.TABLE_NAME;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        // The date is taken from the last path segment and bound as an argument, and on this path
        // any selection the caller passed is ignored.
        if (uriMatcher.match(uri) == CODE_WEATHER_WITH_DATE) {
            cursor = db.query(WeatherEntry.TABLE_NAME, projection, WeatherEntry.COLUMN_DATE + " = ?",
                    new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
        } else {
            cursor = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        // Registers the cursor under the query URI, so that notifyChange calls from bulkInsert and
        // delete on that URI make the loaders query again.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts all rows in one transaction.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        String table = getTable(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsInserted = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // insert returns -1 for a row that fails; such a row is skipped and not counted,
                // and it does not undo the rest of the transaction. Because of the forecast
                // table's ON CONFLICT REPLACE, a row for a date already stored replaces the old
                // row and counts as inserted.
                if (db.insert(table, null, value) != -1) {
                    rowsInserted++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are told only when at least one row went in; for example, an empty array
        // returns 0 without any notification.
        if (rowsInserted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsInserted;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // "1" deletes all rows and, unlike a null selection, still counts them
        int rowsDeleted = dbHelper.getWritableDatabase().delete(getTable(uri),
                selection == null ? "1" : selection, selectionArgs);
        if (rowsDeleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Rows are added with bulkInsert");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Rows are replaced, not updated");
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
