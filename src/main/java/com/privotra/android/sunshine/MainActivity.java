/*
 * Shows the city's forecast list and the weather now in one RecyclerView by running two
 * CursorLoaders against the weather content provider, one per table. Each loader's result goes to
 * the shared Adapter through swapCursor or swapCursorNow. The loader id given at initLoader is
 * what routes each cursor to the right adapter slot in onLoadFinished and onLoaderReset. The
 * activity's pause, stop and destroy callbacks reach the adapter after the framework's own
 * handling. A static interstitial ad, shared by every caller of loadOrShowInterstitial, is created
 * lazily and is either shown or requested on each call.
 */
package com.privotra.android.sunshine;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;
import com.privotra.android.sunshine.sync.SyncUtils;
import com.privotra.android.sunshine.util.LogUtils;
import com.privotra.android.sunshine.util.Utils;

/**
 * The launcher: the list of the city's weather, fed from the weather data store.
 */
public class MainActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, Adapter.AdapterOnClickHandler {

    /**
     * Built by LogUtils.makeLogTag, which puts the sunshine_ prefix before the class name and cuts
     * the result to 23 characters.
     */
    private static final String TAG = LogUtils.makeLogTag(MainActivity.class);

    /**
     * Column order that Adapter.cursorForecast reads.
     */
    private static final String[] FORECAST_PROJECTION = {
            WeatherEntry.COLUMN_DATE,
            WeatherEntry.COLUMN_MAX_TEMP,
            WeatherEntry.COLUMN_MIN_TEMP,
            WeatherEntry.COLUMN_WEATHER_ID,
            WeatherEntry.COLUMN_DESCRIPTION,
            WeatherEntry.COLUMN_WIND_SPEED,
            WeatherEntry.COLUMN_DEGREES,
            WeatherEntry.COLUMN_HUMIDITY,
            WeatherEntry.COLUMN_PRESSURE,
    };

    /**
     * Column order that Adapter.cursorNow reads.
     */
    private static final String[] NOW_PROJECTION = {
            WeatherEntryNow.COLUMN_DATE,
            WeatherEntryNow.COLUMN_DESCRIPTION,
            WeatherEntryNow.COLUMN_ICON_ID,
            WeatherEntryNow.COLUMN_TEMP,
            WeatherEntryNow.COLUMN_PRESSURE,
            WeatherEntryNow.COLUMN_HUMIDITY,
            WeatherEntryNow.COLUMN_WIND_SPEED,
            WeatherEntryNow.COLUMN_WIND_DEG,
            WeatherEntryNow.COLUMN_WEATHER_ID,
            WeatherEntryNow.COLUMN_SUNRISE,
            WeatherEntryNow.COLUMN_SUNSET,
    };

    /**
     * The two ids only need to differ from each other; onCreateLoader dispatches on them and
     * throws for any other id.
     */
    private static final int ID_FORECAST_LOADER = 44;
    private static final int ID_NOW_LOADER = 45;

    /**
     * Static, so one ad object outlives any single activity and is built with the context of the
     * first loadOrShowInterstitial call.
     */
    private static InterstitialAd interstitialAd;

    private Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RecyclerView recyclerView = findViewById(R.id.recyclerview_forecast);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed both as the Context and as the AdapterOnClickHandler, and the
        // adapter must exist before initLoader because every loader callback dereferences it.
        adapter = new Adapter(this, this);
        recyclerView.setAdapter(adapter);

        // the loaders query again whenever the store's data changes
        getSupportLoaderManager().initLoader(ID_FORECAST_LOADER, null, this);
        getSupportLoaderManager().initLoader(ID_NOW_LOADER, null, this);

        SyncUtils.initialize(this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        switch (loaderId) {
            case ID_FORECAST_LOADER:
                // Forecast rows are limited by the contract's today-onwards selection and sorted
                // by date ascending, so the earliest stored day comes first.
                return new CursorLoader(this, WeatherEntry.CONTENT_URI, FORECAST_PROJECTION,
                        WeatherEntry.getSqlSelectForTodayOnwards(), null, WeatherEntry.COLUMN_DATE + " ASC");
            case ID_NOW_LOADER:
                // No sort order is given, so the now rows come in the store's own order, filtered
                // by the contract's selection.
                return new CursorLoader(this, WeatherEntryNow.CONTENT_URI, NOW_PROJECTION,
                        WeatherEntryNow.getSqlSelection(), null, null);
            default:
                // Reached only when an id other than the two constants is passed to initLoader.
                throw new RuntimeException("Loader Not Implemented: " + loaderId);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Any loader that is not the forecast one is treated as the now loader, so a third loader
        // id would need its own branch here and in onLoaderReset.
        if (loader.getId() == ID_FORECAST_LOADER) {
            adapter.swapCursor(data);
        } else {
            adapter.swapCursorNow(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (loader.getId() == ID_FORECAST_LOADER) {
            // Passing null lets the adapter drop its reference to the cursor that the loader is
            // about to close.
            adapter.swapCursor(null);
        } else {
            adapter.swapCursorNow(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle hook calls super first and then forwards the same step to the adapter.
        adapter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks are only logged with the view's string form; nothing else happens on a click.
        LogUtils.LOGD(TAG, "click on " + v);
    }

    /**
     * Shows the interstitial when one is loaded, else asks for one.
     */
    static void loadOrShowInterstitial(Context context) {
        // The ad unit id is read from Utils.getAdUnitId only here, when the ad is first built, so
        // the unit chosen then stays for as long as the static field lives.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(Utils.getAdUnitId());
        }
        // A first call only starts loading, and the ad appears on a later call once isLoaded is
        // true; the call after a show finds nothing loaded and requests a fresh ad.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
