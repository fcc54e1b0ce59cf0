/*
 * Periodic job entry point scheduled by SyncUtils. It runs the current-weather sync and then the
 * forecast sync on an AsyncTask. onStartJob returns true so the job stays open until onPostExecute
 * calls jobFinished with false, which asks for no reschedule.
 */
package com.privotra.android.sunshine.sync;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.AsyncTask;

public class JobService extends android.app.job.JobService {

    /**
     * Static, so onStopJob cancels the most recently started task.
     */
    private static AsyncTask<Void, Void, Void> fetchWeatherTask;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        fetchWeatherTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Context context = JobService.this.getApplicationContext();
                SyncTask.syncWeather_for_now(context);
                SyncTask.syncWeather(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                jobFinished(jobParameters, false);
            }
        };
        fetchWeatherTask.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (fetchWeatherTask != null) {
            fetchWeatherTask.cancel(true);
        }
        // Returning true asks the scheduler to retry the stopped job under its backoff policy.
        return true;
    }
}
