/*
 * Tests of the map item at list position 1. They cover its layer buttons, the map-type button, and
 * the warning shown when the saved coordinates of the two services differ. setUp serves the map
 * image and stores a now row and three days. mapReady waits until the item's buttons show, which
 * every test needs before it clicks.
 */
package com.privotra.android.sunshine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.sync.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends Fixture {

    @Before
    public void setUp() throws Exception {
        copyImage(data, "staticmap.png");
        insertNow(20);
        insertForecast(TODAY, 3);
    }

    private static View mapReady(ActivityController<MainActivity> app) {
        // The item is looked up on each check, because it is null until position 1 is bound.
        waitFor(() -> item(app, 1) != null
                && item(app, 1).findViewById(R.id.buttonRainLayer).getVisibility() == View.VISIBLE);
        return item(app, 1);
    }

    @Test
    public void layerButtonsSwitchTheLayerAndStopSavesIt() throws Exception {
        // Only the temperature layer's image is served.
        copyImage(data, "temp_new.png");
        ActivityController<MainActivity> app = launch();
        View map = mapReady(app);
        ImageView layer = map.findViewById(R.id.layerImageView);
        // Once queued work settles with no layer chosen, no layer image is drawn.
        Start.settle(1000);
        assertNull(layer.getDrawable());

        map.findViewById(R.id.buttonTempLayer).performClick();
        assertEquals("Temperature", ShadowToast.getTextOfLatestToast());
        waitFor(() -> layer.getDrawable() != null);
        map.findViewById(R.id.buttonRainLayer).performClick();
        assertEquals("Precipitation", ShadowToast.getTextOfLatestToast());
        map.findViewById(R.id.buttonWindLayer).performClick();
        assertEquals("Wind", ShadowToast.getTextOfLatestToast());

        app.pause().stop();
        // The last layer chosen, wind, is saved by the time stop returns.
        assertEquals("wind_new", Preferences.getPrefMapLayerName(context));
    }

    @Test
    public void mapTypeButtonCyclesTheTypesAndSavesTheType() {
        // Starting at type 3 shows the button wraps to 0 and then steps by one, saving each type
        // at once.
        Preferences.savePrefMapType(context, 3);
        View map = mapReady(launch());

        map.findViewById(R.id.buttonChangeMapType).performClick();
        assertEquals("roadmap", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Preferences.getPrefMapType(context));
        map.findViewById(R.id.buttonChangeMapType).performClick();
        assertEquals("satellite", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Preferences.getPrefMapType(context));
    }

    @Test
    public void warningShowsOnlyWhenTheCoordinatesOfBothServicesDiffer() {
        // The points differ by 0.01 in each coordinate; after six seconds of looper time, the
        // warning must stay empty.
        Preferences.saveLocationCoordinatesOWM(context, 29.42, -98.49);
        Preferences.saveCoordinatesPlacePhotosGmaps(context, 29.43, -98.50);
        ActivityController<MainActivity> app = launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("", ((TextView) item(app, 1).findViewById(R.id.mapWarningTextView)).getText().toString());

        app = launch();
        // saved after the map item was made, before its check runs
        Preferences.saveCoordinatesPlacePhotosGmaps(context, 40.71, -74.01);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        String warning = ((TextView) item(app, 1).findViewById(R.id.mapWarningTextView)).getText().toString();
        // Both pairs are listed rounded to one decimal: 29.42 as 29.4 and -74.01 as -74.
        assertTrue(warning, warning.contains("OWM    lat 29.4  lon -98.5\nGMAPS  lat 40.7  lon -74"));
    }
}
