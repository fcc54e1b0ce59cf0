package stubs;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part that Robolectric leaves out: it schedules enqueued JobIntentService work but
 * drops the work itself. This keeps it, so that the start and the tests can run it as the system
 * would. Registered in robolectric.properties.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    public static final List<Intent> enqueuedWork = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        enqueuedWork.add(work.getIntent());
        return super.enqueue(job, work);
    }

    @Resetter
    public static void reset() {
        enqueuedWork.clear();
    }
}
