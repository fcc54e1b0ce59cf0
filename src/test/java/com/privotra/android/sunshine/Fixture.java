/*
 * Base class for the Robolectric tests. Before each test it sets the default zone to UTC and makes
 * fresh data and storage folders. It then starts a WebApiServer on the data folder and resets the
 * static sync flag; after the test it stops the server. Tests put answers in place with write or
 * copyImage before the request that should get them. They fill the content provider directly with
 * insertNow and insertForecast, then drive the app through launch, list, item and waitFor.
 */
package com.privotra.android.sunshine;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privotra.android.sunshine.data.WeatherContract.WeatherEntry;
import com.privotra.android.sunshine.data.WeatherContract.WeatherEntryNow;
import com.privotra.android.sunshine.sync.Start;
import com.privotra.android.sunshine.sync.SyncUtils;
import com.privotra.android.sunshine.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.WebApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the web APIs served on 127.0.0.1 from files a test writes, Firebase
 * Storage in a folder of its own, rows for the store and waiting for the app.
 */
public abstract class Fixture {

    public static final long DAY = DateUtils.DAY_IN_MILLIS;
    /**
     * Midnight UTC of the current day, in epoch millis: integer division drops everything past the
     * last multiple of DAY, so a clock 2.5 DAY after the epoch gives 2 DAY. It is computed once,
     * when the class is initialized, so a run that crosses midnight keeps the earlier day.
     */
    public static final long TODAY = System.currentTimeMillis() / DAY * DAY;
    /**
     * Written with single quotes so it needs no escaping; write turns them into double quotes
     * before the file is served.
     */
    public static final String NOW_JSON = "{'cod':200,'dt':1,'weather':[{'id':802,'description':'scattered clouds',"
            + "'icon':'03d'}],'main':{'temp':24.6,'pressure':1015,'humidity':58},'wind':{'speed':4.6,'deg':150},"
            + "'sys':{'sunrise':1766063460,'sunset':1766100240}}";
    /**
     * Two forecast days; the city coordinates are what the forecast sync is expected to save.
     */
    public static final String DAILY_JSON = "{'cod':'200','city':{'coord':{'lat':29.42,'lon':-98.49}},'list':["
            + "{'dt':0,'temp':{'min':14.2,'max':26.3},'pressure':1015,'humidity':58,'speed':4.6,'deg':150,"
            + "'weather':[{'id':802,'description':'scattered clouds'}]},"
            + "{'dt':0,'temp':{'min':15.8,'max':23.5},'pressure':1012,'humidity':71,'speed':5.8,'deg':170,"
            + "'weather':[{'id':500,'description':'light rain'}]}]}";
    /**
     * Its two photo references match the ref1.jpg and ref2.jpg images PhotoTest copies into the
     * data folder.
     */
    public static final String DETAILS_JSON = "{'status':'OK','result':{'geometry':{'location':{'lat':40.7,'lng':-74.0}},"
            + "'photos':[{'photo_reference':'ref1'},{'photo_reference':'ref2'}]}}";

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, so files from one test do
     * not reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Context context;
    protected File data;
    protected File storage;
    private WebApiServer server;

    @Before
    public void setUpFixture() throws Exception {
        // UTC makes TODAY, which sits on a UTC midnight, also the local start of today;
        // WeatherProviderTest changes the zone for one case.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        context = RuntimeEnvironment.getApplication();
        data = folder.newFolder("data");
        storage = folder.newFolder("storage");
        System.setProperty("firebase.storage.dir", storage.getPath());
        // The data folder exists before the server starts, since the server answers from the files
        // in it.
        server = new WebApiServer(data);
        server.serveApp();
        // a new process starts with the sync not initialized
        Field initialized = SyncUtils.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    @After
    public void tearDownFixture() {
        server.stop();
    }

    protected void write(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // Every single quote becomes a double quote, so no literal single quote can be written;
        // parent folders are made for names such as COMMONS/x.wav.
        Files.write(file.toPath(), content.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    protected void copyImage(File dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // The source path is relative to the working directory, and Files.copy without options
        // throws if the target exists, so each name can be copied only once per test.
        Files.copy(Paths.get("stubs/data/staticmap.png"), file.toPath());
    }

    /**
     * The now row, with the sun up since an hour; returns its sunrise, in epoch seconds.
     */
    protected long insertNow(double temp) {
        // With now at 1,000,000,000 ms, sunrise is 996,400 s and sunset 1,028,800 s. The row's
        // date is in millis, but the sun times are in seconds.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(WeatherEntryNow.COLUMN_DATE, now);
        values.put(WeatherEntryNow.COLUMN_WEATHER_ID, 802);
        values.put(WeatherEntryNow.COLUMN_ICON_ID, "03d");
        values.put(WeatherEntryNow.COLUMN_DESCRIPTION, "scattered clouds");
        values.put(WeatherEntryNow.COLUMN_TEMP, temp);
        values.put(WeatherEntryNow.COLUMN_HUMIDITY, 58);
        values.put(WeatherEntryNow.COLUMN_PRESSURE, 1015);
        values.put(WeatherEntryNow.COLUMN_WIND_SPEED, 4.6);
        values.put(WeatherEntryNow.COLUMN_WIND_DEG, 150);
        values.put(WeatherEntryNow.COLUMN_SUNRISE, now / 1000 - 3600);
        values.put(WeatherEntryNow.COLUMN_SUNSET, now / 1000 + 8 * 3600);
        context.getContentResolver().bulkInsert(WeatherEntryNow.CONTENT_URI, new ContentValues[]{values});
        return values.getAsLong(WeatherEntryNow.COLUMN_SUNRISE);
    }

    /**
     * Days from the given one on; day i has high 20 + i, low 10 + i, humidity 50 + i.
     */
    protected void insertForecast(long firstDay, int days) {
        ContentValues[] rows = new ContentValues[days];
        for (int i = 0; i < days; i++) {
            rows[i] = new ContentValues();
            // Rows are DAY apart; with firstDay = TODAY - DAY, row 0 is yesterday (high 20) and
            // row 1 is today (high 21).
            rows[i].put(WeatherEntry.COLUMN_DATE, firstDay + i * DAY);
            rows[i].put(WeatherEntry.COLUMN_WEATHER_ID, 500);
            rows[i].put(WeatherEntry.COLUMN_DESCRIPTION, "light rain");
            rows[i].put(WeatherEntry.COLUMN_MAX_TEMP, 20 + i);
            rows[i].put(WeatherEntry.COLUMN_MIN_TEMP, 10 + i);
            rows[i].put(WeatherEntry.COLUMN_HUMIDITY, 50 + i);
            rows[i].put(WeatherEntry.COLUMN_PRESSURE, 1000 + i);
            rows[i].put(WeatherEntry.COLUMN_WIND_SPEED, 2);
            rows[i].put(WeatherEntry.COLUMN_DEGREES, 0);
        }
        context.getContentResolver().bulkInsert(WeatherEntry.CONTENT_URI, rows);
    }

    /**
     * Launches the app, as from the launcher, and waits for its list.
     */
    protected ActivityController<MainActivity> launch() {
        // setup() creates, starts and resumes the activity; the wait then covers loading until at
        // least one row is laid out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> list(controller).getChildCount() > 0);
        return controller;
    }

    protected static RecyclerView list(ActivityController<MainActivity> controller) {
        return controller.get().findViewById(R.id.recyclerview_forecast);
    }

    protected static View item(ActivityController<MainActivity> controller, int position) {
        // Null while the position has no bound holder, such as before layout.
        RecyclerView.ViewHolder holder = list(controller).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Lets the app, its clock and the host's background work go on until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds. Each round runs queued work, moves the main looper's clock on 25 ms,
        // and sleeps 25 ms of real time for other threads, which gives the 5 s in the message.
        for (int i = 0; i < 200; i++) {
            Start.runEnqueuedWork();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 5 s");
    }
}
