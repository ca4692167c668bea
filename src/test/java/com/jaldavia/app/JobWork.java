package com.jaldavia.app;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the work that the app enqueues for its JobIntentServices as the job scheduler does: one
 * instance of the service takes its queued work items in order on a background thread. A test
 * class that uses it runs with @Config(shadows = JobWork.Scheduler.class).
 */
public final class JobWork {

    private static final List<Object[]> queue = new ArrayList<>();

    private JobWork() {
    }

    /** Robolectric's job scheduler, which also keeps the work items enqueued for a job. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Scheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            synchronized (queue) {
                queue.add(new Object[]{job.getService(), work.getIntent()});
            }
            return super.enqueue(job, work);
        }
    }

    /** Drops work left from an earlier test. */
    public static void clear() {
        synchronized (queue) {
            queue.clear();
        }
    }

    /** The services that have work waiting, in order. */
    public static List<String> pending() {
        List<String> services = new ArrayList<>();
        synchronized (queue) {
            for (Object[] item : queue) {
                services.add(((ComponentName) item[0]).getClassName());
            }
        }
        return services;
    }

    /**
     * Runs the waiting work, and the work that it enqueues, until none is left (the main looper
     * runs meanwhile).
     */
    public static void runAll() throws Exception {
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        while (true) {
            ComponentName service;
            List<Intent> work = new ArrayList<>();
            synchronized (queue) {
                if (queue.isEmpty()) {
                    return;
                }
                service = (ComponentName) queue.get(0)[0];
                for (Iterator<Object[]> it = queue.iterator(); it.hasNext(); ) {
                    Object[] item = it.next();
                    if (service.equals(item[0])) {
                        work.add((Intent) item[1]);
                        it.remove();
                    }
                }
            }
            ServiceController<? extends Service> controller = Robolectric
                    .buildService(Class.forName(service.getClassName()).asSubclass(Service.class)).create();
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    for (Intent intent : work) {
                        onHandleWork.invoke(controller.get(), intent);
                    }
                } catch (InvocationTargetException e) {
                    failure[0] = e.getCause();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            });
            worker.start();
            TestUtil.await(() -> !worker.isAlive());
            controller.destroy();
            if (failure[0] != null) {
                throw new AssertionError("work of " + service.getShortClassName() + " failed", failure[0]);
            }
        }
    }
}
