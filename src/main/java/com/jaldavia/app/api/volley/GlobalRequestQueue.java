package com.jaldavia.app.api.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Global (singleton'ish) Volley request queue.
 */
public class GlobalRequestQueue {

    private static RequestQueue sQueue;

    /**
     * Returns null until init has run.
     */
    public static RequestQueue get() {
        return sQueue;
    }

    /**
     * Base URL of a local stand-in for the app's servers: the system property "app.server", unset
     * (off) by default. When it is set, each request goes there, with the original host as the first
     * segment of its path.
     */
    public static String rewrite(String url) {
        String server = System.getProperty("app.server");
        return server == null ? url : url.replaceFirst("^https?://", server + "/");
    }

    /**
     * Each call replaces the queue with a newly started one. The previous queue is not stopped.
     */
    public static void init(Context context) throws Exception {
        sQueue = new RequestQueue(new DiskBasedCache(context.getCacheDir()),
                new BasicNetwork(new HurlStack(GlobalRequestQueue::rewrite)));
        sQueue.start();
    }
}
