/*
 * A Volley request that POSTs the request's command, serialized by GsonHelper as UTF-8 JSON, to
 * the server address plus the request's API path. The URL is fixed when the request is built, so a
 * later address change affects only new requests. The reply body is decoded and parsed into the
 * request's response class on Volley's network thread. deliverResponse then hands the result to
 * the listener on the thread the queue delivers to.
 */
package com.taltevo.android.volley.vendor.impl;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonParseException;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Posts the request's command as JSON to the server address plus the request's path, and parses
 * the reply into the request's response class.
 */
public class GsonRequest<T> extends Request<T> {

    private final RestRequestBase mRequest;
    private final Response.Listener<T> mListener;

    public GsonRequest(RestRequestBase request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The path is appended with no separator, so it must start with a slash, as every
        // subclass's path shown here does.
        super(Method.POST, LocalPreferences.getServerAddress(request.getContext()) + request.getApi(), errorListener);
        mRequest = request;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return GsonHelper.toJson(mRequest.getCommand()).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")));
            // The cast is unchecked, so T must be a supertype of the response class;
            // RestRequestBase.call uses RestResponseBase.
            T result = (T) GsonHelper.fromJson(json, mRequest.getResponseClazz());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
