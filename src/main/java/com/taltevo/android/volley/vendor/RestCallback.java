package com.taltevo.android.volley.vendor;

import com.taltevo.rest.RestResponseBase;

/**
 * Receives the outcome of a {@link RestRequestBase} on the main thread.
 */
public interface RestCallback {

    boolean onRestComplete(RestRequestBase request, RestResponseBase response);

    boolean onRestError(RestRequestBase request, int errorCode, String description);

    void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state);
}
