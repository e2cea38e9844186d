/*
 * A strategy with no members of its own; the scheme test expects message URIs to map to it.
 */
package com.taltevo.android.app.scheme.impl;

import com.taltevo.android.app.scheme.SchemeStrategyBase;

public class MessageScheme extends SchemeStrategyBase {
}
