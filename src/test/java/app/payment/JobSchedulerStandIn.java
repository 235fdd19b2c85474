package app.payment;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Stands in for the device's job scheduler under Robolectric, whose own scheduler only records
 * jobs: work that a JobIntentService enqueues (enqueueWork) is handed to a new instance of that
 * service, whose onHandleWork runs on one background thread, one item after another, as the
 * device runs queued work.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "job-scheduler-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.enqueue(job, work);
        if (WorkQueue.hold(job, work)) {
            return result;
        }
        final String serviceClass = job.getService().getClassName();
        final Intent intent = work.getIntent();
        // The service is made on the main thread, as the system makes services, and later: a
        // caller on the main thread goes on before the service is created.
        new Handler(Looper.getMainLooper()).post(() -> start(serviceClass, intent));
        return result;
    }

    private static void start(String serviceClass, final Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            final Class<? extends JobIntentService> type = (Class<? extends JobIntentService>) Class.forName(serviceClass);
            final JobIntentService service = Robolectric.buildService(type).create().get();
            final Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            WORKER.execute(() -> {
                try {
                    onHandleWork.invoke(service, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
