package com.jaldavia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.jaldavia.app.api.volley.GlobalRequestQueue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Helpers for tests whose work finishes on other threads (the request queue, the local server).
 */
public final class TestUtil {

    private TestUtil() {
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The requests of the app's queue, from now on, that have not finished yet; a request finishes
     * after its listener ran.
     */
    public static Set<Request<?>> requestsInFlight() {
        Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();
        GlobalRequestQueue.get().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                inFlight.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                inFlight.remove(request);
            }
        });
        return inFlight;
    }
}
