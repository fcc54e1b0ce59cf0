package com.privotra.android.sunshine.sync;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privotra.android.sunshine.MainActivity;
import com.privotra.android.sunshine.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import stubs.RecordingJobScheduler;
import stubs.WebApiServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app on Robolectric, its host here, as a device would. It does the
 * host's part and no more: the web APIs answered from stubs/data, Firebase Storage read from
 * stubs/storage, the work that the app enqueues run as the system would, sounds taken as playable,
 * and what the screen shows printed, item by item. Its device is set in robolectric.properties:
 * a screen tall enough for the whole list.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Runs the JobsSync work that the app enqueued, as the system would.
     */
    public static void runEnqueuedWork() {
        while (!RecordingJobScheduler.enqueuedWork.isEmpty()) {
            Intent work = RecordingJobScheduler.enqueuedWork.remove(0);
            Robolectric.buildService(JobsSync.class, work).create().get().onHandleWork(work);
        }
    }

    /**
     * Lets the main thread run what is due, for about the given time, with the clock going on.
     */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            runEnqueuedWork();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception {
        WebApiServer server = new WebApiServer(new File("stubs/data"));
        server.serveApp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(8000);

        RecyclerView list = activity.findViewById(R.id.recyclerview_forecast);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder item = new StringBuilder();
            describe(list.getChildAt(i), item);
            System.out.println("item " + i + ":" + item);
        }
        server.stop();
    }

    private static void describe(View view, StringBuilder item) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            item.append("  ").append(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            item.append("  [").append(view.getResources().getResourceEntryName(view.getId())).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), item);
            }
        }
    }
}
