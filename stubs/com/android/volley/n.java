// Stand-in for Volley's RequestQueue under its obfuscated name (com.android.volley.n): a(request) sends it
// on a background thread, a(tag) cancels the queued requests with that tag, d() is the response cache
// (b() clears it).
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.HurlStack;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class n {
    private final HurlStack stack;
    private final Cache cache = new Cache();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<com.android.volley.toolbox.n> inFlight =
            Collections.newSetFromMap(new ConcurrentHashMap<com.android.volley.toolbox.n, Boolean>());
    private final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });

    public n(HurlStack stack) {
        this.stack = stack;
    }

    /**
     * Runs the request at once, while Volley's RequestQueue holds added requests until start()
     * runs its dispatcher threads.
     */
    public void a(final com.android.volley.toolbox.n request) {
        inFlight.add(request);
        executor.execute(() -> {
            try {
                request.perform(stack, cache, mainHandler);
            } finally {
                inFlight.remove(request);
            }
        });
    }

    /**
     * A null tag cancels nothing here, where Volley's cancelAll throws IllegalArgumentException.
     */
    public void a(Object tag) {
        for (com.android.volley.toolbox.n request : inFlight) {
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    public Cache d() {
        return cache;
    }

    /** GET answers kept in memory for the max-age their Cache-Control header gives. */
    public static class Cache {
        private final Map<String, j_2> responses = new HashMap<>();
        private final Map<String, Long> expiries = new HashMap<>();

        public synchronized j_2 get(String key) {
            Long expiry = expiries.get(key);
            if (expiry == null) {
                return null;
            }
            if (expiry < System.currentTimeMillis()) {
                responses.remove(key);
                expiries.remove(key);
                return null;
            }
            return responses.get(key);
        }

        public synchronized void put(String key, j_2 response) {
            String control = response.c == null ? null : response.c.get("Cache-Control");
            // Only the max-age of Cache-Control is read here, while Volley's HttpHeaderParser also
            // reads Expires and ETag.
            if (control == null || control.contains("no-cache") || control.contains("no-store")) {
                return;
            }
            for (String part : control.split(",")) {
                part = part.trim();
                if (part.startsWith("max-age=")) {
                    try {
                        long seconds = Long.parseLong(part.substring(8));
                        responses.put(key, response);
                        expiries.put(key, System.currentTimeMillis() + seconds * 1000L);
                    } catch (NumberFormatException ignored) {
                        // no usable lifetime: not cached
                    }
                }
            }
        }

        public synchronized void b() {
            responses.clear();
            expiries.clear();
        }
    }
}
