package app.payment;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Holds the app's JobIntentService work in tests that run it themselves: after clear(), each work
 * item that JobSchedulerStandIn receives is kept here instead of run, and a test takes and runs
 * one the way the system does, in a created instance of the service the job names. Tests that
 * use it name JobSchedulerStandIn in {@code @Config(shadows = ...)}; AppRunner's starts release it.
 */
public class WorkQueue {

    private static final List<JobInfo> JOBS = new ArrayList<>();
    private static final List<Intent> WORK = new ArrayList<>();
    private static boolean holding;

    /** Keeps the work item when work is held; false when it is to run. */
    static boolean hold(JobInfo job, JobWorkItem work) {
        synchronized (JOBS) {
            if (holding) {
                JOBS.add(job);
                WORK.add(work.getIntent());
            }
            return holding;
        }
    }

    /** Forgets what earlier tests queued, and holds the work enqueued from now on. */
    public static void clear() {
        synchronized (JOBS) {
            JOBS.clear();
            WORK.clear();
            holding = true;
        }
    }

    /** Lets enqueued work run again, as on a device. */
    public static void release() {
        synchronized (JOBS) {
            holding = false;
        }
    }

    /** Takes the first queued work item of a service, or null when it has none. */
    public static Intent take(Class<? extends JobIntentService> service) {
        synchronized (JOBS) {
            for (int i = 0; i < JOBS.size(); i++) {
                if (JOBS.get(i).getService().getClassName().equals(service.getName())) {
                    JOBS.remove(i);
                    return WORK.remove(i);
                }
            }
        }
        return null;
    }

    /** Runs one work item in a new instance of its service, as the job's worker thread would. */
    public static <T extends JobIntentService> T run(Class<T> service, Intent work) throws Exception {
        T instance = Robolectric.buildService(service).create().get();
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(instance, work);
        return instance;
    }
}
