package com.taltevo.android.services;

import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

public abstract class JobIntentServiceBase extends JobIntentService {

    /**
     * Sends the request through the app's request queue, tagged with this service.
     */
    protected void executeRequest(Request<?> request) {
        RestRequestManager.addRequest(request, this);
    }
}
