package com.taltevo.android.volley.vendor.impl;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * One request queue for the whole app. Replies are delivered on the main thread.
 */
public class RestRequestManager {

    private static RequestQueue sRequestQueue;

    public static synchronized void addRequest(Request<?> request, Object tag) {
        if (sRequestQueue == null) {
            sRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        request.setTag(tag);
        sRequestQueue.add(request);
    }
}
