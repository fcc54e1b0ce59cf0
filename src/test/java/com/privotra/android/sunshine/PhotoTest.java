/*
 * Tests of the two photo items. The city photo at list position 5 builds its URL from a photo
 * reference, either stored in Preferences or fetched from the place-details answer. The animal
 * photo at position 9 plays a sound from the storage folder. setUp serves ref1.jpg and ref2.jpg
 * and inserts ten forecast days, so both positions exist. Tests read holder fields such as url and
 * photoNo to follow what a tap changed.
 */
package com.privotra.android.sunshine;

import android.media.MediaPlayer;
import android.view.View;

import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.sync.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest extends Fixture {

    @Before
    public void setUp() throws Exception {
        copyImage(data, "ref1.jpg");
        copyImage(data, "ref2.jpg");
        insertNow(20);
        insertForecast(TODAY, 10);
    }

    private static Adapter.ViewHolderPhotoCity cityPhoto(ActivityController<MainActivity> app) {
        return (Adapter.ViewHolderPhotoCity) list(app).findViewHolderForAdapterPosition(5);
    }

    @Test
    public void cityPhotoComesFromAStoredReferenceAndATapMovesToTheNext() {
        // Fresh references with a sync time of now, so the photo is built from them.
        Preferences.savePhotosReferences(context, new HashSet<>(Arrays.asList("ref1", "ref2")));
        Preferences.saveLastSyncPhotoRefsTimeInMillis(context, System.currentTimeMillis());
        ActivityController<MainActivity> app = launch();
        Adapter.ViewHolderPhotoCity photo = cityPhoto(app);
        waitFor(() -> photo.imageViewCity.getVisibility() == View.VISIBLE && photo.imageViewCity.getDrawable() != null);
        String first = photo.url.toString();
        // Which reference comes first is not fixed, so either is accepted.
        assertTrue(first, first.matches(".*photoreference=ref[12].*"));

        // With two references, one tap moves to the other and a second tap returns to the first.
        photo.imageViewCity.performClick();
        assertNotEquals(first, photo.url.toString());
        assertTrue(photo.url.toString().matches(".*photoreference=ref[12].*"));
        photo.imageViewCity.performClick();
        assertEquals(first, photo.url.toString());
    }

    @Test
    public void missingOrWeekOldReferencesAreAskedForAgain() throws Exception {
        // Nothing is stored, so the app must fetch place details and save ref1 and ref2 from this
        // answer.
        write(data, "details.json", DETAILS_JSON);
        ActivityController<MainActivity> app = launch();
        waitFor(() -> Preferences.getRefsPhotosGmap(context) != null);
        // Four seconds of looper time let the photo item take up the new references before its URL
        // is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> cityPhoto(app).url != null && cityPhoto(app).url.toString().contains("photoreference=ref"));

        Preferences.savePhotosReferences(context, new HashSet<>(Arrays.asList("old")));
        // References eight days old must be asked for again on the next launch and replaced by the
        // served ones.
        Preferences.saveLastSyncPhotoRefsTimeInMillis(context, System.currentTimeMillis() - 8 * DAY);
        launch();
        waitFor(() -> Preferences.getRefsPhotosGmap(context).contains("ref1"));
    }

    @Test
    public void animalPhotoPlaysItsSoundAndATapMovesToTheNextAnimal() throws Exception {
        for (String animal : City.ANIMALS) {
            copyImage(storage, "COMMONS/" + animal + ".jpg");
            write(storage, "COMMONS/" + animal + ".wav", "sound");
        }
        // The files hold no real audio; the provider gives any source a length of 60,000 ms, so
        // the shadow player can play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer made; the last one made by the time the play icon shows is
        // taken as the animal item's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<MainActivity> app = launch();
        Adapter.ViewHolderPhotoAnimals animals =
                (Adapter.ViewHolderPhotoAnimals) list(app).findViewHolderForAdapterPosition(9);
        waitFor(() -> animals.iconPlay.getVisibility() == View.VISIBLE);
        MediaPlayer player = players.get(players.size() - 1);

        // Taps toggle play and pause; the third tap plays again, so the activity pause below has
        // playback to stop.
        animals.iconPlay.performClick();
        assertTrue(player.isPlaying());
        animals.iconPlay.performClick();
        assertFalse(player.isPlaying());
        animals.iconPlay.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pausing the activity must stop playback and rewind to 0.
        app.pause();
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
        app.resume();

        // the last animal wraps to the first, which has no sound
        assertTrue(new File(storage, "COMMONS/" + City.ANIMALS[0] + ".wav").delete());
        // Setting the index to the last animal lets one tap show the wrap to 0.
        animals.photoNo = City.ANIMALS.length - 1;
        animals.imageViewAnimal.performClick();
        assertEquals(0, animals.photoNo);
        // The play icon hides at once and stays hidden after work settles, since the first
        // animal's .wav was deleted; the photo itself still shows.
        assertEquals(View.GONE, animals.iconPlay.getVisibility());
        Start.settle(1000);
        assertEquals(View.VISIBLE, animals.imageViewAnimal.getVisibility());
        assertEquals(View.GONE, animals.iconPlay.getVisibility());
    }
}
