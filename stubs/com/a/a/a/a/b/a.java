package com.a.a.a.a.b;

import android.net.Uri;

/**
 * Stands in for the smart-connect host app's (com.sonyericsson.extras.liveware) obfuscated
 * registration contract: the content URIs of its registration provider. The column names are
 * literals in the code.
 */
public class a {
    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.registration";

    /** Devices of a host application. */
    public static class a_2 {
        public static final Uri a_4 = Uri.parse("content://" + AUTHORITY + "/device");
    }

    /** Installed extensions. */
    public static class b {
        public static final Uri a_4 = Uri.parse("content://" + AUTHORITY + "/extensions");
    }

    /** Host applications and their API versions. */
    public static class c {
        public static final Uri a_4 = Uri.parse("content://" + AUTHORITY + "/host_application");
    }
}
