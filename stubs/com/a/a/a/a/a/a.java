package com.a.a.a.a.a;

import android.net.Uri;

/**
 * Stands in for the smart-connect host app's (com.sonyericsson.extras.liveware) obfuscated
 * notification contract: the content URIs of its notification provider. The column names are
 * literals in the code.
 */
public class a {
    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.notification";

    /** Events. */
    public static class a_2 {
        public static final Uri a_4 = Uri.parse("content://" + AUTHORITY + "/event");
    }

    /** Sources. */
    public static class b {
        public static final Uri a_4 = Uri.parse("content://" + AUTHORITY + "/source");
    }

    /** Events joined with their source. */
    public static class c {
        public static final Uri a_4 = Uri.parse("content://" + AUTHORITY + "/source_event");
    }
}
