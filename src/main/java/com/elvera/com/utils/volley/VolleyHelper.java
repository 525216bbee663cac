package com.elvera.com.utils.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley request queue.
 */
public class VolleyHelper {
    private static RequestQueue sRequestQueue;

    /**
     * Called from MyApp.onCreate; a queue made by an earlier call is stopped.
     */
    public static void initRequestQueue(Context context) {
        if (sRequestQueue != null) {
            sRequestQueue.stop();
        }
        // Using the application context keeps the queue from holding on to an activity.
        sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static RequestQueue getRequestQueue() {
        // Null until initRequestQueue has run.
        return sRequestQueue;
    }
}
