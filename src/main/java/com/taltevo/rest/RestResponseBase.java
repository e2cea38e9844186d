package com.taltevo.rest;

/**
 * The envelope of every reply: errorCode 200 means success.
 */
public class RestResponseBase {
    private Integer errorCode;
    private String errorDescription;

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
