/*
 * Queued background worker that SyncUtils feeds with intents. It dispatches on the intent action
 * to one SyncTask method.
 */
package com.privotra.android.sunshine.sync;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class JobsSync extends JobIntentService {

    public static final String ACTION_SYNC_FORECAST = "action_sync_forecast";
    public static final String ACTION_SYNC_NOW = "action_sync_now";
    public static final String ACTION_SYNC_DETAILS_GMAPS = "action_photos_gmaps";
    private static final int JOB_ID = 1000;

    static void enqueueWork(Context context, Intent work) {
        // Every request shares JOB_ID 1000, so all intents land in one work queue and onHandleWork
        // handles them one at a time.
        enqueueWork(context, JobsSync.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        // An intent with a null action or an unrecognised action is ignored without error.
        if (action != null) {
            switch (action) {
                case ACTION_SYNC_FORECAST:
                    SyncTask.syncWeather(this);
                    break;
                case ACTION_SYNC_NOW:
                    SyncTask.syncWeather_for_now(this);
                    break;
                case ACTION_SYNC_DETAILS_GMAPS:
                    // Without the place ID extra, the photo-reference sync is skipped entirely.
                    if (intent.hasExtra(SyncUtils.PLACE_ID_KEY)) {
                        String extraPlaceId = intent.getExtras().getString(SyncUtils.PLACE_ID_KEY);
                        SyncTask.syncPhotosGmapsReferences(this, extraPlaceId);
                    }
                    break;
            }
        }
    }
}
