/*
 * Maps a URI prefix to the strategy class that handles it. fromScheme walks the entries in
 * declaration order and returns the class of the first enabled entry whose prefix starts the given
 * string, and falls back to the unsupported strategy for null, empty or unmatched input.
 */
package com.taltevo.android.app.scheme;

import com.taltevo.android.app.scheme.impl.ActivityScheme;
import com.taltevo.android.app.scheme.impl.BrowserScheme;
import com.taltevo.android.app.scheme.impl.MessageScheme;
import com.taltevo.android.app.scheme.impl.RouterScheme;
import com.taltevo.android.app.scheme.impl.UnsupportScheme;
import com.taltevo.android.utils.Utils;

public enum Scheme {

    UNSUPPORT(1, "--", UnsupportScheme.class, true),
    ZL_BROWSER(4, "zl://browser", BrowserScheme.class, true),
    ZL_ACTIVITY(6, "zl-999934://activity/", ActivityScheme.class, true),
    ZL_MESSAGE(7, "zl-999934://message/", MessageScheme.class, true),
    ZL_ENTERPRISE_BULLETIN(8, "zl-999934://enterprise-bulletin/", RouterScheme.class, true);

    private String scheme;
    private Class<? extends SchemeStrategyBase> schemeImpl;
    /**
     * When false, fromScheme skips the entry even on a prefix match; every entry listed passes
     * true.
     */
    private boolean switcher = false;


    Scheme(int index, String scheme, Class<? extends SchemeStrategyBase> schemeImpl, boolean switcher) {
        this.scheme = scheme;
        this.schemeImpl = schemeImpl;
        this.switcher = switcher;
    }

    public String getScheme() {
        return this.scheme;
    }

    public static Class<? extends SchemeStrategyBase> fromScheme(String aScheme) {
        if (Utils.isNullString(aScheme)) {
            return UnsupportScheme.class;
        }
        for (Scheme scheme : Scheme.values()) {
            if (aScheme.startsWith(scheme.getScheme()) && scheme.switcher) {
                return scheme.schemeImpl;
            }
        }
        return UnsupportScheme.class;
    }
}
