/*
 * A REST call described by a command, an API path and a response class; subclass constructors set
 * the last two. Callers must set a RestCallback before call(), since call reports to it at once.
 * call returns a GsonRequest, which reads this object's context, path, command and response class.
 * The caller then queues that request, for example through RestRequestManager, and Volley's
 * listeners below turn each reply or failure into callback events. The boolean results of the
 * callbacks are ignored.
 */
package com.taltevo.android.volley.vendor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.RestResponseBase;

import java.net.HttpURLConnection;

/**
 * A command posted to one API path of the server, whose reply is parsed into the response class.
 * Subclasses set both in their constructor.
 */
public abstract class RestRequestBase {

    /**
     * One request moves through RUNNING, then either DONE after a parsed reply or QUIT after a
     * failure.
     */
    public enum RestState {
        RUNNING, DONE, QUIT
    }

    private final Context mContext;
    private final Object mCommand;
    private String mApi;
    private Class<? extends RestResponseBase> mResponseClazz;
    private int mId;
    private RestCallback mRestCallback;

    public RestRequestBase(Context context, Object command) {
        mContext = context;
        mCommand = command;
    }

    protected void setApi(String api) {
        mApi = api;
    }

    protected void setResponseClazz(Class<? extends RestResponseBase> responseClazz) {
        mResponseClazz = responseClazz;
    }

    public Context getContext() {
        return mContext;
    }

    public Object getCommand() {
        return mCommand;
    }

    public String getApi() {
        return mApi;
    }

    public Class<? extends RestResponseBase> getResponseClazz() {
        return mResponseClazz;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setRestCallback(RestCallback restCallback) {
        mRestCallback = restCallback;
    }

    /**
     * Builds the Volley request and reports RUNNING. A reply with errorCode 200 goes to
     * onRestComplete, any other code to onRestError; a failed request goes to onRestError and
     * reports QUIT.
     */
    public Request<RestResponseBase> call() {
        // RUNNING fires before the request is queued, so it does not mean any network traffic has
        // started.
        mRestCallback.onRestStateChanged(this, RestState.RUNNING);
        return new GsonRequest<>(this, new Response.Listener<RestResponseBase>() {
            @Override
            public void onResponse(RestResponseBase response) {
                // DONE is reported before the outcome is known, so listeners see DONE even for a
                // reply whose errorCode marks a failure.
                mRestCallback.onRestStateChanged(RestRequestBase.this, RestState.DONE);
                Integer errorCode = response.getErrorCode();
                // errorCode is checked for null first because unboxing a missing code would throw.
                // For example, a reply without errorCode goes to onRestError with -1, and one with
                // 403 goes there with 403.
                if (errorCode != null && errorCode == HttpURLConnection.HTTP_OK) {
                    mRestCallback.onRestComplete(RestRequestBase.this, response);
                } else {
                    mRestCallback.onRestError(RestRequestBase.this, errorCode == null ? -1 : errorCode,
                            response.getErrorDescription());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, connection failures and GsonRequest's ParseError have no
                // networkResponse and report -1. An HTTP 500 reply reports 500.
                int errorCode = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                mRestCallback.onRestError(RestRequestBase.this, errorCode, error.toString());
                // Unlike a reply, a failure reports its state only after onRestError, and reports
                // QUIT rather than DONE.
                mRestCallback.onRestStateChanged(RestRequestBase.this, RestState.QUIT);
            }
        });
    }
}
