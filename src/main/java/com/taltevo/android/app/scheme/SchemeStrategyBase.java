package com.taltevo.android.app.scheme;

/**
 * The strategy that handles the URIs of one {@link Scheme}.
 */
public abstract class SchemeStrategyBase {
}
