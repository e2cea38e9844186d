/*
 * Checks that Scheme.fromScheme picks the strategy class from a URI's prefix and host, and returns
 * UnsupportScheme for null, blank or unknown input.
 */
package com.taltevo.android.app.scheme;

import static org.junit.Assert.assertEquals;

import com.taltevo.android.app.scheme.impl.ActivityScheme;
import com.taltevo.android.app.scheme.impl.BrowserScheme;
import com.taltevo.android.app.scheme.impl.MessageScheme;
import com.taltevo.android.app.scheme.impl.RouterScheme;
import com.taltevo.android.app.scheme.impl.UnsupportScheme;

import org.junit.Test;

public class SchemeTest {

    @Test
    public void prefixesPickTheirStrategy() {
        assertEquals(BrowserScheme.class, Scheme.fromScheme("zl://browser/i/open?url=x"));
        assertEquals(ActivityScheme.class, Scheme.fromScheme("zl-999934://activity/detail?id=1"));
        assertEquals(MessageScheme.class, Scheme.fromScheme("zl-999934://message/open"));
        // A host other than browser, activity or message under the same prefix goes to
        // RouterScheme.
        assertEquals(RouterScheme.class, Scheme.fromScheme("zl-999934://enterprise-bulletin/list"));
        assertEquals(UnsupportScheme.class, Scheme.fromScheme(null));
        assertEquals(UnsupportScheme.class, Scheme.fromScheme(" "));
        // A plain http URI matches none of the app's prefixes, so it falls back as well.
        assertEquals(UnsupportScheme.class, Scheme.fromScheme("http://example.com"));
    }
}
